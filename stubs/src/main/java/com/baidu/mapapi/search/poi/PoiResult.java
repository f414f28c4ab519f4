// Stand-in for the Baidu map SDK: one page of places found by a PoiSearch.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

    List<PoiInfo> allPoi = new ArrayList<>();
    int totalPoiNum;
    int totalPageNum;

    /** The places of the requested page. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    /** Places found over all pages. */
    public int getTotalPoiNum() {
        return totalPoiNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }
}

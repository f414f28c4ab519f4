// Stand-in for the Baidu map SDK: place search answered from the stand-in's place list
// (PlaceList), results delivered asynchronously on the main Looper like the real service.
// A place matches a keyword when its name or address contains it or its category equals it;
// nearby search keeps places within the radius (nearest first); no match gives RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchNearby(PoiNearbySearchOption option) {
        List<PlaceList.Place> found = new ArrayList<>();
        if (option.location != null) {
            for (PlaceList.Place p : PlaceList.near(option.location, option.radius)) {
                if (p.matches(option.keyword)) {
                    found.add(p);
                }
            }
        }
        deliver(found, option.pageNum, option.pageCapacity);
    }

    public void searchInCity(PoiCitySearchOption option) {
        List<PlaceList.Place> found = new ArrayList<>();
        for (PlaceList.Place p : PlaceList.PLACES) {
            if (p.inCity(option.city) && p.matches(option.keyword)) {
                found.add(p);
            }
        }
        deliver(found, option.pageNum, option.pageCapacity);
    }

    /** Later results are no longer delivered. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private void deliver(List<PlaceList.Place> found, int pageNum, int pageCapacity) {
        final PoiResult result = new PoiResult();
        int capacity = Math.max(1, pageCapacity);
        result.totalPoiNum = found.size();
        result.totalPageNum = (found.size() + capacity - 1) / capacity;
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        for (int i = pageNum * capacity; i < found.size() && i < (pageNum + 1) * capacity; i++) {
            result.allPoi.add(found.get(i).toPoiInfo());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }
}

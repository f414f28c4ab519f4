// Stand-in for the Baidu map SDK: geocoding answered from the stand-in's place list (PlaceList),
// results delivered asynchronously on the main Looper like the real service.
// Reverse geocoding gives the nearest listed place within 50 km (else RESULT_NOT_FOUND); geocoding
// finds a listed place in the city whose name or address contains the address (or is contained in it).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    private static final double REVERSE_MAX_METRES = 50000;
    private static final double NEARBY_POI_METRES = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        List<PlaceList.Place> near = option.location == null
                ? new ArrayList<PlaceList.Place>() : PlaceList.near(option.location, REVERSE_MAX_METRES);
        if (near.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            PlaceList.Place nearest = near.get(0);
            result.address = nearest.address;
            result.businessCircle = nearest.name;
            result.addressDetail.city = nearest.city;
            result.addressDetail.district = nearest.district;
            List<PoiInfo> pois = new ArrayList<>();
            for (PlaceList.Place p : near) {
                if (pois.isEmpty() || DistanceUtil.getDistance(option.location, p.location) <= NEARBY_POI_METRES) {
                    pois.add(p.toPoiInfo());
                }
            }
            result.poiList = pois;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    public void geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        String addr = option.address;
        if (addr != null && !addr.isEmpty()) {
            for (PlaceList.Place p : PlaceList.PLACES) {
                if (p.inCity(option.city) && (p.name.contains(addr) || p.address.contains(addr) || addr.contains(p.name))) {
                    result.error = SearchResult.ERRORNO.NO_ERROR;
                    result.location = p.location;
                    result.address = p.address;
                    break;
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
    }
}

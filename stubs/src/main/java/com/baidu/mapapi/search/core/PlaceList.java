// Stand-in for the Baidu map SDK: the small place list the stand-in's searches (GeoCoder,
// PoiSearch) answer from, instead of the map service. Not part of the SDK's API.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceList {

    public static final class Place {
        public final String name;
        public final String address;
        public final String city;
        public final String district;
        /** Category, matched as a search keyword (e.g. 购物中心, 交通设施, 饭店, 旅游景点). */
        public final String type;
        public final LatLng location;

        Place(String name, String address, String city, String district, String type, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.district = district;
            this.type = type;
            this.location = new LatLng(lat, lng);
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = address;
            info.location = location;
            return info;
        }

        public boolean matches(String keyword) {
            return keyword == null || keyword.isEmpty()
                    || name.contains(keyword) || address.contains(keyword) || type.equals(keyword);
        }

        /** "上海" matches "上海市" and the other way round. */
        public boolean inCity(String cityName) {
            if (cityName == null || cityName.isEmpty()) {
                return true;
            }
            String a = city.replace("市", "");
            String b = cityName.replace("市", "");
            return a.contains(b) || b.contains(a);
        }
    }

    public static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
            new Place("人民广场", "上海市黄浦区人民大道120号", "上海市", "黄浦区", "旅游景点", 31.2336, 121.4812),
            new Place("来福士广场", "上海市黄浦区西藏中路268号", "上海市", "黄浦区", "购物中心", 31.2320, 121.4790),
            new Place("人民广场地铁站", "上海市黄浦区人民大道地铁站", "上海市", "黄浦区", "交通设施", 31.2330, 121.4780),
            new Place("南京东路步行街", "上海市黄浦区南京东路300号", "上海市", "黄浦区", "购物中心", 31.2412, 121.4896),
            new Place("和平饭店", "上海市黄浦区南京东路20号", "上海市", "黄浦区", "饭店", 31.2462, 121.4964),
            new Place("外滩", "上海市黄浦区中山东一路", "上海市", "黄浦区", "旅游景点", 31.2457, 121.4970),
            new Place("东方明珠", "上海市浦东新区世纪大道1号", "上海市", "浦东新区", "旅游景点", 31.2454, 121.5063),
            new Place("静安寺", "上海市静安区南京西路1686号", "上海市", "静安区", "旅游景点", 31.2296, 121.4523),
            new Place("上海火车站", "上海市静安区秣陵路303号", "上海市", "静安区", "交通设施", 31.2559, 121.4624),
            new Place("港汇恒隆广场", "上海市徐汇区虹桥路1号", "上海市", "徐汇区", "购物中心", 31.2007, 121.4439),
            new Place("上海虹桥站", "上海市闵行区申贵路1500号", "上海市", "闵行区", "交通设施", 31.2006, 121.3271),
            new Place("北京站", "北京市东城区毛家湾胡同甲13号", "北京市", "东城区", "交通设施", 39.9090, 116.4338),
            new Place("天安门广场", "北京市东城区东长安街", "北京市", "东城区", "旅游景点", 39.9119, 116.4039)
    ));

    /** Places within radius metres of centre, nearest first. */
    public static List<Place> near(final LatLng centre, double radius) {
        List<Place> list = new ArrayList<>();
        for (Place p : PLACES) {
            if (DistanceUtil.getDistance(centre, p.location) <= radius) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(DistanceUtil.getDistance(centre, a.location),
                        DistanceUtil.getDistance(centre, b.location));
            }
        });
        return list;
    }
}

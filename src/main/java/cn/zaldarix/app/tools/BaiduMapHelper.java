/*
 * Wraps the Baidu map SDK in static helpers that move and zoom a BaiduMap, add markers, hide the
 * built-in zoom panel and format the distance between two points. They also start asynchronous
 * POI, geocode and reverse-geocode searches. Each search method makes a new PoiSearch or GeoCoder,
 * attaches an anonymous listener and fires at most one request. Results come back later through
 * OnGotPoiDetailCallback or OnGotAddrCallback, never as return values. State shared across calls
 * lives in static fields: lastZoomStatus, written by setZoomStatus, and index, the rotating cursor
 * nearbySearch uses to pick a default keyword from INTREST2.
 */
package cn.zaldarix.app.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;

import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.StrUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 工具辅助类-百度地图
 */
public class BaiduMapHelper {

	/**
	 * Log tag for every LogUtil call in this class, set to the simple class name.
	 */
	private static final Object TAG = BaiduMapHelper.class.getSimpleName();

	/**
	 * Holds the last zoom-only MapStatus passed through setZoomStatus and is null until that
	 * method first runs; it is public and mutable, so any caller can read or overwrite it.
	 */
	public static MapStatus lastZoomStatus = null;

	/**
	 * 地图移动到指定点上(中心点)
	 * @param mBaiduMap
	 * @param latitude
	 * @param longitude
	 */
	public static void centerPoint(BaiduMap mBaiduMap , double latitude , double longitude){
		
		// Zero and negative coordinates are rejected, so points south of the equator or west of
		// Greenwich are never centred: (31.2, 121.5) moves the map, while (-33.9, 151.2) only logs
		// and returns.
		if(latitude <= 0 || longitude <= 0){
			LogUtil.i(TAG , "centerPoint() param : latitude or longitude is smaller than 0.");
			return;
		}
		//要移动的点
		LatLng cenpt = new LatLng(latitude, longitude);
		//定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).build();
		//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
		.newMapStatus(mMapStatus);//改变地图状态
		// A null map ends the call with just a log line, so no exception reaches the caller.
		if (mBaiduMap == null || mMapStatusUpdate == null) {
			LogUtil.i(TAG , "centerPoint param : mBaiduMap is null");
			return;
		}
		//以动画方式更新地图状态
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
	}

	/**
	 * 修改缩放等级
	 * 
	 * @param mBaiduMap
	 * @param status
	 */
	public static void setZoomStatus(BaiduMap mBaiduMap, float status) {
		// Builds a status that sets only the zoom level; mBaiduMap must be non-null because it is
		// dereferenced without a check.
		MapStatus ms = new MapStatus.Builder().zoom(status).build();
		// Recorded before the animation starts, so lastZoomStatus holds the requested level even
		// while the map is still animating towards it.
		lastZoomStatus = ms;
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(u);
	}
	
	/**
	 * 首次设置点
	 * 
	 * @param latitude
	 * @param longitude
	 * @param resID
	 * @param bundle
	 * @return
	 */
	public static Marker setMarker(BaiduMap mBaiduMap , double latitude , double longitude , int resID , Bundle bundle) {
		// 定义Maker坐标点
		LatLng point = new LatLng(latitude, longitude);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(resID);
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions option = new MarkerOptions();

		// 在地图上添加Marker
		option.position(point);//设置marker的位置
		option.icon(bitmap);//设置marker的图标，Marker图片
		option.isPerspective();//读取marker覆盖物是否近大远小（结果未使用）
		option.anchor(0.5f, 1.0f);//设置marker覆盖物的锚点比例，默认（0.5f, 1.0f）水平居中，垂直下对齐
		option.flat(true);//设置marker是否平贴地图
		// Passed false, so the returned marker starts hidden and the caller has to make it visible
		// itself.
		option.visible(false);//设置marker是否显示在地图上显示
		option.zIndex(9);//设置marker覆盖物的zIndex指数，根据zIndex大小，判定覆盖物在百度上的上下关系，zIndex值越大，越靠近用户
		Marker marker = null;
		
		// With no map this returns null, so callers must null-check the result before using it.
		if (mBaiduMap == null || option == null) {
			return marker;
		}
		// addOverlay returns the generic overlay type; the cast holds because the options passed
		// are MarkerOptions.
		marker = (Marker) mBaiduMap.addOverlay(option);
		// The bundle is attached as extra info so later code holding this marker can read the data
		// back; a null bundle leaves no extra info.
		if (null != bundle) {
			marker.setExtraInfo(bundle);
		}
		return marker;
	}
	
	/** 利用取到的Maker */
	public static Marker setMarkers(BaiduMap mBaiduMap, Bundle bundle) {
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions option = new MarkerOptions();
		Marker marker = null;
		
		if (mBaiduMap == null || option == null) {
			return marker;
		}
		// Adds a marker built from default MarkerOptions with no position or icon set here, then
		// attaches the bundle the same way setMarker does.
		marker = (Marker) mBaiduMap.addOverlay(option);
		if (null != bundle) {
			marker.setExtraInfo(bundle);
		}
		return marker;
	}
	
	/**
	 * Exactly one of the two methods is called per search in the nearby and city searches and in
	 * getLatLngFromAddr.
	 */
	public interface OnGotPoiDetailCallback{
		/** 当前检索出来到 数据量不为0 */
		void onGot(List<PoiInfo> poiInfoList);
		/** 当前检索出来到 数据量为0 */ 
		void onGotNothing();
	}


	/**
	 * 附近检索
	 * @param loc
	 * @param keywords 关键字
	 */
	public static void nearbySearch2(BaiduMap mBaiduMap , LatLng loc , String keywords , final OnGotPoiDetailCallback callback){
		// Any null argument or empty keyword ends the call silently: no search starts and neither
		// callback method is ever invoked.
		if(loc == null || StrUtil.isEmpty(keywords) || callback == null || mBaiduMap == null){
			return;
		}
		// A new PoiSearch is made per call, so separate searches never share a listener.
		final PoiSearch poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			
			@Override
			public void onGetPoiResult(PoiResult poiResult) {
				// A null result or RESULT_NOT_FOUND reports nothing at once; a NO_ERROR result
				// with a positive total goes to onGot; every other error code and a zero total
				// fall through to onGotNothing at the end.
				if (poiResult == null
						|| poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					LogUtil.i(TAG , "当前检索没有任何内容");
					callback.onGotNothing();
					return;
				}
				if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
					poiResult.getTotalPageNum();
					List<PoiInfo> poiInfoList = poiResult.getAllPoi();
					// Emptiness is decided by getTotalPoiNum, not by the size of the list handed
					// on.
					int dataSize = poiResult.getTotalPoiNum();
					if (dataSize > 0) {
						callback.onGot(poiInfoList);
						return;
					}
					LogUtil.i(TAG , "当前检索出来到 数据量为0");
				}
				callback.onGotNothing();
			}
			
			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
				// Detail results are only logged and never forwarded to the callback.
				LogUtil.i(TAG , "-----------位置检索,附近检索,poiDetailResult---------------");
				LogUtil.i(TAG, poiDetailResult.getAddress());
				LogUtil.i(TAG, poiDetailResult.getName());
				LogUtil.i(TAG, poiDetailResult.getType());
				LogUtil.i(TAG, poiDetailResult.getLocation().latitude + ", "+ poiDetailResult.getLocation().longitude);
				LogUtil.i(TAG , "-----------位置检索,附近检索,poiDetailResult---------------");
			}
		});
		
		LogUtil.i(TAG, "附近检索: 经纬度: " + loc.latitude + "," + loc.longitude);
		PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
		nearbySearchOption.location(loc);
		nearbySearchOption.keyword(keywords);
		// Searches 5000 metres around loc and asks for the first page of keywordPageSize results.
		nearbySearchOption.radius(5000);
		nearbySearchOption.pageNum(0);
		nearbySearchOption.pageCapacity(keywordPageSize);
		poiSearch.searchNearby(nearbySearchOption);// 发起附近检索请求
		
	}
	
	
	
	/**
	 * keywordPageSize is the page size of nearbySearch2; interestPageSize is the page size of
	 * nearbySearch without a keyword.
	 */
	private static final int keywordPageSize = 10;
	private static final int interestPageSize = 5;
	/**
	 * 附近检索, loc 为空时不检索
	 * keywords 为空时依次轮换 INTREST2 中的关键字, 检索 loc 坐标 1000 米内 5 条数据
	 * keywords 不为空时检索 loc 坐标 5000 米内 20 条数据
	 * @param loc
	 * @param keywords OPTION!
	 * @param callback
	 */
	public static void nearbySearch(final LatLng loc , String keywords , final OnGotPoiDetailCallback callback){
		// Nothing is null-checked up front here: callback must be non-null, and a null loc leaves
		// this PoiSearch configured but never started, so neither callback method fires.
		final PoiSearch poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			
			@Override
			public void onGetPoiResult(PoiResult poiResult) {
				// Same outcome rules as nearbySearch2: a null result or RESULT_NOT_FOUND, any
				// other error and a zero total all end in onGotNothing.
				if (poiResult == null
						|| poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					LogUtil.i(TAG , "当前检索没有任何内容");
					callback.onGotNothing();
					return;
				}
				if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
					poiResult.getTotalPageNum();
					List<PoiInfo> poiInfoList = poiResult.getAllPoi();
					int dataSize = poiResult.getTotalPoiNum();
					if(dataSize > 0){ 
						callback.onGot(poiInfoList);
						return;
					}
					LogUtil.i(TAG , "当前检索出来到 数据量为0");
				}
				callback.onGotNothing();
			}
			
			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
				LogUtil.i(TAG , "-----------位置检索,附近检索,poiDetailResult---------------");
				LogUtil.i(TAG, poiDetailResult.getAddress());
				LogUtil.i(TAG, poiDetailResult.getName());
				LogUtil.i(TAG, poiDetailResult.getType());
				LogUtil.i(TAG, poiDetailResult.getLocation().latitude + ", "+ poiDetailResult.getLocation().longitude);
				LogUtil.i(TAG , "-----------位置检索,附近检索,poiDetailResult---------------");
			}
		});
		
		if (loc != null) {// 附近检索
			LogUtil.i(TAG, "附近检索: 经纬度: " + loc.latitude + "," + loc.longitude);
			PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
			nearbySearchOption.location(loc);//设置 经纬度
			if(StrUtil.isEmpty(keywords)){
				// index is advanced before use and wrapped at the array length, so with INTREST2's
				// four entries successive calls use indices 1, 2, 3, 0, 1 and so on; the very
				// first call skips entry 0.
				index++;
				index = index >= INTREST2.length ? 0 : index;
				LogUtil.i(TAG, "关键字:" + INTREST2[index]);
				nearbySearchOption.keyword(INTREST2[index]);//设置 关键字
				nearbySearchOption.radius(1000);//设置 检索半径
				nearbySearchOption.pageNum(0);
				nearbySearchOption.pageCapacity(interestPageSize);
			}else {
				nearbySearchOption.keyword(keywords);
				nearbySearchOption.radius(5000);
				nearbySearchOption.pageNum(0);
				// An explicit keyword gets a wider 5000 metre radius and a page of 20, against
				// 1000 metres and interestPageSize for the rotated default.
				nearbySearchOption.pageCapacity(20);
			}
			poiSearch.searchNearby(nearbySearchOption);// 发起附近检索请求
		}
	}
	/**【企业$物流$快递$小区$工业区$写字楼$洗车店$停车场】*/
	public static final String intrest = "企业$物流$快递$小区$工业区$写字楼$洗车店$停车场";
	private static int count = 0;

	public static final String[] INTREST = new String[] {
		  "交通设施","房地产","宾馆"	
	};
	
	/**
	 * Default keywords cycled by nearbySearch when no keyword is given; their order sets the
	 * rotation order.
	 */
	public static final String[] INTREST2 = new String[] {
		  "购物中心","交通设施","饭店","旅游景点"	
	};
	private static List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
	/**
	 * Rotation cursor into INTREST2, shared by all callers and kept between calls.
	 */
	private static int index = 0;
	
	/**
	 * 以 loc 为中心, 10000 米内检索关键字
	 * @param keywords
	 * @param loc
	 * @param callback
	 */
	public static void searchNearby(String keywords , LatLng loc , final OnGotPoiDetailCallback callback) {
		final PoiSearch poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			
			@Override
			public void onGetPoiResult(PoiResult poiResult) {
				// Unlike the nearby searches, this listener destroys its PoiSearch after
				// reporting, so each instance serves one result; poiResult is expected to be
				// non-null here.
				LogUtil.i(TAG , "PoiResult : " + poiResult.toString());
				// Only NO_ERROR with a positive total reaches onGot; any other error code, or a
				// zero total, ends in onGotNothing.
				if(poiResult.error == SearchResult.ERRORNO.NO_ERROR){
					poiResult.getTotalPageNum();
					List<PoiInfo> poiInfoList = poiResult.getAllPoi();
					int size = poiResult.getTotalPoiNum();
					if(size > 0){
						callback.onGot(poiInfoList);
						poiSearch.destroy();
						return;
					}else {
						LogUtil.i(TAG, "当前检索出来到 数据量为0");
					}
				}
				LogUtil.i(TAG, "当前检索没有任何内容");
				callback.onGotNothing();
				poiSearch.destroy();
			}
			
			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
				LogUtil.i(TAG , "poiDetailResult : " + poiDetailResult.toString());
			}
		});
		
		PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
		nearbySearchOption.location(loc);
		nearbySearchOption.keyword(keywords);
		// Searches a 10000 metre radius and asks for the first page of 10 results.
		nearbySearchOption.radius(10000);
		nearbySearchOption.pageNum(0);
		nearbySearchOption.pageCapacity(10);
		poiSearch.searchNearby(nearbySearchOption);// 发起附近检索请求
	}
	
	/**
	 * poi检索
	 * @param cityName
	 * @param keywords
	 */
	public static void searchInCity(String cityName, String keywords , final OnGotPoiDetailCallback callback) {
		// Same pattern as searchNearby: one result is reported once, then the PoiSearch is
		// destroyed.
		final PoiSearch poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			
			@Override
			public void onGetPoiResult(PoiResult poiResult) {
				LogUtil.i(TAG , "PoiResult : " + poiResult.toString());
				if(poiResult.error == SearchResult.ERRORNO.NO_ERROR){
					poiResult.getTotalPageNum();
					List<PoiInfo> poiInfoList = poiResult.getAllPoi();
					int size = poiResult.getTotalPoiNum();
					if(size > 0){
						callback.onGot(poiInfoList);
						poiSearch.destroy();
						return;
					}else {
						LogUtil.i(TAG, "当前检索出来到 数据量为0");
					}
				}
				LogUtil.i(TAG, "当前检索没有任何内容");
				callback.onGotNothing();
				poiSearch.destroy();
			}
			
			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
				LogUtil.i(TAG , "poiDetailResult : " + poiDetailResult.toString());
			}
		});
		
		/*
		 * 在指定城市内搜索
		 */
		PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
		citySearchOption.keyword(keywords);
		// The search is limited to cityName and asks for the first page of 10 results.
		citySearchOption.city(cityName);
		citySearchOption.pageNum(0);
		citySearchOption.pageCapacity(10);
		poiSearch.searchInCity(citySearchOption);
	}
	
	/**
	 * 根据指定经纬度,查询地址
	 * 
	 * @param latLng
	 * @param callback
	 */
	public static void searchWitLatLng(LatLng latLng , final OnGotAddrCallback callback) {
		// Only onGetReverseGeoCodeResult does any work here, since reverseGeoCode is the one
		// request this method issues.
		GeoCoder geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener resultListener = new OnGetGeoCoderResultListener() {
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// callback may be null: the request still runs, but a successful result is then
				// dropped.
				if (result != null
						&& result.error == SearchResult.ERRORNO.NO_ERROR) {
					if(callback != null){
						LogUtil.i(TAG,"=========反地理编码查询结果回调函数==========");
						LogUtil.i(TAG, "latitude : "+ result.getLocation().latitude);
						LogUtil.i(TAG, "longitude : "+ result.getLocation().longitude);
						LogUtil.i(TAG, "addr : " + result.getAddress());
						LogUtil.i(TAG, "BusinessCircle : " + result.getBusinessCircle());
						LogUtil.i(TAG,"=========反地理编码查询结果回调函数==========");
						callback.onGot(result);
					}
				} else {
					LogUtil.i(TAG, "反地理编码 ---> 没有检测到结果");
					if(callback != null){
						callback.onGotNothing();
					}
				}
			}

			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null
						|| result.error == SearchResult.ERRORNO.NO_ERROR) {
					return;
				} else {
					
				}
			}
		};
		geoCoder.setOnGetGeoCodeResultListener(resultListener);
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}
	
	/**
	 * Receives reverse-geocode outcomes from searchWitLatLng: onGot with the full result on
	 * NO_ERROR, onGotNothing on a null result or any error.
	 */
	public interface OnGotAddrCallback{
		void onGot(ReverseGeoCodeResult result);
		void onGotNothing();
	}
	
	/**
	 * 地址转经纬度
	 * 
	 * @param city
	 * @param addr
	 */
	public static void getLatLngFromAddr(final String city, final String addr , final OnGotPoiDetailCallback callback) {
		GeoCoder geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener resultListener = new OnGetGeoCoderResultListener() {
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			}

			public void onGetGeoCodeResult(GeoCodeResult result) {
				// The single geocode hit is wrapped as a one-element PoiInfo list, so address
				// lookups can share OnGotPoiDetailCallback with the POI searches.
				if (result != null
						&& result.error == SearchResult.ERRORNO.NO_ERROR) {
					if(callback != null){
						LogUtil.i(TAG,"=========反地理编码查询结果回调函数==========");
						LogUtil.i(TAG, "latitude : "+ result.getLocation().latitude);
						LogUtil.i(TAG, "longitude : "+ result.getLocation().longitude);
						LogUtil.i(TAG, "addr : " + result.getAddress());
						LogUtil.i(TAG,"=========反地理编码查询结果回调函数==========");
						// A new list is made for each result, separate from the static poiInfos
						// field.
						List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
						PoiInfo poiInfo = new PoiInfo();
						// The name is a plain concatenation of the inputs with no separator: city
						// "上海" and addr "人民广场" give "上海人民广场".
						poiInfo.name = city + addr;
						poiInfo.address = result.getAddress();
						poiInfo.location = result.getLocation();
						poiInfos.add(poiInfo);
						callback.onGot(poiInfos);
					}
				} else {
					LogUtil.i(TAG, "反地理编码 ---> 没有检测到结果");
					if(callback != null){
						callback.onGotNothing();
					}
				}
			}
		};
		// The reverse-geocode listener method is left empty because only a forward geocode request
		// is made.
		geoCoder.setOnGetGeoCodeResultListener(resultListener);
		GeoCodeOption geoCodeOption = new GeoCodeOption();
		geoCodeOption.address(addr);
		geoCodeOption.city(city);
		geoCoder.geocode(geoCodeOption);
	}

	/**
	 * 隐藏地图上多余的缩放按钮
	 * 
	 * @param mMapView
	 */
	public static void hiddenZoomInOutPanel(MapView mMapView) {
		// 隐藏百度地图缩放按钮
		int count = mMapView.getChildCount();
		// Scans only the direct children of the MapView and hides the first ZoomControls found;
		// GONE also frees its layout space.
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * 根据经纬度, 返回距离, 单位为 公里 或者 米
	 * 
	 * @param aaLatitude
	 * @param aaLongitude
	 * @param bbLatitude
	 * @param bbLongitude
	 * @return
	 */
	public static String getDistance(double aaLatitude, double aaLongitude,
			double bbLatitude, double bbLongitude) {

		// Any coordinate at or below zero returns an empty string, so the caller gets no distance
		// rather than an error.
		if (aaLatitude <= 0 || aaLongitude <= 0 || bbLatitude <= 0
				|| bbLongitude <= 0) {
			return "";
		}

		// DistanceUtil returns the distance in metres.
		double distance = DistanceUtil.getDistance(new LatLng(aaLatitude,
				aaLongitude), new LatLng(bbLatitude, bbLongitude));
		DecimalFormat nf = new DecimalFormat("0.00");
		boolean isKm = false;
		LogUtil.i(TAG, "计算出来的2个经纬度之间的距离: " + distance);
		// Only a distance strictly above 1000 switches to kilometres, and "0.00" always prints two
		// decimals: 2345.678 becomes "2.35公里", exactly 1000 stays "1000.00米" and 850.5 gives
		// "850.50米".
		if (distance > 1000) {// 如果距离大于1000
			distance = distance / 1000;
			isKm = true;
		}
		StringBuilder sb = new StringBuilder(nf.format(distance));
		// The negative branch discards the formatted number and substitutes "0.0米", which has one
		// decimal instead of the usual two.
		if (distance >= 0) {
			sb.append(isKm ? Constants.KM : "米");
		} else {
			sb = new StringBuilder("0.0米");
		}
		return sb.toString();
	}
}

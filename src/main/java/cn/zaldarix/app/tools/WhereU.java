/*
 * Runs a single location fix through the Baidu location client and reports it through a two-way
 * callback. The constructor sets up a high-accuracy client with GPS and address lookup; start()
 * begins the fix, and the first fix that arrives stops the client and clears it, so later start()
 * calls return false.
 */
package cn.zaldarix.app.tools;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class WhereU {

    /**
     * 百度地理位置
     */
    private LocationClient mLocationClient;
    private Context cnx;
    private LocCallback locCallback;


    /**
     * 地理位置完成后的回调，无论定位成功还是失败都将执行。
     */
    public interface LocCallback {
        public void onReceiveLoc(BDLocation loc);

        public void onReceiveNothing();
    }

    public WhereU(Context context, LocCallback callback) {
        // A null context leaves every field null, so start() later returns false.
        if (context == null) {
            return;
        }
        cnx = context;
        locCallback = callback;
        mLocationClient = new LocationClient(cnx);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Coordinates are returned in the bd09ll system.
        option.setCoorType("bd09ll");
        option.setOpenGps(true); // 打开gps
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
        // myListener is already set here, because field initializers run before the constructor
        // body.
        mLocationClient.registerLocationListener(myListener);
    }

    /**
     * Returns false when the constructor returned early or after a fix has already been received.
     */
    public boolean start() {
        if (cnx == null || mLocationClient == null) {
            return false;
        }
        mLocationClient.start();
        return true;
    }

    public BDLocationListener myListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (locCallback != null) {
                // A null result, any latitude or longitude at or below zero, or a missing address
                // all go to onReceiveNothing.
                if (bdLocation == null
                        || bdLocation.getLatitude() <= 0
                        || bdLocation.getLongitude() <= 0
                        || bdLocation.getAddress() == null) {
                    locCallback.onReceiveNothing();
                } else {
                    locCallback.onReceiveLoc(bdLocation);
                }
            }
            // Stops the client and drops it after the first result, whatever the outcome, making
            // each instance one-shot.
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(myListener);
            myListener = null;
            mLocationClient = null;
        }
    };
}

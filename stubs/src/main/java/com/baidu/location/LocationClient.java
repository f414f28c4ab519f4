// Stand-in for the Baidu location SDK (a device service): start() reports one fix to the registered
// listeners on the main thread. The fix comes from settings, read at each start():
//   System properties location.lat, location.lng, location.city, location.addr
//   (defaults: 31.2304, 121.4737, 上海市, 上海市黄浦区人民大道200号).
// A latitude or longitude of 0 (or less) gives a fix WhereU treats as "no location".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        final BDLocation location = readLocation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation readLocation() {
        double lat = parse(System.getProperty("location.lat"), 31.2304);
        double lng = parse(System.getProperty("location.lng"), 121.4737);
        String city = System.getProperty("location.city", "上海市");
        String addr = System.getProperty("location.addr", "上海市黄浦区人民大道200号");
        // The same numbers come back whatever coorType is set, unlike Baidu's SDK, which converts
        // the fix to that coordinate system.
        return new BDLocation(lat, lng, city, option.isNeedAddress ? addr : null);
    }

    private static double parse(String s, double def) {
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

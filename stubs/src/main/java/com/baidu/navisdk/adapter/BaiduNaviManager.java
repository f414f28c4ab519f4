// Stand-in for the Baidu navigation SDK (a device service): init() reports the engine ready and
// launchNavigator() reports a planned route, both on the main Looper; there is no real engine, so
// the route is just the given nodes and the app's own guide screen (NaviGuideActivity) shows them.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inited;

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    /** ttsCallback: an outside text-to-speech player, not used by the stand-in. */
    public void init(Activity activity, String sdcardPath, String appFolderName,
                     final NaviInitListener listener, Object ttsCallback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.initStart();
                    listener.onAuthResult(0, "");
                }
                inited = true;
                if (listener != null) {
                    listener.initSuccess();
                }
            }
        });
    }

    /** The stand-in has no native library to load. */
    public boolean isNaviSoLoadSuccess() {
        return true;
    }

    public boolean isNaviInited() {
        return inited;
    }

    /** Plans the route through the nodes; fails when there are fewer than two. */
    public boolean launchNavigator(Activity activity, final List<BNRoutePlanNode> nodes, int preference,
                                   boolean isGPSNav, final RoutePlanListener listener) {
        // preference and isGPSNav are ignored; the navigation SDK uses them for the route
        // preference and for real rather than simulated guidance.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (nodes != null && nodes.size() >= 2) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
        return true;
    }
}

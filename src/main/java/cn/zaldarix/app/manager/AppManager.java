/*
 * Keeps a process-wide stack of live BaseActivity instances, so code can reach the foreground
 * activity or finish groups of screens. BaseActivity pushes itself in onCreate and removes itself
 * in onDestroy; the finish methods also remove entries at once, so the stack drops finished
 * screens before onDestroy arrives. Groups are matched by exact class, so subclasses of a listed
 * activity are not finished.
 */
package cn.zaldarix.app.manager;

import android.app.Activity;

import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.divid.DividTimeMapActivity2;
import cn.zaldarix.app.activity.divid.DividTimeRentalActivity2;
import cn.zaldarix.app.activity.divid.DivideCarDetailActivity2;
import cn.zaldarix.app.activity.login.InputValidCodeActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.reserve.ReserveCarDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用中 BaseActivity 的栈, 栈顶是当前的 activity
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<BaseActivity> activityStack = new Stack<>();

    /* 下单流程的界面, 下单成功后关闭 */
    private static final Class<?>[] ORDER_ACTIVITIES = {DividTimeRentalActivity2.class, DividTimeMapActivity2.class,
            DivideCarDetailActivity2.class, ReserveCarDetailActivity.class, CarOrStationLocActivity2.class};
    /* 新设备验证登录的界面 */
    private static final Class<?>[] VALID_LOGIN_ACTIVITIES = {LoginActivity.class, InputValidCodeActivity.class};

    private AppManager() {
    }

    /**
     * Created on first use; synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(BaseActivity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /* 当前(栈顶)的 activity, 没有时返回null */
    public BaseActivity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /* 找到这个类的 activity, 没有时返回null */
    public BaseActivity findActivity(Class<?> cls) {
        // The stack iterates from bottom to top, so when several instances share the class the
        // oldest one is returned.
        for (BaseActivity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /* 结束当前(栈顶)的 activity */
    public void finishActivity() {
        BaseActivity activity = currentActivity();
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    public void finishAllActivity() {
        for (BaseActivity activity : activityStack) {
            activity.finish();
        }
        // Cleared after the loop; each later onDestroy calls removeActivity on the empty stack,
        // which has no effect.
        activityStack.clear();
    }

    /* 下单成功后, 结束下单流程的界面 */
    public void finishOrderActivities() {
        finishAll(ORDER_ACTIVITIES);
    }

    /* 验证码登录成功后, 结束登录和验证的界面 */
    public void finishValidLogin() {
        finishAll(VALID_LOGIN_ACTIVITIES);
    }

    private void finishAll(Class<?>[] classes) {
        // Matches are collected first and removed in a second loop, since removing from
        // activityStack inside the for-each over it would throw ConcurrentModificationException.
        List<BaseActivity> toFinish = new ArrayList<>();
        for (BaseActivity activity : activityStack) {
            for (Class<?> cls : classes) {
                if (cls.equals(activity.getClass())) {
                    toFinish.add(activity);
                }
            }
        }
        for (BaseActivity activity : toFinish) {
            activity.finish();
            activityStack.remove(activity);
        }
    }
}

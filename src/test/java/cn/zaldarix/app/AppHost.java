package cn.zaldarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zaldarix.app.manager.AppManager;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of running the app under Robolectric: starts the manifest's launcher activity, lets the main
 * looper run (network replies arrive on it), and starts each activity the app asks for, as a phone would.
 * Also the tests' shared steps: home, logging in, opening a screen, waiting, and finding what a screen shows.
 */
public final class AppHost {
    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity that the manifest names. */
    public static Activity launch() throws ClassNotFoundException {
        Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(main);
    }

    /** For a test class: {@code @Rule public final TestRule freshStart = AppHost.freshStart();} */
    public static TestRule freshStart() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                // Every test starts from the stub server's reset state.
                Stub.call("reset");
            }

            @Override
            protected void after() {
                // Finishes every activity the app tracked, so none carries into the next test.
                AppManager.getAppManager().finishAllActivity();
            }
        };
    }

    /**
     * Starts the activity as a phone does, with its first layout after onResume and before any reply to what
     * onResume asked for (a phone's network is slower than a frame). Robolectric's setup() adds the window after
     * onResume, so a quick reply can come first (before a list has made its footer, say); here the window is
     * added before onResume, which puts its first frame ahead of those replies, and laid out after it.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name its component, because the activity class is loaded from that name.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create().start()
                .postCreate(null);
        Activity activity = controller.get();
        // what ActivityController.visible() does, without running the looper (which would lay out before onResume)
        activity.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        // Gives the activity its decor view so makeVisible adds that window.
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
        // onResume runs with the window already in place.
        controller.resume().topActivityResumed(true);
        // Lays out the first frame and runs only work already queued. Replies that arrive later
        // are handled by later run calls.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper for the given app time, with real time for background threads to answer. */
    public static void run(long millis) {
        // App time moves in 50 ms steps, so millis is rounded up: run(120) advances 150 ms and
        // run(0) does nothing. The 10 ms of real sleep per step lets network threads post their
        // replies.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the looper until the app starts an activity (or the time runs out) and returns its intent. */
    public static Intent nextStarted(long millis) {
        for (long t = 0; t < millis; t += 50) {
            // getNextStartedActivity removes the intent it returns, so each start is answered
            // once.
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            run(50);
        }
        // One last look catches a start posted during the final step.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Runs the looper until the app starts an activity, then starts it. */
    public static Activity follow(long millis) throws ClassNotFoundException {
        Intent next = nextStarted(millis);
        if (next == null) {
            throw new AssertionError("no activity was started within " + millis + " ms");
        }
        Activity activity = start(next);
        // Lets the new activity's first requests and layout settle.
        run(500);
        return activity;
    }

    /** The launcher activity, then the screen it leads to: home. */
    public static Activity home() throws Exception {
        launch();
        // 20 s allows for the launcher activity's checks before home.
        return follow(20000);
    }

    /** Home after logging in through Me and the login screen as the stand-in's user with this phone. */
    public static Activity loggedInHome(String phone) throws Exception {
        Activity home = home();
        Activity login = open(open(home, R.id.me), R.id.btn_login);
        logInAs(login, phone);
        // The login activity finishes once the login succeeds. The returned activity is the first
        // home, not a new one.
        waitFor("the login", login::isFinishing);
        return home;
    }

    /** Fills the login screen with the phone and the stand-in's password (abc123) and presses its login button. */
    public static void logInAs(Activity login, String phone) {
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Clicks the view and answers the activity the app starts for it. */
    public static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return follow(20000);
    }

    /** Something a test waits for. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(Condition condition) throws Exception {
        waitFor("the condition", condition);
    }

    /** Lets the app run until the condition holds (network replies take real time), at most a minute of app time. */
    public static void waitFor(String what, Condition condition) throws Exception {
        // The condition is checked before each 100 ms step, and 600 steps make 60 s of app time.
        // An exception from the condition ends the wait.
        for (int i = 0; !condition.holds(); i++) {
            if (i == 600) {
                throw new AssertionError("not reached: " + what);
            }
            run(100);
        }
    }

    public static void waitForToast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts of the latest dialog. */
    public static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The texts of the latest dialog, once it shows the given text. */
    public static String dialogShowing(String part) throws Exception {
        waitFor("a dialog showing " + part, () -> ShadowDialog.getLatestDialog() != null
                && dialogTexts().toString().contains(part));
        // The texts joined as a list string, e.g. "[a, b]".
        return dialogTexts().toString();
    }

    /** Taps a button of the latest dialog (R.id.left_btn, R.id.right_btn...). */
    public static void pressDialogButton(int id) {
        // run(500) lets the button's action take effect.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        run(500);
    }

    /** The content of the popup the screen opened last. */
    public static View popup() {
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible text view under root showing exactly the text, or null. */
    public static View findText(View root, String text) {
        // INVISIBLE and GONE subtrees are skipped whole. The match is exact and untrimmed, and the
        // first hit in depth-first child order wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clickable view (the text view itself or the row holding it) under root that shows the text. */
    public static View rowOf(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            // Climbs through the parents and stops at the root, whose parent is not a View.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing clickable shows " + text + " in " + texts(root));
        }
        return view;
    }

    /** Clicks the visible view showing exactly the text (or the row holding it). */
    public static void clickText(View root, String text) {
        rowOf(root, text).performClick();
    }

    /** The views of the type under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Unlike texts, hidden views are included, and root itself counts.
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** Shows a page of the activity's pager (R.id.pager) and answers the page's list (R.id.base_list_recycler). */
    public static RecyclerView listOnPage(Activity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        // Lets the pager create and lay out the page's fragment before the lookup.
        run(1000);
        // FragmentPagerAdapter's tag for the page's fragment
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return (RecyclerView) fragment.getView().findViewById(R.id.base_list_recycler);
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, as are hidden subtrees.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * A finger pulling the list down from its top, handed on through the window. The layout asks for the refresh
     * when its spinner's move animation ends, in View.onAnimationEnd, which Robolectric's view animations do not
     * call: done here.
     */
    public static void pull(ViewGroup refresh) throws Exception {
        View window = refresh.getRootView();
        int[] at = new int[2];
        refresh.getLocationInWindow(at);
        // The finger starts at the layout's horizontal middle, 20 px below its top.
        float x = at[0] + refresh.getWidth() / 2f;
        float top = at[1] + 20;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, top, 0));
        // Ten moves of 40 px, 20 ms apart, pull 400 px down; the finger lifts at 250 ms.
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, top + 40 * i, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, top + 400, 0));
        // Lets the spinner's move animation run before its end is signalled.
        run(1000);
        // onAnimationEnd is protected on View, hence the reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                animationEnd.invoke(refresh.getChildAt(i));
            }
        }
    }

    /** A finger tap at a point of the activity's window, as the screen hands it on. */
    public static void tap(Activity activity, float x, float y) {
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap. The coordinates are in the window.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(500);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Width and height are at least 1 because createBitmap rejects zero sizes, as before the
        // first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Implements every ExpandableLayoutListener callback as a no-op, so a subclass overrides only the
 * callbacks it needs.
 */
package cn.zaldarix.app.views.expandablelayout;

/**
 * ExpandableLayoutListener 的空实现, 只重写需要的方法
 */
public abstract class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {
    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void onPreOpen() {
    }

    @Override
    public void onPreClose() {
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
    }
}

package cn.zaldarix.app.views.expandablelayout;

/**
 * 展开/收起动画的回调
 */
public interface ExpandableLayoutListener {
    /** 动画开始 */
    void onAnimationStart();

    /** 动画结束 */
    void onAnimationEnd();

    /** 开始展开之前 */
    void onPreOpen();

    /** 开始收起之前 */
    void onPreClose();

    /** 展开完成 */
    void onOpened();

    /** 收起完成 */
    void onClosed();
}

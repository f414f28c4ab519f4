/*
 * Adds no behaviour: all three constructors pass their arguments straight to the
 * letterIndex4ListView SideBar it extends.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 字母索引条 (城市列表用), 与 letterIndex4ListView.SideBar 相同
 */
public class SideBar extends cn.zaldarix.app.views.letterIndex4ListView.SideBar {

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

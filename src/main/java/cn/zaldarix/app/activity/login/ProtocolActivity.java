/*
 * Static screen: the layout carries the content, and initWidget only sets the toolbar title and
 * back action; there are no clickable widgets, so widgetClick is empty.
 */
package cn.zaldarix.app.activity.login;

import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.zaldarix.app.R;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;

/**
 * 用户服务协议 (注册页的协议链接打开)
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected int initContentView() {
        return R.layout.activity_protocol;
    }

    @Override
    public void initWidget() {
        Toolbar toolbar = find(R.id.toolbar);
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.title_protocol);
    }

    @Override
    public void widgetClick(View v) {
    }
}

/*
 * Screen with a titled toolbar, a back action and one call button; a tap on the button passes the
 * contact_phone string resource to start2tel.
 */
package cn.zaldarix.app.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.zaldarix.app.R;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;

/**
 * 联系客服: 显示客服电话, 点击拨打
 */
public class WaitressActivity extends BaseActivity {

    @Override
    protected int initContentView() {
        return R.layout.activity_waitress;
    }

    @Override
    public void initWidget() {
        Toolbar toolbar = find(R.id.toolbar);
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.contact_waitress);
        // The activity itself is the listener, so the tap arrives at widgetClick below.
        find(R.id.btn_call).setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call:
                start2tel(getString(R.string.contact_phone));
                break;
        }
    }
}

/*
 * Shows the start and end of a planned route. initWidget reads two BNRoutePlanNode objects and an
 * end address from the launching Intent's extras and writes them into two text views. The end line
 * shows end_address when it is non-empty, and otherwise the end node's text. nodeName gives the
 * fallback text for both lines. The end-navigation button finishes the screen.
 */
package cn.zaldarix.app.activity.common;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

import feezu.wcz_lib.tools.StrUtil;

/**
 * 导航引导界面: CarOrStationLocActivity2 路线规划成功后打开,
 * 显示路线的起点和终点 (start_node, end_node, end_address); "结束导航" 关闭本界面.
 */
public class NaviGuideActivity extends BaseActivity {

    private TextView tv_start_node;
    private TextView tv_end_node;

    @Override
    protected int initContentView() {
        return R.layout.activity_navi_guide;
    }

    @Override
    public void initWidget() {
        Toolbar toolbar = find(R.id.toolbar);
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.navi_guide);
        tv_start_node = find(R.id.tv_start_node);
        tv_end_node = find(R.id.tv_end_node);
        Button btn_end_navi = find(R.id.btn_end_navi);
        btn_end_navi.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // Without extras, both text views keep their layout text.
        if (bundle != null) {
            // The cast is unchecked: any other Serializable stored under these keys throws
            // ClassCastException.
            BNRoutePlanNode startNode = (BNRoutePlanNode) bundle.getSerializable("start_node");
            BNRoutePlanNode endNode = (BNRoutePlanNode) bundle.getSerializable("end_node");
            String endAddress = bundle.getString("end_address");
            showText(tv_start_node, nodeName(startNode));
            // 终点优先显示其地址
            showText(tv_end_node, StrUtil.isEmpty(endAddress) ? nodeName(endNode) : endAddress);
        }
    }

    /**
     * 节点名称, 没有名称时用描述 ("起始位置", "终点位置")
     */
    private String nodeName(BNRoutePlanNode node) {
        // A missing node, e.g. an absent "end_node" key, yields an empty line instead of an
        // exception.
        if (node == null) {
            return "";
        }
        return StrUtil.isEmpty(node.getName()) ? node.getDescription() : node.getName();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_end_navi:
                finish();
                break;
        }
    }
}

/*
 * Plain holder of one trade row's views: car name, rent price, date and time, and a detail button.
 */
package cn.zaldarix.app.adapter;

import android.widget.Button;
import android.widget.TextView;

/**
 * 交易单据列表行 (item_trade_detail) 的控件
 */
public class TradeDetailHolder {
    public TextView tv_car_name;
    public TextView tv_rent_price;
    public TextView tv_date_time;
    public Button btn_detail;
}

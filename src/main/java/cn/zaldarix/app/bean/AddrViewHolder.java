package cn.zaldarix.app.bean;

import android.widget.TextView;

/**
 * Row views of the address (POI) list.
 */
public class AddrViewHolder
{
	public TextView	tv_addr_name;
	public TextView	tv_addr_detail;
}

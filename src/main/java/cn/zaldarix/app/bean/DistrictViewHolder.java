package cn.zaldarix.app.bean;

import android.widget.TextView;

/**
 * Row view of the district list.
 */
public class DistrictViewHolder
{
	/**
	 * A single field, set to the district name on each row.
	 */
	public TextView	tv_district_name;
}

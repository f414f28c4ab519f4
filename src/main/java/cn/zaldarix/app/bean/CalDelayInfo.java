/*
 * Reply data for a rent extension's cost: the amount due plus price groups, each with a total, a
 * duration and itemised amounts.
 */
package cn.zaldarix.app.bean;

import java.util.ArrayList;

/**
 * 续租费用 (reply of order/calDelayInfo).
 */
public class CalDelayInfo
{
	public String					orderRentCount;		// 应付金额
	public ArrayList<PriceInfo>		priceInfo;

	public static class PriceInfo
	{
		public String					type;			// "2" 车租金, "3" 超时费
		public String					totalPrice;
		public String					duration;
		public ArrayList<PriceItem>		priceItem;

		public static class PriceItem
		{
			public String	amount;
			public String	itemCode;
		}
	}
}

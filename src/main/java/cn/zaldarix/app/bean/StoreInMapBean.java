package cn.zaldarix.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 地图上的门店 (long rent) with the car types it offers. Passed in a Bundle, so Serializable.
 */
public class StoreInMapBean implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	public String				latitude;
	public String				longitude;
	public String				carTypeCount;						// marker中显示的车型数
	public List<CarInStore>		carTypes;

	/**
	 * Must be Serializable too, since the carTypes list is serialized with its store.
	 */
	public static class CarInStore implements Serializable
	{
		private static final long	serialVersionUID	= 1L;

		public String	carTypeId;
		public String	carTypeName;
		public String	carTypePic;
		public String	price;
		public String	priceType;
		public String	companyName;
		public String	storeName;
		public String	transmission;
		public String	power;
		public String	distance;
	}

	/** Indexed by priceType: 2 日, 3 月, 4 季, 5 半年, 6 年 (0 and 1 are the hourly/daily averages). */
	public static final String[]	priceTypeName			= { "时均", "日均", "日", "月", "季", "半年", "年" };
	/** Indexed by transmission: 0 手动, 1 自动. */
	public static final String[]	transmissionTypeName	= { "手", "自" };
	/** Indexed by power: 0 油, 1 电. */
	public static final String[]	powerTypeName			= { "油", "电" };
}

/*
 * Reply data for one car: identity, pick-up and return stations, dates, prices, insurance and
 * booking limits. Nested groups hold the car specs, an optional combo and a list of promotion
 * texts. Numbers and dates are kept as strings, so callers parse them.
 */
package cn.zaldarix.app.bean;

import java.util.List;

/**
 * 分时车辆详情 (car detail for hourly/daily rent).
 */
public class DividCarDetailBean2
{
	public String				carId;
	public String				carName;
	public String				license;
	public String				carBigPic;
	public String				companyName;
	public String				companyContact;
	public String				stationId;							// 取车网点id
	public String				pickCarStationName;					// 取车网点
	public String				returnCarStationName;				// 还车网点
	public String				pickCarAddress;
	public String				latitude;
	public String				longitude;
	public String				pickCarDate;						// yyyy-MM-dd HH:mm
	public String				returnCarDate;
	public String				hourPrice;
	public String				dayPrice;
	public String				oneInsurance;						// 单次保险
	public String				dayInsurance;						// 日保险
	public String				convertTime;
	public String				advTimeMax;							// 最多可提前预订的分钟数
	public String				fullCut;
	public String				rentDay;							// 最大租车天数
	public String				rentTime;							// 最小租车时长（小时）
	public CarInfo				carInfo;
	public ComboInfo			comboInfo;							// 套餐, null if none
	public List<ActiveInfos>	activeInfos;						// 优惠活动

	public static class CarInfo
	{
		public String	license;
		public String	power;										// "0" 燃油, "1" 电动
		public String	fuel;
		public String	sweptVolume;								// 排量
		public String	electricVolume;								// 续航
		public String	capacity;									// 座位数
		public String	age;										// 驾龄
	}

	/**
	 * Filled only when the car offers a combo, per the comboInfo field note, so read it after a
	 * null check.
	 */
	public static class ComboInfo
	{
		public String	price;
		public String	pickTime;									// HH:mm
		public String	hireTime;									// 小时数
	}

	/**
	 * Wrapper holding one description string per promotion.
	 */
	public static class ActiveInfos
	{
		public String	activeDescription;
	}
}

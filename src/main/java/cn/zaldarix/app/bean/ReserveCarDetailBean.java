/*
 * Reply data for one car type at a store: name, picture, price, basic insurance and a daily price
 * calendar, plus store and company details with coordinates and nested car specs.
 */
package cn.zaldarix.app.bean;

/**
 * 预约(长租)车型详情 (car type detail at a store).
 */
public class ReserveCarDetailBean
{
	public String					carTypeId;
	public String					carTypeName;
	public String					carBigPic;
	public String					price;
	public String					insurance;						// 基本保险
	/**
	 * Array of date and price cells; blank cells hold empty strings.
	 */
	public ReserveDayRentItem[]		prices;							// 日租价格日历
	public String					storeId;
	public String					storeName;
	public String					storeAddress;
	public String					storeContact;
	public String					companyId;
	public String					companyName;
	public String					latitude;
	public String					longitude;
	public CarInfo					carInfo;

	public static class CarInfo
	{
		public String	power;										// "0" 燃油, "1" 电动
		public String	fuel;
		public String	sweptVolume;								// 排量
		public String	capacity;									// 座位数
		public String	age;										// 驾龄
	}
}

package cn.zaldarix.app.bean;

import java.io.Serializable;

/**
 * 分时租车 car in the list / on the map. Passed in a Bundle, so Serializable.
 */
public class DivideCarBean implements Serializable
{
	/**
	 * Every field is a string, so the whole object serializes into a Bundle.
	 */
	private static final long	serialVersionUID	= 1L;

	public String	carId;
	public String	carName;
	public String	carPic;
	public String	companyName;
	public String	stationName;
	public String	price;
	/**
	 * priceType "0" and "1" match StoreInMapBean.priceTypeName entries 时均 and 日均.
	 */
	public String	priceType;						// "0" 时均, "1" 日均
	public String	distance;
	public String	license;
	public String	transmission;					// "0" 手动, "1" 自动
	public String	power;							// "0" 油, "1" 电
	public String	electricVolume;					// 续航
	public String	electricPercent;				// 电量
	public String	latitude;
	public String	longitude;
}

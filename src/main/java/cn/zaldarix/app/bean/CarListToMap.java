/*
 * Serializable holder of list filter values plus the map centre, with a getter and setter for each
 * field. The six filter strings are private and start empty. book, aLatitude and aLongitude are
 * public, so callers may read them directly or through their accessors.
 */
package cn.zaldarix.app.bean;

import java.io.Serializable;

/**
 * 列表与地图之间传递的筛选条件 (passed in Intents/Bundles as "filter"/"returnFilter").
 * Strings start empty, like the screens' own filter fields.
 */
public class CarListToMap implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Empty rather than null by default, so a value read before any setter runs needs no null
	 * check; the setters still accept null.
	 */
	private String	type			= "";
	private String	minPrice		= "";
	private String	maxPrice		= "";
	private String	transmission	= "";
	private String	carType			= "";
	private String	comboId			= "";
	public boolean	book;							// true: 车型列表 (预约), false: 车辆列表
	public String	aLatitude		= "";			// 地图中心
	public String	aLongitude		= "";

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getMinPrice()
	{
		return minPrice;
	}

	public void setMinPrice(String minPrice)
	{
		this.minPrice = minPrice;
	}

	public String getMaxPrice()
	{
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice)
	{
		this.maxPrice = maxPrice;
	}

	public String getTransmission()
	{
		return transmission;
	}

	public void setTransmission(String transmission)
	{
		this.transmission = transmission;
	}

	public String getCarType()
	{
		return carType;
	}

	public void setCarType(String carType)
	{
		this.carType = carType;
	}

	public String getComboId()
	{
		return comboId;
	}

	public void setComboId(String comboId)
	{
		this.comboId = comboId;
	}

	public boolean getBook()
	{
		return book;
	}

	public void setBook(boolean book)
	{
		this.book = book;
	}

	/**
	 * Accessor names keep the lowercase a of the field names, e.g. getaLatitude.
	 */
	public String getaLatitude()
	{
		return aLatitude;
	}

	public void setaLatitude(String aLatitude)
	{
		this.aLatitude = aLatitude;
	}

	public String getaLongitude()
	{
		return aLongitude;
	}

	public void setaLongitude(String aLongitude)
	{
		this.aLongitude = aLongitude;
	}
}

package cn.zaldarix.app.bean;

/**
 * 城市 (city list entry; also the app's current city).
 */
public class City
{
	public String	cityId;
	public String	cityName;
	/**
	 * May be blank. PinyinComparator then uses the pinyin of cityName instead.
	 */
	public String	initial;						// 首字母, for the sorted list
	public double	latitude;
	public double	longitude;
}

package cn.zaldarix.app.bean;

/**
 * 区县 (one entry of a city's district list).
 */
public class District
{
	public String	districtName;
	/**
	 * Coordinates are strings and need parsing before numeric use.
	 */
	public String	latitude;
	public String	longitude;
}

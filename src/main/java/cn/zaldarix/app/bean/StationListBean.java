/*
 * One station: id, name, address and coordinates, all as strings.
 */
package cn.zaldarix.app.bean;

/**
 * 网点 (station list entry).
 */
public class StationListBean
{
	public String	stationId;
	public String	stationName;
	public String	address;
	public String	latitude;
	public String	longitude;
}

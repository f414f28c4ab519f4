package cn.zaldarix.app.bean;

/**
 * EventBus event: the user picked another return station.
 */
public class ReturnCarEvent
{
	public String	returnCarStationId;
	public String	returnCarStationAddress;

	/**
	 * Id and address travel together in one event.
	 */
	public ReturnCarEvent(String returnCarStationId, String returnCarStationAddress)
	{
		this.returnCarStationId = returnCarStationId;
		this.returnCarStationAddress = returnCarStationAddress;
	}
}

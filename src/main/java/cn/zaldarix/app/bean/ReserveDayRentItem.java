package cn.zaldarix.app.bean;

/**
 * 日租价格日历的一格: date (yyyy-MM-dd) and its price. Blank cells use ("", "").
 */
public class ReserveDayRentItem
{
	public String	date;
	public String	price;

	/**
	 * Pass empty strings, not null, for blank cells.
	 */
	public ReserveDayRentItem(String date, String price)
	{
		this.date = date;
		this.price = price;
	}
}

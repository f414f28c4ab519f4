package cn.zaldarix.app.bean;

/**
 * 计费项 (one price item: ORDERRENT, ORDERDEPOSIT, ORDERSOFMP, ORDERINSURANCE, ORDERMILEAGE, FIRSTRENT).
 */
public class DividPriceOption
{
	public String	itemId;
	public String	price;
	/**
	 * A string flag, so test "1".equals(getRequired()).
	 */
	public String	required;						// "0" 非必需, "1" 必需

	public String getItemId()
	{
		return itemId;
	}

	public String getPrice()
	{
		return price;
	}

	public String getRequired()
	{
		return required;
	}
}

package cn.zaldarix.app.bean;

import java.util.List;

/**
 * 费用明细 (price calculation for a car or car type).
 */
public class DividPriceDetailBean
{
	public String					totalPrice;
	/**
	 * Kept as a string, so compare with "0", "1" or "2".
	 */
	public String					allowFreeDeposit;			// "0", "1" or "2"
	public List<DividPriceOption>	priceItem;
}

package cn.zaldarix.app.bean;

/**
 * 交易明细 (trade record of the user's account).
 */
public class TradeDetail
{
	/**
	 * Both fields are kept as the strings the server sends; nothing is parsed.
	 */
	public String	orderId;
	public String	orderNumber;
	public String	carBrandName;					// 品牌名称
	public String	carSubBrandName;				// 子品牌名称
	public String	carTypeName;					// 车型
	public String	tradeAmount;
	public String	tradeDate;						// 交易时间
}

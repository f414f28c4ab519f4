package cn.zaldarix.app.bean;

/**
 * 退款/提现记录 (refund list entry).
 */
public class UserRefund
{
	/**
	 * All values are strings. Prices and dates are not parsed here.
	 */
	public String	refundId;
	public String	orderId;
	public String	orderNumber;
	public String	title;							// "保证金" has no order
	public String	refundPrice;
	public String	refundDate;
}

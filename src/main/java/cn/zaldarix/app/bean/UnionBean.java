package cn.zaldarix.app.bean;

/**
 * 银联支付流水号 (tn handed to the UnionPay plugin).
 */
public class UnionBean
{
	/**
	 * This is the only field: the transaction number, kept as a string.
	 */
	public String	tn;
}

package cn.zaldarix.app.bean;

/**
 * 支付宝支付参数, parsed from the reply that allows an order to be paid.
 */
public class CanPayBean
{
	public String	account;
	public String	partner;
	/**
	 * Same payment fields as ALiPayModel, without signType.
	 */
	public String	privateKey;
}

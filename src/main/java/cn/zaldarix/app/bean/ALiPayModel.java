package cn.zaldarix.app.bean;

/**
 * 支付宝充值参数 (recharge reply: account, partner, privateKey, signType).
 */
public class ALiPayModel
{
	/**
	 * All fields stay null until set from the recharge reply.
	 */
	public String	account;
	public String	partner;
	public String	privateKey;
	public String	signType;
}

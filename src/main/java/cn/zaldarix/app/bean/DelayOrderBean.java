package cn.zaldarix.app.bean;

/**
 * 续租下单结果 (reply of the delay order request).
 */
public class DelayOrderBean
{
	public String	orderId;
	public String	needPay;
	/**
	 * These match the sonRenewalId and sonTimeOutId fields of DividOrderBean.
	 */
	public String	sonRenewalId;
	public String	sonTimeOutId;
}

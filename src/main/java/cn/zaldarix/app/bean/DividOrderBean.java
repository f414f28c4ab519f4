package cn.zaldarix.app.bean;

/**
 * 待支付订单, handed to DividTimePayActivity as a JSON string ("order").
 */
public class DividOrderBean
{
	public String	orderId;
	public String	orderNumber;
	public String	orderAmount;
	public String	needPay;						// 需支付金额
	/**
	 * orderType is the only numeric field. The amounts stay strings.
	 */
	public int		orderType;
	public String	extrafees;
	public String	sonRenewalId;					// 续租子订单id
	public String	sonTimeOutId;					// 超时子订单id
	public String	illegalRecordId;				// 违章记录id
	public boolean	illegalRecordFromOrder;
}

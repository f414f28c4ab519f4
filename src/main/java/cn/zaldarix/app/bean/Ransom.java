package cn.zaldarix.app.bean;

/**
 * 提现详情 (reply of user/center/userRansomDetail).
 */
public class Ransom
{
	public String	amount;
	public String	tradeName;
	public String	tradeNumber;					// 交易号
	public String	tradeDate;						// 申请时间
	public String	accountType;					// "1" 支付宝
	public String	account;
	/**
	 * status is a string. Only 1 to 5 have a meaning listed here.
	 */
	public String	status;							// 1 审核中, 2 审核通过, 3 审核不通过, 4 已打款, 5 提现失败
	public String	operationDate;					// 审核时间
	public String	realOperationDate;				// 到账时间
	public String	remark;
}

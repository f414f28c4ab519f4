package cn.zaldarix.app.bean;

import java.util.List;

/**
 * 退款详情 (reply of user/center/userRefundDetail).
 */
public class UserRefundDetail
{
	public String			consumerType;
	public String			totalRefund;
	public String			orderNumber;
	public String			carName;
	public List<Detail>		details;

	public static class Detail
	{
		/**
		 * Subtract 1 before indexing the account names: value 1 means the first name.
		 */
		public String	accountType;				// 1-based index into the screen's account names
		public String	refundPrice;
		public String	refundStatus;				// 1/2 处理中, 3 失败, 4 成功
		public String	createTime;
		public String	successTime;
	}
}

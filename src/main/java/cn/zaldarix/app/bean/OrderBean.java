package cn.zaldarix.app.bean;

/**
 * 订单列表条目 (order list entry). Amounts, dates and statuses are strings, as in OrderDetailBean.
 */
public class OrderBean
{
	public String	orderId;
	public String	orderNumber;					// 订单号
	public String	orderAmount;					// 订单金额
	public String	orderTime;
	public String	orderPayStatus;
	/**
	 * Parse before indexing STATUS_TYPE. 4 and 5 give an empty label, and values above 7 throw.
	 */
	public String	status;							// 状态, index into STATUS_TYPE
	public String	carName;
	public String	carTypeName;
	public String	license;
	public String	pickCarDate;					// yyyy-MM-dd HH:mm
	public String	returnCarDate;
	public String	pickCarAddress;
	public String	returnCarAddress;
	public String	pickCarStoreName;
	public String	returnCarStoreName;
	public String	peccancyStatus;					// "0" 无违章
	public String	returnViolationStatus;			// 0 结算中, 1/4 欠费
	/**
	 * Parse before comparing: "-20.00" means 20.00 owed.
	 */
	public String	totalRest;						// 负数为欠费

	/**
	 * Order status labels, indexed by status. Only 0, 1, 2, 3, 6 and 7 are shown
	 * (OrderDetailActivity.statusArr); 4 and 5 have no label.
	 */
	public static final String[]	STATUS_TYPE	= { "待支付", "待取车", "使用中", "待结算", "", "", "已完成", "已取消" };
}

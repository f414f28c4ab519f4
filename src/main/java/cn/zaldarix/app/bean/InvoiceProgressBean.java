package cn.zaldarix.app.bean;

/**
 * 发票进度 (reply of order/getOrderInvoice).
 */
public class InvoiceProgressBean
{
	/**
	 * All fields are strings as sent in the reply, postcode included.
	 */
	public String	title;							// 发票抬头
	public String	userName;
	public String	phone;
	public String	address;
	public String	postcode;
	public String	expressCompany;
	public String	expressId;						// 运单编号
}

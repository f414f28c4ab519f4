package cn.zaldarix.app.bean;

import java.io.Serializable;

/**
 * 违章记录 (violation record). Passed in a Bundle, so Serializable.
 */
public class PeccancyBean implements Serializable
{
	/**
	 * Every field is a string, so the record serializes into a Bundle as is.
	 */
	private static final long	serialVersionUID	= 1L;

	public String	peccancyId;
	public String	orderId;
	public String	peccancyCode;					// 违章编号
	public String	plates;							// 违章车辆
	public String	peccancyCore;					// 扣分
	public String	peccancyCost;					// 罚款
	public String	peccancyDescribe;
	public String	peccancyTime;					// yyyy-MM-dd HH:mm
	public String	peccancyPlace;
	public String	status;
}

package cn.zaldarix.app.bean;

/**
 * 用户详情 (reply of user/center/userInfo).
 */
public class UserDetailBean
{
	public String	name;
	public String	gender;							// "0" / "1"
	public String	phoneNum;
	public String	idPic;							// 身份证照片
	public String	driverCardPic;					// 驾驶证照片
	/**
	 * Parse to int before indexing PIC_STATUS. Only 0 to 3 are valid indexes, for both status
	 * fields.
	 */
	public String	idStatus;						// 证件状态, index into PIC_STATUS
	public String	driverStatus;

	/** 0 审核中, 1 审核通过, 2 审核未通过, 3 证件信息不全. */
	public static final String[]	PIC_STATUS	= { "审核中", "审核通过", "审核未通过", "证件信息不全" };
}

package cn.zaldarix.app.bean;

/**
 * 登录用户 (login/register reply; also kept as JSON under "login_user").
 */
public class UserBean
{
	public String	id;
	public String	userName;
	public String	phone;
	public String	headPic;						// 头像, a path under the app's server root
	/**
	 * The status is text, so compare it with the string "3", not a number.
	 */
	public String	status;							// 认证状态, 3 = 已认证
}

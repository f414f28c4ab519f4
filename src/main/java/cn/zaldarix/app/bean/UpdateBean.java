package cn.zaldarix.app.bean;

/**
 * 版本更新信息 (reply of sys/updateVersion). needUpdate and forceUpdate are "true"/"false".
 */
public class UpdateBean
{
	/**
	 * These are compared as text, so check for the string "true" rather than parsing a boolean.
	 */
	public String	needUpdate;
	public String	forceUpdate;
	public String	downloadUrl;
	public String	newVersionDesc;
	public String	versionName;
}

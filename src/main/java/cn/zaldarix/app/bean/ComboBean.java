/*
 * Holds one combo id, with toString printing it as ComboBean{comboId='...'}.
 */
package cn.zaldarix.app.bean;

/**
 * 套餐 (entry of sys/queryComboList).
 */
public class ComboBean
{
	private String	comboId;

	public String getComboId()
	{
		return comboId;
	}

	public void setComboId(String comboId)
	{
		this.comboId = comboId;
	}

	@Override
	public String toString()
	{
		return "ComboBean{comboId='" + comboId + "'}";
	}
}

package cn.zaldarix.app.bean;

/**
 * 车辆信息条目: a text with its icon, shown in the car detail grid.
 */
public class CarInfoKeyValue
{
	private String	name;
	/**
	 * picId holds the icon id. It is 0 until setPicId is called.
	 */
	private int		picId;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getPicId()
	{
		return picId;
	}

	public void setPicId(int picId)
	{
		this.picId = picId;
	}
}

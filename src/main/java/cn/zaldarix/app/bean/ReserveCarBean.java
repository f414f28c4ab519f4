package cn.zaldarix.app.bean;

/**
 * 预约(长租)车型列表条目 (car type offered by a store).
 */
public class ReserveCarBean
{
	public String	carTypeId;
	public String	carTypeName;
	public String	carTypePic;
	public String	companyName;
	public String	storeName;
	public String	price;
	/**
	 * Indexes StoreInMapBean.priceTypeName, e.g. "3" gives 月.
	 */
	public String	priceType;						// 2 日, 3 月, 4 季, 5 半年, 6 年
	public String	transmission;					// "0" 手动, "1" 自动
	public String	power;							// "0" 油, "1" 电
	public String	distance;
}

/*
 * Holds the full details of one rental order in public, mostly String, fields, along with its
 * price breakdown and extra fees. The nested classes are inner, not static, so each of their
 * instances is tied to an enclosing OrderDetailBean, and serializing one also writes that
 * enclosing bean. DetailPrice gathers the totals and a list of priced segments, and each segment
 * holds its own list of charge lines. The two status arrays are shared label tables; the history
 * order list indexes the second one by peccancy status.
 */
package cn.zaldarix.app.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailBean implements Serializable
{
	/**
	 * 未处理
	 */
	public String peccancyStatus = "待处理";
	/**
	 * Fixed so that serialized instances stay readable; changing it makes earlier serialized data
	 * fail to load.
	 */
	private static final long	serialVersionUID	= 8067944322429517191L;

	public String				pickCarStationAddress;				// 取车站点地址
	public String				returnCarStationAddress;			// 还车站点地址
	public String				peccanNum;
	public String				peccancyType;
	public String				businessType;
	public String				orderId;
	public String				orderNumber;						// 订单号
	public String				orderAmount;						// 订单金额
	public String				status;								// 状态
	public String				carName;							// 车辆名称
	public String				carTypeName;						// 车型名称
	public String				orderPayStatus;
	public String				isComboOrder;						// 是否是套餐订单
	public String				comboType;
	public String				pickCarStoreName;					// 取车门店名称
	public String				pickCarStoreAddress;				// 取车门店地址
	public String				returnCarStoreName;					// 还车门店名称
	public String				returnCarStoreAddress;				// 还车门店地址
	public String				pickCarDate;						// 取车时间
	public String				returnCarDate;						// 还车时间
	public String				companyName;						// 公司名称
	public String				invoice;							// 发票
	public String				carId;
	public String				pickCarLatitude;					// 取车维度
	public String				pickCarLongitude;					// 取车经度

	public String				returnCarLatitude;					// 还车维度
	public String				returnCarLongitude;					// 还车经度

	public String				pickCarStoreLatitude;				// 取车门店维度
	public String				pickCarStoreLongitude;				// 取车门店经度

	public String				returnCarStoreLatitude;				// 还车门店维度
	public String				returnCarStoreLongitude;
	public String				onLineAmount;
	public String				companyId;							// 车行ID
	public String				companyContact;						// 车行联系电话
	/**
	 * Null until it is assigned; it holds the totals plus the per-segment charges.
	 */
	public DetailPrice			detailPrice;						// 费用明细
	public String				storeId;							// 门店id
	public String				storeContract;						// 门店联系电话
	public String				storeName;
	public String				returnViolationStatus;
	public String				license;
	public String				pickCarAddress;
	public String				returnCarAddress;
	public String				mileage;
	public String				electricVolume;
	public String				useBond;
	public String				power;
	public String				allowRenewal;

	public String				allowCancle;
	/**
	 * Null until it is assigned; each entry is one extra charge on the order.
	 */
	public List<ExtraFees>		extrafees;

	public class ExtraFees implements Serializable
	{
		public String	remarks;
		public String	sequence;
		public String	amount;
		public String	status;
		public String	orderId;
	}

	public class DetailPrice implements Serializable
	{
		public TotalPrice		totalPrice;
		/**
		 * Each segment has its own amount, time span and mileage, and lists its charge lines in
		 * orderSonPrices.
		 */
		public List<OrderSonPrice> orderSonPrice;
		public String			deposit;
		public String			sofmp;
		public String			liquidatedDamages;
		public String			wzDeposit;

	}

	public class OrderSonPrice implements Serializable
	{
		public String					type;
		public String					actuallyAmount;					// 实际支付金额
		public String					startTime;
		public String					endTime;

		public String					mileage;
		public List<OrderSonPrices>		orderSonPrices;

	}

	public class OrderSonPrices implements Serializable
	{
		public String	amount;
		public String	itemCode;
		public String	chargeName;
	}

	public class TotalPrice implements Serializable
	{
		public String	totalCoupon;						// 优惠券
		public String	totalAdvance;						// 预付款
		public String	totalDeposit;						// 商家押金
		public String	totalRent;
		public String	totalRest;
		public String	totalPeccancy;						// 违章押金
		public String	totalAmount;						// 总计

	}

	/**
	 * STATUS_ILLEGAL has four labels; STATUS_ILLEGAL2 has three, and the history list reads them
	 * by index 0 to 2.
	 */
	public static final String[]	STATUS_ILLEGAL		= { "待查违章中", "待处理", "违章未处理", "违章待处理" };
	public static final String[]	STATUS_ILLEGAL2		= { "待查违章中", "待处理", "违章" };
}

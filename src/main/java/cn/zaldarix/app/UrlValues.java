/*
 * Collects the server endpoints the app calls, each formed by appending a path to BASE_URL, so
 * changing BASE_URL moves every endpoint at once. The paths fall into areas: user account and
 * login, locations and stations, and car listings for instant, hourly and reserved rentals.
 * Further areas are orders, user-center records, payments, system queries and remote car control.
 * All constants except URL_STATIONS_QUERY are static finals. URL_STATIONS_QUERY is an instance
 * field, so reading it needs an UrlValues object. URL_NOTIFY_ is BASE_URL itself with no path, and
 * URL_BALANCE_PAY and URL_ACCOUNT_PAY share one path.
 */
package cn.zaldarix.app;

/**
 * API接口地址
 */
public class UrlValues {
    /**
     * 基地址
     */
    public static final String BASE_URL = "https://demo.rental.example/app";

    /**
     * 登录验证码
     */
    public static final String URL_VALID_LOGIN = BASE_URL + "/user/messageValiLogin";

    /**
     * Requests a validation code from /user/getValidateCode. This is a separate path from the
     * login message check declared just above it, so the two constants cannot be swapped.
     */
    public static final String URL_GET_VALIDE_CODE = BASE_URL + "/user/getValidateCode";

    /**
     * 登录（验证码登录）
     */
    public static final String URL_LOGIN = BASE_URL + "/user/login";
    /**
     * 注销
     */
    public static final String URL_UNLOGIN = BASE_URL + "/user/logout";
    /**
     * 注册
     */
    public static final String URL_REGISTER = BASE_URL + "/user/register";
    /**
     * 找回密码——校验身份证号和手机号
     */
    public static final String URL_GETBACK_PWD = BASE_URL + "/user/checkGetPwdValiCode";

    /**
     * 找回密码/修改密碼——发送或校验验证码
     */
    public static final String URL_CHANGE_PWD = BASE_URL + "/user/changePwd";
    /**
     * 用户基本信息
     */
    public static final String URL_LOGIN_INFO = BASE_URL + "/user/getUserBaseInfo/";
    /**
     * 城市列表
     */
    public static final String URL_CITIES = BASE_URL + "/location/cityList";
    /**
     * 默认城市数据
     */
    public static final String URL_DEFAULT_CITY = BASE_URL + "/location/cityInfo";
    /**
     * 热门城市
     */
    public static final String URL_HOT_CITIES = BASE_URL + "/location/hotCityList";
    /**
     * 商圈集合
     */
    public static final String URL_DISTRICTS = BASE_URL + "/location/districtInfo";
    /**
     * 某一城市下的网点列表
     */
    public static final String URL_STATIONS = BASE_URL + "/location/stationList";
    /**
     * 某商圈下网点列表
     */

    public final String URL_STATIONS_QUERY = BASE_URL + "/location/stationQuery";

    /**
     * 某商圈下网点的电子围栏地址点
     */
    public static final String URL_STATION_ENCLOSURE = BASE_URL + "/location/stationEnclosure";
    /**
     * 充电桩列表
     */
    public static final String URL_CHARGE_STATIONS = BASE_URL + "/location/chargeStationList";
    /**
     * 提车点
     */
    public static final String URL_RETURN_STATIONS = BASE_URL + "/location/returnStations";

    /**
     * 车辆品牌列表
     */
    public static final String URL_BRANDS = BASE_URL + "/car/brandList";
    /**
     * 品牌下系列列表
     */
    public static final String URL_SERIES = BASE_URL + "/car/seriesList";
    /**
     * 即时租赁（立即用车）
     */
    public static final String URL_CARS = BASE_URL + "/car/slr/queryList2";
    /**
     * 车辆详情
     */
    public static final String URL_CAR_DETAIL = BASE_URL + "/car/slr/carDetail2";
    /**
     * 计算车辆费用
     */
    public static final String URL_PRICE_DETAIL = BASE_URL + "/car/slr/priceDetail2";

    /**
     * 分时租赁（精准时间用车）
     */
    public static final String URL_CARS_DIVIDE_TIME = BASE_URL + "/car/hr/queryList2";
    /**
     * 车辆详情
     */
    public static final String URL_CAR_DETIAL_DIVIDE_TIME = BASE_URL + "/car/hr/carDetail2";
    /**
     * 计算车辆费用
     */
    public static final String URL_PRICE_DETIAL_DIVIDE_TIME = BASE_URL + "/car/hr/priceDetail2";

    /**
     * 用車預約
     */
    public static final String URL_CARS_RESERVE_RENT = BASE_URL+"/car/reserve/queryList";
    /**
     * 预约車型详情
     */
    public static final String URL_CAR_DETIAL_RESERVE = BASE_URL+"/car/reserve/carDetail";
    /**
     * 預約租赁价格计算
     */
    public static final String URL_PRICE_DETIAL_RESERVE = BASE_URL+"/car/reserve/priceDetail";

    /**
     * 用车预约下单
     */
    public static final String URL_ORDER_RESERVE = BASE_URL + "/order/reserve/orderSubmit";

    /**
     * 预约北线
     */
    public static final String URL_RESERVE_CAR_TYPE_LIST = BASE_URL + "/car/reserve/map/queryList";
    /**
     * 下订单
     */
    public static final String URL_ORDER = BASE_URL + "/order/orderSubmit";
    /**
     * 获取订单信息（个人中心的订单列表）
     */
    public static final String URL_ORDERS = BASE_URL + "/order/orderList";

    /**
     * 订单支付
     */
    public static final String URL_ORDER_PAY = BASE_URL + "/order/pay4Order";

    /**
     * 余额支付
     */
    public static final String URL_BALANCE_PAY = BASE_URL + "/payment/remaining/pay";

    /**
     * 查询订单信息
     */
    public static final String URL_ORDER_DETAIL = BASE_URL + "/order/orderDetail3";

    /**
     * 取消订单
     */
    public static final String URL_CANCEL_ORDER = BASE_URL + "/order/cancleOrder";
    /**
     * 取消预约
     */
    public static final String URL_RESERVE_CANCEL_ORDER = BASE_URL+"/order/reserve/cancleOrder";
    /**
     * 订单数量
     */
    public static final String URL_ORDER_COUNT = BASE_URL + "/order/orderCount";

    /**
     * 长租订单详情
     */
    public static final String URL_ORDER_DELAY_LONG_RENT = BASE_URL + "/order/reserve/orderDetail";

    /**
     * 获取违章列表
     */
    public static final String URL_USERPECCANCYLIST = BASE_URL + "/user/center/userPeccancyList";
    /**
     * 获取违章列表2
     */
    public static final String URL_USERPECCANCYLIST2 = BASE_URL + "/user/center/userPeccancyList2";
    /**
     * 预约的车辆——获取违章列表
     */
    public static final String URL_RESERVE_USERPECCANCYLIST = BASE_URL + "/user/center/reserve/userPeccancyList";
    /**
     * 请求扣款
     */
    public static final String URL_RANSOM = BASE_URL + "/user/center/ransom";

    /**
     * 图片上传
     */
    public static final String URL_PIC_UPLOAD = BASE_URL + "/user/center/picUpload";

    /**
     * 提交身份证和驾驶证认证信息
     */
    public static final String URL_AUTH_UPLOAD = BASE_URL + "/user/center/uploadIDCardAndDL";

    /**
     * 修改密码
     */
    public static final String URL_UPDATE_PWD = BASE_URL + "/user/center/updatePwd";

    /**
     * 个人中心——新，个人信息
     */
    public static final String URL_USER_INFO = BASE_URL + "/user/center/userInfo";
    /**
     * 个人信息更新
     */
    public static final String URL_UPDATE_USER_INFO = BASE_URL + "/user/center/updateUserInfo";
    /**
     * 检查用户是否有进行中订单
     */
    public static final String URL_CHECKUSERUSINGORDER = BASE_URL + "/user/center/checkUserUsingOrder";
    /**
     * 获取订单进度
     */
    public static final String URL_INVOICE_PROGRESS = BASE_URL + "/order/getOrderInvoice";

    /**
     * 获取推迟订单信息
     */
    public static final String URL_CALDELAYINFO = BASE_URL + "/order/calDelayInfo";
    /**
     * 删除未支付订单
     */
    public static final String URL_REMOVENOPAID = BASE_URL + "/order/removeNopaid";
    /**
     * 处理完成的订单
     */
    public static final String URL_HANDLEDRECORD = BASE_URL + "/order/handledRecord";
    /**
     * 车辆详情——用车界面被调取
     */
    public static final String URL_PECCANCYDETAIL = BASE_URL + "/order/peccancyDetail";
    /**
     * 预约单车违章详情
     */
    public static final String RESERVEPECCANCYDETAIL = BASE_URL + "/order/reserve/peccancyDetail";
    /**
     * 车辆详情——用车界面被调取，验证用户-代扣不用
     */
    public static final String URL_PECCANCYDETAIL2 = BASE_URL + "/order/peccancyDetail2";

    /**
     * 获取违约金
     */
    public static final String URL_LIQUIDATED_DAMAGE = BASE_URL + "/order/getLiquidatedDamage";
    /**
     * 申请开发票
     */
    public static final String URL_REQ_INVOICE = BASE_URL + "/order/requestInvoice";
    /**
     * APP注册数量
     */
    public static final String URL_DEVICE_INFO = BASE_URL + "/sys/submitMobileInfo";
    /**
     * 发送首次登录信息
     */
    public static final String URL_GET_SESSION = BASE_URL + "/sys/getSession";
    /**
     * 余额充值
     */
    public static final String URL_ACCOUNT_PAY = BASE_URL + "/payment/remaining/pay";


    /**
     * 银联支付
     */
    public static final String URL_UP_PAY = BASE_URL + "/payment/unionpay/createOrder";
    /**
     * 银联续租支付
     */
    public static final String URL_UP_DELAY_PAY = BASE_URL + "/payment/unionpay/createRenewOrder";
    /**
     * 支付宝充值
     */
    public static final String URL_RECHARGE_ALI = BASE_URL + "/payment/ali/recharge";
    /**
     * 检验支付宝充值
     */
    public static final String URL_RECHARGE_NOTIFY_ALI = BASE_URL + "/payment/ali/rechargeNotifyByAlipay";

    /**
     * 服务器当前时间
     */
    public static final String URL_SERVER_TIME = BASE_URL + "/sys/serverTime";


    /**
     * Uses the same /order/delayOrder path as URL_DELAYORDER further down, so both names reach one
     * endpoint. Editing the path in one constant does not change the other.
     */
    public static final String URL_ORDER_DELAY = BASE_URL + "/order/delayOrder";
    /**
     * 获取续租订单
     */
    public static final String URL_ORDERLIST = BASE_URL + "/order/reserve/orderList";
    /**
     * 订单支付宝续租信息
     */
    public static final String URL_GETRENEWODRALIINFO = BASE_URL + "/payment/getRenewOdrAliInfo";
    /**
     * 查询当前用户是否有退款申请数据
     */
    public static final String URL_USERREFUNDLIST = BASE_URL + "/user/center/userRefundList";
    /**
     * 查询退款申请详情
     */
    public static final String URL_USERREFUNDDETAIL = BASE_URL + "/user/center/userRefundDetail";

    /**
     * 查询当前用户的扣款申请数据
     */
    public static final String URL_USERRANSOMLIST = BASE_URL + "/user/center/userRansomList";
    /**
     * 查询扣款申请详情
     */
    public static final String URL_USERRANSOMDETAIL = BASE_URL + "/user/center/userRansomDetail";
    /**
     * 查询优惠券列表
     */
    public static final String URL_COUPONS = BASE_URL + "/user/center/couponList";
    /**
     * 添加优惠券
     */
    public static final String URL_ADD_COUPON = BASE_URL + "/user/center/couponAdd";
    /**
     * 查询账户信息
     */
    public static final String URL_ACCOUNT_INFO = BASE_URL + "/user/center/userAccountInfo";

    /**
     * 消息推送
     */
    public static final String URL_NOTIFY_ = BASE_URL;
    /**
     * 用户反馈
     */
    public static final String URL_FEEDBACK = BASE_URL + "/opinion/feedback";
    /**
     * 交易明细
     */
    public static final String URL_TRADE_INFO = BASE_URL + "/user/center/userTradeInfo";
    /**
     * 押金充值记录
     */
    public static final String URL_BAIL_INFO = BASE_URL + "/user/center/getRechargeBond";
    /**
     * 押金返还申请记录和进程
     */
    public static final String URL_BAIL_BACK_INFO = BASE_URL + "/user/center/request4Bond";

    /**
     * 获取输管理提供版本
     */
    public static final String URL_UPDATE_VERSION = BASE_URL + "/sys/updateVersion";

    /***
     * 获取某城市附近车辆,继续选车
     */
    public static final String URL_GET_CITY_CARS = BASE_URL + "/car/hr/getCityCars";
    /**
     * 获取某网点附近车辆,换一店
     */
    public static final String URL_STATION_CARS = BASE_URL + "/car/getStationCars";
    /**
     * 更换预约网点
     */
    public static final String URL_CHANGE_ORDER_STATION = BASE_URL + "/location/changeStation";
    /**
     * 延期预约提交
     */
    public static final String URL_DELAYORDER = BASE_URL + "/order/delayOrder";
    /**
     * 下单验证是否有在用订单，是否有逾期未支付等  OrderSubmitConstraintsValidater
     */
    public static final String URL_DELAYVALIDATE = BASE_URL + "/order/delayValidate";
    /**
     * 用车鸣笛
     */
    public static final String URL_CONTROL_WHISTLED = BASE_URL + "/carControl/whistled";
    /**
     * 用车寻车
     */
    public static final String URL_CONTROL_FINDCAR = BASE_URL + "/carControl/findCar";
    /**
     * 用车/预约用车车辆开门
     */
    public static final String URL_CONTROL_OPEN_DOR = BASE_URL + "/carControl/openDoor";
    /**
     * 用车/预约用车车辆关门
     */
    public static final String URL_CONTROL_CLOSEDOOR = BASE_URL + "/carControl/closeDoor";
    /**
     * 用车/预约用车前置条件车辆关门——还车后执行
     */
    public static final String URL_CONTROL_CLOSEDOOR_AFTER_RETURN = BASE_URL + "/carControl/closeDoor2";
    /**
     * 车辆还车
     */
    public static final String URL_CONTROL_RETURNCAR = BASE_URL + "/carControl/returnCar";


    /**
     * 优惠套餐列表
     */
    public static final String URL_GETDISCOUNTLIST = BASE_URL + "/sys/queryComboList";
    /**
     * 商城的相关数据请求
     */
    public static final String GET_PAYMENT_CONFIG = BASE_URL + "/payment/getPaymentConfig";

}

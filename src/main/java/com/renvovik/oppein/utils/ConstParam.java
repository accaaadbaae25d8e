/*
 * Holds the server endpoint strings for the whole app, plus a shared double-click guard. The base
 * address comes from the system property oppein.server when it is set, else from the built-in
 * default. URL adds the context path, and every endpoint below is built by concatenating onto URL,
 * or onto URLPOST for picture files. All of these are static fields set once when the class is
 * first loaded, in textual order. Later assignments to URLPOST or URL do not change strings
 * already built from them, so a different server must be chosen through the property before first
 * use. The class holds no instance state, and the instance from getInstance only exposes the same
 * statics.
 */
package com.renvovik.oppein.utils;

public class ConstParam
{
	//日志开关
	public static final boolean LOG = true;

	// 服务器地址: 系统属性 oppein.server 指向别的服务器
	public static String URLPOST = System.getProperty("oppein.server", "http://192.168.4.115:8080");
	
	// 总的地址
	public static String URL = URLPOST+"/oppein";
	
	/**
	 * Written out in full and not built from URLPOST, so setting oppein.server does not move it.
	 */
	public static String AWARDURL = "http://203.0.113.10:8081/opein/mobile/index.jsp";
	
	/**
	 * Time of the last click accepted by isFastDoubleClick, shared by every caller; it starts at
	 * 0, so the first call always passes.
	 */
	public static long lastClickTime;

	// 获取列表URL
	public static String GetList_URL = URL + "/customerHttp/queryCustomerList";
	// 获取主页个人信息URL
	public static String URL_PAGE_INFO = URL + "/userHttp/getMainPageInfo";
	// 获取客户详细信息URL
	public static String GetDetail_URL = URL + "/customerHttp/queryCustomerInfo";
	// 获取关注和取消关注URL
	public static String Attention_URL = URL + "/customerHttp/attention";
	// 更新个人信息URL
	public static String URL_update = URL + "/userHttp/updatePersonalInfo";
	// 用户反馈URL
	public static String URL_feed = URL + "/feedbackHttp/addFeedback";
	// 获取个人信息URL
	public static String URL_person = URL + "/userHttp/getPersonalInfo";
	// 用户登录URL
	public static String URL_login = URL + "/userHttp/login";
	// 获取分支机构列表URL
	public static String URL_branch = URL + "/marketingHttp/queryBranchAllNew";
	// 获取分支机构详细列表URL
	public static String GetBranchDetail_URL = URL + "/marketingHttp/queryBranchByBranchId";
	// 获取分支机构员工列表
	public static String GetContactList_URL = URL + "/marketingHttp/queryBranchEmpInfo";
	// 公文删除URL
	public static String Delete_URL = URL + "/noticeHttp/deleteNotice";
	// 获取通知公告列表URL
	public static String GetNoticeList_URL = URL + "/noticeHttp/queryNotice";
	// 获取通知公告详细内容URL
	public static String GetNOticeDetail_URL = URL + "/noticeHttp/queryNoticeInfo";
	// 获取价格URL
	public static String GetPriceInfo_URL = URL + "/productHttp/queryHistoryPrice";
	// 获取产品折扣列表URL
	public static String GetProductList_URL = URL + "/productHttp/queryProduct";
	// 获取产品折扣详细信息URL
	public static String GetInfo_URL = URL + "/productHttp/queryProductInfo";
	// 获取促销信列表URL
	public static String URL_promotion = URL + "/promotionHttp/queryPromotion";
	// 获取促销详细信息URL
	public static String URL_promotionInfo = URL + "/promotionHttp/queryPromotionInfo";
	// 获取工作问答列表URL
	public static String GetQuestionList_URL = URL + "/questionHttp/queryQuestionAll";
	// 用户留言URL
	public static String Report_URL = URL + "/questionHttp/report";
	// 获取工作问答详细信息URL
	public static String GetQuestionDetail_URL = URL + "/questionHttp/queryQuestionInfo";
	// 修改个人Email用的URL
	public static String URL_email = URL + "/userHttp/setEmail";
	// 忘记密码URL
	public static String URL_forget = URL + "/userHttp/forgetpwd";
	// 获取分支机构联系人详细验证URL
	public static String GetBranchPersonDetail_URL = URL
			+ "/userHttp/queryByEmpId";

	// 服务安装列表
	public static String installlistURL = URL + "/installcallbackHttp/installcallbackList";
	// 服务安装回访明细
	public static String installinfoURL = URL + "/installcallbackHttp/queryInstallcallbackInfo";
	// 服务安装回访历史记录
	public static String installhistoryURL = URL + "/installcallbackHttp/loadrecords";
	// 服务安装回访
	public static String installreportURL = URL + "/installcallbackHttp/saveInstallcallback";
	// 服务安装失败原因
	public static String installfailreasURL = URL + "/installcallbackHttp/queryinstallfailreason";

	// 首页业绩走势图
	public static String mainPictureURL = URL + "/chartsHttp/queryAccessoryList";
	// 图片显示
	public static String PictureURL = URLPOST + "/file/upload/head/";
	// 公文下载
	public static String downloadURL = URL + "/notice/download";

	// 联系人列表URL
	public static String ContactListURL = URL + "/messageHttp/getContactsList";
	// 我的信息URL
	public static String PersonURL = URL + "/userHttp/getPersonalInfo";

	// 待审批列表
	public static String ApprovalURL = URL + "/approveHttp/queryApproveList";
	// 待审批和已审批详细（立项）
	public static String ApprovalDetialURL = URL
			+ "/approveHttp/queryApproveInfo";
	// 已审批详细
	public static String OrderDetialURL = URL + "/approveHttp/orderDetail";
	// 已审批列表
	public static String RecordURL = URL + "/approveHttp/queryApproveRecord";
	// 审批提交
	public static String ApproveURL = URL + "/approveHttp/approve";
	// 订单列表
	public static String OrderURL = URL + "/orderHttp/queryOrderAll";
	// 收费登记数据
	public static String ChargeURL = URL + "/orderHttp/orderChargeInfo";
	// 查看合同
	public static String PactURL = URL + "/orderHttp/orderPlacePact";
	// 到货入库
	public static String ArrivalDetailURL = URL
			+ "/orderHttp/orderinstoragedetail";
	// 合同产品列表
	public static String ContractDetailURL = URL
			+ "/orderHttp/getProductList";
	// 安装信息
	public static String InstallURL = URL + "/orderHttp/installorders";
	// 回访信息
	public static String CallbackURL = URL + "/orderHttp/loadcallresult";
	// 审查信息
	public static String CensorURL = URL + "/orderHttp/orderCensorInfo";
	// 团购订单列表
	public static String BuyerListURL = URL + "/orderHttp/orderpurlist";
	// 团购订单详细信息
	public static String BuyerDetailURL = URL + "/orderHttp/orderBuyerInfo";
	/**
	 * Private so the only instance is the one held by ConstHolder.
	 */
	private ConstParam(){
		
	}
	/**
	 * The instance is created when ConstHolder is first touched, i.e. on the first call here, and
	 * class initialization makes that happen once.
	 */
	public static ConstParam getInstance(){
		return ConstHolder.instance;
	}

	// 两次点击间隔小于800毫秒视为快速重复点击
	public static boolean isFastDoubleClick()
	{
		long time = System.currentTimeMillis();
		// Milliseconds since the last accepted click, not since the last call.
		long timeD = time - lastClickTime;
		// Zero or negative gaps, from two calls in the same millisecond or a clock set back, are
		// not counted as fast and are accepted.
		if (0 < timeD && timeD < 800)
		{
			// A rejected click leaves lastClickTime unchanged; e.g. accept at 1000, reject at
			// 1500, then 1900 is accepted because 900 ms have passed since 1000, though only 400
			// since the last tap.
			return true;
		}
		// Only accepted clicks reset the window.
		lastClickTime = time;
		return false;
	}

	/**
	 * Holder class whose loading is deferred until getInstance needs it.
	 */
	private static class ConstHolder{
		public static final ConstParam instance = new ConstParam();
	}
	
	// =================================================================================================================
	//案场模块
	//员工签到-签到排期列表
	public static String trainURL = URL + "/trainhttp/querytrain";
	
	//员工签到-签到明细
	public static String trainDetailURL = URL + "/trainhttp/gettrain";
	
	//员工签到-撤销排期
	public static String trainCancelURL = URL + "/trainhttp/delete";
	
	//员工签到-提交排期
	public static String trainSubmitURL = URL + "/trainhttp/save";
	
	//员工签到-二维码签到
	//hr/train/qrcodesign
	public static String trainSignURL = URL + "/hr/train/qrcodesign";
	
	//===================================================================================================================
	//考 勤
	// 考勤查询注册信息
	// /app/sign/checkregister
	public static String signCheckURL = URL + "/app/sign/checkregister";

	//2-1.员工绑定移动设备提供员工、密码信息。
	// /app/sign/empphoneregister
	public static String signRegisterURL = URL + "/app/sign/empphoneregister";
	
	//2-2.获取考勤跟踪列表
	// /app/sign/signlist
	public static String signListURL = URL + "/app/sign/signlist";
	
	//2-3.考勤打卡
	// /app/sign/savesign
	public static String signURL = URL + "/app/sign/savesign";

	// 2-4.《打卡新增》初始化
	// /app/sign/initialize
	public static String signAddressURL = URL + "/app/sign/initialize";

	// 4-1. 员工请假查询
	// /app/leave/combox
	public static String signLeaveInitURL = URL + "/app/leave/combox";

	// 4-2. 请假提交保存
	// /app/leave/save
	public static String signLeaveSubmitURL = URL + "/app/leave/save";
	
	// 4-3.我的休假查询
	// /app/leave/leavellist
	public static String signLeaveListURL = URL + "/app/leave/leavellist";
	
	//===================================================================================================================
	//销售地图
	//1-1.根据员工所在分支获取下级分支机构。
	//    /app/map/queryorgbranch
	public static String marketingListURL = URL + "/app/map/queryorgbranch";
	
	//1-2.根据选择的分支获取销售地图数据。
	//    /app/map/querymapdata
	public static String marketingDetailURL = URL + "/app/map/querymapdata";
	
	//1-3.根据地图类型和分支机构查员工。
	//    /app/map/querybranchemp
	public static String marketingPersonURL = URL + "/app/map/querybranchemp";
	 
	//1-4.根据条件获取订单数据。
	//    /app/map/ordermapdata
	public static String marketingOrderURL = URL + "/app/map/ordermapdata";
	
	//===================================================================================================================
	//顾客流量
	//3-1获取客流源菜单
	//    /app/custflow/menu
	public static String flowPassengerMenuURL = URL + "/app/custflow/menu";
	
	//3-2根据菜单获取顾客流量数据
	//    /app/custflow/list
	public static String flowPassengerListURL = URL + "/app/custflow/list";
	
	//3-3审批顾客流量
	//    /app/custflow/updatestate
	public static String flowPassengerApprovalURL = URL + "/app/custflow/updatestate";
	
	//3-4根据菜单获取配置列表
	//    /app/custflow/combox
	public static String flowPassengerConboxURL = URL + "/app/custflow/combox";
	
	//3-5保存顾客流量来源
	//    /app/custflow/save
	public static String flowPassengerSaveURL = URL + "/app/custflow/save";
	
	
	

}

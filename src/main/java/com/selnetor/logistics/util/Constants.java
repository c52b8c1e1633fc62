/*
 * Collects the app's shared values: activity request codes, image sizes, storage paths under
 * external storage, a process-wide bitmap cache, and the full URL of every server API endpoint.
 * Each endpoint is a static final string built while the class initializes, by appending a path to
 * getSERVERADDRESS(). The server property must therefore be set before anything first touches this
 * class, and later changes to it reach only direct callers of that method. The path and cache
 * fields are static and writable, so every screen shares them and can alter them.
 */
package com.selnetor.logistics.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Turns off lint's SdCardPath check for the whole class; the paths below come from
 * Environment.getExternalStorageDirectory() at run time.
 */
@SuppressLint("SdCardPath")
public class Constants {
	/**
	 * Shares the value 0 with PICK_CONTACT, so one onActivityResult that starts both the camera
	 * and the contact picker cannot tell their results apart by request code alone.
	 */
	public static final int ACTIVITY_IMAGE_CAPTURE = 0;// 调用照相机的Resquset
	public static final int ACTIVITY_IMAGE_CATSUC = 8;
	public static final int ACTIVITY_FILE_SELECT = 9;
	public static final int ACTIVITY_IMAGE_CONTENT = 1;
	public static final int ACTIVITY_IMAGE_CUT = 2;// 裁剪图片的Resquset
	public static final int MAX_PIC_NUMS = 5;//表示多张图片上传的最大数目
	public static final int DATA_CHANGE = 1;
	public static final int PICK_CONTACT = 0;//表示联系人选择
	
	public static final int INITDATA = 0;

	public static final int logSizeWeight = 467;
	public static final int headSizeHeightWeight = 250;
	public static final int baseSizeHeight = 350;
	public static final int APPEALSizeWeight = 622;// 应用详情图片宽度
	public static final int HISTORY_MSG_LENGTH = 100;
	public static final int minVisitDis=50;

	/**
	 * Built once when the class loads and ends in a separator, so the paths below append their
	 * folder directly, giving .../logistic/image/ and .../logistic/camera/. Reassigning mainPath
	 * later does not rebuild them, because they were already computed from the old value.
	 */
	public static String mainPath = Environment.getExternalStorageDirectory()
			+ File.separator + "logistic" + File.separator;
	public static String imagePath = mainPath + "image" + File.separator;
	public static String cameraPicPath = mainPath + "camera" + File.separator;
	/**
	 * Unlike the two folder paths, this has no trailing separator, so it names an entry called
	 * myImage inside the logistic folder rather than a directory to append to.
	 */
	public static String fileName = mainPath + "myImage";

	public static final int JPEG_QUALITY = 40;

	/**
	 * Soft references let the garbage collector drop a cached bitmap under memory pressure, so a
	 * key can still be present while its reference's get() returns null; callers must check both.
	 * The map itself is unsynchronized, so use from several threads needs outside locking.
	 */
	public static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public static String ver = "";// 版本号
	public static int Roundpixels =0;// 图片圆角度

	public static int WEB_FRESH_COUNT = 0;
	public static int PERPAGE = 10;
	public static String PLATFORM="2";//平台参数,2为android
	/**
	 * Reads the system property logistics.server on every call and falls back to the built-in
	 * default when it is unset. The result must not end in a slash, because every endpoint path
	 * below already starts with one.
	 */
	public static String getSERVERADDRESS() {
		return System.getProperty("logistics.server", "https://203.0.113.10/index.php");
	}
	
	
	
	/**
	 * Base for image links, read the same way from logistics.imageserver. Unlike the API base it
	 * carries no script path, and none of the constants in this class are built from it.
	 */
	public static String getIMageSERVERADDRESS() {
		return System.getProperty("logistics.imageserver", "https://203.0.113.10");
	}

	/**
	 * Static fields initialize in declaration order, so each endpoint keeps whatever
	 * getSERVERADDRESS() returned at that moment and never rereads the property.
	 */
	public static final String HOMEPAGE_IMAGE = getSERVERADDRESS()
			+ "/api/Ad/getList";
	public static final String MESSAGE_NOT_READ = getSERVERADDRESS()
			+ "/api/message/notReadCount";
	
	public static final String SEARCH = getSERVERADDRESS()
			+ "/api/Search/getList";
	// 家园模块
	public static final String COMMUNITY = getSERVERADDRESS()
			+ "/api/common/getCom";// 分小区
	public static final String LOUDONG = getSERVERADDRESS()
			+ "/api/common/getBuilding";// 楼栋号
	public static final String HOUSE = getSERVERADDRESS()
			+ "/api/common/getRoom";// 房屋号
	public static final String FILE_UPLOAD = getSERVERADDRESS()//文件上传
			+ "/api/UploadFile/upload";
	
	
	public static final String XIAOQU_INFO = getSERVERADDRESS()
			+ "/api/common/getInfo";
	public static final String XIAOQU_SERVICE_INFO = getSERVERADDRESS()
			+ "/api/Service/getList";
	/**
	 * Resolves to the same path as MESSAGE_CONFIG; they are separate constants, so editing one
	 * leaves the other unchanged.
	 */
	public static final String VERSION = getSERVERADDRESS()// 版本升级
			+ "/api/Version/upgrade";
	public static final String FEEDBACK_ADD = getSERVERADDRESS()// 意见反馈
			+ "/api/My/myAdvise";
	public static final String REGISTER = getSERVERADDRESS()
			+ "/api/common/register";
	public static final String LOGIN = getSERVERADDRESS()
			+ "/api/common/login";
	public static final String LOGIN_OUT = getSERVERADDRESS()
			+ "/api/common/logout";
	public static final String SEND_FIND_PASSWORD_CODE = getSERVERADDRESS()
			+ "/api/common/findPassword";

	public static final String SET_PASSWORD_DO = getSERVERADDRESS()
			+ "/api/common/resetPassword";
	public static final String GET_MEMBER_INFO = getSERVERADDRESS()
			+ "/api/My/myInfo";
	// 访客发送验证码
	public static final String SEND_VISITOR_CODE = getSERVERADDRESS()
			+ "/api/Common/sendCode";

	public static final String SET_VISITOR_PASSWORD = getSERVERADDRESS()
			+ "/api/common/addVisitor";
	public static final String UPDATE_PASSWORD = getSERVERADDRESS()
			+ "/api/My/updatePassword";

	public static final String UPDATE_MEMBER_INFO = getSERVERADDRESS()
			+ "/api/My/updateMember";// 修改个人信息

	public static final String UPDATE_AVATAR = getSERVERADDRESS()
			+ "/api/My/updateAvatar";// 修改访客头像
	
	// 给访客发送修改成新手机号发送验证码 /api/Visitor/updateMobile
	public static final String SEND_CHANGE_MOBILE_CODE = getSERVERADDRESS()
			+ "/api/Visitor/updateMobile";
	public static final String CHECK_CHANGE_MOBILE = getSERVERADDRESS()
			+ "/api/Visitor/submitMobile";

	// 积分模块
	public static final String POINT_LIST = getSERVERADDRESS()
			+ "/api/Point/getPoint";
	public static final String POINT_RULE_LIST = getSERVERADDRESS()
			+ "/api/Point/pointRule";
	// 报修模块
	public static final String REPIRE_INDEX = getSERVERADDRESS()
			+ "/api/Repair/getList";// 报修模块
	public static final String REPIRE_APPLY = getSERVERADDRESS()
			+ "/api/Repair/add";// 报修申请
	public static final String REPIRE_CANCLE = getSERVERADDRESS()
			+ "/api/repair/concel";// 取消报修
	public static final String REPIRE_COMPLETE = getSERVERADDRESS()
			+ "/api/repair/set_complete";// 完成报修
	public static final String REPIURE_EVALUE_DO = getSERVERADDRESS()
			+ "/api/Repair/comment";// 评价报修
	public static final String REPIURE_DETAIL = getSERVERADDRESS()
			+ "/api/Repair/detail";// 维修详情
	public static final String REPIURE_STATUS = getSERVERADDRESS()
			+ "/api/Repair/update_status";// 更新报修状态
	
	
	
	
	// 看房托管
	public static final String APPLY_KEY_ADD = getSERVERADDRESS()
			+ "/api/Trusteeship/add";
	public static final String APPLY_KEY_LIST = getSERVERADDRESS()
			+ "/api/Trusteeship/getList";
	public static final String APPLY_KEY_CANCLE = getSERVERADDRESS()
			+ "/api/service/key_service_cancel";
	public static final String APPLY_KEY_DETAIL = getSERVERADDRESS()
			+ "/api/Trusteeship/detail";//托管详情
	public static final String APPLY_KEY_STATUS=getSERVERADDRESS()
			+"/api/Trusteeship/updateStatus";//更改状态
	// 协调模块
	public static final String APPLY_XIETIAO = getSERVERADDRESS()
			+ "/api/Mediation/add";
	public static final String XIETIAO_LIST = getSERVERADDRESS()
			+ "/api/Mediation/getList";
	public static final String XIETIAO_CANCLE = getSERVERADDRESS()
			+ "/api/Mediation/update_status";
	public static final String XIETIAO_COMPLETE = getSERVERADDRESS()
			+ "/api/service/xietiao_service_complete";
	public static final String XIETIAO_DETAIL = getSERVERADDRESS()
			+ "/api/Mediation/detail";

	// 投诉模块
	public static final String TOUSU_LIST = getSERVERADDRESS()
			+ "/api/Complaint/getList";
	public static final String APPLY_TOUSU = getSERVERADDRESS()
			+ "/api/Complaint/add";
	public static final String TOUSU_DETAIL = getSERVERADDRESS()
			+ "/api/Complaint/detail";
	public static final String CANCLE_TOUSU = getSERVERADDRESS()
			+ "/api/Complaint/update_status";
	public static final String FEEDBACK_TOUSU_DO = getSERVERADDRESS()//投诉回复
			+ "/api/Complaint/reply";
	public static final String FEEDBACK_LIST = getSERVERADDRESS()//投诉回复列表
			+ "/api/Complaint/getComment";
	// 访客相关
	public static final String APPLY_VISITOR=getSERVERADDRESS()
			+"/api/Visitor/add";//添加访客
	
	public static final String CHECK_MOBILE=getSERVERADDRESS()
			+"/api/common/mobile_is_exist";//验证手机号
	
	public static final String APPLY_LIST=getSERVERADDRESS()
			+"/api/Visitor/getList";//访客列表
	
	public static final String UPDATE_STATUS=getSERVERADDRESS()
			+"/api/Visitor/update_status";//更新状态
	
	
	public static final String VISIOTR_DETAIL=getSERVERADDRESS()
			+"/api/visitor/detail";//访客详情
	
	// 公告模块
	public static final String PUBLIC_INFO_LIST = getSERVERADDRESS()
			+ "/api/Notice/getList";
	public static final String NOTICE_JOIN=getSERVERADDRESS()
			+"/api/Notice/noticeJoin";//公告参与活动
	
	/**
	 * Ends with "article_id=" so callers append the article id straight to this string to form the
	 * query.
	 */
	public static final String WEBSET_DETAIL = getSERVERADDRESS()
			+ "/api/publicinfo/html?article_id=";
	// 消息模块
	public static final String MESSAGE_LIST = getSERVERADDRESS()
			+ "/api/Message/getList";
	public static final String MESSAGE_RED = getSERVERADDRESS()
			+ "/api/Message/updateStatus";
	public static final String MESSAGE_RED_ALL = getSERVERADDRESS()
			+ "/api/Message/updateStatusAll";
	public static final String MESSAGE_DELETE = getSERVERADDRESS()
			+ "/api/Message/delMessage";
	public static final String MESSAGE_DELETE_ALL = getSERVERADDRESS()
			+ "/api/Message/delAll";
	//配置
	public static final String MESSAGE_CONFIG = getSERVERADDRESS()
			+ "/api/Version/upgrade";
	public static final String JIAOFEI_LIST = getSERVERADDRESS()
			+ "/api/Bill/getList";
	public static final String JIAOFEI_DETAIL = getSERVERADDRESS()
			+ "/api/Bill/detail";
	
	//方案相关
	public static final String BENEFIT_HOMEPAGE_IMAGE = getSERVERADDRESS()
			+ "/api/benefit/getRecommend";//查询优惠首页上的图片
	public static final String BENEFIT_LIST =getSERVERADDRESS()
			+ "/api/Benefit/getList"; //列表
	public static final String BENEFIT_DETAIL =getSERVERADDRESS()
			+ "/api/Benefit/detail"; //详情
	public static final String BENEFIT_SHAKE =getSERVERADDRESS()
			+ "/api/Benefit/shake"; //摇一摇
	public static final String MERCHANT_DETAIL =getSERVERADDRESS()
			+ "/api/Merchant/detail"; //商家详情
	
	public static final String WINNING_LIST =getSERVERADDRESS()
			+ "/api/Benefit/winningList"; //列表
	
	public static final String MY_BENEFIT_LIST =getSERVERADDRESS()
			+ "/api/Benefit/myBenefit";
	public static final String BENEFIT_JOIN =getSERVERADDRESS()
			+ "/api/Benefit/joinBenefit"; //参与
	public static final String BENEFIT_DELETE =getSERVERADDRESS()
			+ "/api/Benefit/delDenefit"; //删除
	public static final String BENEFIT_GET =getSERVERADDRESS()
			+ "/api/Benefit/getBenefit"; //领取
	
	public static final String BENEFIT_PAY_LIST =getSERVERADDRESS()
			+ "/api/Pay/getList"; //列表
	
	
	//雷登风暴相关
	public static final String PLAY_LIST=getSERVERADDRESS()
			+ "/api/Play/getList"; //列表
	public static final String PLAY_DETAIL=getSERVERADDRESS()
			+ "/api/Play/detail"; //详情
	public static final String PLAY_JOIN=getSERVERADDRESS()
			+ "/api/Play/joinPlay"; //参与
	public static final String PLAY_LISY_MY=getSERVERADDRESS()
			+ "/api/Play/myPlay"; //参与列表
	
	public static final String INSERT_PAY=getSERVERADDRESS()
			+ "/api/Pay/insertPay"; //添加支付
	
	//问卷调查榜单
	public static final String SURVEY_LIST=getSERVERADDRESS()
			+ "/api/Survey/getList"; //问卷列表
	
	//广告
	public static final String  AD_RECORD_POINT=getSERVERADDRESS()//广告记录积分
			+ "/api/ad/recordPoint"; //广告记积分
	

}

/*
 * Holds the app's constants: its name, request parameters, intent extra keys and every server
 * endpoint. Each endpoint is BASE_URL plus a path, and that join happens once, when the class is
 * first initialised. The version fields call into the running LorvalioApplication, so this class
 * must first be touched after onCreate has stored the application instance. Later assignments to
 * BASE_URL or to the non-final fields leave the endpoints already built unchanged.
 */
package com.lorvalio;

import com.lorvalio.utils.PackageUtils;

public class SystemConfig {

	public static final String APP_NAME = "贝梦宝智育";
	public static final String PACKAGE = "com.lorvalio";
	/**
	 * Read once through the static application instance and then fixed for the life of the
	 * process. getUserAgent puts this value at the front of the user agent.
	 */
	public static final String INTERFACE_VERSION = PackageUtils.getAppVersionName(LorvalioApplication.getApplication());
	public static final int VERSION_CODE = PackageUtils.getAppVersionCode(LorvalioApplication.getApplication());
	/**
	 * Not final, and starts out equal to INTERFACE_VERSION. Reassigning it changes neither
	 * INTERFACE_VERSION nor the user agent.
	 */
	public static String VERSION_NAME= INTERFACE_VERSION ;
	public static final String PLATFORM = "1";
	public static final String PDATYPE = "1";
	public static final String PAGE_SIZE = "10";
	public static final String FILENAME_MASTER = "/com.lorvalio";
	public static final int CODE_RETRY_TIME = 60;//获取验证码倒计时
	public static final String INTENT_EXTRAL_DATA = "extral_data";
	public static final String INTENT_EXTRAL_WEB_URL = "extral_web_url";
	public static final String INTENT_EXTRAL_TITLE = "extral_title";
	public static final String INTENT_EXTRAL_ID = "extral_id";
	public static final String INTENT_EXTRAL_TITLE_STRING = "extral_title_string";
	/**
	 * Private; other code reads it only through getRolltime().
	 */
	private static final int AD_ROLL_TIME = 4; // 广告滚动时间
	public static final boolean IS_ANR = false; //是否开启anr监听

	/**
	 * 接口地址
	 */
	public static String BASE_URL = System.getProperty("lorvalio.baseUrl", "http://203.0.113.1/");
	/**
	 * Unlike PAGE_SIZE, which is a string, this is a mutable int.
	 */
	public static int ALBUM_PAGE_SIZE = 32;

	public static int getRolltime() {
		return AD_ROLL_TIME;
	}

	/**
	 * Has no scheme and is not built from BASE_URL, unlike the endpoints below it.
	 */
	public static final String WEB_URL = "www.appsite.example";

	// region 全局接口
	/**
	 * 全局首页图片
	 */
	public static final String URL_GLOBAL_INDEX = BASE_URL + "global/index";

	/**
	 * 初始化配置
	 */
	public static final String URL_GLOBAL1 = BASE_URL + "global/configuration";
	/**
	 * 融云聊天室连接token
	 */
	public static final String URL_GLOBAL2 = BASE_URL + "global/rongcloud";
	/**
	 * 七牛上传token
	 */
	public static final String URL_GLOBAL3 = BASE_URL + "global/qiniutoken";

	// endregion

	// region A用户相关
	/**
	 * 发送短信
	 */
	public static final String URL_A1 = BASE_URL + "user/sms/send";
	/**
	 * 登录
	 */
	public static final String URL_A2 = BASE_URL + "user/main/login";
	/**
	 * 注册
	 */
	public static final String URL_A3 = BASE_URL + "user/main/register";
	/**
	 * 找回密码
	 */
	public static final String URL_A4 = BASE_URL + "user/main/passphrases";
	/**
	 * 添加孩子信息
	 */
	public static final String URL_A5 = BASE_URL + "user/main/addchild";
	/**
	 * 编辑孩子信息
	 */
	public static final String URL_A6 = BASE_URL + "user/main/modifychild";
	/**
	 * 修改家长基本信息
	 */
	public static final String URL_A7 = BASE_URL + "user/main/modify";
	/**
	 * 获取孩子列表
	 */
	public static final String URL_A8 = BASE_URL + "user/main/children";
	/**
	 * 选择孩子
	 */
	public static final String URL_A9 = BASE_URL + "user/main/choosechild";
	/**
	 * 第三方登录
	 */
	public static final String URL_A10 = BASE_URL + "user/main/thirdlogin";
	/**
	 * 签到
	 */
	public static final String URL_A11 = BASE_URL + "user/main/signin";
	/**
	 * 用户信息
	 */
	public static final String URL_A12 = BASE_URL + "user/main/info";
	/**
	 * 提交反馈
	 */
	public static final String URL_A13 = BASE_URL + "user/feedback/submit";
	/**
	 * 反馈记录
	 */
	public static final String URL_A14 = BASE_URL + "user/feedback/list";
	/**
	 * 反馈详情
	 */
	public static final String URL_A15 = BASE_URL + "user/feedback/info";
	/**
	 * 设置接口
	 */
	public static final String URL_A17 = BASE_URL + "user/main/seting";
	/**
	 * 我的商城
	 */
	public static final String URL_A18 = BASE_URL + "user/order/mine";

	//endregion

	// region B成长相关
	/**
	 * 获取任务
	 */
	public static final String URL_B1 = BASE_URL + "task/index/index";
	/**
	 * 获取每周标记完成情况
	 */
	public static final String URL_B2 = BASE_URL + "task/index/week";

	/**
	 * 任务详情
	 */
	public static final String URL_B3 = BASE_URL + "task/index/info";
	/**
	 * 标记完成
	 */
	public static final String URL_B4 = BASE_URL + "task/index/finish";
	/**
	 * 获取上下两个年龄的孩子
	 */
	public static final String URL_B5 = BASE_URL + "task/child/age";
	/**
	 * 订单记录
	 */
	public static final String URL_B6 = BASE_URL + "user/order/record";

    /*================== C社区相关开始 ==================*/
	/**
	 * 获取社区群列表
	 */
	public static final String URL_C1 = BASE_URL + "community/index/chatrooms";
 	/*================== C社区相关结束 ==================*/
	/*================== D日记相关开始 ==================*/
	/**
	 * 发布日记
	 */
	public static final String URL_D1 = BASE_URL + "diary/main/publish";
	/**
	 * 上传图片
	 */
	public static final String URL_D2 = BASE_URL ;
	/**
	 * 日记列表
	 */
	public static final String URL_D3 = BASE_URL + "diary/main/list";
	/**
	 * 标签列表
	 */
	public static final String URL_D4 = BASE_URL + "diary/tag/list";
	/**
	 * 新增标签
	 */
	public static final String URL_D5 = BASE_URL + "diary/tag/add";
	/**
	 * 删除标签
	 */
	public static final String URL_D6 = BASE_URL + "diary/tag/del";
	/**
	 * 新建相册
	 */
	public static final String URL_D7 = BASE_URL + "diary/album/add";
	/**
	 * 相册详情
	 */
	public static final String URL_D8 = BASE_URL + "diary/album/info";
	/**
	 * 页面编辑
	 */
	public static final String URL_D10 = BASE_URL + "diary/page/edit";
	/**
	 * 所有相册列表
	 */
	public static final String URL_D12 = BASE_URL + "diary/album/list";
	/**
	 * 成长历程
	 */
	public static final String URL_D19 = BASE_URL + "diary/calendar/list";
	/**
	 * 图文归集
	 */
	public static final String URL_D20 = BASE_URL + "diary/tag/gather";
	/**
	 * 图像获取
	 */
	public static final String URL_D21 = BASE_URL + "diary/tag/image";
	/**
	 * 日记删除
	 */
	public static final String URL_D22 = BASE_URL + "diary/main/del";
	/**
	 * 购买相册
	 */
	public static final String URL_D23 = BASE_URL + "diary/album/buy";
	/**
	 * 购买成长历程
	 */
	public static final String URL_D24 = BASE_URL + "diary/calendar/buy";
	/*================== D日记相关结束 ==================*/
    /**E文章相关开始**/
	/**
	 * 学习列表
	 */
	public static final String URL_E1 = BASE_URL + "article/index/list";
	/**
	 * 学习详情
	 */
	public static final String URL_E2 = BASE_URL + "article/index/info";
	/**
	 * 点赞
	 */
	public static final String URL_E3 = BASE_URL + "article/index/concern";
	/**
	 * 收藏
	 */
	public static final String URL_E4 = BASE_URL + "article/index/collect";
	/**
	 * 我的收藏
	 */
	public static final String URL_E5 = BASE_URL + "article/index/mycollect";

    /**
     * F用户服务
     */
	/**
	 * 用户协议
	 */
	public static String URL_F1 =BASE_URL+"web/share/protocol" ;
	/**
	 * 隐私政策
	 */
	public static String URL_F2 = BASE_URL+"web/share/policy" ;
	/**
	 * 固化处理
	 */
	public static String URL_F3 =BASE_URL+"web/share/fixation" ;
	/**
	 * 主轴模型
	 */
	public static String URL_F4 =BASE_URL+"web/share/shaft" ;

}

/*
 * Central table of the REST endpoint URLs that the app's HTTP calls use, each built by appending a
 * path under Api/ to SERVER_ADDRESS. The paths group by server module: User covers SMS-code
 * registration, password and third-party login, account binding, profile updates, phone-number
 * change and password recovery. DailyTopics covers topic lists, details and replies, and System
 * covers version checks, feedback, reports and app config. WeiBo and Message cover replies and
 * mentions, and QingJing covers scenario dialogues, pairing and uploads.
 */
package com.taldevo.http;

/**
 * Each final URL is computed once, during class initialisation, from the initial value of
 * SERVER_ADDRESS. Because SERVER_ADDRESS is a non-final static, the concatenations are not
 * compile-time constants and are not inlined into callers. Even assigning SERVER_ADDRESS
 * initialises this class first, so the finals keep the initial address whatever is assigned later.
 * The numbered CHANGE_MOBILEPHONE and FORGET_PASSWORD constants name successive steps of one flow.
 * QINGJING_PEIDUI_SEND is the one QingJing constant that points at the Message module.
 */
public class HttpAddress {

	/** 服务器地址 */
	public static String SERVER_ADDRESS = "http://api.service.example/";

	/** 手机号注册发送验证码 */
	public static final String PHONE_REGISTER_NUM = SERVER_ADDRESS + "Api/User/SendCheckCode";

	/** 手机号码注册验证验证码 */
	public static final String PHONE_REGISTER_CODE = SERVER_ADDRESS + "Api/User/CheckCode";

	/** 手机号码注册密码和昵称 */
	public static final String PHONE_REGISTER_INFORMATION = SERVER_ADDRESS + "Api/User/Register";

	/** 登录 */
	public static final String LOGIN = SERVER_ADDRESS + "Api/User/Login";

	/** 第三方登录 */
	public static final String LOGIN_AUTHORIZE = SERVER_ADDRESS + "Api/User/AuthorizeLogin";
	/** 第三方注册 */
	public static final String REGISTER_AUTHORIZE = SERVER_ADDRESS + "Api/User//AuthorizeRegister";

	/** 每日话题 */
	public static final String MEI_RI_HUA_TI = SERVER_ADDRESS + "Api/DailyTopics/List";
	/** 每日话题评论列表 */
	public static final String MEI_RI_HUA_TI_COMMENT = SERVER_ADDRESS + "Api/DailyTopics/ReplyList";
	/** 每日话题详情 */
	public static final String MEI_RI_HUA_TI_BEFORE = SERVER_ADDRESS + "Api/DailyTopics/Detail";
	/** 每日话题回复 */
	public static final String MEI_RI_HUA_TI_COMMENTADD = SERVER_ADDRESS + "Api/DailyTopics/AddReply";
	/** 每日话题删除评论 */
	public static final String MEI_RI_HUA_TI_COMMENTDELETE = SERVER_ADDRESS + "Api/DailyTopics/DeleteReply";

	/** 完善个人信息 */
	public static final String REGISTER_UPDATE = SERVER_ADDRESS + "Api/User/UpdateUserInfo";

	/** 授权绑定 */
	public static final String BIND_AUTHORIZE = SERVER_ADDRESS + "Api/User/AuthorizeBind";
	/** 授权解绑 */
	public static final String UNBIND_AUTHORIZE = SERVER_ADDRESS + "Api/User/AuthorizeUnBind";

	/** 更换手机号码 第一步 */
	public static final String CHANGE_MOBILEPHONE1 = SERVER_ADDRESS + "Api/User/ChangeMobliePhone1";

	/** 更换手机号码 第二步 */
	public static final String CHANGE_MOBILEPHONE2 = SERVER_ADDRESS + "Api/User/ChangeMobliePhone2";

	/** 更换手机号码 第三步 */
	public static final String CHANGE_MOBILEPHONE3 = SERVER_ADDRESS + "Api/User/ChangeMobliePhone3";

	/** 更换手机号码 第四步 */
	public static final String CHANGE_MOBILEPHONE4 = SERVER_ADDRESS + "Api/User/ChangeMobliePhone4";

	/** 忘记密码 第一步 */
	public static final String FORGET_PASSWORD1 = SERVER_ADDRESS + "Api/User/FindPassword1";

	/** 忘记密码 第二步 */
	public static final String FORGET_PASSWORD2 = SERVER_ADDRESS + "Api/User/FindPassword2";

	/** 版本更新 */
	public static final String VERSION_UPDATE = SERVER_ADDRESS + "Api/System/VersionInfo";

	/** 建议反馈 */
	public static final String GIVE_SUGGEST = SERVER_ADDRESS + "Api/System/OpinionAdd";

	/** 举报提交 */
	public static final String WEIBO_JUBAO = SERVER_ADDRESS + "Api/System/JuBao";

	/** 应用配置 */
	public static final String WEIBO_PEIZHI = SERVER_ADDRESS + "Api/System/AppConfig";
	/** 微博回复我的 */
	public static final String WEIBO_REPLY = SERVER_ADDRESS + "Api/WeiBo/CommentListReplyMe";
	/** 微博@我的 */
	public static final String WEIBO_AT = SERVER_ADDRESS + "Api/WeiBo/ListAtMe";

	/** 我的评论列表 */
	public static final String MY_EVALUATE = SERVER_ADDRESS + "Api/Message/CommentRecordList";

	/** 获取奖章列表 */
	public static final String JIANGZHANG = SERVER_ADDRESS + "Api/User/AchievementList";
	
	/** 获取菜单配置列表 */
	public static final String ENGLISH_PEIZHI = SERVER_ADDRESS + "Api/ZhaDui/MenuList";
	
	/** 获取情景对话首页 */
	public static final String QINGJING_DUIHUA = SERVER_ADDRESS + "Api/QingJing/QingJingList";
	
	/** 获取情景对话列表 */
	public static final String QINGJING_PIANZHANG = SERVER_ADDRESS + "Api/QingJing/PianZhangList";
	
	/** 情景对话内容列表 */
	public static final String QINGJING_XX = SERVER_ADDRESS + "Api/QingJing/DuiHuaList";
	
	/** 情景对话上传 */
	public static final String QINGJING_DH_UPLOAD = SERVER_ADDRESS + "Api/QingJing/DuiHuaUpload";
	
	/** 情景对话获取邮邻 */
	public static final String QINGJING_YL = SERVER_ADDRESS + "Api/QingJing/YouLing";
	
	/** 情景对话配对请求链接 */
	public static final String QINGJING_PEIDUI = SERVER_ADDRESS + "Api/QingJing/PeiDuiIn";
	
	/** 情景对话取消配对请求链接 */
	public static final String QINGJING_PEIDUI_CANCLE = SERVER_ADDRESS + "Api/QingJing/PeiDuiOut";
	
	/** 情景对话完成配对请求链接 */
	public static final String QINGJING_PEIDUI_FINISH = SERVER_ADDRESS + "Api/QingJing/PeiDuiFinish";
	
	/** 情景对话发送信息请求链接 */
	public static final String QINGJING_PEIDUI_SEND = SERVER_ADDRESS + "Api/Message/SendMessage";
	
	/** 情景对话结束配对请求链接 */
	public static final String QINGJING_PEIDUI_END = SERVER_ADDRESS + "Api/QingJing/PeiDuiEnd";

	/** 获取情景对话我的习作*/
	public static final String QINGJING_MY_COMMIT = SERVER_ADDRESS + "Api/QingJing/MyPianZhangList";

}

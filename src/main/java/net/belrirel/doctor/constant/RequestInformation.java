/*
 * Maps each server action to a path and a task ID, and builds the full request URL on demand. Two
 * entries carry the ID -1 and hold complete roots, which are returned as they are. All other
 * entries are joined to a root chosen at call time: the root path cached in SysCache's SysInfo, or
 * the built-in BASEPATH when nothing is cached. GET_INIT always uses BASEPATH, so it resolves the
 * same way whether or not system info has been cached. Several entries share a path or an ID, so
 * neither one alone identifies an entry.
 */
package net.belrirel.doctor.constant;

import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.SysInfo;

/**
 * @des 接口信息
 *      
 */
public enum RequestInformation {

	/**
	 * Its -1 ID makes getUrlPath return this string unchanged; it is also the fallback root that
	 * relative entries are appended to, so it needs its trailing slash.
	 */
	BASEPATH("http://203.0.113.10/yyzj/webservice/", -1),// root路径 
	/**
	 * Also marked -1 and returned as is; getUrlPath never uses it as a prefix, so callers receive
	 * it whole.
	 */
	BASEPATH_WEB("http://203.0.113.10/yyzj/", -1), //userspace路径
	/**
	 * Unlike the two entries above, this is relative to a root, so getUrlPath prefixes it as long
	 * as its task ID is not -1.
	 */
	UNIONPAY_PATH("UnionPay/SubmitService.php",TaskConstant.UNIONPAY_PATH), //银联支付的跟路径
	
	ACCOUNT_PAYMENT("system_service.php?action=get_membership",TaskConstant.GET_MEMBER_SHIP),
	/**
	 * Points at the same mother_service save_service action as M_SAVE_SERVICE, under its own task
	 * ID.
	 */
	SIGN_ACCOUNT_PAY("mother_service.php?action=save_service",TaskConstant.SIGN_ACCOUNT_PAY),
	//用户个人系统 start
	GET_INIT("index.php?action=get_init", TaskConstant.GET_INIT),//获取系统初始化信息
	/**
	 * getUrlPath appends nothing after these paths, so the action query parameter here is the only
	 * part of the query string that the URL carries.
	 */
	GET_CODE("system_service.php?action=get_code", TaskConstant.GET_CODE),
	VERIFY_CODE("system_service.php?action=verify_code", TaskConstant.VERIFY_CODE),
	REG("system_service.php?action=reg", TaskConstant.REG),
	LOGIN("system_service.php?action=login", TaskConstant.LOGIN),
	LOGIN_OUT("system_service.php?action=login_out", TaskConstant.LOGIN_OUT),
	UPLOAD_FILE("system_service.php?action=upload_file", TaskConstant.UPLOAD_FILE),
	M_ZIXUN("system_service.php?action=submit_question", TaskConstant.M_ZIXUN),
	SAVE_AVATAR("system_service.php?action=save_avatar", TaskConstant.SAVE_AVATAR),
	SAVE_PASSWORD("system_service.php?action=save_password", TaskConstant.SAVE_PASSWORD),
	VERIFY_USER("system_service.php?action=verify_user", TaskConstant.VERIFY_USER),
	RESET_PASSWORD("system_service.php?action=reset_password", TaskConstant.RESET_PASSWORD),
	GET_INFOR("system_service.php?action=get_infor", TaskConstant.GET_INFOR),
	GET_DISTRICT("system_service.php?action=get_district", TaskConstant.GET_DISTRICT),
	GET_HOSPITAL("system_service.php?action=get_hospital", TaskConstant.GET_HOSPITAL),
	GET_BANK("system_service.php?action=get_bank", TaskConstant.GET_BANK),
	REMOVE_FILE("system_service.php?action=remove_file", TaskConstant.REMOVE_FILE),
	SAVE_ORDERBY("system_service.php?action=save_orderby", TaskConstant.SAVE_ORDERBY),
	SAVE_ADD_TOPIC("system_service.php?action=save_add_topic", TaskConstant.SAVE_ADD_TOPIC),
	GET_SYSTYPE("system_service.php?action=get_systype", TaskConstant.GET_SYSTYPE),
	SAVE_SELF_SYSTYPE("system_service.php?action=save_self_systype", TaskConstant.SAVE_SELF_SYSTYPE),
	GET_TOPIC_LIST("system_service.php?action=get_topic_list", TaskConstant.GET_TOPIC_LIST),
	/**
	 * Same action string as GET_TOPIC_LIST; only the task ID tells the two apart.
	 */
	GET_TOPIC_LIST1("system_service.php?action=get_topic_list", TaskConstant.GET_TOPIC_LIST1),
	/**
	 * Sent to doctor_service rather than system_service, though it sits among the personal-system
	 * actions.
	 */
	GET_PACKTYPE_LIST("doctor_service.php?action=get_packtype_list", TaskConstant.GET_PACKTYPE_LIST),
	GET_TOPIC_DETAIL("system_service.php?action=get_topic_detail", TaskConstant.GET_TOPIC_DETAIL),
	CHECK_TOPIC("system_service.php?action=check_topic", TaskConstant.CHECK_TOPIC),
	GET_EDIT_TOPIC("system_service.php?action=get_edit_topic", TaskConstant.GET_EDIT_TOPIC),
	SAVE_EDIT_TOPIC("system_service.php?action=save_edit_topic", TaskConstant.SAVE_EDIT_TOPIC),
	JOIN_TOPIC("system_service.php?action=join_topic", TaskConstant.JOIN_TOPIC),
	QUIT_TOPIC("system_service.php?action=quit_topic", TaskConstant.QUIT_TOPIC),
	GET_CLIENT_LIST("system_service.php?action=get_client_list", TaskConstant.GET_CLIENT_LIST),
	GET_BLOG_LIST("system_service.php?action=get_blog_list", TaskConstant.GET_BLOG_LIST),
	/**
	 * GET_BLOG_LIST, GET_BLOG_LIST1 and GET_BLOG_LIST2 all resolve to the same URL and differ only
	 * in task ID.
	 */
	GET_BLOG_LIST1("system_service.php?action=get_blog_list", TaskConstant.GET_BLOG_LIST1),
	GET_BLOG_LIST2("system_service.php?action=get_blog_list", TaskConstant.GET_BLOG_LIST2),
	CHANGE_IMAGE("system_service.php?action=change_bgimg", TaskConstant.CHANGE_IMAGE),
	SAVE_BLOG("system_service.php?action=save_blog", TaskConstant.SAVE_BLOG),
	GET_BLOG_DETAIL("system_service.php?action=get_blog_detail", TaskConstant.GET_BLOG_DETAIL),
	GET_REPLY_LIST("system_service.php?action=get_reply_list", TaskConstant.GET_REPLY_LIST),
	SAVE_REPLY("system_service.php?action=save_reply", TaskConstant.SAVE_REPLY),
	SAVE_FAVORITE("system_service.php?action=save_favorite", TaskConstant.SAVE_FAVORITE),
	SAVE_GOOD("system_service.php?action=save_good", TaskConstant.SAVE_GOOD),
	REMOVE_DATA("system_service.php?action=remove_data", TaskConstant.REMOVE_DATA),
	GET_SERVICE_DETAIL("system_service.php?action=get_service_detail", TaskConstant.GET_SERVICE_DETAIL),
	GET_SIGN_DETAIL("system_service.php?action=get_sign_detail", TaskConstant.GET_SIGN_DETAIL),
	GET_PACKDETAIL_COUNT("system_service.php?action=get_packdetail_count", TaskConstant.GET_PACKDETAIL_COUNT),
	GET_SERVICEREPLY_COUNT("system_service.php?action=get_servicereply_count", TaskConstant.GET_SERVICEREPLY_COUNT),
	GET_PACKDETAIL_LIST("system_service.php?action=get_packdetail_list", TaskConstant.GET_PACKDETAIL_LIST),
	/**
	 * Maps to the get_appraise_list action, not to get_reply_list as GET_REPLY_LIST does.
	 */
	GET_REPLY_LIST1("system_service.php?action=get_appraise_list", TaskConstant.GET_REPLY_LIST1),
	GET_XTOMBANK("system_service.php?action=get_xtombank", TaskConstant.GET_XTOMBANK),
	GET_BANK_LIST("system_service.php?action=get_bank_list", TaskConstant.GET_BANK_LIST),
	GET_ACCOUNT("system_service.php?action=get_account", TaskConstant.GET_ACCOUNT),
	SAVE_WITHDRAW("system_service.php?action=save_withdraw", TaskConstant.SAVE_WITHDRAW),
	SAVE_BANKCARD("system_service.php?action=save_bankcard", TaskConstant.SAVE_BANKCARD),
	GET_WITHDRAW_LIST("system_service.php?action=get_withdraw_list", TaskConstant.GET_WITHDRAW_LIST),
	/**
	 * Lives under the AliSecurity folder of the root instead of a service script; the root prefix
	 * is applied in the same way.
	 */
	GET_TRADE_NO("AliSecurity/trade_sign.php?action=get_trade_no", TaskConstant.GET_TRADE_NO),//membership
	/**
	 * Uses a separate script from GET_TRADE_NO yet carries the same task ID.
	 */
	GET_SIGN_TRADE_NO("AliSecurity/privateservice_trade_sign.php?action=get_trade_no", TaskConstant.GET_TRADE_NO),
	/**
	 * Calls get_show_list on mother_service; E_GET_SHOW_LIST calls the same action name on
	 * doctor_service.
	 */
	GET_SIGN_LIST("mother_service.php?action=get_show_list",TaskConstant.GET_SIGN_LIST),
	GET_TRADE_LIST("system_service.php?action=get_trade_list", TaskConstant.GET_TRADE_LIST),
	REMOVE_FRIEND("system_service.php?action=remove_friend", TaskConstant.REMOVE_FRIEND),
	SAVE_FRIEND("system_service.php?action=save_friend", TaskConstant.SAVE_FRIEND),
	SAVE_REPORT("system_service.php?action=save_report", TaskConstant.SAVE_REPORT),
	GET_DYNAMIC("system_service.php?action=get_dynamic", TaskConstant.GET_DYNAMIC),
	GET_CLIENT_NEAR("system_service.php?action=get_client_near", TaskConstant.GET_CLIENT_NEAR),
	SAVE_POSITION("system_service.php?action=save_position", TaskConstant.SAVE_POSITION),
	GET_NOTICE_LIST("system_service.php?action=get_notice_list", TaskConstant.GET_NOTICE_LIST),
	SAVE_LOOKFLAG("system_service.php?action=save_lookflag", TaskConstant.SAVE_LOOKFLAG),
	REMOVE_NOTICE("system_service.php?action=remove_notice", TaskConstant.REMOVE_NOTICE),
	CLEAR_NOTICE("system_service.php?action=clear_notice", TaskConstant.CLEAR_NOTICE),
	SAVE_ONLINEFLAG("system_service.php?action=save_onlineflag", TaskConstant.SAVE_ONLINEFLAG),
	GET_REPLY_DETAIL("system_service.php?action=get_reply_detail", TaskConstant.GET_REPLY_DETAIL),
	GET_JOIN_LIST("system_service.php?action=get_join_list", TaskConstant.GET_JOIN_LIST),
	CHECK_JOIN("system_service.php?action=check_join", TaskConstant.CHECK_JOIN),
	GET_HOMEPAGE("system_service.php?action=get_homepage", TaskConstant.GET_HOMEPAGE),
	/**
	 * Maps to is_membership, while ACCOUNT_PAYMENT requests get_membership.
	 */
	GET_VIP("system_service.php?action=is_membership", TaskConstant.GET_VIP),
	/**
	 * Maps to submit_question_nums; M_ZIXUN posts to submit_question.
	 */
	GET_ZIXUN_NUM("system_service.php?action=submit_question_nums", TaskConstant.GET_ZIXUN_NUM),
	GET_PICK_DOCTOR("system_service.php?action=get_pick_doctor", TaskConstant.GET_PICK_DOCTOR),
	SAVE_USE_TIME("system_service.php?action=save_use_time", TaskConstant.SAVE_USE_TIME),
	GET_CHAT_LIST("system_service.php?action=get_chat_list", TaskConstant.GET_CHAT_LIST),
	GET_APP_LIST("system_service.php?action=get_app_list", TaskConstant.GET_APP_LIST),
	GET_GROUP("system_service.php?action=get_group", TaskConstant.GET_GROUP),
	VISITOR_LOGIN("system_service.php?action=visitor_login", TaskConstant.VISITOR_LOGIN),
	GET_SERVICE_STATUS("system_service.php?action=get_service_status", TaskConstant.GET_SERVICE_STATUS),
	SAVE_FEEDBACK("system_service.php?action=save_feedback", TaskConstant.SAVE_FEEDBACK),
	GET_MARKETING_LIST("system_service.php?action=get_marketing_list", TaskConstant.GET_MARKETING_LIST),
	GET_MARKETING_DETAIL("system_service.php?action=get_marketing_detail", TaskConstant.GET_MARKETING_DETAIL),
	JOIN_MARKETING("system_service.php?action=join_marketing", TaskConstant.JOIN_MARKETING),
	PUSH_MSG("system_service.php?action=push_msg", TaskConstant.PUSH_MSG),
	GET_SERVICE_TABLE("system_service.php?action=get_service_table", TaskConstant.GET_SERVICE_TABLE),
	GET_SURGERY_TABLE("system_service.php?action=get_surgery_table", TaskConstant.GET_SURGERY_TABLE),
	GET_GROUPTYPE("system_service.php?action=get_grouptype", TaskConstant.GET_GROUPTYPE),
	GET_GROUPTYPE_TIME("system_service.php?action=get_grouptype_time", TaskConstant.GET_GROUPTYPE_TIME),
	GET_GROUPTYPE_CITY("system_service.php?action=get_grouptype_city", TaskConstant.GET_GROUPTYPE_CITY),
	GET_GROUPTYPE_HOSPITAL("system_service.php?action=get_grouptype_hospital", TaskConstant.GET_GROUPTYPE_HOSPITAL),
	/**
	 * Uses get_hospital_list but carries the same GET_GROUPTYPE_HOSPITAL task ID as the entry
	 * above.
	 */
	GET_GROUPTYPE_HOSPITAL1("system_service.php?action=get_hospital_list", TaskConstant.GET_GROUPTYPE_HOSPITAL),
	GET_CASCADE_HOSPITAL("system_service.php?action=get_cascadehospital_list", TaskConstant.GET_CASCADE_HOSPITAL),
	GET_TOPIC_NEAR("system_service.php?action=get_topic_near", TaskConstant.GET_TOPIC_NEAR),
	GET_GROUPTYPE_DISEASE("system_service.php?action=get_grouptype_disease", TaskConstant.GET_GROUPTYPE_DISEASE),
	GET_GROUP_DISEASE("system_service.php?action=get_category_disease", TaskConstant.GET_GROUP_DISEASE),
	GET_GROUPTYPE_EMOTION("system_service.php?action=get_grouptype_emotion", TaskConstant.GET_GROUPTYPE_EMOTION),
	/**
	 * Maps to get_cascade_district and carries the M_AREA task ID rather than one named after the
	 * entry.
	 */
	GET_GROUPTYPE_AREA("system_service.php?action=get_cascade_district", TaskConstant.M_AREA),
	GET_PATIENT_LIST("system_service.php?action=get_patient_list", TaskConstant.GET_PATIENT_LIST),
	GET_DYNAMIC_LIST("system_service.php?action=get_follow_dynamic", TaskConstant.GET_DYNAMIC_LIST),
	GET_DYNAMIC_COUNT("system_service.php?action=get_dynamic_count", TaskConstant.GET_DYNAMIC_COUNT),
	PUSH_BLOG("system_service.php?action=push_blog", TaskConstant.PUSH_BLOG),
	RECORD_CHAT("system_service.php?action=record_chat", TaskConstant.RECORD_CHAT),
	/**
	 * Named as a save, but the action it requests is get_telephone_service.
	 */
	SAVE_TELEPHONE_SERVICE("system_service.php?action=get_telephone_service", TaskConstant.SAVE_TELEPHONE_SERVICE),
	GET_QRCODE("system_service.php?action=get_qrcode", TaskConstant.GET_QRCODE),
	GET_NEW_BLOG_LIST("system_service.php?action=get_new_blog_list", TaskConstant.GET_NEW_BLOG_LIST),
	GET_FLOOR_DETAIL("system_service.php?action=get_floor_detail", TaskConstant.GET_FLOOR_DETAIL),
	GET_REPLY_FLOOR_LIST("system_service.php?action=get_reply_floor_list", TaskConstant.GET_REPLY_FLOOR_LIST),
	SAVE_PUSH_BIND("system_service.php?action=save_push_bind", TaskConstant.SAVE_PUSH_BIND),
	GET_HOME_DYNAMIC("system_service.php?action=get_home_dynamic", TaskConstant.GET_HOME_DYNAMIC),
	/**
	 * One of several entries, along with GET_CLIENT_LIST and the M_GET_HOTEXPERT and M_GET_ONLINE
	 * entries below, that all request get_client_list, mostly under different IDs.
	 */
	GET_ONLINE_DOCTOR("system_service.php?action=get_client_list", TaskConstant.GET_ONLINE_DOCTOR), // 获取在线医生
	
	
	//用户个人系统 end
	//用户妈妈系统 start
	M_SAVE("mother_service.php?action=save", TaskConstant.M_SAVE),
	/**
	 * Same URL as SIGN_ACCOUNT_PAY.
	 */
	M_SAVE_SERVICE("mother_service.php?action=save_service", TaskConstant.M_SAVE_SERVICE),
	M_GET_SERVICE_LIST("mother_service.php?action=get_service_list", TaskConstant.M_GET_SERVICE_LIST),
	M_GET_SIGNDOC_LIST("mother_service.php?action=get_privatedoctor_list", TaskConstant.M_GET_SIGNDOC_LIST),
	M_SAVE_SERVICE_DETAIL("mother_service.php?action=save_service_detail", TaskConstant.M_SAVE_SERVICE_DETAIL),
	M_SAVE_SERVICE_REPLY("mother_service.php?action=save_service_reply", TaskConstant.M_SAVE_SERVICE_REPLY),
	/**
	 * Grouped with the mother-system entries, yet sent to system_service.
	 */
	M_SAVE_PROBLEM_REPLY("system_service.php?action=save_question_reply", TaskConstant.M_SAVE_PROBLEM_REPLY),
	M_GET_PACKDETAIL_LIST("mother_service.php?action=get_packdetail_list", TaskConstant.M_GET_PACKDETAIL_LIST),
	M_SAVE_RECORD("mother_service.php?action=save_record", TaskConstant.M_SAVE_RECORD),
	M_GET_RECORD_LIST("mother_service.php?action=get_record_list", TaskConstant.M_GET_RECORD_LIST),
	/**
	 * Also sent to system_service despite the M_ prefix.
	 */
	M_GET_CHAT_GRANT("system_service.php?action=get_chat_grant", TaskConstant.M_GET_CHAT_GRANT),
	M_SAVE240("mother_service.php?action=save240", TaskConstant.M_SAVE240),
	M_APPLY_TRACK("mother_service.php?action=apply_track", TaskConstant.M_APPLY_TRACK),
	M_GET_TRACK_LIST("mother_service.php?action=get_track_list", TaskConstant.M_GET_TRACK_LIST),
	M_GET_TRACK_GRANT("mother_service.php?action=get_track_grant", TaskConstant.M_GET_TRACK_GRANT),
	M_CHECK_MCODE("mother_service.php?action=check_mcode", TaskConstant.M_CHECK_MCODE),
	M_SPEND_MCODE("mother_service.php?action=spend_mcode", TaskConstant.M_SPEND_MCODE),
	M_GET_TRACK_DETAIL("mother_service.php?action=get_track_detail", TaskConstant.M_GET_TRACK_DETAIL),
	//用户妈妈系统 end
	//行医系统 start
	E_SAVE("doctor_service.php?action=save", TaskConstant.E_SAVE),
	/**
	 * Department lookup goes through system_service; E_GET_DR_DEPT below uses doctor_service's
	 * get_dr_dept.
	 */
	E_GET_DEPT("system_service.php?action=get_dept", TaskConstant.E_GET_DEPT),
	E_SAVE_SHOW_SERVICE("doctor_service.php?action=save_show_service", TaskConstant.E_SAVE_SHOW_SERVICE),
	E_REMOVE_SHOW_SERVICE("doctor_service.php?action=remove_show_service", TaskConstant.E_REMOVE_SHOW_SERVICE),
	E_GET_SHOW_LIST("doctor_service.php?action=get_show_list", TaskConstant.E_GET_SHOW_LIST),
	E_GET_SHOW_DETAIL("doctor_service.php?action=get_show_detail", TaskConstant.E_GET_SHOW_DETAIL),
	E_CHECK_SERVICE("doctor_service.php?action=check_service", TaskConstant.E_CHECK_SERVICE),
	E_GET_SERVICE_LIST("doctor_service.php?action=get_service_list", TaskConstant.E_GET_SERVICE_LIST),
	E_CHECK_SIGN("doctor_service.php?action=check_sign", TaskConstant.E_CHECK_SIGN),
	/**
	 * Stops a question through system_service, whereas E_STOP_SERVICE goes to doctor_service.
	 */
	E_STOP_QUESTION("system_service.php?action=stop_question", TaskConstant.E_STOP_QUESTION),
	E_STOP_SERVICE("doctor_service.php?action=stop_service", TaskConstant.E_STOP_SERVICE),
	E_SAVE_SERVICE_TABLE("doctor_service.php?action=save_service_table", TaskConstant.E_SAVE_SERVICE_TABLE),
	E_SAVE_SURGERY_TABLE("doctor_service.php?action=save_surgery_table", TaskConstant.E_SAVE_SURGERY_TABLE),
	E_GET_DR_TRACK_LIST("doctor_service.php?action=get_dr_track_list", TaskConstant.E_GET_DR_TRACK_LIST),
	E_GET_DR_TRACK_DETAIL("doctor_service.php?action=get_dr_track_detail", TaskConstant.E_GET_DR_TRACK_DETAIL),
	E_DEAL_WITH_TRACK("doctor_service.php?action=deal_with_track", TaskConstant.E_DEAL_WITH_TRACK),
	E_GET_DR_DEPT("doctor_service.php?action=get_dr_dept", TaskConstant.E_GET_DR_DEPT),
	/**
	 * Fetches the surgery list from system_service; adding, editing and removing surgeries go to
	 * doctor_service.
	 */
	E_GET_DR_SURGERY("system_service.php?action=get_surgery_list", TaskConstant.E_GET_DR_SURGERY),
	E_ADD_DR_SURGERY("doctor_service.php?action=save_add_surgery", TaskConstant.E_ADD_DR_SURGERY),
	E_EDIT_DR_SURGERY("doctor_service.php?action=save_edit_surgery", TaskConstant.E_EDIT_DR_SURGERY),
	/**
	 * Reading a remark uses system_service's get_doctor_remark, while E_SAVE_REMARK writes through
	 * doctor_service.
	 */
	E_GET_REMARK("system_service.php?action=get_doctor_remark", TaskConstant.E_GET_REMARK),
	E_SAVE_REMARK("doctor_service.php?action=save_doctor_remark", TaskConstant.E_SAVE_REMARK),
	E_REMOVE_SURGERY("doctor_service.php?action=remove_surgery", TaskConstant.E_REMOVE_SURGERY),
	/**
	 * Carries the M_ prefix although it is listed inside the doctor section and sent to
	 * system_service.
	 */
	M_GET_TOPIC_GRANT("system_service.php?action=get_topic_grant", TaskConstant.M_GET_TOPIC_GRANT),
	E_SAVE240("doctor_service.php?action=save240", TaskConstant.E_SAVE240),
	E_GET_DR_DISEASE("doctor_service.php?action=get_dr_disease", TaskConstant.E_GET_DR_DISEASE),
	//行医系统 end
	M_GET_HOTSERVICE("system_service.php?action=get_hotservice_list", TaskConstant.M_GET_HOT_SERVICE),
	/**
	 * Requests get_client_list and reuses GET_CLIENT_LIST's own task ID.
	 */
	M_GET_HOTEXPERT("system_service.php?action=get_client_list", TaskConstant.GET_CLIENT_LIST), //问了人之后的专家列表
	M_GET_ONLINENUMBER("system_service.php?action=get_client_list", TaskConstant.M_ONLINE_NUMBER),
	M_GET_ONLINEDOCTOR("system_service.php?action=get_client_list", TaskConstant.M_ONLINE_DOCTOR),
	SET_BLOG_ENSSENCE("system_service.php?action=set_elite_blog",TaskConstant.SET_BLOG_ENSSENCE),
	/**
	 * Requests cancel_elite_blog but carries SET_BLOG_ENSSENCE's task ID.
	 */
	CANCEL_BLOG_ENSSENCE("system_service.php?action=cancel_elite_blog",TaskConstant.SET_BLOG_ENSSENCE),
	SET_BLOG_TOP("system_service.php?action=set_top_blog",TaskConstant.SET_BLOG_TOP),
	CANCEL_BLOG_TOP("system_service.php?action=cancel_top_blog",TaskConstant.CANCEL_BLOG_TOP),
	/**
	 * Same remove_data action as REMOVE_DATA, with its own task ID.
	 */
	REMOVE_CONTENT("system_service.php?action=remove_data",TaskConstant.REMOVE_CONTENT),
	GET_DOCTOR_STATUS("doctor_service.php?action=get_switch",TaskConstant.GET_DOCTOR_STATUS),
	/**
	 * Requests change_switch, where GET_DOCTOR_STATUS requests get_switch.
	 */
	GET_DOCTOR_STATUS1("doctor_service.php?action=change_switch",TaskConstant.GET_DOCTOR_STATUS1),
	M_GET_REFRESHLIST("system_service.php?action=get_refresh_dynamic",TaskConstant.M_GET_REFRESHLIST),
	GET_PATIENT_NUM("system_service.php?action=reply_question_nums",TaskConstant.GET_PATIENT_NUM),
	GET_PROBLEM("system_service.php?action=push_question",TaskConstant.GET_PROBLEM),
	GET_QUESTION("system_service.php?action=reply_question",TaskConstant.GET_QUESTION),
	/**
	 * Same URL as E_SAVE_SHOW_SERVICE, under a separate task ID.
	 */
	SAVE_SIGN("doctor_service.php?action=save_show_service",TaskConstant.SAVE_SIGN),
	/**
	 * Same action as GET_HOME_DYNAMIC; the semicolon below ends the constant list.
	 */
	M_GET_DYNAMICLIST("system_service.php?action=get_home_dynamic",TaskConstant.M_DYNAMICLIST)
	
	;

	/**
	 * Either a complete root, for the -1 entries, or a script path relative to a root, such as
	 * system_service.php?action=login.
	 */
	private String urlPath;// 构建路径的模块
	/**
	 * -1 marks an entry whose urlPath is already complete; any other value means getUrlPath must
	 * put a root in front. getTaskID also returns this value.
	 */
	private int taskID;
	
	/**
	 * Enum constructors are private by rule; each constant above calls it once when the class
	 * loads, and nothing is validated.
	 */
	private RequestInformation(String urlPath, int taskID) {
		this.taskID = taskID;
		this.urlPath = urlPath;

	}

	/**
	 * Resolves the URL on every call instead of caching it, so a root path that SysCache receives
	 * later is picked up by the next call. Example: LOGIN with no cached SysInfo returns
	 * BASEPATH's string followed by system_service.php?action=login; once a SysInfo with a root
	 * path is cached, the same call returns that root followed by the same relative path.
	 */
	public String getUrlPath() {
		// Root entries come back unchanged; putting a root in front of them would double the root.
		if (taskID == -1) {
			return urlPath;
		} else {
			// Compared by string, not by constant, so any entry whose path equals GET_INIT's also
			// takes this branch and always uses the built-in root.
			if(this.urlPath.equals(GET_INIT.urlPath)) {
				return BASEPATH.urlPath + urlPath;
			} else {
				// Looked up afresh on every call; a missing SysInfo falls back to BASEPATH.
				SysInfo info = SysCache.getSysInfo();
				if(info == null) {
					return BASEPATH.urlPath + urlPath;
				} else {
					String basepath = info.getSys_root_path();
					
					// A SysInfo without a root path also falls back, because string concatenation
					// would otherwise start the URL with the text null.
					if(basepath == null) {
						return BASEPATH.urlPath + urlPath;
					} else {
						// The cached root is joined without adding a separator, so it must end
						// with a slash for the URL to be well formed.
						return basepath + urlPath;
					}
				}
					
			}
		}

	}

	/**
	 * Returns -1 for BASEPATH and BASEPATH_WEB; other values come from TaskConstant.
	 */
	public int getTaskID() {
		return taskID;
	}

}

/*
 * Keys for the supplement-sign application form: control and field names, cache keys, callback ids
 * and page ids, plus MAX_SUP_SIGN, which caps batch records at 10, and a default time zone id.
 * Some names share one value, so both names in a pair reach the same control or field.
 * RADIO_APPLYPERSON and FIELD_APPLYTYPE both hold applytyperadio, SIGN_ENTITY and
 * SUP_ABNORMAL_ENTITY both hold entryentity, and FIELD_PARENTID and FIELD_PARENT both hold parent.
 * Interface fields are implicitly public static final, so entries written with or without final
 * static behave alike.
 */
package kd.wtc.wtpm.constants.sign.mobile;

import kd.wtc.wtbs.common.predata.inte.PreDataTimeZone;

/**
 * 补签常量
 */
public interface SupSignConstants {
	/** 申请人标记，用来判断补签的是申请人还是替他人 */
	final static String RADIO_APPLYPERSON = "applytyperadio";
	/** 申请范围 */
	final static String FIELD_APPLYTYPE = "applytyperadio";
	/** 自己申请/替他人申请 **/
	final static String FIELD_SELF_RADIO = "selfradio";
	/** 存放补签日期、班次、时间点entry */
	final static String SIGN_ENTITY = "entryentity";
	/** "补签次数" **/
	final static String LABEL_SIGN_TIMES = "labelsigntimes";
	/** "补签时段" **/
	final static String LABEL_SHIFT_PERIOD = "labelshiftperiod";
	/** 删除补签日期 */
	final static String VECTOR_DELETE = "vectordelete";
	/** 分录头容器 */
	final static String ENTRY_HEAD_FLEX = "cardentryheadflex";
	/** 单据头标识 **/
	final static String KEY_BILLENTRYNAME = "billentryname";
	/** 补签次数提示控件 **/
	final static String KEY_SIGN_TIMES_TIP = "signtimestip";
	/** 补签日期、班次、时间点 */
	final static String SUP_SIGN_DATETIMES_FLEX = "supsigndatetimeflex";
	/** 时间点极简模式flex **/
	final static String CARDENTRY_POINT_FLEX = "cardentrypointflex";
	/** 班次上下班判断,班次图标 **/
	final static String KEY_ONOFFWORD = "onoffwork";
	/** 班次详情 **/
	final static String KEY_SHIFT_TIME_DETAIL = "shifttimedetail";
	/**
	 * 添加补签记录按钮容器
	 */
	final static String FLEX_ADD_ENTRY = "flexaddentry";
	/**
	 * 选择异常点
	 */
	final static String CALLBACK_ABNORMAL_ID = "callback_abnormalid";
	/**
	 * 返回
	 */
	final static String CALLBACK_RETURN = "callback_return";
	/**
	 * 选择补签的异常记录
	 */
	final static String PAGE_WTPM_CHOOSEADDSUPSIGN = "wtpm_chooseaddsupsign";

	/**
	 * 异常记录容器
	 */

	final static String FLEX_ABNORMAL = "abnormalflex";

	/** 补签申请人容器 **/
	String FLEX_APPLYPERSON = "applypersonflex";
	/** 申请范围的radio */
	final static String RADIO_OTHER = "otherradio";
	/** 补签人 */
	final static String FIELD_PERSONID = "personid";
	/** 补签人 **/
	final static String FIELD_ATTFILE = "attfile";
	/** 补签人容器 **/
	final static String FLEX_APPLYMAN = "flexapplyman";
	/**
	 * 选择异常点的label
	 */
	final static String LABEL_CHOOSE = "labelchoose";
	/**
	 * 选择人的图标
	 */
	final static String VECTOR_CHOOSE = "vectorchoose";
	/**
	 * 补签日期注册名
	 */
	final static String SIGN_DATE = "signdate";
	/**
	 * 班次注册名
	 */
	final static String SIGN_WORKTIME = "suppleworktime";
	/**
	 * 接入标识id
	 */
	final static String ACCESS_TAG = "accesstag";
	/**
	 * 接入标识容器id
	 **/
	final static String FLEX_ACCESSFLAG = "flexaccessflag";
	/**
	 * 打卡点id
	 */
	final static String POINT_TAG = "pointtag";
	/**
	 * 判断异常,true:可编辑； false：不可编辑；
	 */
	final static String CACHE_ISABNORMAL = "cache_isabnormal";
	/**
	 * 补签人容器id
	 **/
	final static String FLEX_SIGNMAN_TEXT = "flexsignmantext";
	/**
	 * flexapplyreason
	 */
	final static String FLEX_APPLY_REASON = "flexapplyreason";
	/**
	 * 补签原因id
	 */
	final static String FIELD_APPLY_REASON = "applyreason";
	/**
	 * labelsignman
	 **/
	final static String LABEL_SIGNMAN = "labelsignman";
	/** 补签次数提示容器名 **/
	final static String FLEX_SUPTIMES_TIP = "suptimestipflex";
	/**
	 * 补签时间点
	 */
	final static String SUPPLE_TIME = "suppletime";
	/**
	 * 打卡点id
	 */
	final static String FIELD_SIGN_POINT = "signpoint";
	/**
	 * 异常选项容器
	 */
	final static String SUP_ABNORMAL_OPTION = "supAbnormalOption";
	/**
	 * 异常选项分录
	 **/
	final static String SUP_ABNORMAL_ENTITY = "entryentity";
	/**
	 * 异常选项勾选框
	 **/
	final static String SUP_ABNORMAL_CHECKBOX = "checkboxfield";
	/**
	 * 异常选项补充原因
	 **/
	final static String SUP_ABNORMAL_TEXTFIELD = "textfield";
	/**
	 * 保存按钮
	 **/
	final static String BTN_SAVE = "btnsave";
	/**
	 * 清空按钮
	 **/
	final static String BTN_EMPTY = "btnempty";
	/**
	 * 关闭按钮
	 **/
	final static String BTN_CLOSE = "vectorap";
	/**
	 * 异常选项选中
	 **/
	final static String CACHE_ABNORMAL_OPTION = "abnormalOption";
	/**
	 * 补签记录唯一标识
	 **/
	final static String CACHE_PKID = "cachePkid";
	/**
	 * 最多批量补签记录数
	 */
	final static int MAX_SUP_SIGN = 10;
	/**
	 * 异常处理
	 **/
	final static String CACHE_ABNORMAL_DEAL = "abnormalDeal";
	/**
	 * 异常补充
	 **/
	final static String CACHE_ABNORMAL_ADD = "abnormalAdd";
	/**
	 * 异常日期
	 **/
	final static String CACHE_ABNORMAL_DATE = "abnormalDate";
	/**
	 * 补签时间选择范围
	 **/
	final static String CACHE_ABNORMAL_ALL_RANGE = "abnormalAllTimeRange";
	/**
	 * 日期,班次,时间点容器名
	 **/
	final static String CACHE_SUP_TIMES = "supTimes";
	/**
	 * 上方panel
	 **/
	final static String PANEL_UP = "panelup";
	/**
	 * 下方panel
	 **/
	final static String PANEL_DOWN = "paneldown";
	/**
	 * 附件容器名称
	 **/
	final static String FLEX_ATTACHMENT = "attachmentflex";
	/**
	 * 卡片线
	 **/
	final static String PANEL_CARDVIEW = "cardviewpanel";
	/**
	 * ap
	 **/
	final static String LABEL_AP = "labelap";
	/**
	 * 修改按钮
	 **/
	final static String BUTTON_MODIFY = "btnmodify";
	/**
	 * 修改
	 **/
	final static String SUP_MODIFY = "supModify";
	/**
	 * 设置补签状态的flex
	 **/
	final static String FLEX_SUP_STATE = "flexsupstate";
	/**
	 * 分隔线
	 **/
	final static String FLEX_DIVISION = "flexdivision";
	/**
	 * 占位
	 **/
	final static String FLEX_PLACEHOLD = "flexplacehold";
	/**
	 * 工具栏
	 **/
	final static String FLEX_TOOLBAR = "mtoolbarap";
	/**
	 * 工作流标识
	 **/
	final static String FLEX_APPROVAL = "approvalflex";
	/**
	 * 回调关闭
	 **/
	final static String CLOSE_BACK_REASON = "close_back_reason";
	/**
	 * 回调
	 **/
	final static String CONFIRM_CALLBACK = "confirmCallBack";
	/**
	 * 是否需要判断是否可选人/行政组织
	 */
	final static String CACHE_CAN_CHOOSE_PERSON = "canChoosePerson";
	/**
	 * 是否草稿
	 */
	final static String CACHE_IS_TEMP = "cacheIsTemp";
	/**
	 * 修改卡片是否可编辑
	 **/
	final static String CAN_EDIT = "canEdit";
	/**
	 * 时区
	 **/
	final static String TIME_ZONE = "timezone";
	/**
	 * 时区
	 **/
	final static String CACHE_TIME_ZONE = "cacheTimeZone";
	/**
	 * Default time zone id as a long, read from the preset time zone constant named for Beijing;
	 * unlike TIME_ZONE and CACHE_TIME_ZONE above, it holds an id, not a key string.
	 */
	final static long DEFAULT_TIME_ZONE = PreDataTimeZone.PD_TIME_ZONE_BEIJING_ID;
	/**
	 * Add container key, distinct from FLEX_ADD_ENTRY, whose value is flexaddentry.
	 */
	final static String FLEX_ADD = "flexadd";
	/**
	 * LABEL_MUST_INPUT
	 **/
	final static String LABEL_MUST_INPUT = "labelmustinput";
	/**
	 * cacheMustInput
	 **/
	final static String CACHE_MUST_INPUT = "cacheMustInput";

	/**
	 * Left container key; FLEX_RIGHT below is its right-hand counterpart.
	 */
	final static String FLEX_LEFT = "flexleft";

	final static String FLEX_RIGHT = "flexright";
	/**
	 * 返回personid值
	 **/
	final static String BACK_PERSONID = "back_personid";
	/**
	 * 跳转选择人档案页面
	 **/
	final static String PAGE_SELECTPERSON = "wtbs_selectperson";

	/**
	 * Holds applytype, while FIELD_APPLYTYPE holds applytyperadio, so the two similar names
	 * address different keys.
	 */
	final static String APPLYTYPE = "applytype";
	/**
	 * Key used exactly as spelled, ckangeorg; any lookup must match it character for character.
	 */
	final static String CKANGEORG ="ckangeorg";
	/**
	 * Key attfilebasef7, separate from FIELD_ATTFILE, whose value is attfile.
	 */
	final static String ATTFILEBASE_F7="attfilebasef7";

	/**
	 * 打开页面新增异常时，组织或者人员发生变化
	 */
	final static String SUP_CHANGE_DATA= "SUP_CHANGE_DATA";

	/**
	 * 操作变更
	 */
    String OP_CHANGE ="change";

	/**
	 * 标识单据是否是新开的
	 */
    String FIELD_ISNEWBILL="isnewbill";

	/**
	 * 标识是否撤销
	 */
	String FIELD_ISCANCEL = "iscancel";

	/**
	 * 父单据
	 */
	String FIELD_PARENTID = "parent";

	/**
	 * Lowercase callback id, whereas SUP_CHANGE_DATA above is an uppercase value; string keys are
	 * case-sensitive, so each spelling must be kept.
	 */
	String  SUP_CHANGE_CLOSE_CALLBACK="sup_change_close_callback";

	/**
	 * Remark field key with the same value as SuppleApplyConstants.REMARK, just as FIELD_SOURCE
	 * matches SuppleApplyConstants.SOURCE.
	 */
	String FIELD_REMARK="remark";
	String FIELD_SOURCE="source";
	/**
	 * Attachment panel key, separate from the FLEX_ATTACHMENT container, whose value is
	 * attachmentflex.
	 */
	String KEY_ATTACHMENTPANEL="attachmentpanel";
	String FIELD_EQUIPMENT="equipment";
	/**
	 * Same value as SuppleApplyConstants.POLICY, attpolicy.
	 */
	String FIELD_ATTPOLICY="attpolicy";
	/**
	 * Field key ischange, distinct from the OP_CHANGE value change.
	 */
	String FIELD_ISCHANGE="ischange";
	/**
	 * Same value as FIELD_PARENTID above, so both names address the parent field.
	 */
	String FIELD_PARENT="parent";
	/**
	 * Camel-case value businessKey, unlike the lowercase field keys around it; the casing must
	 * match wherever it is read.
	 */
	String BUSINESS_KEY="businessKey";

	String BILLTITLE="billtitle";
	String HISTORYFLEX="historyflex";
	/**
	 * Camel-case pkId, a different key from CACHE_PKID, whose value is cachePkid.
	 */
	String PK_ID="pkId";
	String BILLHEADER="billheader";
	/**
	 * Change container key, paired by name with HISTORYFLEX above.
	 */
	String CHANGEFLEX ="changeflex";

	/**
	 * Field key changenum, named alongside FIELD_ISCHANGE.
	 */
	String FIELD_CHANGENUM="changenum";


}

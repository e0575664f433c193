/*
 * Keys, field paths, operation codes and select lists for the supplement-sign application and
 * batch supplement screens. Most entries are literals. Others are built by concatenating with DOT
 * (BILLID_ID is billid.id) or through WTCStringUtils.joinOnDot and joinOnComma, Guava Joiner and
 * ImmutableMap. The two maps chain: BATCH_SYNC_OP_MAP turns a batch op into a base op, and
 * BATCH_SYNC_OP_BILL_STATUS_MAP turns that into a status letter, so saveofsubmiteffect gives
 * submiteffect, then C. A constant used in another's initializer must be declared above it, since
 * Java rejects such forward references by simple name.
 */
package kd.wtc.wtpm.constants.suppleapply;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * Values built by a method call, such as QUERY_ATTFILE_FIELD, PERSONID_ID and the two maps, are
 * not compile-time constants. They are computed when the interface is initialized, and
 * ImmutableMap.of would throw at that point on a duplicate or null key. Literal keys, by contrast,
 * are copied into reading classes at compile time.
 */
public interface SuppleApplyConstants {

    /**
     * 人员
     */
    String PERSONID = "personid";
    /**
     * 原因
     */
    String REASON = "reason";
    /**
     * 规则信息
     */
    String RULE = "rule";
    /**
     * 补签时限
     */
    String TIMESET = "timeset";
    /**
     * 放行期
     */
    String COUNTSET = "countset";
    /**
     * 班次
     */
    String SUPPLEWORKTIME="suppleworktime";
    /**
     * 放行期限制类型
     */
    String LIMITTYPE = "limittype";
    /**
     * 符合放行期
     */
    String COUNTSCO = "countsco";
    /**
     * 补签次数
     */
    String COUNT = "count";
    /**
     * 确定生效日期
     */
    String AUDITDATE = "auditdate";
    /**
     * 时间范围
     */
    String TIMESCOPE = "timescope";
    /**
     * 提前天数范围
     */
    String ADVDAYSCO = "advdaysco";
    /**
     * 滞后天数范围
     */
    String BEHDAYSCO = "behdaysco";
    /**
     * 补签次数范围
     */
    String ENTICOUNTSCO = "enticountsco";
    /**
     * 补签次数
     */
    String ENTICOUNT = "enticount";
    /**
     * 是否存在工作流
     */
    String ISEXISTSWORKFLOW = "isexistsworkflow";
    /**
     * 是否在工作流中
     */
    String ISINWORKFLOW = "isinworkflow";
    /**
     * 查看流程
     */
    String VIEWFLOWCHART = "viewflowchart";
    /**
     * 补签时段
     */
    String ENTRYENTITY = "entryentity";
    /**
     * 补签类型
     */
    String RULE_TYPE = "ruletype";

    /**
     * 补签日期、班次、时间点
     */
    String SUPSIGNINFO = "supsigninfo";
    /**
     * Concatenating two constants keeps it a compile-time constant, supsigninfo.signdate, equal to
     * MobileAdBatchConstants.SUPSIGNINFO_SIGNDATE.
     */
    String SUPSIGNINFO_SIGNDATE = SUPSIGNINFO + ".signdate";

    /**
     * 员工 - 补签员工
     */
    String ATT_PERSON = "attperson";
    /**
     * 补签日期、班次、时间点 - 补签日期
     */
    String SIGNDATE = "signdate";
    /**
     * 补签人
     */
    String SUP_SIGN_PERSON = "supsignperson";
    /**
     * 原因 - 说明
     */
    String COUNTEXPLAIN = "countexplain";
    /**
     * 补签原因 - 补签原因
     */
    String APPLY_REASON = "applyreason";
    /**
     * Yields applyreason.name; REASON_ID and REASON_NAME below yield reason.id and reason.name in
     * the same way.
     */
    String APPLY_REASON_NAME = APPLY_REASON + ".name";
    String REASON_ID = REASON + ".id";
    String REASON_NAME = REASON + ".name";
    /**
     * 补签政策
     */
    String POLICY = "attpolicy";
    String FIELD_CONTENT = "content";
    /**
     * 显示政策文案的控件
     */
    String SUPPLY_POLICY_RICHTEXT = "richtexteditorap";
    /**
     * 考勤规则是否需要放行期校验为A，需要
     */
    String LIMIT_TYPE_A = "A";
    /**
     * 考勤规则中是否需要放行期校验为B，不需要
     */
    String LIMIT_TYPE_B = "B";

    /**
     * 打卡点标识
     */
    String POINT_TAG = "pointtag";
    /**
     * 接入标识
     */
    String ACCESS_TAG = "accesstag";
    /**
     * 考勤冻结起始时间
     */
    String FROZEN_START_DATE = "frozenstartdate";
    /**
     * 考勤冻结终止时间
     */
    String FROZEN_END_DATE = "frozenenddate";
    /**
     * 小数点
     */
    String DOT = ".";
    /**
     * 关联单据id基础
     */
    String BILL_ID = "billid";
    /**
     * 关联单据id
     */
    String BILLID_ID = BILL_ID + ".id";
    /**
     * 关联单据状态
     */
    String BILL_STATUS = "billstatus";

    /**
     * 查询档案的字段
     */
    String QUERY_ATTFILE_FIELD = Joiner.on(',').join(
            "id", "attperson.id", "attperson.name", "boid",
            "startdate", "enddate", "bsed", "bsled",
            "atttag.attendstatus", "usablestatus");
    /**
     * 员工考勤档案，版本表
     */
    String ATTFILEV = "attfilev";

    /**
     * 补签详情查询字段
     */
    String SUP_SIGN_DETAIL_QUERYFIELD = WTCStringUtils.joinOnComma(BILL_ID, BILL_ID + DOT + BILL_STATUS,
            ISEXISTSWORKFLOW, ISINWORKFLOW, "billno",
            "attfile", ATTFILEV, "org");

    /**
     * 批量补签
     */
    String BATCHNEW = "batchnew";

    /**
     * 打卡点
     */
    String SIGNPOINT = "signpoint";
    /**
     * 规则信息备注
     */
    String FIELD_RULE = "rule";
    /**
     * 补签原因备注
     */
    String FIELD_REASON = "reason";
    /**
     * orgtype
     */
    final static String ORGTYPE = "orgtype";
    /**
     * entryentityorg
     */
    final static String ENTRYENTITYORG = "entryentityorg";
    /**
     * 人员类别
     */
    String ORGCLASS = "orgclass";

    /**
     * 排除人员信息
     */
    String EXCPERSON = "excperson";
    /**
     * 基础资料id
     */
    String FBASEDATAID = "fbasedataid";

    /**
     * Resolves to fbasedataid.id, built with DOT rather than joinOnDot, so it stays a compile-time
     * constant.
     */
    String FBASEDATAID_ID = FBASEDATAID + DOT + "id";

    /**
     * 额外人员
     */
    String TOOBAREXTRAPERSON = "toobarextraperson";

    /**
     * 补签信息
     */
    String TOOLBARSIGNINFO = "toolbarsigninfo";

    /**
     * Toolbar key named like ENTRYENTITYMULTIPRI below; TOOLBARSIGNINFO and TOOLBARWITHORG name
     * the other toolbars.
     */
    String TOOLBARMULTIPRI = "toolbarmultipri";
    /**
     * 按组织选择人员
     */
    String TOOLBARWITHORG = "toolbarwithorg";
    /**
     * 新增额外人员注册事件码
     */
    String ADDEXTRAPERSON = "addextraperson";

    /**
     * 员工分录
     */
    String ENTRYENTITYPERSON = "entryentityperson";
    /**
     * 员工考勤档案关联分录
     */
    String EXTEAATTFILE = "exteaattfile";

    /**
     * 任职经历
     */
    String EMPPOSORGREL = "empposorgrel";
    /**
     * 指定班次boid
     */
    String SHIFTBOID = "shiftboid";
    String ENTRYENTITYSUPINFO = "entryentitysupinfo";

    /**
     * Qualifying DOT with the interface name reads the same field as plain DOT; the result is
     * supsigninfo.suppleworktime, matching the literal in MobileAdBatchConstants.
     */
    String SUPSIGNINFO_SUPPLEWORKTIME = SUPSIGNINFO + SuppleApplyConstants.DOT + SUPPLEWORKTIME;

    String AD = "ad";

    /**
     * Built by a call to WTCStringUtils.joinOnDot, so it is set at interface initialization and
     * not inlined into readers the way the DOT-concatenated paths are.
     */
    String PERSONID_ID = WTCStringUtils.joinOnDot(PERSONID, "id");

    String POINT_TAG_E = "E";
    String POINT_TAG_F = "F";
    /**
     * 关闭界面事件码
     */
    String CLOSE_ACTION_ID = "bill_list_closeactionid";
    /**
     * 申请单标识
     */
    String APPLYNO = "applyno";

    /**
     * 是否校验数据变化
     */
    String CHECKDATACHANGE = "ischeckdatachange";

    /**
     * 时区实体字段
     */
    String TIMEZONE = "timezone";
    /**
     * 反馈信息
     */
    String MSGID = "msgid";
    /**
     * 时区差
     */
    String TIMEDIF = "timedif";
    /**
     * 打卡点UTC时间
     */
    String SIGNPOINTUTC = "signpointutc";

    /**
     * Three-part path supsigninfo.timezone.id, reaching the time zone through the supsigninfo
     * entry, while TIMEZONE_ID below is the two-part timezone.id.
     */
    String SUPSIGN_TIMEZONE_ID = SUPSIGNINFO + DOT + TIMEZONE + DOT + "id";
    /**
     * 时区
     */
    String TIMEZONE_ID = TIMEZONE + DOT + "id";
    /**
     * 保存并提交
     */
    String SAVEOFSUBMIT = "saveofsubmit";

    /**
     * 保存并提交并生效
     */
    String SAVEOFSUBMITEFFECT = "saveofsubmiteffect";

    /**
     * 同步操作对应
     */
    Map<String, String> BATCH_SYNC_OP_MAP = ImmutableMap.of("saveofsave",
            "save", SAVEOFSUBMIT, "submit",
            SAVEOFSUBMITEFFECT, "submiteffect");

    /**
     * 同步的操作对应单据状态
     */
    Map<String, String> BATCH_SYNC_OP_BILL_STATUS_MAP = ImmutableMap.of(
            "save", "A",
            "submit", "D",
            "submiteffect", "C");

    /**
     * Camel-case taskId; BillApplyTaskConstants.TASKID holds taskid, and since keys are
     * case-sensitive the two are not interchangeable.
     */
    String TASK_ID = "taskId";

    /**
     * 查看日志
     */
    String VIEWLOG = "viewlog";

    String ISVALID = "isvalid";

    /**
     * Callback id with the value taskfinished; the constant name and its value differ, so search
     * by value when tracing where it is used.
     */
    String TASKFINISHEDCALLBACK  = "taskfinished";

    /**
     * ParentViewPageId
     */
    String PARENTVIEWPAGEID = "parentViewPageId";

    String WITHORG = "withorg";

    String WITHPERSON = "withperson";

    String ADDSIGNINFO = "addsigninfo";

    String SUPSIGNCOUNTPANEL = "supsigncountpanel";

    /**
     * 时间范围开始
     */
    String TIMESCOPEBEGIN = "timescopebegin";

    /**
     * End key of the time range begun by TIMESCOPEBEGIN; both extend the TIMESCOPE key.
     */
    String TIMESCOPEEND = "timescopeend";
    /**
     * 常规补签办理次数
     */
    String NORMALUSABLE = "normalusable";

    /**
     * NORMALUSED, NORMALFREEZE and NORMALREMAIN complete the normal group opened by NORMALUSABLE;
     * the ABOVE keys below repeat the same four suffixes for the overdue counts.
     */
    String NORMALUSED = "normalused";

    String NORMALFREEZE = "normalfreeze";

    String NORMALREMAIN = "normalremain";
    /**
     * 逾期补签办理次数
     */
    String ABOVEUSABLE = "aboveusable";

    String ABOVEUSED = "aboveused";

    String ABOVEFREEZE = "abovefreeze";

    String ABOVEREMAIN = "aboveremain";

    String ISCHECKPASS = "ischeckpass";

    String IN_EFFECTIVE = "in_effective";

    String OUT_EFFECTIVE = "out_effective";

    String VIEWDETAIL = "viewdetail";

    /**
     * 参数拼接符
     */
    char AND = '&';

    /**
     * With AND, these are the two separators of a parameter string: pairs a=1 and b=2 join as
     * a=1&b=2.
     */
    char EQUALS = '=';

    String BILLPARAMS = "bill_params";

    String CARDMATCH = "card_match";

    String SHIFTDATE = "shiftdate";

    String CTRLBYEXPROCESS = "ctrlbyexprocess";

    String EXPROCESSID = "exprocessid";

    String ACTION = "action";

    /**
     * Full-width Chinese comma, not the ASCII comma that Joiner.on(',') uses in
     * QUERY_ATTFILE_FIELD; a split on one will not find the other.
     */
    char COMMA_CH = '，';

    /**
     * 设备
     */
    String EQUIPMENT = "equipment";

    String ATTFILE_CLICKTYPE = "attfile_clicktype";

    /**
     * Literal org.id, whereas ORGCLASS_ID further down is built with joinOnDot.
     */
    String ORG_ID = "org.id";
    /**
     * 批量补签
     */
    String BATCHSUPTYPE = "batchsuptype";

    String MULTIPRIVATEPANEL = "multiprivatepanel";
    String MULTIPUBLICPANEL = "multipublicpanel";

    /**
     * The four newentry_ keys end in multipri, org, person and sign; the first three match the
     * stems of ENTRYENTITYMULTIPRI, ENTRYENTITYORG and ENTRYENTITYPERSON.
     */
    String NEWENTRY_MULTIPRI = "newentry_multipri";
    String NEWENTRY_ORG = "newentry_org";
    String NEWENTRY_PERSON = "newentry_person";
    String NEWENTRY_SIGN = "newentry_sign";
    /**
     * 明细分录
     */
    String ENTRYENTITYMULTIPRI = "entryentitymultipri";
    /**
     * 批量补签考勤档案
     */
    String MULTIPRIATTFILE = "multipriattfile";


    /**
     * Same values as SupSignConstants.FIELD_SOURCE and FIELD_REMARK; the PRISOURCE and PRIREMARK
     * detail fields below add the pri prefix.
     */
    String SOURCE = "source";
    String REMARK = "remark";

    /**
     * 明细分录字段
     */
    String PRISIGNDATE = "prisigndate";
    /**
     * Each detail field key is a header key with pri in front: prisuppleworktime, priapplyreason
     * and pritimezone mirror SUPPLEWORKTIME, APPLY_REASON and TIMEZONE.
     */
    String PRISUPPLEWORKTIME = "prisuppleworktime";
    String PRIAPPLYREASON = "priapplyreason";
    String PRITIMEZONE = "pritimezone";
    /**
     * 接入标识
     */
    String PRIACCESSTAG = "priaccesstag";
    /**
     * 打卡点标签
     */
    String PRIPOINTTAG = "pripointtag";
    /**
     * 来源
     */
    String PRISOURCE = "prisource";
    /**
     * 设备
     */
    String PRIEQUIPMENT = "priequipment";
    String PRIREMARK = "priremark";

    /**
     * 逾期补签申请:人员允许逾期补签申请
     **/
    String ENTIALLOWABOVE = "entiallowabove";
    /**
     * 最大逾期补签天数
     **/
    String ENTIABOVECOUNT = "entiabovecount";
    /**
     * 补签限制是否允许逾期补签申请
     */
    String ALLOWABOVE = "allowabove";
    /**
     * 补签限制逾期补签天数
     */
    String ABOVECOUNT = "abovecount";
    /**
     * 补签限制日期类型
     */
    String DAYTYPE = "daytype";
    /**
     * 逾期天数类型：自然日
     */
    String DAYTYPE_A = "A";
    /**
     * 逾期天数类型：工作日
     */
    String DAYTYPE_B = "B";
    /**
     * 是否只执行补签
     */
    String ONLYEXSUPPLE = "onlyexsupple";

    /**
     * 例外类型分录
     */
    String EXTYPEENTRY = "extypeentry";

    /**
     * 例外属性
     */
    String EXATTRIBUTE = "exattribute";

    String OPTYPE = "opType";

    /**
     * Same value as BILL_ID above; both names reach the billid key.
     */
    String BILLID = "billid";
    String BILLNO = "billno";

    String TASK = "task";
    String FORMID = "formId";
    String TYPE = "type";
    String ATTFILEBO = "attfilebo";
    /**
     * 考勤卡
     */
    String ATTCARD = "attcard";

    /**
     * 打卡点简码
     */
    String SIGNPOINTSHORT = "signpointshort";
    /**
     * 设备
     */
    String DEVICE = "device";
    /**
     * 省略号
     */
    String ELLIPSIS = "...";

    /**
     * Built with joinOnDot, while MobileAdBatchConstants.ORGCLASS_ID is the literal orgclass.id;
     * this one is set at interface initialization.
     */
    String ORGCLASS_ID = WTCStringUtils.joinOnDot(ORGCLASS, "id");

    String MATCHSTATUS = "matchstatus";
    String SUPPLYPOLICYPANEL = "supplypolicypanel";
    /**
     * 总条数
     **/
    String TOTAL = "total";

    /**
     * 批量提交返回
     **/
    String SUCCESS = "success";

    /**
     * Counterpart of SUCCESS above for the batch submit result.
     */
    String FAIL = "fail";

    String SIGN = "sign";

    /**
     * Same value as EXATTRIBUTE above, exattribute.
     */
    String EX_ATTRIBUTE = "exattribute";


    String NOTRUNTAB = "notruntab";

    /**
     * Four paths under two prefixes, wtpm_supsigninfo and wtpm_supsigninfoself; in each pair, the
     * first reads reasontype directly and the second reads it through applyreason.
     */
    String REASONTYPE = "wtpm_supsigninfo.reasontype";
    String REASON_REASONTYPE = "wtpm_supsigninfo.applyreason.reasontype";
    String REASONTYPE_SELF = "wtpm_supsigninfoself.reasontype";
    String REASON_REASONTYPE_SELF = "wtpm_supsigninfoself.applyreason.reasontype";

    /**
     * 人员 - 考勤档案
     */
    String ATTFILE_ID = "attfile.id";
    /**
     * 考勤档案boid
     */
    String ATTFILE_BOID = "attfile.boid";
    /**
     * Three-part path from the archive to its attperson id, next to ATTFILE_ID and ATTFILE_BOID.
     */
    String ATTFILE_ATTPERSON_ID = "attfile.attperson.id";
    /**
     * 考勤档案关联组织
     */
    String ATTFILE_ORG_ID = "attfile.org.id";
    /**
     * Path attfile.atttag.id; the atttag.attendstatus column in QUERY_ATTFILE_FIELD reads the same
     * atttag link from the archive itself.
     */
    String ATTFILE_ATTTAG_ID = "attfile.atttag.id";

    /**
     * 补签原因政策缓存key
     */
    String REASON_POLICY_CACHEKEY = "reason_policy_cachekey";

}

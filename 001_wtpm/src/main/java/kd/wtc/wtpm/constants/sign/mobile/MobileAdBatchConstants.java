/*
 * Constants for the mobile batch supplement-sign pages. They hold four int limits: 10 archive rows
 * shown per person, and 200 for both page sizes and for the per-department person count. The rest
 * are string keys that name form controls and cache entries, and dotted property paths such as
 * attfile.id. Interface fields are implicitly public static final, and every value here is a
 * literal, so Java copies it into each class that reads it; after changing one, rebuild those
 * readers too. Keys must match their targets character for character, including case, as in orgId
 * or currentOrgId.
 */
package kd.wtc.wtpm.constants.sign.mobile;

/**
 * Description: 手机端补签(批量补签)常量定义
 *
 */
public interface MobileAdBatchConstants {


    /**
     * 每个人最多显示的员工考勤档案数量
     */
    int MAXSHOWLINE = 10;
    /**
     * 我的员工补签批量补签一页查询的最大数量
     */
    int PRIADBATCHINFOLIMIT = 200;
    /**
     * 他人补签批量补签一页查询的最大数量
     */
    int ADBATCHINFOLIMIT = 200;
    /**
     * 每个部门选择的人员数量限制
     */
    int PUBPERSONLIMIT = 200;
    /**
     * 个人批量补签提示容器
     */
    String ADPRIINFOFLEX = "adpriinfoflex";
    /**
     * 部门批量补签提示容器
     */
    String ADPUBINFOFLEX = "adpubinfoflex";
    /**
     * 补签日期
     */
    String SUPSIGNINFO_SIGNDATE = "supsigninfo.signdate";
    /**
     * 批量补签总数
     */
    String ADBATCHCOUNT = "adBatchPubCount";
    /**
     * 选择图标
     */
    String VECTORCHOOSE = "vectorchoose";
    /**
     * 补签班次
     */
    String SUPSIGNINFO_SUPPLEWORKTIME = "supsigninfo.suppleworktime";
    /**
     * 补签原因
     */
    String SUPSIGNINFO_APPLYREASON_NAME = "supsigninfo.applyreason.name";
    /**
     * 人员档案
     */
    String ATTFILE_NAME = "attfile.name";
    /**
     * 已选人员
     */
    String PRIDETAILLBL = "pridetaillbl";
    /**
     * 个人批量补签提示标签
     */
    String ADINFOPRILBL = "adinfoprilbl";
    /**
     * 批量补签提示标签
     */
    String ADINFOLBL = "adinfolbl";
    /**
     * 限制说明
     */
    String LIMITDESC = "limitdesc";
    /**
     * 补签限制控件
     */
    String MAXLIMITFLEX = "maxlimitflex";
    /**
     * 部门补签限制控件
     */
    String MAXLIMITFLEXDEPT = "maxlimitflexdept";
    /**
     * 查找
     */
    String SEARCH = "search";
    /**
     * 个人列表数量
     */
    String ENTRYENTITYMULTIPRI_COUNT = "entryentitymultipri_count";
    /**
     * 人员容器
     */
    String ADPERSONCONTAINER = "adpersoncontainer";
    /**
     * 获取批量补签档案id
     */
    String ATTFILE_ID = "attfile.id";
    /**
     * 注册flex容器
     **/
    String EXPPERSONFLEX = "exppersonflex";
    /**
     * 注册"除以下人员"标签
     **/
    String EXPPERSONDESCLBL = "exppersondesclbl";
    /**
     * 档案版本的挂靠行政组织id
     */
    String ATTFILEV_AFFILIATEADMINORG_ID = "attfilev.affiliateadminorg.id";
    /**
     * tabap
     */
    String TABAP = "tabap";
    /**
     * 人员类型id
     */
    String ORGCLASS_ID = "orgclass.id";
    /**
     * 人员类型名称
     */
    String ORGCLASS_NAME = "orgclass.name";
    /**
     * 数据控件flex
     */
    String DATAFLEX = "dataflex";

    /**
     * 补签人员标签
     */
    String ADPERSONINFOLBL = "adpersoninfolbl";
    /**
     * 部门列表：标题容器
     */
    String DEPTFLEX = "deptflex";
    /**
     * 部门
     */
    String ATTFILEV_ADMINORG_NAME = "attfilev.adminorg.name";
    /**
     * 岗位
     */
    String ATTFILEV_POSITION_NAME = "attfilev.position.name";
    /**
     * 部门名称容器
     */
    String DEPTNAMEFLEX = "deptnameflex";
    /**
     * 人员数量容器
     */
    String PERSONCOUNTFLEX = "personcountflex";
    /**
     * 部门名称标签
     */
    String DEPTNAMELBL = "deptnamelbl";
    /**
     * 除以下人员
     */
    String EXPPERSONLBL = "exppersonlbl";
    /**
     * Tab page control key; TABPAGEFLEX and PERSONCOUNTLBL below follow the flex and lbl suffixes
     * that the container and label keys above use.
     */
    String TABPAGE = "tabpage";
    String TABPAGEFLEX = "tabpageflex";
    /**
     * Label key, named to go with the PERSONCOUNTFLEX container above.
     */
    String PERSONCOUNTLBL = "personcountlbl";

    /**
     * 搜索容器
     */
    String SEARCHDATAFILTER = "searchdatafilter";
    /**
     * orgId
     */
    String ORGID = "orgId";

    /**
     * 组织结构长编码
     */
    String STRUCTLONGNUMBER = "structLongNumber";
    /**
     * 员工档案标签页初始化标识
     */
    String TABINITED = "tabInited_";
    /**
     * 数据隔离组织id
     */
    String CURRENTORGID = "currentOrgId";
    /**
     * WtpmShowDataOrg
     */
    String SHOWDATAORG = "showDataOrg";
    /**
     * 关联考勤档案boid
     */
    String EXTEAATTFILE_ID = "exteaattfile.boid";

    /**
     * Shares the adpub prefix of ADPUBINFOFLEX, the department batch prompt container, unlike the
     * adpri keys used for the personal batch.
     */
    String ADPUBDETAIL = "adpubdetail";


}

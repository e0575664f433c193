/*
 * Describes each supplementary-sign bill kind by a letter code, a name, and the settings used to
 * check permission on the attendance file of that bill: the field key, the entity id and the app
 * number.
 */
package kd.wtc.wtpm.enums;

/**
 * 补卡单据类型
 */
public enum SignCardBillTypeEnum {

    SELF_BILL("A", "supsignself", true, "attfilebasef7", "wtpm_supsignself", "wtss"),
    OTHER_BILL("B", "supsignother", true, "attfilebasef7", "wtpm_supsignpc", "wtam"),
    SUPSIGN_BATCHBILL("C", "supsignbatch", true, "attfilev", "wtpm_supsignlist", "wtam"),
    SIGNCARD_BILL("D", "signcardapply", true, "attfilev", "wtpm_signcardlist", "wtpm"),;

    /**
     * All four current constants pass true for isCheckPerm, and SELF_BILL and OTHER_BILL share one
     * field key while the batch and sign-card bills share the other.
     */
    private SignCardBillTypeEnum(String code, String name, boolean isCheckPerm, String permPropKey, String permEntityId, String permAppNumber) {
        this.code = code;
        this.name = name;
        this.isCheckPerm = isCheckPerm;
        this.permPropKey = permPropKey;
        this.permEntityId = permEntityId;
        this.permAppNumber = permAppNumber;
    }

    private String code;

    /**
     * 名称
     */
    private String name;

    /**
     * 是否对考勤档案进行业务权限校验
     */
    private boolean isCheckPerm;

    /**
     * 考勤档案在单据中的字段属性名,约定考勤档案固定叫 attfilev,或者 attfilebasef7
     */
    private String permPropKey;

    /**
     * 单据标识
     */
    private String permEntityId;

    /**
     * 应用编码
     */
    private String permAppNumber;

    public String getCode() {
        return code;
    }

    public boolean isCheckPerm() {
        return isCheckPerm;
    }

    public String getPermPropKey() {
        return permPropKey;
    }

    public String getPermEntityId() {
        return permEntityId;
    }

    public String getPermAppNumber() {
        return permAppNumber;
    }

    /**
     * Returns the plain name string given in the constant, not a translated label.
     */
    public String getName() {
        return name;
    }

}

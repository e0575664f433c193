/*
 * Lists the shift types by one-letter code with translatable names, and from converts a stored
 * code back, falling back to UNKNOWN.
 */
package kd.wtc.wtpm.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 班次类型枚举
 */
public enum ShiftType {

    /**
     * 固定班次
     */
    FIXSHIFT("A",
        new MultiLangEnumBridge("固定班次", "ShiftType_0", "wtc-wtpm-common")),
    /**
     * 全天弹性班次
     */
    ALLFLEXSHIFT("B",
        new MultiLangEnumBridge("全天弹性班次", "ShiftType_1", "wtc-wtpm-common")),
    /**
     * 核心时段弹性班次
     */
    PARFLEXSHIFT("C",
        new MultiLangEnumBridge("核心时段弹性班次", "ShiftType_2", "wtc-wtpm-common")),
    /**
     * 未知
     */
    UNKNOWN("X",
        new MultiLangEnumBridge("未知", "ShiftType_3", "wtc-wtpm-common"));

    /**
     * Public and final, so callers can read the code directly without a getter.
     */
    public final String code;
    private MultiLangEnumBridge bridge=null;

    ShiftType(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * Never returns null, unlike the other lookups here: any unmatched code, including null or a
     * lowercase "a", yields UNKNOWN, and so does the explicit code "X".
     */
    public static ShiftType from(String code) {
        for (ShiftType shiftType : ShiftType.values()) {
            if (shiftType.code.equals(code)) {
                return shiftType;
            }
        }
        return ShiftType.UNKNOWN;
    }
}

/*
 * Lists the selectable time ranges (week, month, attendance period, quarter, custom, year) under
 * one-letter codes with translatable names, and of maps a code back to its constant.
 */
package kd.wtc.wtpm.enums;

import java.util.Optional;
import java.util.stream.Stream;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum TimeRangeEnum {

    /**
     * 本周
     */
    WEEK("A", new MultiLangEnumBridge("本周", "TimeRangeEnum_7", "wtc-wtpm-common")),
    /**
     * 本月
     */
    MONTH("B", new MultiLangEnumBridge("本月", "TimeRangeEnum_8", "wtc-wtpm-common")),
    /**
     * 考勤期间
     */
    PERIOD("C", new MultiLangEnumBridge("考勤期间", "TimeRangeEnum_9", "wtc-wtpm-common")),
    /**
     * 本季度
     */
    QUARTER("D", new MultiLangEnumBridge("本季度", "TimeRangeEnum_10", "wtc-wtpm-common")),

    /**
     * 自定义
     */
    CUSTOM("F", new MultiLangEnumBridge("自定义", "TimeRangeEnum_6", "wtc-wtpm-common")),

    /**
     * 本年度
     */
    YEAR("E", new MultiLangEnumBridge("本年度", "TimeRangeEnum_11", "wtc-wtpm-common")),
    ;


    private String code;

    private MultiLangEnumBridge bridge;

    TimeRangeEnum(String code, MultiLangEnumBridge bridge){
        this.code = code;
        this.bridge = bridge;
    }

    /**
     * Matches by code, not by position: CUSTOM ("F") is declared before YEAR ("E"), so values()
     * order differs from code order, yet of("E") still gives YEAR; unknown or null codes give
     * null.
     */
    public static TimeRangeEnum of(String code) {
        TimeRangeEnum[] enums = values();
        Optional<TimeRangeEnum> optional = Stream.of(enums).filter(type -> type.code.equals(code)).findFirst();
        return optional.orElse(null);
    }

    public String getCode() {
        return code;
    }

    /**
     * Loads the label from the bridge on each call.
     */
    public String getName(){
        return bridge.loadKDString();
    }
}

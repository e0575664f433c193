/*
 * Defines three match outcomes, each pairing a stored string code with a translatable display
 * name, and of maps a stored code back to its constant.
 */
package kd.wtc.wtpm.enums;

import java.util.Optional;
import java.util.stream.Stream;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum MatchStatusEnum {

    /**
     * "成功"
     */
    SUCCESS("SUCCESS", new MultiLangEnumBridge("成功", "MatchStatusEnum_1", "wtc-wtpm-common")),
    /**
     * "失败"
     */
    FAIL("FAIL", new MultiLangEnumBridge("失败", "MatchStatusEnum_2", "wtc-wtpm-common")),
    /**
     * "未执行"
     */
    NOT_ACCOUNT("NOT_ACCOUNT", new MultiLangEnumBridge("未执行", "MatchStatusEnum_3", "wtc-wtpm-common")),;



    private String code;

    private MultiLangEnumBridge bridge;

    MatchStatusEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument. An unknown or null code yields null: of("FAIL") gives FAIL, but of("fail") gives
     * null.
     */
    public static MatchStatusEnum of(String code) {
        MatchStatusEnum[] enums = values();
        Optional<MatchStatusEnum> optional = Stream.of(enums).filter(type -> type.code.equals(code)).findFirst();
        return optional.orElse(null);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return bridge.loadKDString();
    }
}

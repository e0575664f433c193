/*
 * Maps calendar month numbers 1 to 12 onto constants, each carrying a translatable label, so a
 * numeric month can be turned into its display name through of and then getName.
 */
package kd.wtc.wtpm.enums;

import java.util.Optional;
import java.util.stream.Stream;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum MonthEnum {

	/**
	 * 一月
	 */
	JANUARY(1, new MultiLangEnumBridge("1月", "SupSignKDString_112", "wtc-wtpm-common")),
	/**
	 * 二月
	 */
	FEBRUARY(2, new MultiLangEnumBridge("2月", "SupSignKDString_113", "wtc-wtpm-common")),
	/**
	 * 三月
	 */
	MARCH(3, new MultiLangEnumBridge("3月", "SupSignKDString_114", "wtc-wtpm-common")),
	/**
	 * 四月
	 */
	APRIL(4, new MultiLangEnumBridge("4月", "SupSignKDString_115", "wtc-wtpm-common")),
	/**
	 * 五月
	 */
	MAY(5, new MultiLangEnumBridge("5月", "SupSignKDString_116", "wtc-wtpm-common")),
	/**
	 * 六月
	 */
	JUNE(6, new MultiLangEnumBridge("6月", "SupSignKDString_117", "wtc-wtpm-common")),
	/**
	 * 七月
	 */
	JULY(7, new MultiLangEnumBridge("7月", "SupSignKDString_118", "wtc-wtpm-common")),
	/**
	 * 八月
	 */
	AUGUST(8, new MultiLangEnumBridge("8月", "SupSignKDString_119", "wtc-wtpm-common")),
	/**
	 * 九月
	 */
	SEPTEMBER(9, new MultiLangEnumBridge("9月", "SupSignKDString_120", "wtc-wtpm-common")),
	/**
	 * 十月
	 */
	OCTOBER(10, new MultiLangEnumBridge("10月", "SupSignKDString_121", "wtc-wtpm-common")),
	/**
	 * 十一月
	 */
	NOVEMBER(11, new MultiLangEnumBridge("11月", "SupSignKDString_122", "wtc-wtpm-common")),
	/**
	 * 十二月
	 */
	DECEMBER(12, new MultiLangEnumBridge("12月", "SupSignKDString_123", "wtc-wtpm-common")),;


	/**
	 * Boxed Integer, and the lookup compares it with equals, so months match by numeric value
	 * rather than by object identity.
	 */
	private Integer code;

	private MultiLangEnumBridge bridge;

	MonthEnum(Integer code, MultiLangEnumBridge bridge){
		this.code = code;
		this.bridge = bridge;
	}

	/**
	 * Returns the month whose code equals the argument, or null when none does: of(3) gives MARCH,
	 * while of(0), of(13) or of(null) give null, so callers must handle null.
	 */
	public static MonthEnum of(Integer code) {
		MonthEnum[] enums = values();
		Optional<MonthEnum> optional = Stream.of(enums).filter(type -> type.code.equals(code)).findFirst();
		return optional.orElse(null);
	}


	public Integer getCode() {
		return code;
	}

	/**
	 * Resolves the label through the bridge on every call rather than storing it in the constant.
	 */
	public String getName(){
		return bridge.loadKDString();
	}
}

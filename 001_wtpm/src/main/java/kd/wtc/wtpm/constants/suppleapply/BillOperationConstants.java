package kd.wtc.wtpm.constants.suppleapply;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

/**
 * 批量操作常量定义
 *
 */
public interface BillOperationConstants {

    /**
     * 补签单据的批量操作
     */
    List<String> SUPSIGN_OP_LIST = Collections.unmodifiableList(
            Lists.newArrayList("submiteffect", "submit", "unsubmit","discard", "cus_delete"));

    /**
     * 操作参数缓存键
     */
    String OPTIONVARIABLESCACHE = "optionvariablescache";

}

package kd.wtc.wtpm.constants.suppleapply;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

/**
 * 批量补签类常量定义
 *
 */
@Deprecated
public interface BillApplyTaskConstants {

    /**
     * 表示所有的匹配规则执行结果
     */
    Set<String> ALL_MATCH_STATUS = Collections.unmodifiableSet(Sets.newHashSet(
            "1",
            "2",
            "3"));

    /**
     * 表示部分的匹配规则执行结果
     */
    Set<String> FAIL_MATCH_STATUS = Collections.unmodifiableSet(Sets.newHashSet(
            "2",
            "3"));

    //任务ID的键
    String TASKID = "taskid";


}

/*
 * Stand-in for the wtbs product interface kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack, written
 * from this project's callers; not Kingdee's code. Told when a main task of its category boots, accepts a
 * stop and ends (bound to the category in wtc-task.properties, "callback.<category>"). While it is called,
 * takeReqParams() gives the parameters of the task's request.
 */
package kd.wtc.wtbs.business.task.base;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public interface MainTaskLifeCycleCallBack {

    default void onMainTaskBootSuccess(MainTask mainTask) {
    }

    default void onAcceptTerminating(Long bizTaskId, String category) {
    }

    default Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus,
                                              List<String> shardingCustomDataList) {
        return new HashMap<>(0);
    }

    /** The parameters of the request of the task being reported (never null). */
    default Map<String, Object> takeReqParams() {
        return WTCMainTaskContext.currentReqParams();
    }
}

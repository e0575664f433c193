/*
 * Stand-in internals of the wtbs task framework (no Kingdee class of this name); not Kingdee's code. The
 * request parameters of the main task whose life-cycle callback is being called, per thread (tasks run one
 * inside another when a sub-task dispatches a task of its own).
 */
package kd.wtc.wtbs.business.task.base;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public final class WTCMainTaskContext {

    private static final ThreadLocal<Deque<Map<String, Object>>> REQ_PARAMS =
            ThreadLocal.withInitial(ArrayDeque::new);

    private WTCMainTaskContext() {
    }

    public static void enter(Map<String, Object> reqParams) {
        REQ_PARAMS.get().push(reqParams == null ? new HashMap<>() : reqParams);
    }

    public static void leave() {
        Deque<Map<String, Object>> stack = REQ_PARAMS.get();
        if (!stack.isEmpty()) {
            stack.pop();
        }
    }

    public static Map<String, Object> currentReqParams() {
        Map<String, Object> params = REQ_PARAMS.get().peek();
        return params == null ? new HashMap<>() : params;
    }
}

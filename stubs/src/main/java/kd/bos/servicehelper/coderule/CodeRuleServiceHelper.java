/*
 * Stand-in for the Cosmic platform class kd.bos.servicehelper.coderule.CodeRuleServiceHelper, written from
 * this project's callers; not Kingdee's code. Numbers an entity's bills from its own counter.
 */
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    private CodeRuleServiceHelper() {
    }

    public static String getNumber(String entityNumber, DynamicObject bill, String orgId) {
        // Bill and orgId are ignored; the coding rule is not read.
        long next = COUNTERS.computeIfAbsent(entityNumber, k -> new AtomicLong()).incrementAndGet();
        return String.format("%06d", next);
    }
}

/*
 * Resolves a service name or interface to a shared implementation instance: a fixed table maps
 * simple names to implementation class names, and both lookups pass through it before asking the
 * type container.
 */
package kd.wtc.wtpm.servicehelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    private static final Map<String, String> SERVICE_MAP = new HashMap<>();

    static {
        SERVICE_MAP.put("ISignCardService", "kd.wtc.wtpm.mservice.SignCardServiceImpl");
        SERVICE_MAP.put("ISupSignService", "kd.wtc.wtpm.mservice.SupSignServiceImpl");
        SERVICE_MAP.put("WTPMDataUpgrade", "kd.wtc.wtpm.mservice.WTPMDataUpgrade");
        SERVICE_MAP.put("ISignCardBillService", "kd.wtc.wtpm.mservice.SignCardBillService");
        SERVICE_MAP.put("IAdPlanService", "kd.wtc.wtpm.mservice.AdPlanServiceImpl");
    }

    public static <T> T getService(Class<T> clazz) {
        // Only the simple name is used, so the package of the given class plays no part; the cast
        // is unchecked.
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = SERVICE_MAP.get(serviceName);
        // A name missing from the table fails at once with a localized message naming it.
        if (className == null) {
            throw new RuntimeException(
                    String.format(Locale.ROOT, ResManager.loadKDString("%1$s对应的服务实现未找到", "ServiceFactory_0", "wtc-wtpm-servicehelper", new Object[0]), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

    private ServiceFactory() {

    }
}

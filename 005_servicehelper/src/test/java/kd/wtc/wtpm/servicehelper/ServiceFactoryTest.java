/*
 * Checks the service factory: an unknown name throws with the factory's message, and each of the
 * five types yields an instance of that type.
 */
package kd.wtc.wtpm.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.wtc.wtpm.mservice.WTPMDataUpgrade;
import kd.wtc.wtpm.mservice.api.IAdPlanService;
import kd.wtc.wtpm.mservice.api.ISignCardBillService;
import kd.wtc.wtpm.mservice.api.ISignCardService;
import kd.wtc.wtpm.mservice.api.ISupSignService;

class ServiceFactoryTest {

    @Test
    void unknownServiceNameIsRefusedWithTheCodesMessage() {
        // Lookup by string name; the message is the name followed by fixed text.
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("INoSuchService"));
        assertEquals("INoSuchService对应的服务实现未找到", e.getMessage());
    }

    @Test
    void eachOfTheFiveNamesGivesItsService() {
        for (Class<?> api : new Class<?>[]{ISignCardService.class, ISupSignService.class, WTPMDataUpgrade.class,
                ISignCardBillService.class, IAdPlanService.class}) {
            // Lookup by class; the simple name labels a failing case.
            assertTrue(api.isInstance(ServiceFactory.getService(api)), api.getSimpleName());
        }
    }
}

/*
 * Stand-in for the wtbs product SDK class kd.sdk.wtc.wtpm.business.WTPMSignCardHelper, written from this project's
 * callers; not Kingdee's code. Hands a custom card-match task to the wtpm micro-service "ISignCardService" (got by
 * name from kd.wtc.wtpm.servicehelper.ServiceFactory, by reflection: the SDK does not depend on the app) and
 * answers with an ApiResult: success, or the error code and message of the failure.
 */
package kd.sdk.wtc.wtpm.business;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDException;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchTaskParam;

public class WTPMSignCardHelper {

    private static final String SERVICE_FACTORY = "kd.wtc.wtpm.servicehelper.ServiceFactory";
    private static final String SERVICE_NAME = "ISignCardService";

    private WTPMSignCardHelper() {
    }

    public static ApiResult executeCustomCardMatchTask(CardMatchTaskParam param) {
        try {
            Class<?> factory = Class.forName(SERVICE_FACTORY, true, Thread.currentThread().getContextClassLoader());
            Object service = factory.getMethod("getService", String.class).invoke(null, SERVICE_NAME);
            Method execute = service.getClass().getMethod("executeCardMatchTask", CardMatchTaskParam.class);
            return ApiResult.success(execute.invoke(service, param));
        } catch (InvocationTargetException e) {
            return failure(e.getCause() == null ? e : e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return failure(e);
        }
    }

    private static ApiResult failure(Throwable cause) {
        ApiResult result = ApiResult.fail(cause.getMessage() == null ? cause.toString() : cause.getMessage());
        if (cause instanceof KDException && ((KDException) cause).getErrorCode() != null) {
            result.setErrorCode(((KDException) cause).getErrorCode().getCode());
        } else {
            result.setErrorCode(cause.getClass().getSimpleName());
        }
        return result;
    }
}

/*
 * Stand-in for the Cosmic platform class kd.bos.servicehelper.operation.OperationServiceHelper, written from
 * this project's callers; not Kingdee's code. An operation has its plain effect on the stand-in store: save
 * writes the bill (status "A" when it has none), submit, submiteffect, audit, unsubmit and discard set the bill
 * status the project reads (its SuppleApplyConstants.BATCH_SYNC_OP_BILL_STATUS_MAP: submit "D",
 * submiteffect "C"), delete removes it; any other operation saves the bill as it is.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    /**
     * The option is ignored, and no validators or operation plug-ins run, unlike the platform.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] billsOrIds,
                                                 OperateOption option) {
        List<DynamicObject> bills = new ArrayList<>();
        OperationResult result = new OperationResult();
        for (Object item : billsOrIds) {
            DynamicObject bill = item instanceof DynamicObject ? (DynamicObject) item
                    : EntityStore.loadReference(entityNumber, item);
            if (bill == null) {
                result.setSuccess(false);
                result.setMessage("no " + entityNumber + " with id " + item);
                return result;
            }
            bills.add(bill);
        }
        for (DynamicObject bill : bills) {
            operate(operationKey, entityNumber, bill);
            result.getSuccessPkIds().add(bill.getPkValue());
        }
        return result;
    }

    /** The plain effect of one operation on one bill. */
    public static void operate(String operationKey, String entityNumber, DynamicObject bill) {
        String key = operationKey == null ? "" : operationKey;
        switch (key) {
            case "delete":
                EntityStore.delete(entityNumber, new QFilter[]{new QFilter("id", "=", bill.getPkValue())});
                return;
            case "submit":
                bill.set("billstatus", "D");
                break;
            case "submiteffect":
            case "audit":
                bill.set("billstatus", "C");
                break;
            case "unsubmit":
            case "unaudit":
                bill.set("billstatus", "A");
                break;
            case "discard":
                bill.set("billstatus", "F");
                break;
            case "save":
                if (bill.getString("billstatus") == null) {
                    bill.set("billstatus", "A");
                }
                break;
            default:
                break;
        }
        EntityStore.save(bill);
    }
}

/*
 * Stand-in for the Cosmic platform class kd.bos.form.plugin.impt.BatchImportPlugin, written from this project's
 * callers; not Kingdee's code. Imports bills of getBillFormId(): each JSON row becomes a bill in a BillModel
 * (dates parsed, base data looked up by number), the bill form's plug-ins get initImportData and
 * afterImportData (and may cancel a row), and each bill left is saved through the plain save operation.
 */
package kd.bos.form.plugin.impt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.FormLayout;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class BatchImportPlugin {

    private ImportContext context;

    public BatchImportPlugin setContext(RequestContext requestContext, ImportContext context, List<String> startArgs) {
        this.context = context;
        return this;
    }

    public String getBillFormId() {
        return null;
    }

    protected boolean isForceBatch() {
        return false;
    }

    protected int getBatchImportSize() {
        return 100;
    }

    /** The import framework's side: beforeSave, then save; in batches of getBatchImportSize when forced. */
    public ApiResult importData(List<ImportBillData> rows, ImportLogger logger) {
        int size = isForceBatch() ? Math.max(1, getBatchImportSize()) : Math.max(1, rows.size());
        int saved = 0;
        for (int start = 0; start < rows.size(); start += size) {
            List<ImportBillData> batch = new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + size)));
            beforeSave(batch, logger);
            ApiResult result = save(batch, logger);
            if (!result.getSuccess()) {
                return result;
            }
            saved += (Integer) result.getData();
        }
        return ApiResult.success(saved);
    }

    protected void beforeSave(List<ImportBillData> rows, ImportLogger logger) {
    }

    /** Makes and saves the bills; the result's data is the number saved. */
    protected ApiResult save(List<ImportBillData> rows, ImportLogger logger) {
        String formId = getBillFormId();
        FormLayout layout = FormLayout.of(formId);
        List<IFormPlugin> plugins = context == null ? new ArrayList<IFormPlugin>() : context.getBillPlugins();
        List<Map<String, Object>> source = new ArrayList<>();
        for (ImportBillData row : rows) {
            source.add(row.getData());
        }
        for (IFormPlugin plugin : plugins) {
            plugin.initImportData(new InitImportDataEventArgs(this, source));
        }
        int saved = 0;
        for (int i = 0; i < rows.size(); i++) {
            BillModel model = new BillModel(layout.getEntity(), layout);
            model.createNewData();
            fill(model.getDataEntity(), rows.get(i).getData(), layout, model);
            ImportDataEventArgs args = new ImportDataEventArgs(model);
            for (IFormPlugin plugin : plugins) {
                plugin.afterImportData(args);
            }
            if (args.isCancel()) {
                for (String message : args.getCancelMessages()) {
                    logger.log(i, message);
                }
                continue;
            }
            OperationServiceHelper.operate("save", layout.getEntity(), model.getDataEntity());
            saved++;
        }
        return ApiResult.success(saved);
    }

    private static void fill(DynamicObject target, JSONObject data, FormLayout layout, BillModel model) {
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value instanceof JSONArray) {
                DynamicObjectCollection entryRows = model.getEntryEntity(key);
                entryRows.clear();
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.size(); i++) {
                    DynamicObject row = new DynamicObject(entryRows.getDynamicObjectType());
                    fill(row, array.getJSONObject(i), layout, model);
                    entryRows.add(row);
                }
            } else if (value instanceof JSONObject) {
                target.set(key, baseData(layout.getBaseEntity(key), (JSONObject) value));
            } else if (value instanceof String && layout.isDateField(key)) {
                target.set(key, parseDate((String) value));
            } else {
                target.set(key, value);
            }
        }
    }

    /** The stored base data of that number or id, else an object holding what the row gives. */
    private static DynamicObject baseData(String entity, JSONObject value) {
        if (entity != null) {
            QFilter filter = value.get("id") != null ? new QFilter("id", "=", value.getLong("id"))
                    : new QFilter("number", "=", value.getString("number"));
            DynamicObject[] found = EntityStore.load(entity, new QFilter[]{filter}, null, 1);
            if (found.length > 0) {
                return found[0];
            }
        }
        DynamicObject object = EntityStore.newObject(entity == null ? "" : entity);
        for (String name : value.keySet()) {
            object.set(name, value.get(name));
        }
        return object;
    }

    private static Object parseDate(String text) {
        String value = text.trim();
        String pattern = value.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : value.length() > 10 ? "yyyy-MM-dd HH:mm"
                : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            return text;
        }
    }
}

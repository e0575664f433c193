/*
 * Customizes batch import for the wtpm_supsignpc bill. Import always runs in batch mode, and
 * before rows are saved each entry's sign date text is normalized. When the import context is set,
 * the plugin reads the context's private view through reflection, disables two radio fields on it
 * and records the permission app id as an import option. The base plugin then finishes setup and
 * does the saving, so it receives rows whose dates are already normalized.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.ReflectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 补签申请(其他)导入插件
 **/
public class SupSignOtherImportPlugin extends BatchImportPlugin {
    private static final Log LOG = LogFactory.getLog(SupSignOtherImportPlugin.class);

    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        // The view is read by reflection because the context offers no getter for it. If the field
        // is missing or can't be read, the error is only logged: the fields stay enabled, no appid
        // option is added, and base setup below still runs.
        try {
            Field field = ctx.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(field);
            IFormView view = (IFormView) field.get(ctx);
            view.setEnable(Boolean.FALSE, new String[]{"radiofield1", "radiofield2"});
            ctx.addOption("appid", ctx.getCheckRightAppId());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LOG.error("SupSignOtherImportPlugin setContext error={}", e.getMessage());
        }
        return super.setContext(rc, ctx, startArgs);
    }

    @Override
    public String getBillFormId() {
        return "wtpm_supsignpc";
    }

    @Override
    protected boolean isForceBatch() {
        return true;
    }

    @Override
    protected int getBatchImportSize() {
        return super.getBatchImportSize();
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        StopWatch stopWatch = StopWatch.createStarted();
        for (ImportBillData importBillData : billdatas) {
            JSONObject data = importBillData.getData();
            JSONArray jsonArray = data.getJSONArray("entryentity");
            for (int index = 0; index < jsonArray.size(); ++index) {
                JSONObject entryData = jsonArray.getJSONObject(index);
                String signDate = entryData.getString("signdate");
                // A non-empty value is trimmed, cut to its first 10 characters and has its slashes
                // turned into hyphens. So text shaped like yyyy/MM/dd HH:mm:ss becomes yyyy-MM-dd.
                // Empty or null values are left untouched.
                if (HRStringUtils.isNotEmpty(signDate)) {
                    signDate = signDate.trim();
                    if (signDate.length() > 10) {
                        signDate = signDate.substring(0, 10);
                    }
                    signDate = signDate.replace('/','-');
                    entryData.put("signdate", signDate);
                }
            }
        }
        stopWatch.stop();
        LOG.info("SupSignOtherImportPlugin.beforeSave use times:{}ms", stopWatch.getTime());
        // Normalization runs before the base beforeSave, so later handling sees the rewritten
        // dates.
        super.beforeSave(billdatas, logger);
    }

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        return super.save(rowdatas, logger);
    }

}

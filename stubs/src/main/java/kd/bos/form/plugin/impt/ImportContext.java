/*
 * Stand-in for the Cosmic platform class kd.bos.form.plugin.impt.ImportContext, written from this project's
 * callers; not Kingdee's code. What an import runs with: the import form's view (the field "view", which
 * plug-ins read), the app whose rights are checked, options, and the plug-ins of the bill form the rows are
 * imported into (their import events are fired).
 */
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;

public class ImportContext {

    private final IFormView view;
    private final String checkRightAppId;
    private final Map<String, Object> options = new LinkedHashMap<>();
    private final List<IFormPlugin> billPlugins = new ArrayList<>();

    public ImportContext(IFormView view, String checkRightAppId, List<IFormPlugin> billPlugins) {
        this.view = view;
        this.checkRightAppId = checkRightAppId;
        if (billPlugins != null) {
            this.billPlugins.addAll(billPlugins);
        }
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void addOption(String key, Object value) {
        options.put(key, value);
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public List<IFormPlugin> getBillPlugins() {
        return billPlugins;
    }
}

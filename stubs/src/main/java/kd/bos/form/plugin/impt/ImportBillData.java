/*
 * Stand-in for the Cosmic platform class kd.bos.form.plugin.impt.ImportBillData, written from this project's
 * callers; not Kingdee's code. One bill to import, as JSON: field to value; an entry is an array of row
 * objects; a base data field an object with its "number" (or "id").
 */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    private final JSONObject data;

    public ImportBillData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}

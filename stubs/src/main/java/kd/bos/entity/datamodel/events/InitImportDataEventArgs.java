/*
 * Stand-in for the Cosmic platform class kd.bos.entity.datamodel.events.InitImportDataEventArgs, written from
 * this project's callers; not Kingdee's code. Rows are about to be imported into bills of the form: the
 * source data, one map (field to value) per bill.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class InitImportDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<Map<String, Object>> sourceDataList;

    public InitImportDataEventArgs(Object source, List<Map<String, Object>> sourceDataList) {
        super(source);
        this.sourceDataList = sourceDataList;
    }

    public List<Map<String, Object>> getSourceDataList() {
        return sourceDataList;
    }
}

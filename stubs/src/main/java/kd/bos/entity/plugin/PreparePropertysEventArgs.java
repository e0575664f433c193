/*
 * Stand-in for the Cosmic platform class kd.bos.entity.plugin.PreparePropertysEventArgs, written from this
 * project's callers; not Kingdee's code. The fields an operation loads; a plug-in may add some.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }

    public void setFieldKeys(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }
}

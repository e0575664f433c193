/*
 * Stand-in for the Cosmic platform class kd.bos.form.operate.FormOperate, written from this project's callers;
 * not Kingdee's code. An operation run on a form (the source of the operation events): key, name, parameters.
 */
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class FormOperate extends AbstractOperate {

    private final String operateKey;
    private final LocaleString operateName;
    private Map<String, Object> parameter = new HashMap<>();
    private String confirmMessage;

    public FormOperate(String operateKey, LocaleString operateName) {
        this.operateKey = operateKey;
        this.operateName = operateName;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }
}

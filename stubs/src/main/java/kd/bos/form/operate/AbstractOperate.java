/*
 * Stand-in for the Cosmic platform class kd.bos.form.operate.AbstractOperate, written from this project's
 * callers; not Kingdee's code. An operation of a form and its option variables.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public abstract class AbstractOperate {

    private final OperateOption option = OperateOption.create();

    public OperateOption getOption() {
        return option;
    }
}

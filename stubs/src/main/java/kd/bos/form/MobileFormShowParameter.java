/*
 * Stand-in for the Cosmic platform class kd.bos.form.MobileFormShowParameter, written from this project's
 * callers; not Kingdee's code. Shows a form on the mobile client.
 */
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private boolean locate = true;
    private boolean debugModel;
    private boolean showClose = true;

    public boolean isLocate() {
        return locate;
    }

    public void setLocate(boolean locate) {
        this.locate = locate;
    }

    public boolean isDebugModel() {
        return debugModel;
    }

    public void setDebugModel(boolean debugModel) {
        this.debugModel = debugModel;
    }

    public boolean isShowClose() {
        return showClose;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }
}

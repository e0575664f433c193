/*
 * Stand-in for the Cosmic platform class kd.bos.form.FormMetadataCache, written from this project's callers;
 * not Kingdee's code. Form configurations come from the forms' layout resources (see FormLayout).
 */
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormMetadataCache {

    private FormMetadataCache() {
    }

    public static FormConfig getFormConfig(String formId) {
        FormLayout layout = FormLayout.of(formId);
        return new FormConfig(new LocaleString(layout.getCaption()), layout.getEntity());
    }
}

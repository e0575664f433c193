/*
 * Stand-in for the Cosmic platform class kd.bos.form.FormConfig, written from this project's callers; not
 * Kingdee's code. A form's caption and the entity its data model is over, read from the form's layout.
 */
package kd.bos.form;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LocaleString caption;
    private final String entityTypeId;

    public FormConfig(LocaleString caption, String entityTypeId) {
        this.caption = caption;
        this.entityTypeId = entityTypeId;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }
}

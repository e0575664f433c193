/*
 * Stand-in internals (not Kingdee's code): the layout of a form, read from the plain resource
 * "forms/<formId>.properties" that ships with the main code. It lists only what the form's plug-ins and
 * the stand-ins need:
 *
 *   @entity=wtpm_supsignpc          entity the form's data model (or a list's rows) is over; default: the form id
 *   @caption=...                    caption of the form
 *   @newrows=entryentity,...        entries that get one empty row on new data
 *   @default.<field>=<value>        header value on new data (a string)
 *   @columns=billno,task.timecost   columns of the form's list
 *   @op.<opKey>=<name>              display name of an operation
 *   @optype.<opKey>=<store op>      the store operation it has the effect of (save, submit ...)
 *   @entry.<opKey>=<entry>          entry that newentry/deleteentry work on; default: the first entry
 *   <key>=<Control class> [<arg>]   a control: simple class name (Label, BasedataEdit ...) or a full name;
 *                                   arg: BasedataEdit/MulBasedataEdit its base data entity, EntryGrid/CardEntry
 *                                   its fields, Tab its page keys, MobTable its columns (name or
 *                                   name:date:format), all comma-separated
 */
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class FormLayout {

    private static final Map<String, FormLayout> CACHE = new HashMap<>();
    private static final Map<String, String> CONTROL_CLASSES = new HashMap<>();

    static {
        for (String name : new String[]{"Control", "Label", "RichTextEditor", "AttachmentPanel", "EntryGrid"}) {
            CONTROL_CLASSES.put(name, "kd.bos.form.control." + name);
        }
        for (String name : new String[]{"Container", "Tab", "TabPage"}) {
            CONTROL_CLASSES.put(name, "kd.bos.form.container." + name);
        }
        for (String name : new String[]{"FieldEdit", "BasedataEdit", "MulBasedataEdit", "ComboEdit", "DateEdit",
                "DateTimeEdit", "TimeEdit"}) {
            CONTROL_CLASSES.put(name, "kd.bos.form.field." + name);
        }
        CONTROL_CLASSES.put("CardEntry", "kd.bos.form.cardentry.CardEntry");
        CONTROL_CLASSES.put("BillList", "kd.bos.list.BillList");
        CONTROL_CLASSES.put("MobTable", "kd.bos.form.mcontrol.mobtable.MobTable");
    }

    private final String formId;
    private final Map<String, String> controls = new LinkedHashMap<>();
    private final Map<String, String> meta = new LinkedHashMap<>();
    private final boolean declared;

    private FormLayout(String formId, Properties properties, boolean declared) {
        this.formId = formId;
        this.declared = declared;
        for (String name : properties.stringPropertyNames()) {
            String value = properties.getProperty(name).trim();
            if (name.startsWith("@")) {
                meta.put(name.substring(1).toLowerCase(Locale.ROOT), value);
            } else {
                controls.put(name.toLowerCase(Locale.ROOT), value);
            }
        }
    }

    /** The layout of the form, or an empty one when the form has no layout resource. */
    public static synchronized FormLayout of(String formId) {
        String key = formId == null ? "" : formId.toLowerCase(Locale.ROOT);
        FormLayout layout = CACHE.get(key);
        if (layout == null) {
            Properties properties = new Properties();
            boolean declared = false;
            try (InputStream in = FormLayout.class.getClassLoader().getResourceAsStream("forms/" + key + ".properties")) {
                if (in != null) {
                    properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    declared = true;
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the layout of form " + formId, e);
            }
            layout = new FormLayout(formId, properties, declared);
            CACHE.put(key, layout);
        }
        return layout;
    }

    public String getFormId() {
        return formId;
    }

    /** Whether the form has a layout resource. */
    public boolean isDeclared() {
        return declared;
    }

    public String getEntity() {
        return meta.containsKey("entity") ? meta.get("entity") : formId;
    }

    public String getCaption() {
        return meta.containsKey("caption") ? meta.get("caption") : formId;
    }

    public List<String> getNewRows() {
        return split(meta.get("newrows"));
    }

    public List<String> getColumns() {
        return split(meta.get("columns"));
    }

    /** Header values a new data entity starts with. */
    public Map<String, String> getDefaults() {
        Map<String, String> defaults = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : meta.entrySet()) {
            if (entry.getKey().startsWith("default.")) {
                defaults.put(entry.getKey().substring("default.".length()), entry.getValue());
            }
        }
        return defaults;
    }

    public String getOperationName(String operateKey) {
        String name = meta.get("op." + lower(operateKey));
        return name == null ? operateKey : name;
    }

    /** The entry an entry operation (newentry, deleteentry) works on. */
    public String getOperationEntry(String operateKey) {
        String entry = meta.get("entry." + lower(operateKey));
        if (entry != null) {
            return entry;
        }
        List<String> entries = getEntries();
        return entries.isEmpty() ? null : entries.get(0);
    }

    /** The keys of the controls the layout declares. */
    public List<String> getControlKeys() {
        return new ArrayList<>(controls.keySet());
    }

    /** The store operation an operation has the effect of (@optype.<opKey>), or the key itself. */
    public String getOperationType(String operateKey) {
        String type = meta.get("optype." + lower(operateKey));
        return type == null ? lower(operateKey) : type;
    }

    public boolean hasControl(String key) {
        return controls.containsKey(lower(key));
    }

    /** The full class name of the control declared for the key, or null. */
    public String getControlClassName(String key) {
        String value = controls.get(lower(key));
        if (value == null) {
            return null;
        }
        String type = value.split("\\s+", 2)[0];
        String className = CONTROL_CLASSES.get(type);
        return className == null ? type : className;
    }

    /** The control's argument split at commas (fields, pages, columns or the base data entity). */
    public List<String> getControlArgs(String key) {
        String value = controls.get(lower(key));
        if (value == null) {
            return Collections.emptyList();
        }
        String[] parts = value.split("\\s+", 2);
        return parts.length < 2 ? Collections.<String>emptyList() : split(parts[1]);
    }

    private String simpleType(String key) {
        String className = getControlClassName(key);
        return className == null ? null : className.substring(className.lastIndexOf('.') + 1);
    }

    /** The base data entity of a basedata field, or null. */
    public String getBaseEntity(String key) {
        String type = simpleType(key);
        if ("BasedataEdit".equals(type) || "MulBasedataEdit".equals(type)) {
            List<String> args = getControlArgs(key);
            return args.isEmpty() ? null : args.get(0);
        }
        return null;
    }

    public boolean isMulBasedata(String key) {
        return "MulBasedataEdit".equals(simpleType(key));
    }

    public boolean isDateField(String key) {
        String type = simpleType(key);
        return "DateEdit".equals(type) || "DateTimeEdit".equals(type);
    }

    /** The entries: keys declared as EntryGrid or CardEntry. */
    public List<String> getEntries() {
        List<String> entries = new ArrayList<>();
        for (String key : controls.keySet()) {
            String type = simpleType(key);
            if ("EntryGrid".equals(type) || "CardEntry".equals(type)) {
                entries.add(key);
            }
        }
        return entries;
    }

    public List<String> getEntryFields(String entry) {
        return getControlArgs(entry);
    }

    /** The entry whose fields include the field, or null for a header field. */
    public String getEntryOf(String field) {
        String name = lower(field);
        for (String entry : getEntries()) {
            for (String entryField : getEntryFields(entry)) {
                if (lower(entryField).equals(name)) {
                    return entry;
                }
            }
        }
        return null;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    private static List<String> split(String value) {
        List<String> parts = new ArrayList<>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }
}

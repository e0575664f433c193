/*
 * Serves list rows through a KSQL list provider. It substitutes a query field for the reason-type
 * list field in both the field list and the sort expression. It also adds ischange to every query
 * so each row's barcode column can show an expand label for changed bills.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.service.query.ksql.KsqlConfig;
import kd.hr.hbp.business.service.query.ksql.KsqlListDataProvider;

/**
 * 数据提供类
 */
public class SupSignListProvider extends KsqlListDataProvider {

    /**
     * List field key to be swapped; queryReasonTypeField is the field name actually queried in its
     * place.
     */
    private String reasonTypeField;
    private String queryReasonTypeField;

    public SupSignListProvider(String reasonTypeField, String queryReasonTypeField, IFormView formView) {
        super(formView, new KsqlConfig(), "FULLSQL", Boolean.FALSE, Boolean.TRUE);
        this.reasonTypeField = reasonTypeField;
        this.queryReasonTypeField = queryReasonTypeField;
    }

    @Override
    public void setListFields(List<ListField> listFields) {
        // Only the single match from findAny is renamed; the list field keeps its key, and only
        // its queried field name changes.
        Optional<ListField> any = listFields.stream().filter(item -> reasonTypeField.equals(item.getListFieldKey())).findAny();
        any.ifPresent(item -> item.setFieldName(queryReasonTypeField));
        super.setListFields(listFields);
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        String orderByExpr = getOrderByExpr();
        // Plain text replacement, so every occurrence of reasonTypeField in the sort expression is
        // rewritten.
        this.setOrderByExpr(orderByExpr.replace(reasonTypeField, queryReasonTypeField));
        List<ListField> listFields = this.getListFields();
        // 添加是否变更字段
        ListField isChangeField = new ListField("ischange");
        isChangeField.setFieldName("ischange");
        isChangeField.setEntityName(getEntityType().getName());
        // ischange is queried only so the loop below can read it.
        listFields.add(isChangeField);
        DynamicObjectCollection rows = super.getData(start, limit);
        if(rows.isEmpty()){
            return rows;
        }
        rows.forEach(row -> {
            boolean isChange = row.getBoolean("ischange");
            // Changed rows get the SupSignListProvider_0 label in barcode, and all others get an
            // empty string.
            row.set("barcode", isChange ? ResManager.loadKDString("展开", "SupSignListProvider_0", "wtc-wtpm-formplugin") : "");
        });
        return rows;
    }

}

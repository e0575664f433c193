/*
 * Stand-in for the HR platform class kd.hr.hbp.business.service.query.ksql.KsqlListDataProvider, written from
 * this project's callers; not Kingdee's code. A list data provider of the HR platform; here it reads the rows
 * as the plain list data provider does (from the store, with the list's filters, order and fields), so the
 * query mode and flags it is made with change nothing.
 */
package kd.hr.hbp.business.service.query.ksql;

import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListDataProvider;

public class KsqlListDataProvider extends ListDataProvider {

    public KsqlListDataProvider(IFormView formView, KsqlConfig config, String queryMode, Boolean withPermission,
                                Boolean withOrder) {
        super();
    }
}

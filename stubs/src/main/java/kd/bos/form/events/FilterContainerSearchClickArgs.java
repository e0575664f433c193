/*
 * Stand-in for the Cosmic platform class kd.bos.form.events.FilterContainerSearchClickArgs, written from this
 * project's callers; not Kingdee's code. The user searched a list: the common filter's fields and values
 * ("FieldName", "Value" lists) and the filters the search makes.
 */
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterContainerSearchClickArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Map<String, List<Object>> currentCommonFilter;
    private final transient FilterModel filterModel;

    public FilterContainerSearchClickArgs(Object source, Map<String, List<Object>> currentCommonFilter,
                                          List<QFilter> qFilters) {
        super(source);
        this.currentCommonFilter = currentCommonFilter;
        this.filterModel = new FilterModel(new FilterObject(new FilterResult(qFilters)));
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    public FilterModel getFilterModel() {
        return filterModel;
    }

    /** The search's filter model. */
    public static class FilterModel {

        private final FilterObject filterObject;

        FilterModel(FilterObject filterObject) {
            this.filterObject = filterObject;
        }

        public FilterObject getFilterObject() {
            return filterObject;
        }
    }

    /** The search's filter. */
    public static class FilterObject {

        private final FilterResult filterResult;

        FilterObject(FilterResult filterResult) {
            this.filterResult = filterResult;
        }

        public FilterResult getFilterResult() {
            return filterResult;
        }
    }

    /** The filters the search makes. */
    public static class FilterResult {

        private final List<QFilter> qFilters;

        FilterResult(List<QFilter> qFilters) {
            this.qFilters = qFilters;
        }

        public List<QFilter> getQFilters() {
            return qFilters;
        }
    }
}

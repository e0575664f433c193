/*
 * Stand-in for the wtbs product interface kd.wtc.wtbs.business.web.file.IAttFileQueryService, written from
 * this project's callers; not Kingdee's code. Queries of attendance files (see AttFileStore for the entity).
 */
package kd.wtc.wtbs.business.web.file;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public interface IAttFileQueryService {

    /** The file versions (or current rows, when asked) that meet the parameter. */
    List<DynamicObject> queryAttFiles(AttFileQueryParam param);

    /** The current rows of the files (by boid). */
    List<DynamicObject> queryAttFileByIds(String properties, List<?> attFileBoIds);

    /** As queryAttFiles, for an F7 or a permission-checked query (every org may be seen). */
    List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam param);

    /** One page (from 0) of queryAttFilesByCustomAuth. */
    Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam param, int pageIndex, int pageSize);

    /** The rows valid in the range (bsed..bsled meets start..end). */
    List<DynamicObject> filterAttFileByDateRange(List<DynamicObject> attFiles, Date startDate, Date endDate);

    /** Limits an attendance-file F7 to the orgs the user may see for the form: all of them here. */
    void setFileF7OrgPerm(FormShowParameter showParameter, String formId, String appId);
}

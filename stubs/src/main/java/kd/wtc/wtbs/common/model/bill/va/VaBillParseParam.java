/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.bill.va.VaBillParseParam, written from this
 * project's callers; not Kingdee's code. What VaBillService.parseVaBillByShifts cuts: a file's leave bills over a
 * range and roster.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;

public class VaBillParseParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long attFileBoid;
    private Date startDate;
    private Date endDate;
    private DutyShiftResponse dutyShiftResponse;
    private List<VaBillVo> vaBillVos;

    public Long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(Long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public DutyShiftResponse getDutyShiftResponse() {
        return dutyShiftResponse;
    }

    public void setDutyShiftResponse(DutyShiftResponse dutyShiftResponse) {
        this.dutyShiftResponse = dutyShiftResponse;
    }

    public List<VaBillVo> getVaBillVos() {
        return vaBillVos;
    }

    public void setVaBillVos(List<VaBillVo> vaBillVos) {
        this.vaBillVos = vaBillVos;
    }
}

/*
 * Plain mutable record of one exception detail on a bill: task detail id, evaluation date,
 * attendance file id, exception code and text, and a supplementary-card count.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.util.Date;

public class BillExDetailVo {
    /**
     * Object fields default to null, while suppleWorkTime is a primitive int that defaults to 0,
     * so an unset count cannot be told apart from a real zero.
     */
    private Long taskDetailId;

    private Date evaDate;

    private Long attFileId;

    private String exCode;

    private String exInfo;

    private int suppleWorkTime;

    public Long getTaskDetailId() {
        return taskDetailId;
    }

    public void setTaskDetailId(Long taskDetailId) {
        this.taskDetailId = taskDetailId;
    }

    public Date getEvaDate() {
        return evaDate;
    }

    public void setEvaDate(Date evaDate) {
        this.evaDate = evaDate;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }

    public String getExCode() {
        return exCode;
    }

    public void setExCode(String exCode) {
        this.exCode = exCode;
    }

    public String getExInfo() {
        return exInfo;
    }

    public void setExInfo(String exInfo) {
        this.exInfo = exInfo;
    }

    public int getSuppleWorkTime() {
        return suppleWorkTime;
    }

    public void setSuppleWorkTime(int suppleWorkTime) {
        this.suppleWorkTime = suppleWorkTime;
    }
}

/*
 * Summary counters for a bill sub-task, tracking total, successful, failed and not-run counts both
 * per person and per attendance file, plus a count of successful cards.
 */
package kd.wtc.wtpm.vo.suppleapply;

public class BillSubTaskVo {
    /**
     * All counters are boxed Integers that stay null until set; adding or comparing one as an int
     * before that throws a NullPointerException.
     */
    private Integer totalAttPerson;
    private Integer successAttPerson;
    private Integer failAttPerson;
    private Integer notRunAttPerson;
    /**
     * Nothing here keeps a total equal to success plus fail plus not-run; each count is set
     * independently.
     */
    private Integer totalAttFile;
    private Integer successAttFile;
    private Integer failAttFile;
    private Integer notRunAttFile;
    private Integer successCard;

    public Integer getTotalAttPerson() {
        return totalAttPerson;
    }

    public void setTotalAttPerson(Integer totalAttPerson) {
        this.totalAttPerson = totalAttPerson;
    }

    public Integer getSuccessAttPerson() {
        return successAttPerson;
    }

    public void setSuccessAttPerson(Integer successAttPerson) {
        this.successAttPerson = successAttPerson;
    }

    public Integer getFailAttPerson() {
        return failAttPerson;
    }

    public void setFailAttPerson(Integer failAttPerson) {
        this.failAttPerson = failAttPerson;
    }

    public Integer getTotalAttFile() {
        return totalAttFile;
    }

    public void setTotalAttFile(Integer totalAttFile) {
        this.totalAttFile = totalAttFile;
    }

    public Integer getSuccessAttFile() {
        return successAttFile;
    }

    public void setSuccessAttFile(Integer successAttFile) {
        this.successAttFile = successAttFile;
    }

    public Integer getFailAttFile() {
        return failAttFile;
    }

    public void setFailAttFile(Integer failAttFile) {
        this.failAttFile = failAttFile;
    }

    /**
     * successCard has no per-person or per-file split and is set on its own.
     */
    public Integer getSuccessCard() {
        return successCard;
    }

    public void setSuccessCard(Integer successCard) {
        this.successCard = successCard;
    }

    /**
     * Like the other counters, the two not-run counts have no default and stay null until set.
     */
    public Integer getNotRunAttPerson() {
        return notRunAttPerson;
    }

    public void setNotRunAttPerson(Integer notRunAttPerson) {
        this.notRunAttPerson = notRunAttPerson;
    }

    public Integer getNotRunAttFile() {
        return notRunAttFile;
    }

    public void setNotRunAttFile(Integer notRunAttFile) {
        this.notRunAttFile = notRunAttFile;
    }
}

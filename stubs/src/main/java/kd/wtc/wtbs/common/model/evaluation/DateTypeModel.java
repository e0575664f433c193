/*
 * Stand-in for the date type of a roster day (the class DutyShift.getDateTypeModel() returns), written from
 * this project's callers; not Kingdee's code. Working day, rest day, holiday: id, number, name.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;

public class DateTypeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;

    public DateTypeModel() {
    }

    public DateTypeModel(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.attfile.AttFileQueryParam, written from this
 * project's callers; not Kingdee's code. What an attendance-file query asks (AttFileQueryServiceImpl reads it):
 * an empty field asks nothing.
 */
package kd.wtc.wtbs.common.model.attfile;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The usual properties of a file query. */
    public static final String baseProperties = "id,boid,number,name,attperson.id,attperson.name,org.id,"
            + "affiliateadminorg.id,startdate,enddate,bsed,bsled,atttag.attendstatus,usablestatus";

    private QFilter qFilter;
    private Set<Long> setBoIds;
    private Long boId;
    private Set<Long> boDelSetIds;
    private Long attPersonId;
    private Date startDate;
    private Date endDate;
    private Set<String> attStatus;
    private Set<String> usableStatus;
    private Boolean beCurrent;
    private Set<Long> affiliateAdminOrgSetIds;
    private String properties;
    private Boolean authCheck;

    public AttFileQueryParam() {
    }

    /** A query reading the given properties. */
    public AttFileQueryParam(String properties) {
        this.properties = properties;
    }

    /** Files valid on the date. */
    public AttFileQueryParam(Date date) {
        this(date, date);
    }

    /** Files valid in the range. */
    public AttFileQueryParam(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /** Files of the person valid in the range. */
    public AttFileQueryParam(Date startDate, Date endDate, long attPersonId) {
        this(startDate, endDate);
        this.attPersonId = attPersonId;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public Set<Long> getBoDelSetIds() {
        return boDelSetIds;
    }

    public void setBoDelSetIds(Set<Long> boDelSetIds) {
        this.boDelSetIds = boDelSetIds;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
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

    public Set<String> getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(Set<String> attStatus) {
        this.attStatus = attStatus;
    }

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public Set<Long> getAffiliateAdminOrgSetIds() {
        return affiliateAdminOrgSetIds;
    }

    public void setAffiliateAdminOrgSetIds(Set<Long> affiliateAdminOrgSetIds) {
        this.affiliateAdminOrgSetIds = affiliateAdminOrgSetIds;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Boolean getAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }
}

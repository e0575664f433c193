/*
 * Request record for a supplementary-card calculation task: bill and task ids, a date range,
 * version, operator, attendance files, entity and bill number, task category, operation type,
 * target bill status, organisation, operation source and a data-changed marker. Every field is set
 * and read through plain accessors, and the codes listed in the field comments are documentation
 * only, not enforced here.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ApplyReqVo {
    /**
     * 注册到任务中心的toBill的id
     */
    private Long billId;
    /**
     * 任务中心的taskId
     */
    private  Long taskId;

    /**
     * 计算开始时间
     */
    private Date startDate;
    /**
     * 计算结束时间
     */
    private Date endDate;
    /**
     * 计算版本
     */
    private String version;
    /**
     * 操作人
     */
    private Long createUserId;

    /**
     * 考勤档案
     */
    private List<DynamicObject> attFileList = new ArrayList<>(16);
    /**
     * 单据实体标识
     */
    private String entityId;

    /**
     * billNo and dataChanged have no default and stay null until set.
     */
    private String billNo;
    /**
     * 任务类别
     * ADAPPLY_TASK:补卡申请
     * ADBILL_TASK:补卡异常单
     * SUPREG_TASK:漏卡登记
     * LISTENER_TASK:补卡触发器
     */
    private String taskCategory;
    /**
     * 计算操作类型
     * SUBMIT:提交
     * SUBMITTEST:提交测试
     * UNSUBMIT:撤销提交
     * UNSUBMITTEST:撤销提交测试
     * CALCFULLTRIGGER:触发
     */
    private String  opType;
    /**
     * 目标单据状态
     * A: 创建
     * C:审核中
     * B:已审核
     */
    private String targetBillStatus;

    /**
     * 组织id
     */
    private Long orgId;
    /**
     * 操作来源，雷达更新左侧树：RADAR_CHANGE_UNION
     */
    private String opSource;

    private String dataChanged;

    /**
     * billId and taskId are boxed Longs, so they are null until set and unboxing them before that
     * throws.
     */
    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    /**
     * Returns the initial empty list unless a setter replaced it, and setAttFileList(null) makes
     * this return null; the list is returned by reference, so additions go straight into this
     * request.
     */
    public List<DynamicObject> getAttFileList() {
        return attFileList;
    }

    public void setAttFileList(List<DynamicObject> attFileList) {
        this.attFileList = attFileList;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /**
     * Accepts any string; nothing here checks it against the listed task categories.
     */
    public String getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }

    /**
     * Any string is kept as given, with no check against the listed operation types.
     */
    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    /**
     * Stored as given, with no check against the three listed status codes.
     */
    public String getTargetBillStatus() {
        return targetBillStatus;
    }

    public void setTargetBillStatus(String targetBillStatus) {
        this.targetBillStatus = targetBillStatus;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    /**
     * Null unless set, and not checked against the documented value.
     */
    public String getOpSource() {
        return opSource;
    }

    public void setOpSource(String opSource) {
        this.opSource = opSource;
    }

    public String getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(String dataChanged) {
        this.dataChanged = dataChanged;
    }
}

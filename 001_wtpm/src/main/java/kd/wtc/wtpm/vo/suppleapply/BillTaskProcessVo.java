/*
 * Mutable bean with no logic that groups what one bill task carries: task and subtask ids, a set
 * of Long ids, sharding details, a bill id and its DynamicObject, a list of AdCheckVo results, a
 * second id set, a Long-keyed map of DynamicObject lists and three String flags. Each getter
 * returns its field and each setter replaces it, with nothing checked or derived.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class BillTaskProcessVo{


    /**
     * taskId and subTaskId are primitive longs, so they read 0 until set, whereas the boxed billId
     * reads null.
     */
    private long taskId;
    private long subTaskId;
    /**
     * Collection fields start null, and the setters keep the caller's instance rather than a copy,
     * so any holder of the same reference sees later changes.
     */
    private Set<Long> attFileBoIds;
    private List<Object> shardingDetails;


    private Long billId;
    private DynamicObject billDataEntity;
    private List<AdCheckVo> adCheckVoList;
    /**
     * Held apart from attFileBoIds; the class never checks that one set is contained in the other.
     */
    private Set<Long> checkPassAttFileBoIds;

    private Map<Long,List<DynamicObject>> cardMap;

    /**
     * The three String fields have no default and accept any value, null included.
     */
    private String taskCategory;

    private String dataChanged;

    private String opType;

    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(Set<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public List<Object> getShardingDetails() {
        return shardingDetails;
    }

    public void setShardingDetails(List<Object> shardingDetails) {
        this.shardingDetails = shardingDetails;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public DynamicObject getBillDataEntity() {
        return billDataEntity;
    }

    public void setBillDataEntity(DynamicObject billDataEntity) {
        this.billDataEntity = billDataEntity;
    }

    public List<AdCheckVo> getAdCheckVoList() {
        return adCheckVoList;
    }

    public void setAdCheckVoList(List<AdCheckVo> adCheckVoList) {
        this.adCheckVoList = adCheckVoList;
    }

    public Set<Long> getCheckPassAttFileBoIds() {
        return checkPassAttFileBoIds;
    }

    public void setCheckPassAttFileBoIds(Set<Long> checkPassAttFileBoIds) {
        this.checkPassAttFileBoIds = checkPassAttFileBoIds;
    }

    public Map<Long, List<DynamicObject>> getCardMap() {
        return cardMap;
    }

    public void setCardMap(Map<Long, List<DynamicObject>> cardMap) {
        this.cardMap = cardMap;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public String getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }

    public String getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(String dataChanged) {
        this.dataChanged = dataChanged;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }
}

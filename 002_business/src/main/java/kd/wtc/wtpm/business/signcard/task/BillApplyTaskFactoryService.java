/*
 * Holds static lookups that turn a bill entity id into a task category, then turn that category
 * into the entity ids it uses for the task, task detail, task log, task log detail, exception
 * detail and bill list. Only "wtpm_supsign" and "wtpm_signcard" are recognized. Every other input,
 * including null, gives an empty string, because equals is called on the literal and never on the
 * argument. An empty category from getTaskCategory therefore gives an empty entity id from every
 * other method here.
 */
package kd.wtc.wtpm.business.signcard.task;

/**
 * @Description 任务工厂服务类
 */
public class BillApplyTaskFactoryService {

    /**
     * The private constructor keeps callers on the static methods.
     */
    private BillApplyTaskFactoryService() {}

    /**
     * 根据单据获取处理类型
     */
    public static String getTaskCategory(String entityId) {
        if ("wtpm_supsignbatch".equals(entityId)) {
            return "wtpm_supsign";
        } else if("wtpm_signcardapply".equals(entityId)){
            return "wtpm_signcard";
        } else {
            // For example, an unknown entity id such as "wtpm_other" returns "" rather than null.
            return "";
        }
    }

    /**
     * For example, "wtpm_supsign" gives "wtpm_supsigntasklog", and "" gives "".
     */
    public static String getTaskLogEntityId(String taskCategory) {
        String entityId = "";
        if ("wtpm_supsign".equals(taskCategory)) {
            entityId = "wtpm_supsigntasklog";
        } else if("wtpm_signcard".equals(taskCategory)){
            entityId = "wtpm_signcardtasklog";
        }
        return entityId;
    }

    public static String getExDetailEntityId(String taskCategory) {
        String entityId = "";
        if ("wtpm_supsign".equals(taskCategory)) {
            entityId = "wtpm_supsignexdetail";
        } else if("wtpm_signcard".equals(taskCategory)){
            entityId = "wtpm_signcardexdetail";
        }
        return entityId;
    }

    /**
     * The two branches return ids with different suffixes, so callers must use exactly these
     * strings.
     */
    public static String getTaskLogDetailEntityId(String taskCategory) {
        String entityId = "";
        if ("wtpm_supsign".equals(taskCategory)) {
            entityId = "wtpm_supsigntasklogdetail";
        } else if("wtpm_signcard".equals(taskCategory)){
            entityId = "wtpm_signcardtasklogdetai";
        }
        return entityId;
    }

    public static String getTaskDetailEntityId(String taskCategory) {
        String entityId = "";
        if ("wtpm_supsign".equals(taskCategory)) {
            entityId = "wtpm_supsigntaskdetail";
        } else if("wtpm_signcard".equals(taskCategory)){
            entityId = "wtpm_signcardtaskdetail";
        }
        return entityId;
    }

    public static String getBillListEntityId(String taskCategory) {
        String entityId = "";
        if ("wtpm_supsign".equals(taskCategory)) {
            entityId = "wtpm_supsignlist";
        } else if("wtpm_signcard".equals(taskCategory)){
            entityId = "wtpm_signcardlist";
        }
        return entityId;
    }

    public static String getTaskEntityId(String taskCategory) {
        String entityId = "";
        if ("wtpm_supsign".equals(taskCategory)) {
            entityId = "wtpm_supsigntask";
        } else if("wtpm_signcard".equals(taskCategory)){
            entityId = "wtpm_signcardtask";
        }
        return entityId;
    }
}

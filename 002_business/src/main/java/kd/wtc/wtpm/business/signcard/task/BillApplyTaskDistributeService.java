/*
 * Routes a batch-application task to a handler chosen by the task category in its parameter map.
 * distribute logs its start, asks getDispatchService for a handler, then passes the whole task
 * parameter to that handler's doTaskProcess. Any exception from choosing or running the handler is
 * logged and rethrown to the caller. One shared instance is created at class load and returned by
 * getInstance.
 */
package kd.wtc.wtpm.business.signcard.task;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.common.bean.WTCBeanFactoryDefault;

/**
 * @Description 异步任务分发业务服务
 */
public class BillApplyTaskDistributeService {

    private static final Log LOG = LogFactory.getLog(BillApplyTaskDistributeService.class);
    private static final BillApplyTaskDistributeService SERVICE = new BillApplyTaskDistributeService();
    private static final WTCBeanFactoryDefault BEAN_FACTORY = new WTCBeanFactoryDefault();

    /**
     * 获取服务类的实例
     */
    public static BillApplyTaskDistributeService getInstance() {
        return SERVICE;
    }

    /**
     * 执行分发服务
     */
    public void distribute(WTCTaskParam taskParams) {
        LOG.info("BillApplyTaskDistributeService.begin distribute");
        Map<String, Object> params = taskParams.getParams();
        try {
            // Selecting the handler sits inside the try, so a failed cast of the category value is
            // also logged and rethrown.
            BillApplyTaskHandleService service = getDispatchService(params);
            service.doTaskProcess(taskParams);
        } catch (Exception ex) {
            LOG.error("BillApplyTaskDistributeService.execute.error", ex);
            throw ex;
        }
    }

    /**
     * 根据任务类型获取处理服务
     */
    private BillApplyTaskHandleService getDispatchService(Map<String, Object> params) {
        BillApplyTaskHandleService handleService;
        // The value must be a String or absent; another type throws ClassCastException here.
        String taskCategory = (String)params.get("taskCategory");
        if ("wtpm_supsign".equals(taskCategory)) {
            handleService = BEAN_FACTORY.getBean(SupSignTaskHandleService.class);
        } else {
            handleService = BEAN_FACTORY.getBean(SignCardTaskHandleService.class);
        }
        return handleService;
    }

}

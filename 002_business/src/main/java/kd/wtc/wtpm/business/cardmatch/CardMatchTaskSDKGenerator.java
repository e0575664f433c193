/*
 * Scheduled-task entry point that turns the job's string parameter map into a CardMatchTaskParam
 * and passes it to WTPMSignCardHelper.executeCustomCardMatchTask. beforeGenTask does all the
 * parsing. execute only turns an unsuccessful ApiResult into a KDException that carries the
 * result's error code and message. The org, date and archive keys leave their fields unset when
 * they are empty, while taskDesc and taskType are copied as they are.
 */
package kd.wtc.wtpm.business.cardmatch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtpm.business.WTPMSignCardHelper;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchTaskParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtpm.constants.sign.CardMatchKDString;

public class CardMatchTaskSDKGenerator extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(CardMatchTaskSDKGenerator.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        CardMatchTaskParam param = beforeGenTask(requestContext, map);
        ApiResult apiResult = WTPMSignCardHelper.executeCustomCardMatchTask(param);
        // A null ApiResult counts as success; the run fails only when getSuccess returns false.
        if (null != apiResult && !apiResult.getSuccess()){
            throw new KDException(new ErrorCode(apiResult.getErrorCode(), apiResult.getMessage()));
        }
    }

    private CardMatchTaskParam beforeGenTask(RequestContext requestContext, Map<String, Object> map) {
        CardMatchTaskParam param = new CardMatchTaskParam();

        // 考勤組織
        String tmpOrgId = (String)map.get("attOrg");
        if (WTCStringUtils.isNotEmpty(tmpOrgId)) {
            // attOrg holds a JSON object string, and only its id field is read; for example,
            // {"id":123} gives attOrgId 123, and a JSON object without id leaves the org unset.
            JSONObject orgJson = JSON.parseObject(tmpOrgId);
            if (orgJson.containsKey("id")){
                param.setAttOrgId(orgJson.getLong("id"));
            }
        }
        // 匹配開始日期
        String startDateStr = (String)map.get("startDate");
        if (HRStringUtils.isNotEmpty(startDateStr)) {
            // Both dates must follow the yyyy-MM-dd pattern.
            Date startDate = WTCDateUtils.str2Date(startDateStr, "yyyy-MM-dd");
            param.setStartDate(startDate);
        }

        // 匹配結束日期
        String endDateStr = (String)map.get("endDate");
        if (HRStringUtils.isNotEmpty(endDateStr)) {
            Date endDate = WTCDateUtils.str2Date(endDateStr, "yyyy-MM-dd");
            param.setEndDate(endDate);
        }

        // 查詢考勤檔案
        String tmpAttFileBoIds = (String)map.get("attFileBoIds");
        if (WTCStringUtils.isNotEmpty(tmpAttFileBoIds)) {
            try{
                // The comma-separated ids become a set, so "12,34,12" gives {12,34}. A non-numeric
                // piece, an empty piece as in "12,,34", or a space as in "12, 34" makes parseLong
                // throw. That error is logged and rethrown as a KDException with code fail and the
                // input tip.
                Set<Long> attFileBoIds = Arrays.stream(tmpAttFileBoIds.split(","))
                        .map(Long::parseLong)
                        .collect(Collectors.toSet());
                param.setAttFileBoIds(attFileBoIds);
            }catch(Exception e){
                LOG.warn("CardMatchTaskSDKGenerator.beforeGenTask getAttFileBoIds error",e);
                String msg = CardMatchKDString.attFileBoIdsInputTips();
                throw new KDException(new ErrorCode("fail", msg));
            }

        }

        // 任務描述
        param.setTaskDesc((String)map.get("taskDesc"));
        // 任務建立人
        param.setCreatorId(requestContext.getCurrUserId());
        // 任務類型
        String taskType = (String)map.get("taskType");
        // taskType is passed on unchecked, so a missing key yields null.
        param.setTaskType(taskType);
        return param;
    }
}

/*
 * Reads and writes supplementary sign-in quota pool records through one static HRBaseServiceHelper
 * bound to the wtpm_supquotapool entity. Callers look up valid pools by sign, create unsaved empty
 * pools with genEmptyPoolDy, fill them and save them with updateSupQuotaPool. They can also mark
 * an attendance file's pools invalid for given dates. The private constructor leaves the class
 * with static members only.
 */
package kd.wtc.wtpm.business.supquotapool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * <p> 补签配额池持久化服务类
 * @see kd.wtc.wtpm.business.supquotapool
 * @see kd.wtc.wtpm.business.supquotapool.SupQuotaPoolService
 */
public class SupQuotaPoolHelper {
	private SupQuotaPoolHelper(){
		//抑制默认构造器
	}
	
	private static final HRBaseServiceHelper POOL_HELPER = new HRBaseServiceHelper("wtpm_supquotapool");

	/**
	 * <p> 根据sign字段集合查询有效的配额池数据
	 * @param signSet - 字段的唯一标识集合
	 * @return sign到配额池对象的映射
	 */
	public static Map<String, DynamicObject> queryBySigns(Set<String> signSet){
		// Only pools whose isvalid is true are returned.
		QFilter qFilter = new QFilter("sign", "in", signSet);
		qFilter.and("isvalid", "=", Boolean.TRUE);
		DynamicObject[] dynamicObjects = POOL_HELPER.loadDynamicObjectArray(qFilter.toArray());
		if (dynamicObjects == null || dynamicObjects.length == 0) {
			return new HashMap<>(0);
		}
		// Keys the map by sign; Collectors.toMap throws IllegalStateException if two valid pools
		// share a sign.
		return Arrays.stream(dynamicObjects)
				.collect(Collectors.toMap(item -> item.getString("sign"), Function.identity()));
	}

	/**
	 * <p> 新建的空的配额池对象，不提交到数据库
	 * @return 配额池对象
	 */
	public static DynamicObject genEmptyPoolDy() {
		return POOL_HELPER.generateEmptyDynamicObject();
	}

	/**
	 * <p> 配额池对象刷入数据库，和genEmptyPoolDy配合使用
	 * @param needSavePoolList - 需要刷入数据库的配额池对象集合
	 */
	public static void updateSupQuotaPool(Collection<DynamicObject> needSavePoolList){
		// A null or empty collection leads to no database call.
		if(!CollectionUtils.isEmpty(needSavePoolList)){
			POOL_HELPER.update(needSavePoolList.toArray(new DynamicObject[0]));
		}
	}

	/**
	 * <p> 将指定考勤档案(attFileBoId)的不在excludePoolIdSet中配额池对象isvalid字段置为false，并持久化到数据库
	 * @param attFileBoId - 考勤档案唯一标识id
	 * @param signDateSet - 日期集合，有效时间段包含其中日期的配额池会被置为无效
	 * @param excludePoolIdSet - 不置为无效的配额池id集合
	 * @param reasonIds - id集合内的配额池+原因信息(为空的)均置为无效
	 */
	public static void invalidByAttFileIdAndDate(long attFileBoId, Set<Date> signDateSet, Set<Long> excludePoolIdSet,
												 Set<Long> reasonIds){
		// Loads only this file's valid pools whose ids are not in excludePoolIdSet, reading just
		// the time scope, validity and reason fields.
		QFilter qFilter = new QFilter("attfile", "=", attFileBoId);
		qFilter.and("id", "not in", excludePoolIdSet);
		qFilter.and("isvalid", "=", Boolean.TRUE);
		String queryField = WTCStringUtils.joinOnComma("timescopebegin", "timescopeend", "isvalid", "reason");
		DynamicObject[] pools = POOL_HELPER.query(queryField, qFilter.toArray());
		List<DynamicObject> updatePoolList = new ArrayList<>(pools.length);
		// A pool is picked when a sign date falls inside its time scope, bounds inclusive, and its
		// reason is empty (id 0) or is in reasonIds; for example, a pool spanning the 1st to the
		// 10th with no reason is picked for a date on the 10th.
		for (Date date : signDateSet) {
			for (DynamicObject poolDy : pools) {
				// 打卡日期在时间段内
				if (poolDy.getDate("timescopebegin").compareTo(date) <= 0
						&& poolDy.getDate("timescopeend").compareTo(date) >= 0) {
					// 有原因，且原因在reasonIds中
					long reasonId = HistoryEntityUtils.getDynamicObjectFieldId(poolDy, "reason");
					if (reasonId != 0 && reasonIds.contains(reasonId)) {
						updatePoolList.add(poolDy);
					}
					// 原因为空
					if (reasonId == 0) {
						updatePoolList.add(poolDy);
					}
				}
			}
		}
		if (!CollectionUtils.isEmpty(updatePoolList)) {
			// Sets isvalid to false on the loaded objects and saves them in one update; if nothing
			// matched, no update is made.
			updatePoolList.forEach(item -> item.set("isvalid", Boolean.FALSE));
			POOL_HELPER.update(updatePoolList.toArray(new DynamicObject[0]));
		}
	}

}

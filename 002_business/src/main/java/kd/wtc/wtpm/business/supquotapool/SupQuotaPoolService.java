package kd.wtc.wtpm.business.supquotapool;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * <p> 补签配额池数据生成和持久化服务类
 * @see kd.wtc.wtpm.business.supquotapool
 * @see kd.wtc.wtpm.business.supquotapool.SupQuotaPoolHelper
 */
public interface SupQuotaPoolService {
	 /**
	  * An interface field is implicitly public static final, so all implementations share this one
	  * logger.
	  */
	 Log LOG = LogFactory.getLog(SupQuotaPoolService.class);

	/**
	 * <p> 考勤档案在处理补签配额池充值或者扣减时使用的锁名称
	 * @param attFileBoId - 考勤档案唯一标识id
	 * @return 锁名称
	 */
	String getLockKey(long attFileBoId);

	/**
	 * <p> 根据补签单生成的配额对象对相应档案的配额进行充值或扣减操作
	 * @param attFileBoId - 考勤档案唯一标识ID
	 * @param adCheckVoList - 要充值(为正值)/扣减(为负值)的补签单计算值模型集合
	 * @param operate - 操作标识
	 */
	void saveOrUpdateSupQuotaPool(long attFileBoId, List<AdCheckVo> adCheckVoList , String operate);

	/**
	 * <p> 根据补签单的考勤档案以及时间段，获取或初始化对应的补签配额池数据
	 * @param adCheckVoList - 要充值(为正值)/扣减(为负值)的补签单计算值模型
	 * @param opKey - 操作标识
	 */
	void getOrInitSupQuotaPool(List<AdCheckVo> adCheckVoList, String opKey);
}

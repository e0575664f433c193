/*
 * Hands out HRBaseServiceHelper instances per entity name from a shared Guava loading cache, so
 * repeated callers of getHelper for the same entity reuse one helper instead of building a new one
 * each time. The cache keeps at most 100 entries, drops an entry after one minute without access
 * and holds values weakly, so a helper that nothing else references can be collected and later
 * rebuilt by the loader.
 */
package kd.wtc.wtpm.business.signcard;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 补卡单业务处理辅助类工厂类
 */
public class SignCardHelperFactory {

    /**
     * 私有构造式
     */
    private SignCardHelperFactory() {
    }

    /**
     * 缓存最大容量100
     */
    private static final Integer MAX_SIZE = 100;

    /**
     * 缓存最大有效时间60秒
     */
    private static final Integer EXPIRE_AFTER_ACCESS_TIME = 1;

    /**
     * 实体辅助类缓存
     */
    private static LoadingCache<String, HRBaseServiceHelper> cache =
            CacheBuilder.newBuilder().maximumSize(MAX_SIZE)
                    .expireAfterAccess(EXPIRE_AFTER_ACCESS_TIME, TimeUnit.MINUTES).weakValues()
                    .build(new CacheLoader<String, HRBaseServiceHelper>() {
                        @Override
                        public HRBaseServiceHelper load(String entityName) {
                            // Cache misses are filled by building a helper for the requested key.
                            return new HRBaseServiceHelper(entityName);
                        }
                    });

    /**
     * 获取缓存的实体辅助类
     *
     * @param entityName 实体名称
     * @return 实体辅助类
     */
    public static HRBaseServiceHelper getHelper(String entityName) {
        HRBaseServiceHelper helper;
        try {
            helper = cache.get(entityName);
            // A cached helper whose entity name does not equal the key is replaced with a fresh
            // one and stored back, so the returned helper is built for the entity that was asked
            // for.
            if (!entityName.equals(helper.getEntityName())) {
                helper = new HRBaseServiceHelper(entityName);
                cache.put(entityName, helper);
            }
        } catch (ExecutionException ex) {
            // If loading fails, a helper is built directly and cached, so the caller gets a result
            // instead of the exception.
            helper = new HRBaseServiceHelper(entityName);
            cache.put(entityName, helper);
        }
        return helper;
    }

}

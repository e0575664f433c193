/*
 * Contract for one validation step: init loads data, and check reports pass or fail.
 */
package kd.wtc.wtpm.business.signcard.validator;

public interface ISupSignCheckService {

    // 初始化数据
    void init();

    // 检查
    boolean check();
}

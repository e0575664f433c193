package kd.wtc.wtpm.constants.suppleapply;

/**
 * 补签类常量定义
 *
 */
public interface PermissionConstants {

    //申请（只能操作自己）
    String OWNERAPPLY = "2J22DLG+6425";
    //申请（可替他人操作）
    String REPLACEAPPLY = "2MU05MIZB+DQ";

}

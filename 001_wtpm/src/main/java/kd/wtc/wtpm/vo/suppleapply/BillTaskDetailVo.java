package kd.wtc.wtpm.vo.suppleapply;

/**
 * 单据任务明细
 */
public class BillTaskDetailVo {
}

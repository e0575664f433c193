/*
 * Turns a millisecond duration into text built from the SupSignKDString hour, minute and second
 * templates. Zero hour and minute parts are left out, but seconds are always appended.
 */
package kd.wtc.wtpm.common.ad;

import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;

public class AdCommonUtils {

    /**
     * 把毫秒转换为小时，分，秒格式
     */
    public static String msFormat(long ms) {
        // Any sub-second remainder is dropped by integer division. For example, 3,725,999 ms gives
        // 3725 s, which splits into 1 hour, 2 minutes and 5 seconds.
        long seconds = ms / 1000;  // 转换为秒数
        // 计算小时、分钟和秒
        StringBuilder sb = new StringBuilder();
        long hour = seconds / 3600;
        long min = (seconds % 3600) / 60;
        long second = seconds % 60;
        if (hour > 0) {
            sb.append(String.format(SupSignKDString.hour(), hour));
        }
        if (min > 0) {
            sb.append(String.format(SupSignKDString.minute(), min));
        }
        sb.append(String.format(SupSignKDString.second(), second));
        return sb.toString();
    }
}

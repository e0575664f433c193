/*
 * Layout style values for the mobile batch supplement-sign pages: length strings that carry their
 * px unit, bare int font sizes, hex colour strings, 0/1 grow and shrink flags where 0 forbids and
 * 1 allows, and flex direction and alignment keywords.
 */
package kd.wtc.wtpm.constants.sign.mobile;

/**
 * Description: 手机端补签(批量补签)样式常量
 *
 */
public interface MobileAdBatchStyleConstants {
    /**
     * 0px
     */
    String PX0 = "0px";
    /**
     * 8px
     */
    String PX8 = "8px";
    /**
     * 12px
     */
    String PX12 = "12px";
    /**
     * 20px
     */
    String PX20 = "20px";
    /**
     * 48px length, given as a string with its unit like the other PX values, whereas the FZ font
     * sizes are plain ints with no unit.
     */
    String PX48 = "48px";
    /**
     * 字号12
     */
    int FZ12 = 12;
    /**
     * 字号16
     */
    int FZ16 = 16;
    /**
     * #ffffff
     */
    String C_ffffff = "#ffffff";
    /**
     * #666666
     */
    String C_666666 = "#666666";
    /**
     * #212121
     */
    String C_212121 = "#212121";
    /**
     * #f2f2f2
     */
    String C_f2f2f2 = "#f2f2f2";
    /**
     * 不允许扩大
     */
    int GROW_0 = 0;
    /**
     * 允许扩大
     */
    int GROW_1 = 1;
    /**
     * 不允许收缩
     */
    int SHRINK_0 = 0;
    /**
     * 允许收缩
     */
    int SHRINK_1 = 1;
    /**
     * 水平方向
     */
    String ROW = "row";
    /**
     * 垂直方向
     */
    String COLUMN = "column";
    /**
     * space-between
     */
    String SPACE_BETWEEN = "space-between";
    /**
     * center
     */
    String CENTER = "center";
    /**
     * flex-start
     */
    String FLEX_START = "flex-start";
    /**
     * stretch
     */
    String STRETCH = "stretch";
    /**
     * horizontal
     */
    String HORIZONTAL = "horizontal";
    /**
     * vertical
     */
    String VERTICAL = "vertical";
}

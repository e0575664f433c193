/*
 * Builds mobile form metadata for the batch supplement-card page from MobileAdBatchOrgPersonItem
 * values. createDeptFlexControl assembles one department header row as a tree of flex panels,
 * labels and an arrow icon, then turns it into a control map. createPubPersonTabAp builds a tab
 * container with one page per organisation. Every control id and key is formed as a prefix plus
 * the organisation id, so controls for different departments on one page do not collide. Sizes,
 * font sizes, grow/shrink values and colours come from literals here or from the implemented
 * MobileAdBatchStyleConstants. The class holds no state and cannot be instantiated.
 */
package kd.wtc.wtpm.business.sign.mobile;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.wtc.wtpm.constants.sign.mobile.MobileAdBatchStyleConstants;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.vo.mobile.suppleapply.MobileAdBatchOrgPersonItem;

/**
 * @Description 补卡移动端控件服务类，用于创建补卡移动端 中的控件
 */
public class MobileAdBatchControlService implements MobileAdBatchStyleConstants {

    /**
     * Private so the class is used only through its static methods.
     */
    private MobileAdBatchControlService(){};

    /**
     * 创建顶部部门控件
     */
    public static Map<String, Object> createDeptFlexControl(MobileAdBatchOrgPersonItem orgPersonItem) {
        /** 创建部门 布局 */
        FlexPanelAp deptTopFlex = createDeptTopFlex(orgPersonItem);

        /** 创建部门名称 布局 */
        FlexPanelAp deptNameFlex = createDeptNameFlex(orgPersonItem);

        /** 创建部门名称 标签 */
        LabelAp deptNameLabel = createDeptNameLabel(orgPersonItem);
        // The department name label is always added first, so it sits at the left of the name
        // panel.
        deptNameFlex.getItems().add(deptNameLabel);

        /** 创建外包人数标签 */
        if (orgPersonItem.getExpPerson() > 0) {
            // An outsourced-person label is added only when the count is above zero; with zero or
            // a negative count, the name panel holds just the name label.
            LabelAp expPersonLabel = createExpPersonLabel(orgPersonItem);
            deptNameFlex.getItems().add(expPersonLabel);
        }

        /** 创建部门人数布局*/
        FlexPanelAp personCountFlex = createPersonCountFlex(orgPersonItem);

        /** 创建人员数量标签 */
        LabelAp personCountLabel = createPersonCountLabel(orgPersonItem);
        // The count label is added before the arrow icon, so the icon shows to the right of the
        // count.
        personCountFlex.getItems().add(personCountLabel);

        /** 创建向量图标*/
        VectorAp vectorAp = createVectorAp(orgPersonItem);
        personCountFlex.getItems().add(vectorAp);

        /** 配置各个控件布局 */
        deptTopFlex.getItems().add(deptNameFlex);
        deptTopFlex.getItems().add(personCountFlex);
        // Tree built here: deptflex_{orgId} holds deptnameflex_{orgId} (name plus optional
        // outsourced label) and personcountflex_{orgId} (count plus icon). Only the top panel is
        // converted; its children are reached through its item list.
        return deptTopFlex.createControl();
    }

    /**
     * 创建人员tab控件
     */
    public static TabAp createPubPersonTabAp(List<MobileAdBatchOrgPersonItem> orgPersonItems) {
        /** 创建人员所属部门Tab控件 */
        TabAp tabAp = new TabAp();
        // The tab container uses the fixed key "tabap", so only one such tab control can exist per
        // form.
        tabAp.setId("tabap");
        tabAp.setKey("tabap");

        /** tab组件 子项目 */
        for (MobileAdBatchOrgPersonItem orgPersonItem : orgPersonItems) {
            TabPageAp tabPageAp = new TabPageAp();
            // Page keys follow the pattern tabpage_{orgId}; if the list held the same org id
            // twice, two pages would share a key.
            String controlKey = getControlKey("tabpage", orgPersonItem);
            tabPageAp.setId(controlKey);
            tabPageAp.setKey(controlKey);
            String tabName = orgPersonItem.getOrgName();
            tabPageAp.setName(new LocaleString(tabName));
            // Each page is linked to its container through the container id set above, so the id
            // must be set before this loop.
            tabPageAp.setParentId(tabAp.getId());
            // The tab order follows the order of the input list; an empty list gives a tab
            // container with no pages.
            tabPageAp.setGrow(GROW_0);
            tabPageAp.setShrink(SHRINK_1);
            tabAp.getItems().add(tabPageAp);
        }
        return tabAp;
    }

    /**
     * 创建顶部部门布局控件
     */
    private static FlexPanelAp createDeptTopFlex(MobileAdBatchOrgPersonItem orgPersonItem) {
        /** 创建部门名称 行 布局 */
        String key = getControlKey("deptflex", orgPersonItem);
        // With space-between, the name panel goes to the left edge and the count panel to the
        // right edge of the 48px row, both centred vertically.
        FlexPanelAp deptFlex = createFlexPanelAp(key, "row", "space-between", "center");
        deptFlex.setHeight(new LocaleString("48px"));
        Style style = new Style();
        Border border = new Border();
        border.setTop("0.5px solid #E5E5E5");
        style.setBorder(border);
        Padding padding = new Padding();
        padding.setLeft("12px");
        padding.setRight("12px");
        style.setPadding(padding);
        deptFlex.setStyle(style);
        deptFlex.setGrow(GROW_0);
        deptFlex.setShrink(SHRINK_1);
        // The z-index of 99 keeps the header row above other content at the same level.
        deptFlex.setZIndex(99);//判断level级别
        deptFlex.setBackColor("#ffffff");
        // Making the row clickable lets it receive tap events from the mobile page.
        deptFlex.setClickable(true);
        return deptFlex;
    }

    /**
     * 创建部门名称布局
     */
    private static FlexPanelAp createDeptNameFlex(MobileAdBatchOrgPersonItem orgPersonItem) {
        String key = getControlKey("deptnameflex", orgPersonItem);
        FlexPanelAp deptNameFlex = createFlexPanelAp(key, "row", "space-between", "center");
        deptNameFlex.setGrow(GROW_0);
        deptNameFlex.setShrink(SHRINK_1);
        return deptNameFlex;
    }

    /**
     * 创建人员数量布局
     */
    private static FlexPanelAp createPersonCountFlex(MobileAdBatchOrgPersonItem orgPersonItem) {
        String key = getControlKey("personcountflex", orgPersonItem);
        // Shrink 0 keeps the count and icon at full width, while the name side (shrink 1) gives
        // way when space is tight.
        FlexPanelAp personCountFlex = createFlexPanelAp(key, "row", "flex-start", "stretch");
        personCountFlex.setGrow(GROW_0);
        personCountFlex.setShrink(SHRINK_0);
        return personCountFlex;
    }

    /**
     * 创建部门名称标签控件
     */
    private static LabelAp createDeptNameLabel(MobileAdBatchOrgPersonItem orgPersonItem) {
        String key = getControlKey("deptnamelbl", orgPersonItem);
        String name = orgPersonItem.getOrgName();
        // The name label uses the FZ16 font size in grey, which sets it apart from the darker
        // count label.
        LabelAp deptNameLabel = createLabelAp(key, name, FZ16, "#666666");
        Style deptNameLabelStyle = new Style();
        Margin deptNameLabelMargin = new Margin();
        deptNameLabelMargin.setRight("12px");
        deptNameLabelStyle.setMargin(deptNameLabelMargin);
        deptNameLabel.setStyle(deptNameLabelStyle);
        // Shrink 1 overrides the shrink 0 set by createLabelAp, so a long department name narrows
        // instead of pushing the count out of the row.
        deptNameLabel.setShrink(SHRINK_1);
        return deptNameLabel;
    }

    /**
     * 创建外包人数标签控件
     */
    private static LabelAp createExpPersonLabel(MobileAdBatchOrgPersonItem orgPersonItem) {
        String controlKey = getControlKey("exppersonlbl", orgPersonItem);
        // The display text is built by SupSignKDString from the outsourced count.
        String name = SupSignKDString.expCountDesc(orgPersonItem.getExpPerson());
        LabelAp expPersonLabel = createLabelAp(controlKey, name, FZ12, "#212121");
        expPersonLabel.setBackColor("#f2f2f2");
        Style expPersonLabelStyle = new Style();
        Border expPersonLabelBorder = new Border();
        // All four borders are set to 0px, so the grey pill-style background shows with no
        // outline.
        expPersonLabelBorder.setTop("0px");
        expPersonLabelBorder.setBottom("0px");
        expPersonLabelBorder.setLeft("0px");
        expPersonLabelBorder.setRight("0px");
        expPersonLabelStyle.setBorder(expPersonLabelBorder);
        Padding expPersonLabelPadding = new Padding();
        expPersonLabelPadding.setLeft("8px");
        expPersonLabelPadding.setRight("8px");
        expPersonLabelStyle.setPadding(expPersonLabelPadding);
        Margin margin = new Margin();
        margin.setRight("12px");
        expPersonLabelStyle.setMargin(margin);
        expPersonLabel.setStyle(expPersonLabelStyle);
        expPersonLabel.setTextAlign("center");
        // Label style "1" is a platform label style value; it is kept together with the background
        // colour and padding that form this tag.
        expPersonLabel.setLabelStyle("1");
        expPersonLabel.setLineHeight("20px");
        return expPersonLabel;
    }

    /**
     * 创建人数标签控件
     */
    private static LabelAp createPersonCountLabel(MobileAdBatchOrgPersonItem orgPersonItem) {
        String controlKey = getControlKey("personcountlbl", orgPersonItem);
        // The count text comes from SupSignKDString, built from the organisation's total person
        // count.
        String name = SupSignKDString.totalPerson(orgPersonItem.getTotalPerson());
        LabelAp personCountLabel = createLabelAp(controlKey, name, FZ16, "#212121");
        Style personCountLabelStyle = new Style();
        Margin personCountLabelMargin = new Margin();
        personCountLabelMargin.setRight("12px");
        personCountLabelStyle.setMargin(personCountLabelMargin);
        personCountLabel.setStyle(personCountLabelStyle);
        return personCountLabel;
    }

    /**
     * 创建向量图标控件
     */
    private static VectorAp createVectorAp(MobileAdBatchOrgPersonItem orgPersonItem) {
        String controlKey = getControlKey("vectorchoose", orgPersonItem);
        VectorAp vectorAp = new VectorAp();
        vectorAp.setId(controlKey);
        vectorAp.setKey(controlKey);
        vectorAp.setFontSize(FZ16);
        vectorAp.setForeColor("#cccccc");
        vectorAp.setGrow(GROW_0);
        vectorAp.setShrink(SHRINK_0);
        // The icon is drawn from the kdfont icon font class given here, in light grey at size
        // FZ16.
        vectorAp.setfontClass("kdfont kdfont-jinru");
        return vectorAp;
    }

    /**
     * 创建FlexPanelAp
     */
    private static FlexPanelAp createFlexPanelAp(String key, String direction, String justifyContent, String alignItems) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setId(key);
        flexPanelAp.setKey(key);
        flexPanelAp.setDirection(direction);
        flexPanelAp.setJustifyContent(justifyContent);
        flexPanelAp.setAlignItems(alignItems);
        // Only the id, key, direction and alignment are set here; callers add height, style and
        // grow/shrink themselves.
        return flexPanelAp;
    }

    /**
     * 创建标签控件
     */
    private static LabelAp createLabelAp(String key, String name, int fontSize, String foreColor) {
        LabelAp labelAp = new LabelAp();
        labelAp.setId(key);
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(name));
        labelAp.setFontSize(fontSize);
        labelAp.setForeColor(foreColor);
        labelAp.setGrow(GROW_0);
        labelAp.setShrink(SHRINK_0);
        // Labels default to grow 0 and shrink 0, so they keep their natural width unless a caller
        // changes it, as createDeptNameLabel does.
        return labelAp;
    }

    /**
     * 获取控件唯一标识
     */
    private static String getControlKey(String prefix, MobileAdBatchOrgPersonItem orgPersonItem) {
        // Uses the organisation id, not its name, so keys stay stable and unique per department
        // even when names repeat.
        return getControlKey(prefix, orgPersonItem.getOrgId());
    }

    /**
     * 获取控件唯一标识
     */
    public static String getControlKey(String prefix, Object obj) {
        // Example: prefix "deptflex" with org id 1001 gives "deptflex_1001"; a null object would
        // give "deptflex_null".
        return prefix + "_" + obj;
    }

}

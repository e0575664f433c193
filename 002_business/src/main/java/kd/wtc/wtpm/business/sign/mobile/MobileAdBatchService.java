/*
 * Static helpers for the mobile batch supplementary-sign bill screens. The detail view reads the
 * bill id and the viewer's org id from the form parameters and queries the bill's detail rows. It
 * filters them by the viewer's org subtree minus that org entry's excluded persons, or by the
 * attached persons when the org id is 0. It keeps one row per attendance file, fills the mobile
 * table with up to 200 rows and shows or hides the exclusion and limit hint panels. The summary
 * view groups the same kind of rows into at most 10 org items, using structure long numbers
 * queried as of today, and appends an attached-persons item.
 */
package kd.wtc.wtpm.business.sign.mobile;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.mcontrol.mobtable.IMobTablePackageDataHandler;
import kd.bos.form.mcontrol.mobtable.MobTable;
import kd.bos.form.mcontrol.mobtable.MobTableRowBuilder;
import kd.bos.form.mcontrol.mobtable.MobTableRowData;
import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.business.signcard.supplyapply.service.SupSignService;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.vo.mobile.suppleapply.MobileAdBatchOrgPerson;
import kd.wtc.wtpm.vo.mobile.suppleapply.MobileAdBatchOrgPersonItem;

/**
 * <h1>补卡申请、批量补卡 Service</h1>
 *
 */
public class MobileAdBatchService {

    /**
     * Holds only static members, so no instances are created.
     */
    private MobileAdBatchService() {
    }

    /**
     * Comma-joined select list for the list query; the attfile.name and supsigninfo fields are the
     * ones MobileAdBatchTablePackageHandler reads in its per-person ("1") mode.
     */
    public static String getAdBatchMobileListQueryProp() {
        List<String> propList = Lists.newArrayList("id", "billno");
        propList.add("attfile.id");
        propList.add("attfile.name");
        propList.add("supsigninfo.signdate");
        propList.add("supsigninfo.suppleworktime");
        propList.add("supsigninfo.applyreason.name");
        propList.add("attfilev.affiliateadminorg.id");
        return Joiner.on(',').join(propList);
    }

    /**
     * Minimal select list: attfile.id and attfilev.affiliateadminorg.id are all that
     * getMobileAdBatchOrgPerson needs for deduplication and org grouping.
     */
    public static String getAdBatchMobilePersonQueryProp() {
        return Joiner.on(',').join("id", "billno",
            "attfile.id", "attfilev.affiliateadminorg.id");
    }

    /**
     * 人员查看批量补卡单详情界面bindData事件处理
     * @param view 界面视图
     * @param cusFilter 自定义查询条件（查询单据详情信息）
     */
    public static void handleAdBatchPubDetailBindData(IFormView view, QFilter cusFilter) {
        // 根据id查询出单据数据
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // The billid parameter must be a numeric string; Long.parseLong throws
        // NumberFormatException for null or non-numeric text.
        String billIdStr = (String) formShowParameter.getCustomParam("billid");
        long billId = Long.parseLong(billIdStr);
        DynamicObject adBatchDy = SupSignHelper.queryBatchBillById(billId);
        // When no bill is found, the view is left untouched: no table data is registered and no
        // hint panel is toggled.
        if (adBatchDy == null) {
            return;
        }

        // 查询单据详情数据
        String currOrgIdStr = (String) formShowParameter.getCustomParam("currentOrgId");
        // An org id of 0 selects the attached-person branch below; any other value selects the
        // org-subtree branch.
        long currOrgId = Long.parseLong(currOrgIdStr);
        // These properties supply the name, admin org and position columns read by
        // handleMobTablePubDetail, plus the affiliate org used in the filter.
        String queryProp = getAdBatchPersonQueryProp();
        String listOrderBy = SupSignService.getAdBatchListOrderBy();
        List<DynamicObject> adBatchDataList;
        if (0L == currOrgId) {
            // 附加方查看详情，无组织，附加人员直接看
            DynamicObjectCollection personColl = adBatchDy.getDynamicObjectCollection("entryentityperson");
            // Attached persons are matched through exteaattfile.boid; only detail rows whose
            // attfile is among those ids are returned.
            Set<Long> attFileIdSet = personColl.stream()
                .map(item -> item.getLong("exteaattfile.boid")).collect(Collectors.toSet());
            QFilter qFilter = new QFilter("attfile", "in", attFileIdSet);
            if (cusFilter != null) {
                qFilter.and(cusFilter);
            }
            adBatchDataList = SupSignHelper.queryBatchBillDetailByBillId(Lists.newArrayList(billId),
                Boolean.TRUE, queryProp, listOrderBy, qFilter);
            // 隐藏排除人员提示
            view.setVisible(false, "exppersonflex");
        } else {
            // 当前组织及其所有下级组织作为过滤条件
            List<Map<String, Object>> adminOrgAllSubList = HAOSMServiceImpl.getInstance()
                .batchGetAllSubOrg(Lists.newArrayList(currOrgId), new Date());
            // currOrgId is appended so that members of the viewer's own org match as well; a
            // repeated id in an "in" list does not change the result.
            List<Long> subOrgIdList = adminOrgAllSubList.stream()
                .map(item -> (Long) item.get("orgId")).collect(Collectors.toList());
            subOrgIdList.add(currOrgId);
            QFilter qFilter = new QFilter("attfilev.affiliateadminorg.id", "in", subOrgIdList);
            if (cusFilter != null) {
                qFilter.and(cusFilter);
            }
            // 处理排除的人员，做排除人员文案提示
            DynamicObjectCollection orgColl = adBatchDy.getDynamicObjectCollection("entryentityorg");
            // 找到当前组织对应的分录
            Optional<DynamicObject> any =
                orgColl.stream().filter(item -> currOrgId == item.getLong("orgclass.id")).findAny();
            if (any.isPresent()) {
                DynamicObject orgDy = any.get();
                Set<Long> excludeAttFileBoIds = excludeAttFileBoIds(orgDy);
                // 有排除档案则再补充过滤
                if (WTCCollections.isNotEmpty(excludeAttFileBoIds)) {
                    // The excluded ids come from the boid of each excperson base-data entry of
                    // that org entry (see excludeAttFileBoIds).
                    qFilter.and("attfile.id", "not in", excludeAttFileBoIds);
                }
            }

            adBatchDataList = SupSignHelper.queryBatchBillDetailByBillId(Lists.newArrayList(billId),
                Boolean.TRUE, queryProp, listOrderBy, qFilter);
            // The same Optional drives the hint, so the names shown are the ones excluded from
            // this query.
            handleExcludePersonDesc(any, view);
        }
        // 按考勤档案去重，每人只展示一行
        Set<Long> attFileIdSet = Sets.newHashSetWithExpectedSize(adBatchDataList.size());
        // Set.add returns false for a repeated id, so the first row per attfile.id in listOrderBy
        // order is kept; for example, rows A, A, B become A, B.
        List<DynamicObject> distinctDataList = adBatchDataList.stream()
            .filter(item -> attFileIdSet.add(item.getLong("attfile.id"))).collect(Collectors.toList());

        // 填充移动端表格，最多展示上限人数
        handleMobTablePubDetail(distinctDataList, view);

        // 人数超出200时展示上限提示
        int limitPersonNum = 200;
        // The empty suffix targets the maxlimitflex/limitdesc controls. For example, 250 distinct
        // persons give 200 table rows and a visible panel whose text is detailLimitDesc(200).
        showLimitDesc(distinctDataList.size(), limitPersonNum, SupSignKDString::detailLimitDesc, view, "");
    }

    /**
     * Shows the exclusion panel with the count and comma-joined names of the org entry's excluded
     * persons; otherwise hides it.
     */
    private static void handleExcludePersonDesc(Optional<DynamicObject> orgDyOp, IFormView view) {
        if (orgDyOp.isPresent()) {
            List<String> excludeFileName = new ArrayList<>(16);
            DynamicObjectCollection excludePersonColl = orgDyOp.get().getDynamicObjectCollection("excperson");
            // 拼接排除的人员
            excludePersonColl.forEach(excludePersonDy -> {
                // Entries with no base data are skipped, so the count reflects only names that
                // could be read.
                DynamicObject dynamicObject = excludePersonDy.getDynamicObject("fbasedataid");
                if (dynamicObject != null) {
                    excludeFileName.add(dynamicObject.getString("name"));
                }
            });

            if (WTCCollections.isNotEmpty(excludeFileName)) {
                view.setVisible(true, "exppersonflex");
                // If the label control is absent, the panel is still made visible but its text is
                // left unchanged.
                Label excludeDescLabel = view.getControl("exppersondesclbl");
                if (excludeDescLabel != null) {
                    String join = Joiner.on(',').join(excludeFileName);
                    String desc = SupSignKDString.expCountDetailDesc(excludeFileName.size(), join);
                    excludeDescLabel.setText(desc);
                }
            } else {
                view.setVisible(false, "exppersonflex");
            }
        } else {
            // 未找到组织分录则隐藏提示
            view.setVisible(false, "exppersonflex");
        }
    }

    /**
     * Rows are not built here; the listener installs a handler that builds them from the captured
     * list when the control asks for data.
     */
    private static void handleMobTablePubDetail(List<DynamicObject> adBatchDataList, IFormView view) {
        MobTable mobTablePubDetail = view.getControl("adpubdetail");
        mobTablePubDetail.addMobTablePackageDataHandlerListener(mobTablePackageDataHandlerEvent -> {
            // 最多显示200人
            int showSize = Math.min(adBatchDataList.size(), 200);

            mobTablePackageDataHandlerEvent.setMobTablePackageDataHandler(new IMobTablePackageDataHandler() {
                @Override
                public MobTableHandleResult handleData(MobTablePackageDataHandlerArgs mobTablePackageDataHandlerArgs) {
                    List<MobTableColumn> mobTableColumns = mobTablePackageDataHandlerArgs.getMobTableColumns();
                    MobTableHandleResult result = new MobTableHandleResult();
                    List<MobTableRowData> mobTableRowDataList = new ArrayList<>(16);
                    for (int index = 0; index < showSize; index++) {
                        DynamicObject adBatchData = adBatchDataList.get(index);
                        // The row index is the position in the deduplicated list, and the template
                        // row follows the control's columns.
                        MobTableRowData mobTableRowData = MobTableRowBuilder.buildTemplateRowData(index,
                            mobTableColumns);
                        // The keys attfile, adminorg and position must match the column field keys
                        // of adpubdetail.
                        mobTableRowData.setValue("attfile", adBatchData.getString("attfile.name"));
                        mobTableRowData.setValue("adminorg", adBatchData.getString("attfilev.adminorg.name"));
                        mobTableRowData.setValue("position", adBatchData.getString("attfilev.position.name"));
                        mobTableRowDataList.add(mobTableRowData);
                    }
                    result.setMobTableRowDataList(mobTableRowDataList);
                    return result;
                }

                @Override
                public Map<String, Object> getFmtInfo(
                    MobTablePackageDataHandlerArgs mobTablePackageDataHandlerArgs) {
                    // No extra format information is supplied.
                    return Collections.emptyMap();
                }
            });
        });
    }

    /**
     * Selects the fields read when filling adpubdetail, plus attfilev.affiliateadminorg.id for the
     * org-subtree filter.
     */
    public static String getAdBatchPersonQueryProp() {
        List<String> propList = Lists.newArrayList("id", "billno");
        propList.add("attfile.id");
        propList.add("attfile.name");
        propList.add("attfilev.adminorg.name");
        propList.add("attfilev.position.name");
        propList.add("attfilev.affiliateadminorg.id");
        return Joiner.on(',').join(propList);
    }

    /**
     * 考勤档案查询条件
     * @param searchText 查询文本
     * @return 过滤条件
     */
    public static QFilter getSearchPersonDataFilter(String searchText) {
        // Returns null for empty text; handleAdBatchPubDetailBindData adds cusFilter only when it
        // is not null.
        QFilter qFilter = null;
        if (HRStringUtils.isNotEmpty(searchText)) {
            // Contains-match: the text "Li" becomes "%Li%" and is tested against the person, admin
            // org or position name, any one of which is enough.
            String likeText = '%' + searchText + '%';
            qFilter = new QFilter("attfile.name", "like", likeText);
            qFilter.or(new QFilter("attfilev.adminorg.name", "like", likeText));
            qFilter.or(new QFilter("attfilev.position.name", "like", likeText));
        }
        return qFilter;
    }

    /**
     * 获取单据的人员组织详情（分组显示用）
     * @param dataEntity 单据
     * @param adBatchDataList 所有人员工作时间数据
     * @return 单据的人员组织详情（分组显示用）
     */
    public static MobileAdBatchOrgPerson getMobileAdBatchOrgPerson(DynamicObject dataEntity, List<DynamicObject> adBatchDataList) {
        // 按考勤档案去重，同时收集所属组织
        Set<Long> attFileIdSet = Sets.newHashSetWithExpectedSize(adBatchDataList.size());
        // disDataList keeps the first row per attendance file, while succOrgIdSet gathers the
        // affiliate org of every row, duplicates included.
        List<DynamicObject> disDataList = new ArrayList<>(adBatchDataList.size());
        Set<Long> succOrgIdSet = Sets.newHashSetWithExpectedSize(adBatchDataList.size());
        for (DynamicObject  adBatchData : adBatchDataList) {
            if (attFileIdSet.add(adBatchData.getLong("attfile.id"))) {
                disDataList.add(adBatchData);
            }
            succOrgIdSet.add(adBatchData.getLong("attfilev.affiliateadminorg.id"));
        }

        // The call adds the bill's org ids to succOrgIdSet, so the set is changed after this line.
        Map<Long, List<Long>> adminOrgAllSubMap = batchGetAllSubOrgMap(dataEntity, succOrgIdSet);

        // 拼接组织明细，超出上限则标记更多，最后追加一行附加人员
        int limit = 10;
        // size counts the items added; moreLimit records that a further org with persons existed
        // beyond the limit of 10.
        int size = 0;
        boolean moreLimit = false;
        DynamicObjectCollection orgColl = dataEntity.getDynamicObjectCollection("entryentityorg");
        List<MobileAdBatchOrgPersonItem> orgPersonItems = new ArrayList<>(orgColl.size());
        for (DynamicObject orgDy : orgColl) {
            long orgId = orgDy.getLong("orgclass.id");
            String name = orgDy.getString("orgclass.name");
            // This is null when the org entry was not keyed in the map, for example when the map
            // is empty because no rows had an org.
            List<Long> subOrgIdList = adminOrgAllSubMap.get(orgId);

            // 先取到排除人员，准备做判断
            Set<Long> excludeAttFileBoIds = excludeAttFileBoIds(orgDy);

            // 无下级组织信息则跳过
            if (!WTCCollections.isNotEmpty(subOrgIdList)) {
                continue;
            }
            // Counts distinct attendance files whose affiliate org lies in the org's subtree; the
            // stream is consumed once in either branch below.
            Stream<Long> distinct = disDataList.stream()
                .filter(item -> subOrgIdList.contains(item.getLong("attfilev.affiliateadminorg.id")))
                .map(item -> item.getLong("attfile.id")).distinct();
            long totalPerson;
            if (WTCCollections.isNotEmpty(excludeAttFileBoIds)) {
                // For example, subtree files {1, 2, 3} with exclusions {2} give a total of 2.
                totalPerson = distinct.filter(item -> !excludeAttFileBoIds.contains(item)).count();
            } else {
                totalPerson = distinct.count();
            }
            // 人数为0的组织不展示
            if (totalPerson <= 0) {
                continue;
            }

            // The check comes after counting, so moreLimit is set only when an 11th org that
            // actually has persons is reached; orgs with no persons never trigger it.
            if (size >= limit) {
                moreLimit = true;
                break;
            }
            // expPerson is the size of the configured exclusion set, not the number of excluded
            // files found in the data.
            int expPerson = excludeAttFileBoIds.size();
            MobileAdBatchOrgPersonItem orgPersonItem = new MobileAdBatchOrgPersonItem();
            orgPersonItem.setOrgId(orgId);
            orgPersonItem.setOrgName(name);
            orgPersonItem.setAllOrgId(subOrgIdList);
            orgPersonItem.setTotalPerson(totalPerson);
            orgPersonItem.setExpPerson(expPerson);
            orgPersonItems.add(orgPersonItem);
            size++;
        }

        // 追加一行附加人员数，附加人员不做排除
        DynamicObjectCollection extraPersonColl = dataEntity.getDynamicObjectCollection("entryentityperson");
        // Attached persons count only when their boid appears among the data's attendance files;
        // org exclusions are not applied to them.
        Set<DynamicObject> successExtraPersons = extraPersonColl.stream()
            .filter(item -> attFileIdSet.contains(item.getLong("exteaattfile.boid")))
            .collect(Collectors.toSet());
        if (WTCCollections.isNotEmpty(successExtraPersons)) {
            MobileAdBatchOrgPersonItem orgPersonItem = new MobileAdBatchOrgPersonItem();
            // The orgId 0 marks the attached-persons item, matching the 0 org id that the detail
            // view treats as attached-person mode.
            orgPersonItem.setOrgId(0L);
            orgPersonItem.setOrgName(SupSignKDString.attachPerson());
            orgPersonItem.setTotalPerson(successExtraPersons.size());
            orgPersonItems.add(orgPersonItem);
        }
        // The total is every distinct attendance file in the data, regardless of exclusions or the
        // 10-item limit.
        return new MobileAdBatchOrgPerson(attFileIdSet.size(), moreLimit, orgPersonItems);
    }

    /**
     * 主体组织对应排除人员ID集合
     * @param orgDy 组织参与维度DY
     * @return 该组织排除人员的集合
     */
    private static Set<Long> excludeAttFileBoIds(DynamicObject orgDy) {
        // Returns an empty set, never null, when there are no exclusions, so callers can call
        // size() on it directly.
        DynamicObjectCollection excludePersonColl = orgDy.getDynamicObjectCollection("excperson");
        Set<Long> excludeAttFileBoIds = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject excludePersonDy : excludePersonColl) {
            DynamicObject dynamicObject = excludePersonDy.getDynamicObject("fbasedataid");
            // Entries with no base data are ignored.
            if (dynamicObject != null) {
                long attFileBoId = dynamicObject.getLong("boid");
                excludeAttFileBoIds.add(attFileBoId);
            }
        }
        return excludeAttFileBoIds;
    }

    /**
     * 人事组织Map映射需要包含下级组织的组织Map
     * @param dataEntity 单据
     * @param succOrgIdSet 需要查询下级组织的上级组织ID
     * @return key:母组织ID，value:包含母组织和下级组织的多个id
     */
    public static Map<Long, List<Long>> batchGetAllSubOrgMap(DynamicObject dataEntity, Set<Long> succOrgIdSet) {
        // Returns an empty map when the bill has no org entries or there are no data orgs, so
        // every org is then skipped by getMobileAdBatchOrgPerson.
        DynamicObjectCollection orgColl = dataEntity.getDynamicObjectCollection("entryentityorg");
        if (WTCCollections.isEmpty(orgColl) || WTCCollections.isEmpty(succOrgIdSet)) {
            return Collections.emptyMap();
        }

        List<Long> orgIdList = orgColl.stream().map(item -> item.getLong("orgclass.id"))
            .collect(Collectors.toList());
        // This changes the caller's set: the query covers both the data orgs and the bill's orgs,
        // so the bill orgs' long numbers are available.
        succOrgIdSet.addAll(orgIdList);
        // 以当前日期查询组织结构
        LocalDate now = LocalDate.now();
        Date beginDate = WTCDateUtils.toDate(now);
        // 查询组织及下级组织信息
        List<Map<String, Object>> orgInfoList = HAOSMServiceImpl.getInstance()
            .batchQuerySubOrgWithLevel(Lists.newArrayList(succOrgIdSet), beginDate, 0);
        Map<Long, List<Long>> adminOrgAllSubMap = Maps.newHashMapWithExpectedSize(orgIdList.size());
        Map<Long, String> adminOrgLongNumberMap = Maps.newHashMapWithExpectedSize(orgIdList.size());
        // 记录单据上各组织的结构长编码，下级组织列表初始包含自身
        for (Map<String, Object> adminOrgMap : orgInfoList) {
            long orgId = (long) adminOrgMap.get("orgId");
            // Only orgs on the bill become keys, and each list starts with the org itself.
            if (orgIdList.contains(orgId)) {
                String longNumber = (String) adminOrgMap.get("structLongNumber");
                // 结构视图下，判断下级组织的必要条件
                adminOrgLongNumberMap.put(orgId, longNumber);
                adminOrgAllSubMap.put(orgId, Lists.newArrayList(orgId));
            }
        }

        // 按长编码前缀找出下级组织
        for (Map.Entry<Long, String> adminOrgLongNumberEntry : adminOrgLongNumberMap.entrySet()) {
            String structLongNumber = adminOrgLongNumberEntry.getValue();
            Long parentOrgId = adminOrgLongNumberEntry.getKey();
            for (Map<String, Object> adminOrgMap : orgInfoList) {
                String longNumber = (String) adminOrgMap.get("structLongNumber");
                // An org whose structLongNumber begins with the parent's is treated as a
                // subordinate. The parent matches its own prefix, so its id appears twice in its
                // list; the later contains() checks are unaffected. Only orgs returned by this
                // query can be found.
                if (longNumber.startsWith(structLongNumber)) {
                    long orgId = (long) adminOrgMap.get("orgId");
                    // Every key was seeded above, so computeIfAbsent always finds the existing
                    // list.
                    List<Long> subOrgIds = adminOrgAllSubMap.computeIfAbsent(parentOrgId, key -> new ArrayList<>(16));
                    subOrgIds.add(orgId);
                }
            }
        }
        return adminOrgAllSubMap;
    }

    /**
     * suffix selects which maxlimitflex/limitdesc control pair to use; the function receives
     * limitSize and produces the hint text.
     */
    public static void showLimitDesc(int totalSize, int limitSize, Function<Object, String> function,
                                     IFormView view, String suffix) {
        // The panel shows only when totalSize is strictly greater than limitSize; exactly equal
        // sizes hide it.
        if (totalSize > limitSize) {
            // 人数太多，超过无法详细列出显示的话，给个提示说明下
            view.setVisible(true, "maxlimitflex" + suffix);
            // 限制提示控件不为空则替换成最新文案
            Label limitDescLabel = view.getControl("limitdesc" + suffix);
            if (limitDescLabel != null) {
                String limitDesc = function.apply(limitSize);
                limitDescLabel.setText(limitDesc);
            }
        } else {
            view.setVisible(false, "maxlimitflex" + suffix);
        }
    }

}

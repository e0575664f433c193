/*
 * Edits the point tags of a multi-punch record. It copies the first and last punches of a stored
 * wtpm_multicard record into the entry grid, lets the user pick a new tag for each row, and
 * validates the rows on confirm. Validation first reads the hour offset from the attendance-file
 * time-zone schedule. Each row then takes one of two paths: rows with a required punch time are
 * checked against that time in UTC, and rows without one go through the on/off tag-role rules.
 * When every row passes, each row whose tag changed gets a point-tag log for its target day. A
 * card match then runs over the widened date range, and the form closes and refreshes its parent.
 */
package kd.wtc.wtpm.formplugin.cardmatch;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.signcard.PointTagEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.cardmatch.CardMatchHelper;
import kd.wtc.wtpm.business.cardmatch.SignCardService;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;
import kd.wtc.wtpm.constants.sign.CardMatchKDString;

/**
 * 补多次卡编辑plugin
 */
public class MultiCardEditPlugin extends HRCoreBaseBillEdit implements CardMatchConstants {

    /**
     * Runs when the form opens as new: the grid is cleared and rebuilt from the record whose id
     * the opener passed.
     */
    @Override
    public void afterCreateNewData(EventObject eventArgs) {
        super.afterBindData(eventArgs);
        this.getModel().deleteEntryData("entryentity");
        // The custom parameter is cast directly, so the opener must pass the id under "id" as a
        // Long, or the cast fails.
        Object id = this.getView().getFormShowParameter().getCustomParam("id");
        generateEntry((Long) id);
    }

    /**
     * 根据id生成entry分录数据（只取首尾两条打卡记录）
     */
    private void generateEntry(Long id) {
        // If the record cannot be loaded, the grid stays empty. Every later step reads row 0, so
        // they all depend on at least one row existing.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtpm_multicard");
        //根据id详情
        DynamicObject multiCard = baseServiceHelper.loadSingle(id);
        if (HRObjectUtils.isEmpty(multiCard)) {
            return;
        }
        DynamicObjectCollection entryCol = multiCard.getDynamicObjectCollection("entryentity");
        //界面模型
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("entryentity");
        DynamicObjectCollection collection = model.getEntryEntity("entryentity");
        //构造分录数据
        for (DynamicObject dy : entryCol) {
            DynamicObject item = new DynamicObject(collection.getDynamicObjectType());
            // Only the first and last stored punches become rows. With five punches, rows 0 and 4
            // are copied; with two, both are copied; with one, that punch is both first and last
            // and is copied once. Later code treats row 0 as the on-duty punch and any other row
            // as the off-duty punch.
            boolean isFirst = entryCol.indexOf(dy) == 0;
            boolean isLast = entryCol.indexOf(dy) == entryCol.size() - 1;
            if (!isFirst && !isLast) {
                continue;
            }
            item.set("attperson", multiCard.getDynamicObject("attperson"));
            item.set("shift", multiCard.getDynamicObject("shift"));
            item.set("shiftdate", multiCard.getDate("shiftdate"));

            // effectivepoint becomes signpoint, the local punch time. multipointutc keeps the UTC
            // time that validNotOffShift compares against the required time.
            item.set("signpoint", dy.getDate("effectivepoint"));
            item.set("multipointutc", dy.getDate("multipointutc"));
            // Time zone and device are stored as plain ids, and savePointTagLog reads them back
            // with getLong.
            item.set("timezone", dy.getLong("timezone.id"));
            // The stored tag is kept in oldpointtag and pointtag is not set here. Validation and
            // rematching compare the two to find the rows the user changed.
            item.set("oldpointtag", dy.getString("pointtag"));
            item.set("accesstag", dy.getString("accesstag"));
            item.set("source", dy.getDynamicObject("source"));
            item.set("device", dy.getLong("device.id"));
            item.set("attfile", multiCard.getDynamicObject("attfile"));
            item.set("attcard", multiCard.getString("attcard"));
            item.set("org", multiCard.getDynamicObject("org"));

            // mustpoint is the required punch time. When it is null, validRequest treats the row
            // as a rest period.
            item.set("mustpoint", dy.getDate("mustpoint"));
            collection.add(item);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operate = args.getOperateKey();
        // Only the confirm operation is handled. On a validation message the form stays open;
        // otherwise reMatchCard saves logs, rematches and closes.
        if (HRStringUtils.equals("confirm", operate)) {
            DynamicObjectCollection collection = this.getModel().getEntryEntity("entryentity");
            String errMsg = validRequest(collection);
            if (HRStringUtils.isNotEmpty(errMsg)) {
                this.getView().showTipNotification(errMsg);
                return;
            }
            reMatchCard(collection);
        }
    }

    /**
     * 修改后校验
     */
    private String validRequest(DynamicObjectCollection collection) {
        // Person, attendance-file boid and shift date are read from row 0 and applied to every
        // row, since all rows were filled from one record.
        Long attPersonId = collection.get(0).getLong("attperson.id");
        Long attFileBoId = collection.get(0).getLong("attfile.boid");
        Date shiftDate = collection.get(0).getDate("shiftdate");

        // The schedule query covers a single day, with start and end both set to the shift date,
        // and the result map is keyed by file boid.
        AttFileScheduleQueryParam param = new AttFileScheduleQueryParam();
        param.setBoId(attFileBoId);
        param.setStartDate(shiftDate);
        param.setEndDate(shiftDate);
        param.setLoad(Boolean.TRUE);
        Map<Long, List<DynamicObject>> timeZoneMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.TZ, param);
        List<DynamicObject> objectList = timeZoneMap.get(attFileBoId);
        // With no time-zone entry for the shift date, validation stops with a message naming that
        // date.
        if (CollectionUtils.isEmpty(objectList)) {
            return CardMatchKDString.notTimeZoneTips(WTCDateUtils.toLocalDate(shiftDate).toString());
        }
        // Only the first time-zone entry is used. Its tz.timedif is the hour offset that
        // validNotOffShift subtracts to reach UTC.
        int timeDiff = objectList.get(0).getInt("tz.timedif");

        for (DynamicObject dy : collection) {
            //修改前标签
            String oldPointTag = dy.getString("oldpointtag");
            // 修改后标签
            String newPointTag = dy.getString("pointtag");
            //打卡时间
            Date originalSignPoint = dy.getDate("signpoint");
            //打卡utc时间
            Date multipointutc = dy.getDate("multipointutc");
            //是否是第一条打卡记录
            boolean isFirst = collection.indexOf(dy) == 0;
            // Rows without a punch time or without a new tag are skipped, so an unedited grid
            // passes validation.
            if (null == originalSignPoint || HRStringUtils.isEmpty(newPointTag)) {
                // 未改变
                continue;
            }
            // The formatted punch time is used only in the messages built here and in
            // validOffShift.
            String originalSignPointStr = WTCDateUtils.date2Str(originalSignPoint,
                    "yyyy-MM-dd HH:mm:ss");

            // Choosing the same tag as before is reported as an error rather than treated as a
            // no-op.
            if (HRStringUtils.equals(oldPointTag, newPointTag)) {
                return CardMatchKDString.signPointChangeTips(originalSignPointStr);
            }
            //当前日期
            Date currentDate = dy.getDate("shiftdate");
            //校验冻结
            String frozenErrMsg = CardMatchHelper.isFrozenAttFile(currentDate, attPersonId);
            // A frozen attendance file on the shift date ends validation before any tag rule is
            // checked.
            if (HRStringUtils.isNotEmpty(frozenErrMsg)) {
                return frozenErrMsg;
            }

            // 应打卡时间，为空时按休息时段校验
            Date mustPoint = dy.getDate("mustpoint");
            String errMsg;
            if (null != mustPoint) {
                errMsg = validNotOffShift(mustPoint, timeDiff, multipointutc, isFirst, dy, attPersonId, attFileBoId);
            } else {
                errMsg = validOffShift(collection, isFirst, dy, attPersonId, attFileBoId);
            }
            // Only the first failing row is reported, and the rows after it are not checked.
            if (HRStringUtils.isNotEmpty(errMsg)) {
                return errMsg;
            }
        }
        return null;
    }

    /**
     * 校验非休息时段
     *
     * @param timeDiff      UTC时区的时区差
     */
    private String validNotOffShift(Date mustPoint, int timeDiff, Date multipointutc, boolean isFirst, DynamicObject dy, Long attPersonId, Long attFileBoId) {
        // Worked example: mustpoint 09:00 with timedif 8 gives 01:00 as the required time in UTC,
        // which can then be compared directly with multipointutc.
        LocalDateTime mustDateUTC = WTCDateUtils.toLocalDateTime(mustPoint).minusHours(timeDiff);
        Date mustPointUTC = WTCDateUtils.toDate(mustDateUTC);
        // Row 0 is the on-duty punch, so a UTC punch later than the required time is rejected. Any
        // other row is off-duty and is rejected when its punch is earlier. Both checks are skipped
        // when multipointutc is null.
        if (null != multipointutc && isFirst && multipointutc.after(mustPointUTC)) {
            return CardMatchKDString.pointTagFirstTips();
        }
        if (null != multipointutc && !isFirst && multipointutc.before(mustPointUTC)) {
            return CardMatchKDString.pointTagLastTips();
        }
        //当前日期
        Date currentDate = dy.getDate("shiftdate");
        //修改前标签
        String oldPointTag = dy.getString("oldpointtag");
        // 修改后标签
        String newPointTag = dy.getString("pointtag");
        //打卡时间
        Date signPoint = dy.getDate("signpoint");
        // 按标签福建时间
        Date pointTagDate = isFirst ? WTCDateUtils.getCustomDate(currentDate, -1) : WTCDateUtils.getCustomDate(currentDate, 1);
        // 标签限制
        String errMsg = CardMatchHelper.isLegalTag(isFirst, oldPointTag, newPointTag, signPoint);
        // Checks run in order (tag, attendance file, shift) and the first failure is returned. The
        // file and shift checks use pointTagDate: the shift date minus one day for the first row,
        // plus one for any other row, whichever new tag was chosen.
        if (HRStringUtils.isNotEmpty(errMsg)) {
            return errMsg;
        }
        //校验考勤档案
        String attFileErrMsg = CardMatchHelper.isLegalAttFile(pointTagDate, attPersonId, attFileBoId);
        if (HRStringUtils.isNotEmpty(attFileErrMsg)) {
            return attFileErrMsg;
        }
        //校验班次
        String shiftErrMsg = CardMatchHelper.isLegalShift(pointTagDate, attPersonId, attFileBoId);
        return HRStringUtils.isNotEmpty(shiftErrMsg) ? shiftErrMsg : null;
    }

    /**
     * 校验休息时段
     */
    private String validOffShift(DynamicObjectCollection collection, boolean isFirst, DynamicObject dy, Long attPersonId, Long attFileBoId) {
        Date currentDate = dy.getDate("shiftdate");

        String oldPointTag = dy.getString("oldpointtag");
        String newPointTag = dy.getString("pointtag");
        Date originalSignPoint = dy.getDate("signpoint");
        String originalSignPointStr = WTCDateUtils.date2Str(originalSignPoint,
                "yyyy-MM-dd HH:mm:ss");
        // The flags start false and are passed in only to be overwritten. Java passes booleans by
        // value, so the real results come back through the returned map.
        boolean onSign = false;
        boolean offSign = false;
        Map<String, Object> recordMap = validOffShiftTag(isFirst, collection, oldPointTag, newPointTag, onSign, offSign);
        String errMsg = (String) recordMap.get("errMsg");
        if (HRStringUtils.isNotEmpty(errMsg)) {
            return errMsg;
        }
        onSign = (Boolean) recordMap.get("onSign");
        offSign = (Boolean) recordMap.get("offSign");
        // The second pass applies the allowed-target rules for the role just worked out, and its
        // message is prefixed with the punch time.
        errMsg = validOffShiftTag(onSign, offSign, oldPointTag, newPointTag, originalSignPointStr);
        if (HRStringUtils.isNotEmpty(errMsg)) {
            return errMsg;
        }
        // 按标签福建
        Date pointTagDate = getShiftManualDate(currentDate, oldPointTag, newPointTag);
        //校验考勤档案
        String attFileErrMsg = CardMatchHelper.isLegalAttFile(pointTagDate, attPersonId, attFileBoId);
        // Here the checked day follows the actual old and new tags through getShiftManualDate, the
        // same day reMatchCard later records in the log.
        if (HRStringUtils.isNotEmpty(attFileErrMsg)) {
            return attFileErrMsg;
        }
        //校验班次
        String shiftErrMsg = CardMatchHelper.isLegalShift(pointTagDate, attPersonId, attFileBoId);
        return HRStringUtils.isNotEmpty(shiftErrMsg) ? shiftErrMsg : null;
    }

    /**
     * 校验班次标签（多次卡）
     */
    private String validOffShiftTag(boolean onSign, boolean offSign, String oldPointTag, String newPointTag, String originalSignPointStr) {
        //是否当前
        boolean isCurrent = PointTagEnum.AUTO_CURRENT.getCode().equals(oldPointTag) ||
                PointTagEnum.MANUAL_CURRENT.getCode().equals(oldPointTag);
        // Auto and manual variants of each old tag are treated alike. A null or unknown old tag
        // matches none of these, so no rule below applies.
        boolean isPrevious = PointTagEnum.AUTO_PREVIOUS.getCode().equals(oldPointTag) ||
                PointTagEnum.MANUAL_PREVIOUS.getCode().equals(oldPointTag);
        boolean isNext = PointTagEnum.AUTO_NEXT.getCode().equals(oldPointTag) ||
                PointTagEnum.MANUAL_NEXT.getCode().equals(oldPointTag);
        // Allowed targets by role. On-duty only: a current tag may move only to manual previous,
        // and a next tag only to manual current. Off-duty only: a current tag may move only to
        // manual next, and a previous tag only to manual current. A row in both roles with a next
        // or previous tag may move only to manual current. A current tag in both roles, and any
        // other combination, returns null.
        if (onSign && !offSign && isCurrent && !PointTagEnum.MANUAL_PREVIOUS.getCode().equals(newPointTag)) {
            String errMsg = ResManager.loadKDString("只可改为前一个班次下班卡", "CardMatchHelper_6", "wtc-wtpm-business");
            return originalSignPointStr + errMsg;
        }
        if (onSign && !offSign && isNext && !PointTagEnum.MANUAL_CURRENT.getCode().equals(newPointTag)) {
            String errMsg = ResManager.loadKDString("只可改为当天班次下班卡", "CardMatchHelper_7", "wtc-wtpm-business");
            return originalSignPointStr + errMsg;
        }
        if (offSign && !onSign && isCurrent && !PointTagEnum.MANUAL_NEXT.getCode().equals(newPointTag)) {
            String errMsg = ResManager.loadKDString("只可改为后一个班次上班卡", "CardMatchHelper_8", "wtc-wtpm-business");
            return originalSignPointStr + errMsg;
        }
        if (offSign && !onSign && isPrevious && !PointTagEnum.MANUAL_CURRENT.getCode().equals(newPointTag)) {
            String errMsg = ResManager.loadKDString("只可改为当天班次上班卡", "CardMatchHelper_9", "wtc-wtpm-business");
            return originalSignPointStr + errMsg;
        }
        if (offSign && onSign && isNext && !PointTagEnum.MANUAL_CURRENT.getCode().equals(newPointTag)) {
            String errMsg = ResManager.loadKDString("只可改为当天班次上班卡", "CardMatchHelper_9", "wtc-wtpm-business");
            return originalSignPointStr + errMsg;
        }
        if (offSign && onSign && isPrevious && !PointTagEnum.MANUAL_CURRENT.getCode().equals(newPointTag)) {
            String errMsg = ResManager.loadKDString("只可改为当天班次上班卡", "CardMatchHelper_9", "wtc-wtpm-business");
            return originalSignPointStr + errMsg;
        }
        return null;
    }

    /**
     * 校验班次标签（多次卡），并确定上下班卡标识
     */
    private Map<String, Object> validOffShiftTag(boolean isFirst, DynamicObjectCollection collection, String oldPointTag, String newPointTag, boolean onSign, boolean offSign) {
        // The map holds errMsg, which is null when allowed, and the onSign and offSign flags
        // describing this row's role.
        Map<String, Object> recordMap = new HashMap<>(4);
        String errMsg = null;
        //是否当前
        boolean isCurrent = PointTagEnum.AUTO_CURRENT.getCode().equals(oldPointTag) ||
                PointTagEnum.MANUAL_CURRENT.getCode().equals(oldPointTag);
        boolean isPrevious = PointTagEnum.AUTO_PREVIOUS.getCode().equals(oldPointTag) ||
                PointTagEnum.MANUAL_PREVIOUS.getCode().equals(oldPointTag);
        // Row 0 is on-duty, and it also takes the off-duty role when the last row has no punch
        // time. Any other row is off-duty, and also on-duty when row 0 has no punch. With a single
        // row, the last row is row 0 itself.
        if (isFirst) {
            onSign = true;
            //下班卡记录
            Date lastSignPoint = collection.get(collection.size() - 1).getDate("signpoint");
            // While a punched off-duty row exists, the on-duty punch may not move from a current
            // tag to manual next, or from a previous tag to manual current. The two conditions
            // cannot both hold, so neither message overwrites the other.
            if (null != lastSignPoint) {
                //上班-》上班，当天上班-》后一天上班
                if (isCurrent && PointTagEnum.MANUAL_NEXT.getCode().equals(newPointTag)) {
                    errMsg = CardMatchKDString.tagOnToNextOnTips();
                }
                //上班-》上班，前一天上班-》当天上班
                if (isPrevious && PointTagEnum.MANUAL_CURRENT.getCode().equals(newPointTag)) {
                    errMsg = CardMatchKDString.tagOnToNextOn2Tips();
                }
            } else {
                offSign = true;
            }
        } else {
            offSign = true;
            //上班卡记录
            Date firstSignPoint = collection.get(0).getDate("signpoint");
            // While a punched on-duty row exists, the off-duty punch may not move from a current
            // tag to manual previous.
            if (null != firstSignPoint) {
                //下班-》下班，当天下班-》前一天下班
                if (isCurrent && PointTagEnum.MANUAL_PREVIOUS.getCode().equals(newPointTag)) {
                    errMsg = CardMatchKDString.tagOffToPreOffTips();
                }
            } else {
                onSign = true;
            }
        }
        recordMap.put("errMsg", errMsg);
        recordMap.put("onSign", onSign);
        recordMap.put("offSign", offSign);
        return recordMap;
    }

    /**
     * 计算标签时间
     */
    private Date getShiftManualDate(Date currentDate, String oldPointTag, String newPointTag) {
        // 按标签福建
        Date pointTagDate;
        // Mapping for a shift on day D: current to manual previous gives D-1, current to manual
        // next gives D+1, previous to manual current gives D+1, and next to manual current gives
        // D-1. Any other pair, including equal tags, keeps D.
        if ((PointTagEnum.AUTO_CURRENT.getCode().equals(oldPointTag)
                || PointTagEnum.MANUAL_CURRENT.getCode().equals(oldPointTag)) &&
                PointTagEnum.MANUAL_PREVIOUS.getCode().equals(newPointTag)) {
            //当天班次-》前一天班次
            pointTagDate = WTCDateUtils.getCustomDate(currentDate, -1);
        } else if ((PointTagEnum.AUTO_CURRENT.getCode().equals(oldPointTag)
                || PointTagEnum.MANUAL_CURRENT.getCode().equals(oldPointTag)) &&
                PointTagEnum.MANUAL_NEXT.getCode().equals(newPointTag)) {
            //当天班次-》后一天班次
            pointTagDate = WTCDateUtils.getCustomDate(currentDate, 1);
        } else if ((PointTagEnum.AUTO_PREVIOUS.getCode().equals(oldPointTag)
                || PointTagEnum.MANUAL_PREVIOUS.getCode().equals(oldPointTag)) &&
                PointTagEnum.MANUAL_CURRENT.getCode().equals(newPointTag)) {
            //前一天班次-》当天班次
            pointTagDate = WTCDateUtils.getCustomDate(currentDate, 1);
        } else if ((PointTagEnum.AUTO_NEXT.getCode().equals(oldPointTag)
                || PointTagEnum.MANUAL_NEXT.getCode().equals(oldPointTag)) &&
                PointTagEnum.MANUAL_CURRENT.getCode().equals(newPointTag)) {
            //后一天班次-》当天班次
            pointTagDate = WTCDateUtils.getCustomDate(currentDate, -1);
        } else {
            //其他情况，不改变日期
            pointTagDate = currentDate;
        }
        return pointTagDate;
    }

    /**
     * 重新匹配卡
     */
    private void reMatchCard(DynamicObjectCollection collection) {
        // isLegal records whether any log was saved. Without one no match runs, but the form still
        // closes.
        boolean isLegal = false;
        Date currentDate = collection.get(0).getDate("shiftdate");
        // The shift day is taken in the JVM default zone, and savePointTagLog uses it to find logs
        // filed under the shift day.
        LocalDate currentDay = currentDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        long attPersonId = collection.get(0).getLong("attperson.id");
        // The match uses the attendance file's id, while validation queried the schedule by its
        // boid.
        long attFileId = collection.get(0).getLong("attfile.id");
        //进行匹配的日期
        Date matchStart = currentDate;
        // The range starts at the shift date and only widens outward. A row moved to D-1 sets the
        // start and a row moved to D+1 sets the end, so one earlier and one later change give D-1
        // to D+1.
        Date matchEnd = currentDate;
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtpm_pointtaglog");
        for (DynamicObject dy : collection) {
            //修前标签
            String oldPointTag = dy.getString("oldpointtag");
            // 修后标签
            String newPointTag = dy.getString("pointtag");

            if (HRStringUtils.isEmpty(newPointTag)) {
                continue;
            }
            // Only rows whose tag changed and that carry a punch time are logged. Validation
            // already rejected punched rows with unchanged tags, so this mainly skips rows without
            // a punch.
            if (!HRStringUtils.equals(oldPointTag, newPointTag) && null != dy.getDate("signpoint")) {
                Date manualDate = getShiftManualDate(currentDate, oldPointTag, newPointTag);
                if (manualDate.before(currentDate)) {
                    matchStart = manualDate;
                }
                if (manualDate.after(currentDate)) {
                    matchEnd = manualDate;
                }
                // isPreDate is true only when the target day is before the shift day, and
                // savePointTagLog stores it as worktag.
                LocalDate manualDateLocal = WTCDateUtils.toLocalDate(manualDate);
                //校验通过 - 保存到标签日志
                savePointTagLog(currentDay, manualDateLocal, attPersonId, dy, manualDate.before(currentDate), mainEntityType);
                isLegal = true;
            }
        }

        if (isLegal) {
            SignCardService service = new SignCardService();
            List<Long> attPersonIds = Lists.newArrayList(attPersonId);
            List<Long> attFileIds = Lists.newArrayList(attFileId);
            // One person and one file are rematched across the whole widened range, once, after
            // every log is saved.
            service.startMatch(matchStart, matchEnd, attPersonIds, attFileIds, 1);
        }
        // Closing triggers beforeClosed, which refreshes the parent view.
        this.getView().close();
    }

    /**
     * 保存标签日志
     */
    private void savePointTagLog(LocalDate currentDay, LocalDate localDate, long attPersonId, DynamicObject dy, boolean isPreDate, MainEntityType mainEntityType) {
        // The log entry replaces rather than adds: matching logs are deleted before the new record
        // is saved, so the new record is never caught by its own delete filters.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_pointtaglog");
        DynamicObject dataEntity = new DynamicObject(mainEntityType);
        // Creator and org come from the current request context, not from the row.
        dataEntity.set("creator", RequestContext.get().getCurrUserId());
        dataEntity.set("createtime", new Date());
        dataEntity.set("org", RequestContext.get().getOrgId());
        // 归属日期时间点以零点为准
        dataEntity.set("vestingdate", WTCDateUtils.toDate(localDate.atStartOfDay()));
        // 考勤人员
        dataEntity.set("attperson", attPersonId);
        // 标签
        dataEntity.set("accesstag", dy.getString("accesstag"));
        // 打卡时间
        dataEntity.set("multipoint", dy.getDate("signpoint"));

        dataEntity.set("multipointutc", dy.getDate("multipointutc"));
        // 时区
        dataEntity.set("timezone", dy.getLong("timezone"));
        // 数据源
        dataEntity.set("source", dy.getDynamicObject("source"));
        // 打卡设备
        dataEntity.set("device", dy.getLong("device"));

        // worktag "1" marks a punch moved to an earlier day, and "0" marks the same or a later
        // day.
        dataEntity.set("worktag", isPreDate ? "1" : "0");
        // 班次标签
        dataEntity.set("pointtag", dy.getString("pointtag"));

        // The first delete clears this person's logs filed under the shift day with the same punch
        // time.
        QFilter attPersonFilter = new QFilter("attperson", "=", attPersonId);
        QFilter vestingdate = new QFilter("vestingdate", "=", WTCDateUtils.toDate(currentDay.atStartOfDay()));
        QFilter multipoint = new QFilter("multipoint", "=", dy.getDate("signpoint"));
        serviceHelper.deleteByFilter(new QFilter[]{attPersonFilter, vestingdate, multipoint});
        QFilter vestingdateFilter = new QFilter("vestingdate", "=", WTCDateUtils.toDate(localDate.atStartOfDay()));
        QFilter worktagFilter;
        if (isPreDate) {
            worktagFilter = new QFilter("worktag", "=", "1");
        } else {
            worktagFilter = new QFilter("worktag", "=", "0");
        }
        // The second delete clears this person's logs on the target day with the same worktag,
        // whatever their punch time.
        serviceHelper.deleteByFilter(new QFilter[]{attPersonFilter, vestingdateFilter, worktagFilter});

        // Saved last, so after this call the new record is the only log this method leaves for
        // that person, target day and worktag.
        serviceHelper.saveOne(dataEntity);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Runs only when the form was opened from a parent view. The parent's refresh operation
        // runs, and sendFormAction sends the parent's client actions with this response so the
        // refreshed data appears.
        if (null != this.getView().getParentView()) {
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }
}

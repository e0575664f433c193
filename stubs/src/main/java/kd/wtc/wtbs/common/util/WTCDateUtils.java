/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.util.WTCDateUtils, written from this project's callers;
 * not Kingdee's code. Date work in the system time zone: day starts (00:00:00.000) and day ends (23:59:59), day
 * steps, week/month/quarter/year bounds, formatting, parsing and java.time conversions. A null date gives null
 * (false for betweenDay, 0 for the counts).
 */
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WTCDateUtils {

    /** The last second of a day: 23:59:59. */
    private static final LocalTime DAY_LAST = LocalTime.of(23, 59, 59);

    private WTCDateUtils() {
    }

    // ---------------------------------------------------------------- conversions

    public static LocalDate toLocalDate(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    public static Date toDate(LocalDateTime dateTime) {
        return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /** The day at 00:00:00. */
    public static Date toDate(LocalDate date) {
        return date == null ? null : toDate(date.atStartOfDay());
    }

    public static Date toDate(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    // ---------------------------------------------------------------- days

    /** The day of the date at 00:00:00.000. */
    public static Date getZeroDate(Date date) {
        return date == null ? null : toDate(toLocalDate(date));
    }

    /** The day of the date at 00:00:00.000 (as getZeroDate). */
    public static Date getDayStart(Date date) {
        return getZeroDate(date);
    }

    /** The day of the date at 23:59:59. */
    public static Date getDayLastDate(Date date) {
        return date == null ? null : toDate(toLocalDate(date).atTime(DAY_LAST));
    }

    /** The day of the date at 23:59:59 (as getDayLastDate). */
    public static Date getLatestDate(Date date) {
        return getDayLastDate(date);
    }

    /** One day back, same time of day. */
    public static Date getBeforeDate(Date date) {
        return addDays(date, -1);
    }

    /** One day forward, same time of day. */
    public static Date getNextDate(Date date) {
        return addDays(date, 1);
    }

    /** So many days forward (back when negative), same time of day. */
    public static Date addDays(Date date, int days) {
        return date == null ? null : toDate(toLocalDateTime(date).plusDays(days));
    }

    /** So many days forward (back when negative), same time of day (as addDays). */
    public static Date getCustomDate(Date date, int days) {
        return addDays(date, days);
    }

    /** The day of the date at 00:00:00 plus the seconds (a time of day in seconds from 00:00). */
    public static Date getDate(Date date, Integer seconds) {
        if (date == null) {
            return null;
        }
        LocalDateTime start = toLocalDate(date).atStartOfDay();
        return toDate(seconds == null ? start : start.plusSeconds(seconds));
    }

    /** Every day from the start's day to the end's day, both included, each at 00:00:00. */
    public static List<Date> getDays(Date startDate, Date endDate) {
        List<Date> days = new ArrayList<>();
        if (startDate == null || endDate == null) {
            return days;
        }
        LocalDate end = toLocalDate(endDate);
        for (LocalDate day = toLocalDate(startDate); !day.isAfter(end); day = day.plusDays(1)) {
            days.add(toDate(day));
        }
        return days;
    }

    /** The days from the start's day to the end's day (0 on the same day, negative when the end is earlier). */
    public static int daysBetween(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return 0;
        }
        return (int) ChronoUnit.DAYS.between(toLocalDate(startDate), toLocalDate(endDate));
    }

    /** Whether the date's day lies from the start's day to the end's day, both included. */
    public static boolean betweenDay(Date date, Date startDate, Date endDate) {
        if (date == null || startDate == null || endDate == null) {
            return false;
        }
        LocalDate day = toLocalDate(date);
        return !day.isBefore(toLocalDate(startDate)) && !day.isAfter(toLocalDate(endDate));
    }

    /** The seconds from the first to the second time (negative when the second is earlier). */
    public static int calcDuringSecond(LocalDateTime from, LocalDateTime to) {
        if (from == null || to == null) {
            return 0;
        }
        return (int) Duration.between(from, to).getSeconds();
    }

    /** The date with its seconds and milliseconds cut off. */
    public static Date cutDateSecondAndMillisecond(Date date) {
        return date == null ? null : toDate(toLocalDateTime(date).truncatedTo(ChronoUnit.MINUTES));
    }

    /** The month of the date, 1 to 12. */
    public static int getNowMonth(Date date) {
        return date == null ? 0 : toLocalDate(date).getMonthValue();
    }

    /** Yesterday at 00:00:00. */
    public static Date getBeginDayOfYesterday() {
        return toDate(LocalDate.now().minusDays(1));
    }

    /** Yesterday at 23:59:59. */
    public static Date getEndDayOfYesterday() {
        return toDate(LocalDate.now().minusDays(1).atTime(DAY_LAST));
    }

    // -------------------------------------------- week, month, quarter, year (weeks start on Monday)

    public static Date getBeginDayOfWeek(Date date) {
        return date == null ? null : toDate(toLocalDate(date).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
    }

    public static Date getEndDayOfWeek(Date date) {
        return date == null ? null
                : endOf(toLocalDate(date).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)));
    }

    public static Date getBeginDayOfMonth(Date date) {
        return date == null ? null : toDate(toLocalDate(date).withDayOfMonth(1));
    }

    public static Date getEndDayOfMonth(Date date) {
        return date == null ? null : endOf(toLocalDate(date).with(TemporalAdjusters.lastDayOfMonth()));
    }

    public static Date getStartDayOfQuarter(Date date) {
        return date == null ? null : toDate(quarterStart(toLocalDate(date)));
    }

    public static Date getEndDayOfQuarter(Date date) {
        return date == null ? null : endOf(quarterStart(toLocalDate(date)).plusMonths(3).minusDays(1));
    }

    public static Date getBeginDayOfYear(Date date) {
        return date == null ? null : toDate(toLocalDate(date).withDayOfYear(1));
    }

    public static Date getEndDayOfYear(Date date) {
        return date == null ? null : endOf(toLocalDate(date).with(TemporalAdjusters.lastDayOfYear()));
    }

    private static LocalDate quarterStart(LocalDate day) {
        int firstMonth = (day.getMonthValue() - 1) / 3 * 3 + 1;
        return LocalDate.of(day.getYear(), firstMonth, 1);
    }

    private static Date endOf(LocalDate day) {
        return toDate(day.atTime(DAY_LAST));
    }

    // ---------------------------------------------------------------- text

    /** The date written in the pattern (SimpleDateFormat). */
    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date cut down to what the pattern writes (e.g. "yyyy-MM-dd": the day at 00:00). */
    public static Date date2date(Date date, String pattern) {
        return date == null ? null : str2Date(date2Str(date, pattern), pattern);
    }

    /** The text read in the pattern; null when it is empty or does not fit. */
    public static Date str2Date(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return parseDate(text.trim(), pattern);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The text read in the pattern. */
    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("no date text", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }
}

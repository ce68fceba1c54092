/*
 * Converts between date strings, Date objects and epoch seconds or milliseconds. Each call builds
 * a new SimpleDateFormat in the device's default time zone, so results depend on that zone. The
 * string parsers mostly go through parse() and return null on bad input. The two throwing methods
 * and stampToDateD raise exceptions instead.
 */
package com.dratator.dratator.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private static Date parse(String pattern, String s) {
        try {
            // Any failure, including a null s (whose trim throws), is caught and turned into null.
            return new SimpleDateFormat(pattern).parse(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    //yyyy-MM-dd -> 秒
    public static String Date2Stamp(String s) {
        Date d = parse("yyyy-MM-dd", s);
        // Milliseconds divided by 1000 gives whole seconds since the epoch.
        return d == null ? null : String.valueOf(d.getTime() / 1000);
    }

    //yyyy-MM-dd HH:mm:ss -> 秒
    public static String dateToStampS(String s) {
        Date d = parse("yyyy-MM-dd HH:mm:ss", s);
        return d == null ? null : String.valueOf(d.getTime() / 1000);
    }

    //yyyy/MM/dd HH:mm -> 毫秒
    public static long dateToStampbynosecond(String s) throws ParseException {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(s).getTime();
    }

    //yyyy/MM/dd HH:mm:ss -> 毫秒
    public static long dateToStampbyxiegang(String s) throws ParseException {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(s).getTime();
    }

    //yyyy-MM-dd -> 当天0点毫秒
    public static String getTime(String s) {
        Date d = parse("yyyy-MM-dd", s);
        return d == null ? null : String.valueOf(d.getTime());
    }

    //yyyy-MM-dd -> 当天23:59:59.999毫秒
    public static String getAllDayTime(String s) {
        Date d = parse("yyyy-MM-dd", s);
        // Adds one day minus 1 ms to local midnight, so midnight plus 86,399,999 ms.
        return d == null ? null : String.valueOf(d.getTime() + 24L * 60 * 60 * 1000 - 1);
    }

    //两个秒时间相差天数
    public static long equation(long start, long end) {
        // Integer division truncates: 129,600 seconds (1.5 days) gives 1.
        return (end - start) / (24L * 60 * 60);
    }

    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    //本周一0点
    public static Date getBeginDayOfWeek() {
        Calendar c = today();
        int dow = c.get(Calendar.DAY_OF_WEEK);
        // Sunday is 1 in Calendar, so it steps back 6 days. Other days step back to Monday (2);
        // Wednesday (4) moves by -2.
        c.add(Calendar.DATE, dow == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dow);
        return c.getTime();
    }

    //本月1号0点
    public static Date getBeginDayOfMonth() {
        Calendar c = today();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    //三个月前 yyyy-MM-dd
    public static String getThreeMonthDate() {
        Calendar c = today();
        c.add(Calendar.MONTH, -3);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    //生日(yyyy/MM/dd) -> 周岁
    public static String getage(String birthday) {
        Date d = parse("yyyy/MM/dd", birthday);
        if (d == null) {
            return "0";
        }
        Calendar b = Calendar.getInstance();
        b.setTime(d);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        // Subtracts a year when this year's birthday is still ahead: same month, birth day 15,
        // today 14 counts one year fewer.
        if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // An unparseable birthday gives "0" and a future one is held at 0.
        return String.valueOf(Math.max(age, 0));
    }

    //秒 -> yyyy-MM-dd
    public static String stampToDateD(String s) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(s.trim()) * 1000));
    }

    //yyyy/MM/dd HH:mm (或 yyyy-MM-dd HH:mm) -> Date
    public static Date stringToDate(String s) {
        // Every '-' becomes '/', so both separators parse. Trailing text such as ":30" seconds is
        // ignored by DateFormat.parse.
        return parse("yyyy/MM/dd HH:mm", s.replace("-", "/"));
    }

    public static String DateTOStringbyXieGang(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date);
    }

    //前者晚于后者为1，早于为-1，相同为0
    public static int timeCompare(String t1, String t2) {
        // An unparseable string makes stringToDate return null, and this throws
        // NullPointerException.
        return stringToDate(t1).compareTo(stringToDate(t2));
    }

    //毫秒 -> yyyyMMddHHmmss
    public static String getDatetoSecondToString(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
    }
}

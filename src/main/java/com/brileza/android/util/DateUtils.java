/*
 * Converts date strings and epoch-millisecond timestamps between formats with SimpleDateFormat,
 * including compact yyyyMMdd'T'HHmmss'Z' output and the reshaping of dotted date ranges from OCR
 * results. Parse failures propagate to the caller as exceptions instead of being caught. Several
 * methods treat a null or empty format as yyyy-MM-dd HH:mm:ss.
 */
package com.brileza.android.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static long date2TimeStamp(String date_str, String format) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date t = sdf.parse(date_str);
        // The result is milliseconds since the epoch, with the string read in the device's default
        // time zone.
        return t.getTime();
    }

    /**
     * 时间戳转换成日期 格式：yyyy-MM-dd HH:mm:ss
     *
     * @param timestampString 时间戳
     * @param format          日期格式
     * @return 日期
     */
    public static String timeStamp2Date(long timestampString, String format) {
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // timestampString is taken as epoch milliseconds, and the output is in the default time
        // zone.
        return sdf.format(new Date(timestampString));
    }

    /**
     * 传入格式为yyyy-MM-dd HH:mm:ss的日期字符串，转化为格式为20141016T165958Z的字符串
     *
     * @param date_str yyyy-MM-dd HH:mm:ss的日期字符串
     * @param format   yyyy-MM-dd HH:mm:ss
     * @return 格式为20141016T165958Z的字符串
     */
    public static String date2TZDate(String date_str, String format) throws Exception {
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date t = sdf.parse(date_str);

        // The quoted 'Z' is literal text and no time zone is set, so the fields come out in the
        // default zone. For example, 2014-10-16 16:59:58 becomes 20141016T165958Z.
        return new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'").format(t);
    }

    /**
     * 传入格式为yyyy-MM-dd HH:mm:ss的日期字符串，转化为格式为20141016T165958Z的字符串
     *
     * @param date_str yyyy-MM-dd HH:mm:ss的日期字符串
     * @param format   yyyy-MM-dd HH:mm:ss
     * @return 格式为20141016T165958Z的字符串
     */
    public static String date2UTCDate(String date_str, String format) throws Exception {
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date t = sdf.parse(date_str);

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        // Parsing used the default zone and formatting converts to UTC. With a UTC+8 default,
        // 2014-10-17 00:59:58 gives 20141016T165958Z.
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utcFormat.format(t);
    }


    /**
     * 获取指定日期前几分钟的日期，包括小时和分
     *
     * @param date_str 待修改日期
     * @param format   待修改日期格式
     * @param offset   提前分钟数
     * @return 指定日期前几分钟的日期，包括小时和分，格式和待修改日期相同
     */
    public static String dateOffsetBeforeMinute(String date_str, String format, int offset) throws Exception {
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date t = sdf.parse(date_str);

        long l = t.getTime();
        // The product is computed in int before widening, so offsets must stay below about 35,791
        // minutes. Offset 30 subtracts 1,800,000 ms, and a negative offset moves the time later.
        l -= offset * 60 * 1000;  // 分钟转毫秒
        // Reusing sdf gives the result the same format as the input.
        return sdf.format(new Date(l));
    }


    /**
     * 腾讯OCR日期转化工具
     *
     * @param date_str 2017/02/14   --->   2017-02-14
     */
    public static String tencentOCRBirthDayConvert(String date_str) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date t = sdf.parse(date_str);
        return new SimpleDateFormat("yyyy-MM-dd").format(t);
    }


    /**
     * 腾讯OCR日期转化工具
     *
     * @param date_str 2010.07.01-2020.07.01 或 2010.07.01-长期
     */
    public static String tencentOCRDurationConvert(String date_str) throws Exception {
        // When the range is open-ended, only the start date is converted: 2010.07.01-长期 becomes
        // 2010-07-01-长期.
        if (date_str.contains("长期")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            Date t = sdf.parse(date_str.split("-")[0]);
            return new SimpleDateFormat("yyyy-MM-dd").format(t) + "-长期";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            // This branch writes dates without dashes, unlike the other one: 2010.07.01-2020.07.01
            // becomes 20100701-20200701.
            SimpleDateFormat out = new SimpleDateFormat("yyyyMMdd");
            // Splitting on a dash assumes the dates contain none; input with no end part throws
            // ArrayIndexOutOfBoundsException.
            String[] days = date_str.split("-");
            return out.format(sdf.parse(days[0])) + "-" + out.format(sdf.parse(days[1]));
        }
    }

    /**
     * 腾讯OCR日期转化工具
     *
     * @param date_str 2010.07.01-2020.07.01  --->   2010-07-01
     */
    public static String tencentOCRDurationBeginConvert(String date_str) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // Only the text before the first dash is parsed, and the end date is ignored.
        Date t = sdf.parse(date_str.split("-")[0]);
        return new SimpleDateFormat("yyyy-MM-dd").format(t);
    }

    /**
     * 腾讯OCR日期转化工具
     *
     * @param date_str 2010.07.01-2020.07.01  --->   2020-07-01
     */
    public static String tencentOCRDurationEndConvert(String date_str) throws Exception {
        // An open-ended range returns 长期 unchanged; input without a dash throws
        // ArrayIndexOutOfBoundsException on the second element.
        if (TextUtils.equals(date_str.split("-")[1], "长期")) {
            return "长期";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            Date t = sdf.parse(date_str.split("-")[1]);
            return new SimpleDateFormat("yyyy-MM-dd").format(t);
        }
    }
}

/*
 * Static helpers for input and time text: formatting a second count as hh:mm:ss, checking a
 * password and showing a toast for the first rule it breaks, lenient integer parsing, and regex
 * checks. The password check reuses the digit-only and letter-only checks. The occur-time parser
 * reuses parseIntOrZero to turn "year-month-day hour:minute:second" text into epoch milliseconds.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.haizhen.customone.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * Splits whole seconds into two-digit fields. For example, 3725 gives 3725/60 = 62 minutes,
     * which is 1 hour 2 minutes, and 3725 % 60 = 5 seconds, so the result is "01:02:05". A null
     * argument throws on unboxing, and the long is narrowed to int before any check.
     */
    public static String formatDuration(Long durationS) {
        int second, minute, hour;
        int duration = durationS.intValue();
        // Negative input is clamped, so the result is "00:00:00" and never has negative fields.
        if (duration < 0) {
            duration = 0;
        }
        hour = minute = second = 0;
        if (duration >= 60) {
            if ((minute = duration / 60) >= 60) {
                hour = minute / 60;
                minute = minute % 60;
            }
            second = duration % 60;
        } else {
            second = duration;
        }

        // The "00" pattern only sets a minimum of two digits, so 100 hours or more print with
        // three digits.
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(hour) + ":" + decimalFormat.format(minute) + ":" +
                decimalFormat.format(second);
    }

    /**
     * Checks run in order and stop at the first failure, so at most one toast appears: empty,
     * shorter than 6, longer than 32, then all digits or all ASCII letters. For example, "abc123"
     * passes while "123456" is rejected by the last check.
     */
    public static boolean checkPassword(Context context, String password) {
        boolean isOk = false;

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(context, R.string.password_empty_tip);
        } else if (password.length() < 6) {
            ToastUtils.showToast(context, R.string.password_is_too_short);
        } else if (password.length() > 32) {
            ToastUtils.showToast(context, R.string.password_is_too_long);
        } else if (isDigitsOnly(password) || isLettersOnly(password)) {
            ToastUtils.showToast(context, R.string.password_pattern_is_error);
        } else {
            isOk = true;
        }
        return isOk;
    }

    public static boolean isEmpty(String s) {
        return s == null || "".equals(s);
    }

    /**
     * Null, empty and non-numeric text all give 0, so a result of 0 cannot tell a real "0" from
     * bad input.
     */
    public static int parseIntOrZero(String str) {
        int result = 0;
        if (!isEmpty(str)) {
            try {
                result = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "conver to int error: str is " + str);
            }
        }
        return result;
    }

    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Accepts exactly 11 digits: 13, 17 or 18 followed by any digit, or 15 followed by any digit
     * but 4, then eight more digits.
     */
    public static boolean isMobileNumber(String mobiles) {
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean isDigitsOnly(String str) {
        Pattern pattern = Pattern.compile("\\d+");
        return pattern.matcher(str).matches();
    }

    public static boolean isLettersOnly(String str) {
        Pattern pattern = Pattern.compile("[a-zA-Z]+");
        return pattern.matcher(str).matches();
    }

    /**
     * 解析发生时间: 发生年月日:时分秒，以空格分隔
     *
     * @param occurTime 发生年月日:时分秒，以空格分隔
     * @return 从1970年以来总数到毫秒数，解析错误返回0
     */
    public static long parseOccurTime(String occurTime) {
        long result = 0;

        String[] splitDate = occurTime.split(" ");

        // Exactly one space must separate the date and time parts. A null string throws, and any
        // other shape logs and returns 0.
        if (splitDate.length != 2) {
            Log.e(TAG, "get occur time error: " + occurTime);
        } else {
            String[] splitDay = splitDate[0].split("-");
            String[] split = splitDate[1].split(":");

            if (splitDay.length == 3 && split.length == 3) {
                int year = parseIntOrZero(splitDay[0]);
                // Calendar months count from 0, so the parsed month is shifted down by one.
                int month = parseIntOrZero(splitDay[1]) - 1;
                int day = parseIntOrZero(splitDay[2]);
                int hour = parseIntOrZero(split[0]);
                int minute = parseIntOrZero(split[1]);
                int second = parseIntOrZero(split[2]);

                // Uses the device's default time zone. A lenient Calendar rolls out-of-range
                // fields over instead of failing, and fields that do not parse arrive here as 0.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day, hour, minute, second);
                calendar.set(Calendar.MILLISECOND, 0);
                result = calendar.getTimeInMillis();
            } else {
                Log.e(TAG, "time format is error : " + occurTime);
            }
        }
        return result;
    }
}

/*
 * Turns raw values into text for display: it converts dp to pixels, renders an elapsed millisecond
 * count as a coarse Chinese "ago" phrase, and maps device setting keys and codes to labels. The
 * voice mode and level lookups read localized strings through the passed Context. translateValue
 * uses fixed Chinese strings and can be switched off globally through the static
 * translationEnabled flag. Each of the three lookups returns an empty string for null and the
 * input itself when nothing matches.
 */
package com.hikvision.automobile.utils;

import android.content.Context;

import com.haizhen.customone.R;

/**
 * 提供字符串的一些判断和显示相关的处理
 */
public class DisplayTextUtils {

    /**
     * 将dp值转换成像素值
     * @param context
     * @param dpValue
     * @return
     */
    public static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds half up for positive results: at density 1.5, 3dp
        // gives 4.5 + 0.5 = 5.0, so 5px; at density 2.0, 1.2dp gives 2.4 + 0.5 = 2.9, so 2px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * 将相对时间描述的毫秒数转换成字符串信息
     * @param time
     * @return
     */
    public static String timeAgo(long time) {
        String ago = "";
        // Splits the count into whole days, then the hours, minutes and seconds of what remains.
        // For 3,725,000 ms this gives day 0, hour 1 (3,600,000), min 2 (120,000) and sec 5, so the
        // result is "1小时前".
        long day = time / (24 * 60 * 60 * 1000);
        long hour = (time - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long min = ((time - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000)) / (60 * 1000);
        long sec = (((time - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000)) - min * (60 * 1000)) / 1000;

        // Only the largest non-zero unit is reported; anything under one second, including zero or
        // negative input, leaves the empty string.
        if (day > 0) ago = day + "天前";
        else if (hour > 0) ago = hour + "小时前";
        else if (min > 0) ago = min + "分钟前";
        else if (sec > 0) ago = sec + "秒前";

        return ago;
    }

    /**
     * 获取语音模式的显示文字
     * @param context
     * @param mode
     * @return
     */
    public static String getVoiceModeText(Context context, String mode) {
        // Codes "1" and "2" get localized names; any other non-null code is shown as it came in.
        if (mode == null) return "";
        switch (mode) {
            case "1":
                return context.getString(R.string.voice_chord);
            case "2":
                return context.getString(R.string.voice_real);
        }

        return mode;
    }

    /**
     * 获取等级的显示文字
     * @param context
     * @param level
     * @return
     */
    public static String getLevelText(Context context, String level) {
        // Level "0" means off, and higher codes mean lower levels: "1" is high and "3" is low.
        if (level == null) return "";
        switch (level) {
            case "0":
                return context.getString(R.string.voice_off);
            case "1":
                return context.getString(R.string.level_high);
            case "2":
                return context.getString(R.string.level_middle);
            case "3":
                return context.getString(R.string.level_low);
        }

        return level;
    }

    /**
     * 是否开启参数转换成文本的功能
     */
    public static boolean translationEnabled = true;

    /**
     * 将可以转换的文字转换成对应的显示文字
     * @param input
     * @return
     */
    public static String translateValue(String input) {
        if (input == null) return "";
        // When translationEnabled is false, every non-null value passes through unchanged; the
        // flag is static, so it affects all callers at once.
        if (!translationEnabled) return input;
        switch (input) {
            case "video_resolution":
                return "分辨率";
            case "video_quality":
                return "录像品质";
            case "video_log_duration":
                return "录像时长";
            case "video_encodemode":
                return "编码格式";
            case "video_standard":
                return "视频制式";
            case "video_aspectratio":
                return "视频宽高比";
            case "date_time":
                return "日期和时间";
            case "date/time":
                return "日期/时间";
            case "date":
                return "日期";
            case "time":
                return "时间";
            case "poweroff_delay":
                return "延时关机";
            case "lcd_autopoweroff":
                return "屏幕自动关闭";
            case "dist_corr":
                return "畸变校正";
            case "g_sensor_sensitity":
                return "G-sensor灵敏度";
            case "language":
                return "语言";
            case "sfine":
                return "极好";
            case "fine":
                return "好";
            case "normal":
                return "较好";
            case "off":
                return "关闭";
            case "1minute":
                return "1分钟";
            case "2minute":
                return "2分钟";
            case "3minute":
                return "3分钟";
            case "5minute":
                return "5分钟";
            case "10minute":
                return "10分钟";
            case "30minute":
                return "30分钟";
            case "60minute":
                return "60分钟";
            case "10second":
                return "10秒";
            case "30second":
                return "30秒";
            case "60second":
                return "60秒";
            case "ap":
                return "热点模式";
            case "sta":
                return "普通模式";
            case "chinese_simple":
                return "中文";
            case "english":
                return "英文";
            case "locked":
                return "已加锁";
            case "unlocked":
                return "未加锁";
            case "low":
                return "低";
            case "mid":
                return "中";
            case "hight":
                return "高";
            case "on":
                return "开启";
            case "idle":
                return "预览";
            case "record":
                return "录像中";
            case "2304x1296 25P 16:9":
                return "1296P@25fps";
            case "2304x1296 30P 16:9":
                return "1296P@30fps";
            case "1920x1080 30P 16:9":
                return "1080P@30fps";
            case "1280x720 60P 16:9":
                return "720P@60fps";
            case "1280x720 30P 16:9":
                return "720P@30fps";
            case "1920x1080 25P 16:9":
                return "1080P@25fps";
            case "1280x720 50P 16:9":
                return "720P@50fps";
            case "1280x720 25P 16:9":
                return "720P@25fps";
            case "nonsupport":
                return "不支持";
            // Bare digits "1" to "3" map to mode names here whatever setting they came from,
            // unlike getLevelText, where the same codes mean levels.
            case "1":
                return "全天模式";
            case "2":
                return "白天模式";
            case "3":
                return "夜间模式";
            case "voice_mode":
                return "语音提醒模式";
            case "voice_volume":
                return "音量";
            case "adas_mode":
                return "提醒模式";
        }

        // Unknown keys and values, including resolutions not listed above, are returned as given.
        return input;
    }

}

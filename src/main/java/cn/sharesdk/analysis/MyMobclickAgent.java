package cn.sharesdk.analysis;

import android.content.Context;

import cn.sharesdk.analysis.model.PostEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * Static front for EventManager. Every public method forwards to it, and overloads that omit a
 * count send 1.
 */
public class MyMobclickAgent {

    private MyMobclickAgent() {
        // 设置构造方法为私有
    }

    /**
     * sdk 统计接口，设置统计服务器地址
     */
    public static void setBaseURL(String strSDKServer_BaseURL) {
        EventManager.setBaseURL(strSDKServer_BaseURL);
    }
    
    /**
     * Zero or negative values are ignored, so EventManager keeps whatever session length it
     * already had.
     */
    public static void setSessionContinueMillis(long millis){
    	// 只接受大于 0 的毫秒数
    	if(millis>0){
    		EventManager.setSessionContinueMillis(millis);
    	}
    }

    /**
     * 设置是否开启调试模式<br/>
     */
    public static void setDebugMode(boolean ShowDebug) {
        EventManager.setDebugMode(ShowDebug);
    }

    /**
     * 自动化错误统计 传入Context
     *
     * @param context
     */
    public static void onError(Context context) {
        EventManager.onError(context);
    }

    public static void onError(Context context, String msg) {
        EventManager.onError(context, msg);
    }

    /**
     * 视频播放错误统计
     * @param context
     * @param media_id
     * @param media_type
     * @param url
     * @param player_type
     * @param err_code
     * @param err_extra
     * @param err_msg
     */
    public static void onPlayerError(
            Context context,
            String media_id,
            String media_type,
            String url,
            String player_type,
            String err_code,
            String err_extra,
            String err_msg){
        EventManager.onPlayerError(context, media_id, media_type,url, player_type, err_code,err_extra,err_msg);
    }

    public static void reportError(Context context, String error) {
        EventManager.onError(context, error);
    }

    /**
     * The full stack trace text becomes the message, sent the same way as reportError(Context,
     * String).
     */
    public static void reportError(Context context, Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // Closing flushes the writer, so sw holds the whole trace before toString is read.
        pw.close();
        EventManager.onError(context, sw.toString());
    }

    /**
     * 自定义事件统计 String
     *
     * @param context
     * @param event
     */
    public static void onEvent(Context context, String event) {
        // With no count or label given, the count is 1 and the label is null.
        onEvent(context, event, 1);
    }

    /**
     * 自定义事件统计 int
     *
     * @param context
     * @param event
     */
    public static void onEvent(Context context, String event, int pNum) {
        onEvent(context, event, null, pNum);
    }

    /**
     * 自定义事件统计 String + Label
     *
     * @param context
     * @param event
     * @param label
     */
    public static void onEvent(Context context, String event, String label) {
        onEvent(context, event, label, 1);
    }

    /**
     * 自定义事件统计 String + Label + int
     */
    public static void onEvent(Context context, String event, String label, int pNum) {
        onEvent(context, event, label, pNum, null);
    }

    /**
     * 自定义事件统计 HashMap
     *
     * @param context
     * @param event
     */
    public static void onEvent(Context context, String event, HashMap<String, String> event_custom_param) {
        onEvent(context, event, null, 1, event_custom_param);
    }


    /**
     * 自定义事件统计 String + label + int + HashMap
     */
    public static void onEvent(Context context, String event, String label, int pNum, HashMap<String, String> event_custom_param) {
        // The count is sent as its decimal string, so 3 becomes "3". Duration is fixed at 0 here;
        // only onEventDuration passes a real value.
        PostEvent pe = new PostEvent(context, event, label, "" + pNum, 0, event_custom_param);

        EventManager.onEvent(context, pe);
    }


    /**
     * 统计事件开始
     *
     * @param context
     * @param event
     */
    public static void onEventBegin(Context context, String event) {
        EventManager.onEventBegin(context, event);
    }

    /**
     * 统计事件结束(事件为onEventBegin的事件，调用后自动解析事件开始到结束的持续时间)
     *
     * @param context
     * @param event
     */
    public static void onEventEnd(Context context, String event) {
        // Whatever EventManager.onEventEnd returns is reported as the duration. The end call needs
        // the same event name as its onEventBegin.
        onEventDuration(context, event, EventManager.onEventEnd(context, event));
    }

    /**
     * 统计事件开始
     *
     * @param context
     * @param event
     * @param label
     */
    public static void onEventBegin(Context context, String event, String label) {
        EventManager.onEventBegin(context, event, label);
    }

    /**
     * 统计事件结束(事件为onEventBegin的事件，调用后自动解析事件开始到结束的持续时间)
     *
     * @param context
     * @param event
     */
    public static void onEventEnd(Context context, String event, String label) {
        // The label must match the one given to onEventBegin, because the begin/end lookup
        // includes it.
        onEventDuration(context, event, label, EventManager.onEventEnd(context, event, label));
    }

    /**
     * 自定义事件持续 MSEC
     *
     * @param context
     * @param event
     * @param duration
     */
    public static void onEventDuration(Context context, String event, long duration) {
        onEventDuration(context, event, null, duration);

    }

    /**
     * 自定义事件持续 MSEC
     */
    public static void onEventDuration(Context context, String event, String Label, long duration) {
        // Timed events always carry a count of 1.
        onEventDuration(context, event, Label, 1, duration, null);

    }

    /**
     * 自定义事件持续 MSEC
     *
     * @param context
     * @param event
     * @param duration
     */
    public static void onEventDuration(Context context, String event, long duration, HashMap<String, String> event_custom_param) {
        onEventDuration(context, event, null, 1, duration, event_custom_param);

    }

    /**
     * 自定义事件持续 MSEC
     *
     * @param context
     * @param event
     * @param label
     * @param duration
     */
    private static void onEventDuration(Context context, String event, String label, int pNum, long duration, HashMap<String, String> event_custom_param) {
        // This is the only place that builds timed PostEvents, and the duration is in
        // milliseconds.
        PostEvent pe = new PostEvent(context, event, label, "" + pNum, duration, event_custom_param);

        EventManager.onEventDuration(context, pe);
    }


    /**
     * 自定义页面统计 页面开始
     *
     * @param page
     */
    static void onPageStart(String page) {
        EventManager.onPageStart(page);
    }

    /**
     * 自定义页面统计 页面结束
     *
     * @param page
     */
    static void onPageEnd(String page) {
        EventManager.onPageEnd(page);
    }

    public static void onPause(Context context) {
        EventManager.onPause(context);
    }

    public static void onResume(Context context) {
        // Resume forwards null for both extra EventManager arguments.
        EventManager.onResume(context, null, null);
    }

    /**
     * 设置统计是否自动获取GPS
     *
     * @param bLocation
     */
    public static void setAutoLocation(boolean bLocation) {
        EventManager.setAutoLocation(bLocation);
    }

}

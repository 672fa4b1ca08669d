/*
 * Shows a tap-triggered help popup for the settings screen's switches and input boxes. A view's id
 * selects a fixed explanation text, which is shown in a long Toast with a custom dark TextView.
 * Static fields remember the current toast, which control opened it and when. That lets a second
 * tap on the same control within the toast's lifetime close it instead of reopening it.
 */
package com.dalmeren;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Only the static showHelp is used here, so callers pass their own Context and the tapped View
 * rather than needing an instance of this Activity.
 */
public class ShowBackgroundHelp extends Activity {

    /**
     * Set true when a toast is shown and false only when a repeat tap cancels it; it stays true
     * after the toast times out by itself, which is why the toggle also checks shownAt.
     */
    private static boolean isShow = false;
    /**
     * Id of the control whose explanation was shown last; reset to 0 after a toggle-off so that
     * control no longer counts as the open one.
     */
    private static int lastViewId = 0;
    /**
     * The one toast that is current; shared by every call so a new explanation can cancel the
     * previous one.
     */
    private static Toast mToast;
    /**
     * When mToast was shown. A long toast is gone 3.5 seconds later, and a tap after that shows it
     * again instead of cancelling it.
     */
    private static long shownAt;

    /**
     * 静态java实现开关说明弹窗
     *
     * @param context 上下文
     * @param view    触发描述弹窗的控件
     */
    public static void showHelp(Context context, View view) {
        String explain = "";
        int id = view.getId();
        // Each listed switch or edit id maps to its own explanation; the text is chosen here
        // before any toast state is read or changed.
        switch (id) {
            case R.id.switch_4:
                explain = "自动3D缩放总开关功能说明：\n"
                        + "关闭后巡航和导航自动3D和比例尺设置全部无效";
                break;
            case R.id.switch_2:
                explain = "导航缩放功能说明：\n"
                        + "关闭后仅保留自动3D，无比例尺缩放功能";
                break;
            case R.id.switch_3:
                explain = "巡航缩放功能说明：\n"
                        + "关闭后巡航开始只有自动3D没有缩放功能";
                break;
            case R.id.switch_11:
                explain = "导航红绿灯播报功能说明：\n"
                        + "启用后导航红绿灯在设置的倒计时秒数播报变灯提醒，播报内容:前方[直行/左转/右转]即将[红灯/绿灯]，"
                        + "导航状态下还增加长时间停车(车速0)只播报一次的限制，避免重复播报，速度发生变化则解除限制";
                break;
            case R.id.switch_cruise_broad:
                explain = "巡航红绿灯播报功能说明：\n"
                        + "启用后巡航红绿灯在设置的倒计时秒数播报变灯提醒，播报内容:前方[直行/左转/右转]即将[红灯/绿灯]，"
                        + "导航状态下还增加长时间停车(车速0)只播报一次的限制，避免重复播报，速度发生变化则解除限制";
                break;
            case R.id.switch_17:
                explain = "忽略音乐播放功能说明：\n"
                        + "启用后播报方式选择智能则不会检测音乐播放状态，避免减少播报内容";
                break;
            case R.id.switch_16:
                explain = "自动黑白模式功能说明：\n"
                        + "启用后导航红绿灯灯]，导航度发生变化则解除限制";
                break;
            case R.id.switch_city_broad:
                explain = "当前道路播报功能说明：\n"
                        + "启用后对所在道路名称进行播报";
                break;
            case R.id.switch_city_weather:
                explain = "带城市天气预报功能说明：\n"
                        + "启用后天气播报总开关，开启后有网络获取到天气信息情况下首次打开高德播报:[问候语]+[城市信息]+当前天气:[天气信息]，"
                        + "后续城市信息变更播报:您已进入[城市信息],[城市信息]当前天气:[天气信息]；"
                        + "无网络获取不到天气信息情况下首次打开高德不播报任何内容，后续城市变更只播报:您已进入[城市信息]!";
                break;
            case R.id.switch_shenState:
                explain = "城市播报省功能说明：\n"
                        + "启用后播报省名称，需开启带城市天气播报功能才能生效";
                break;
            case R.id.switch_xian_qu:
                explain = "城市播报县或区域功能说明：\n"
                        + "启用后播报县或区名称，区县信息只有GPS定位成功且联网的情况下才能获取，需开启带城市天气播报功能才能生效!";
                break;
            case R.id.switch_city:
                explain = "城市播报市功能说明：\n"
                        + "启用后播报市名称，需开启带城市天气播报功能才能生效";
                break;
            case R.id.switch_TQyjy:
                explain = "天气问候语功能说明：\n"
                        + "启用后播报当前天气所对应的问候语";
                break;
            case R.id.switch_logger:
                explain = "抓日志Log功能说明：\n"
                        + "启用后可以获取简单Log数据显示：各开关配置值情况、屏幕亮度值与阈值比较(需开启自动黑白模式)、"
                        + "逆地理编码状态(需开启带城市天气播报功能)等!";
                break;
            case R.id.edit_10:
                explain = "导航比例尺功能说明：\n"
                        + "设置需先启用导航缩放功能，在文本框里输入数值，导航时自动进入设置好的比例尺";
                break;
            case R.id.edit_5:
                explain = "巡航比例尺功能说明：\n"
                        + "设置需先启用巡航缩放功能，在文本框里输入数值，巡航时自动进入设置好的比例尺";
                break;
            case R.id.edit_6:
                explain = "导航播报速度功能说明：\n"
                        + "设置限制导航红绿灯语音播报的最大速度，车速超过设定值则不播报红绿灯提醒,设定值越小则播报频率越低，需开启导航红绿灯播报功能才能生效!";
                break;
            case R.id.edit_7:
                explain = "导航倒计时播放功能说明：\n"
                        + "设置导航红绿灯播报的触发时间，输入5，表示倒计时到5时触发播报，需开启导航红绿灯播报功能才能生效!";
                break;
            case R.id.edit_cruise_6:
                explain = "巡航播报速度功能说明：\n"
                        + "设置限制巡航红绿灯语音播报的最大速度，车速超过设定值则不播报红绿灯提醒,设定值越小则播报频率越低，需开启巡航红绿灯播报功能才能生效!";
                break;
            case R.id.edit_cruise_7:
                explain = "巡航倒计时播放功能说明：\n"
                        + "设置巡航红绿灯播报的触发时间，输入5，表示倒计时到5时触发播报，需开启巡航红绿灯播报功能才能生效!";
                break;
            case R.id.edit_cruise_5:
                explain = "巡航倒计时组合播放功能说明：\n"
                        + "设置巡航组合灯同时播报的最大值，输入7秒，表示触发播报时若有倒计时在7秒内的其他灯将同时播报，需开启巡航红绿灯播报功能才能生效!";
                break;
            case R.id.edit_cruise_15:
                explain = "亮度切换阈值功能说明：\n"
                        + "设置系统亮度级别阈值，0最暗，255最亮，默认值33(手机约50%亮度)，亮度大于阈值为高亮度，小于阈值为低亮度，如18点后打开高德始终是白天主题可调高阈值直至高德变自动主题，具体阈值自行实测，需开启自动黑白模式功能才能生效!";
                break;
            case R.id.edit_cruise_16:
                explain = "延迟天气播报功能说明：\n"
                        + "设置首次播报时的延迟时间，若打开高德不播报欢迎语和天气可增加延迟时间，具体自行实测，需开启带城市天气播报功能才能生效!";
                break;
            case R.id.edit_cruise_14:
                explain = "锁定音频通道功能说明：\n"
                        + "设置可锁定0-20之间的任意音频通道，锁定后高德声音调试页面显示的声道还是默认3，切换任何声道都声音都不会发送变化，也就是说锁定后声音调试设置的音频通道不起作用，"
                        + "留空则不锁定，声音调试页面可正常选择通道!";
                break;
            case R.id.edit_cruise_13:
                explain = "设置dpi值功能说明：\n"
                        + "自定义显示dpi，dpi越小，左上角框和按钮显示也越小，可留空不设置，留空则高德会根据设备屏幕自动适配dpi值!";
                break;
            case R.id.edit_cruise_12:
                explain = "悬浮窗字体大小功能说明：\n"
                        + "控制巡航悬浮窗红绿灯倒计时字体大小并与灯图居中对齐，默认大小:15sp，因不同屏幕不同dpi设置相同值显示效果不一样，具体显示效果自行根据自己屏幕实测";
                break;
            case R.id.edit_cruise_11:
                explain = "巡航悬浮窗透明度功能说明：\n"
                        + "控制巡航悬浮窗整体透明程度，0.0为完全透明，1.0为完全不透明，数值越小透明度越高，需结合实际使用场景调整!";
                break;
            case R.id.edit_cruise_9:
                explain = "导航悬浮窗透明度功能说明：\n"
                        + "控制导航悬浮窗整体透明程度，0.0为完全透明，1.0为完全不透明，数值越小透明度越高，需结合实际使用场景调整!";
                break;
            case R.id.edit_cruise_8:
                explain = "高德Key功能说明：\n"
                        + "输入高德服务平台为[Web服务]的Key值，不会申请或者没有Key无须输入!";
                break;
            case R.id.edit_cruise_2:
                explain = "问候语功能说明：\n"
                        + "自定义首次打开高德时语音播报的开头内容，直接填写需要播报内容的文字，留空则跳过问候语只播报后面的内容，需开启带城市天气播报功能才能生效!";
                break;
            case R.id.switch_back:
                explain = "后台播报功能说明：\n"
                        + "启用后车机开机不需要打开高德自动播报，具体能否生效以实际效果为准";
                break;
            // An id not listed returns at once, leaving any toast that is showing and all the
            // static state untouched.
            default:
                return;
        }
        // 再次点击同一控件时关闭正在显示的说明
        if (id == lastViewId && isShow && mToast != null && SystemClock.uptimeMillis() - shownAt < 3500) {
            mToast.cancel();
            isShow = false;
            lastViewId = 0;
            return;
        }
        // Cancelling first keeps at most one explanation on screen, so tapping another control
        // replaces the text immediately instead of queueing behind the old toast.
        if (mToast != null) {
            mToast.cancel();
        }
        // A fresh Toast and TextView are built on every show, so no view is reused between calls.
        Toast toast = new Toast(context);
        TextView tv = new TextView(context);
        tv.setText(explain);
        tv.setBackgroundColor(Color.DKGRAY);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        // The single-argument setTextSize takes scaled pixels (sp), while the padding values are
        // raw pixels.
        tv.setTextSize(20);
        tv.setPadding(20, 20, 20, 20);
        toast.setView(tv);
        // State is recorded before show() so the next call sees this toast as current even if
        // show() only queues it.
        mToast = toast;
        isShow = true;
        lastViewId = id;
        // uptimeMillis is monotonic since boot, so changes to the wall clock cannot skew the 3500
        // ms window.
        shownAt = SystemClock.uptimeMillis();
        // LENGTH_LONG is the 3.5-second duration that the window in the toggle check is matched
        // to.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}

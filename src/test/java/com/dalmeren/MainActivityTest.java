/*
 * Robolectric tests that drive MainActivity against two UTF-8 text files at a fixed
 * external-storage path: a key=value config file and a greeting file. Each test writes the files,
 * opens the activity (mostly after granting write-storage permission), then clicks buttons or
 * labels and checks the checkboxes, fields, toasts or file contents that result. Setup creates the
 * shared folder and teardown deletes both paths, so no test sees another's files.
 */
package com.dalmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both files sit in the same folder, so creating CONFIG's parent in setup also serves
     * GREETING.
     */
    private static final File CONFIG = new File("/storage/emulated/0/自定义配置开关.txt");
    private static final File GREETING = new File("/storage/emulated/0/问候语设置.txt");
    /**
     * The one permission the tests grant, or pass back as the reply to the activity's request.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void makeStorageFolder() {
        // Files.write fails if the parent folder is missing, so this must run before any test
        // writes a file.
        CONFIG.getParentFile().mkdirs();
    }

    @After
    public void deleteFiles() {
        // delete returns false without throwing when a path is absent; a folder made by mkdir in a
        // test is empty, so it is removed too.
        CONFIG.delete();
        GREETING.delete();
    }

    private static void write(File file, String text) throws IOException {
        // Replaces the whole file and adds no newline, so each test string carries its own line
        // endings.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static MainActivity openWithPermission() {
        // Granted before setup, so the activity already holds the permission while it is created,
        // started and resumed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void opensAndShowsTheConfigFile() throws IOException {
        // No cruise-scale key is written, so its field is expected to show 50; only the greeting's
        // first line is expected in the field.
        write(CONFIG, "自动3D缩放总开关=1\n导航缩放功能=0\n导航比例尺=80\n锁定音频通道=3\n");
        write(GREETING, "早上好\n第二行\n");
        MainActivity activity = openWithPermission();
        assertTrue(checked(activity, R.id.cb_auto3d_switch));
        assertFalse(checked(activity, R.id.cb_nav_scale));
        assertEquals("80", text(activity, R.id.et_nav_scale_num));
        assertEquals("3", text(activity, R.id.et_audio_channel));
        assertEquals("50", text(activity, R.id.et_cruise_scale_num));
        assertEquals("早上好", text(activity, R.id.et_Greeting));
    }

    @Test
    public void opensWithoutConfigFileShowsDefaults() {
        // With the greeting path a folder and no config file, the activity is expected to name the
        // missing path in a toast and fill every field with its default value.
        GREETING.mkdir();
        MainActivity activity = openWithPermission();
        assertEquals("配置文件不存在：" + CONFIG.getPath(), ShadowToast.getTextOfLatestToast());
        assertFalse(checked(activity, R.id.cb_background_report));
        assertEquals("5000", text(activity, R.id.et_weather_delay));
        assertEquals("0.7", text(activity, R.id.et_nav_float_alpha));
        assertEquals("问候语", text(activity, R.id.et_Greeting));
    }

    @Test
    public void asksForStoragePermissionAndAnswersTheReply() throws IOException {
        write(CONFIG, "导航比例尺=66\n");
        // Without a grant the activity is expected to ask for storage with request code 100 and
        // fill no field.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denied reply leaves the scale field empty even though the config file holds 66.
        activity.onRequestPermissionsResult(100, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝存储权限将无法读取/保存配置！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.et_nav_scale_num));

        // The grant is also set on the application so the permission state matches the granted
        // reply that follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(100, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("权限获取成功，已加载配置", ShadowToast.getTextOfLatestToast());
        assertEquals("66", text(activity, R.id.et_nav_scale_num));
    }

    @Test
    public void refreshShowsTheFileAsItIsNow() throws IOException {
        write(CONFIG, "导航比例尺=80\n巡航缩放功能=1\n");
        MainActivity activity = openWithPermission();
        // The file changes after opening, so the refresh button must read it again rather than
        // reuse the values loaded at start.
        write(CONFIG, "导航比例尺=90\n巡航缩放功能=0\n");
        activity.findViewById(R.id.btn_refresh_config).performClick();
        assertEquals("90", text(activity, R.id.et_nav_scale_num));
        assertFalse(checked(activity, R.id.cb_cruise_scale));
        assertEquals("配置刷新完成！已读取最新数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRewritesKnownKeysAndTheGreeting() throws IOException {
        // The comment line, the unknown key and the line order must survive a save; only known
        // keys get new values.
        write(CONFIG, "# 说明\n自动3D缩放总开关=0\n导航比例尺=50\n未知键=abc\n后台播报=1\n");
        write(GREETING, "旧问候\n第二行\n");
        MainActivity activity = openWithPermission();
        ((CheckBox) activity.findViewById(R.id.cb_auto3d_switch)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cb_background_report)).setChecked(false);
        ((TextView) activity.findViewById(R.id.et_nav_scale_num)).setText("75");
        ((TextView) activity.findViewById(R.id.et_Greeting)).setText("你好");
        activity.findViewById(R.id.btn_save_config).performClick();
        // Worked case: ticked box 0→1, scale 50→75, cleared box 1→0, while the first and fourth
        // lines stay as written.
        assertEquals("# 说明\n自动3D缩放总开关=1\n导航比例尺=75\n未知键=abc\n后台播报=0\n", read(CONFIG));
        // Only the greeting's first line is replaced; the second line is kept.
        assertEquals("你好\n第二行\n", read(GREETING));
        assertEquals("75", text(activity, R.id.et_nav_scale_num));
    }

    @Test
    public void saveWithoutConfigFileWritesNothing() {
        MainActivity activity = openWithPermission();
        ((TextView) activity.findViewById(R.id.et_Greeting)).setText("你好");
        activity.findViewById(R.id.btn_save_config).performClick();
        assertEquals("配置文件不存在，无法保存", ShadowToast.getTextOfLatestToast());
        // The greeting file is not created either, so the save stops before writing anything.
        assertFalse(CONFIG.exists());
        assertFalse(GREETING.exists());
    }

    @Test
    public void saveThatCannotReadAFileKeepsItAndSaysSo() throws IOException {
        write(CONFIG, "导航比例尺=50\n");
        // A folder at the greeting path cannot be read as a file, yet the config is still saved
        // and the folder left in place.
        GREETING.mkdir();
        MainActivity activity = openWithPermission();
        ((TextView) activity.findViewById(R.id.et_nav_scale_num)).setText("75");
        activity.findViewById(R.id.btn_save_config).performClick();
        assertEquals("导航比例尺=75\n", read(CONFIG));
        assertTrue(GREETING.isDirectory());

        CONFIG.delete();
        // A folder at the config path makes reading it fail; the toast log is reset so the checks
        // below see only this click's toasts.
        CONFIG.mkdir();
        ShadowToast.reset();
        activity.findViewById(R.id.btn_save_config).performClick();
        assertTrue(ShadowToast.showedToast("读取配置文件失败，无法保存"));
        assertFalse(ShadowToast.showedToast("配置保存成功！重启高德地图生效"));
    }

    @Test
    public void labelTogglesItsHelpAndAnotherReplacesIt() {
        MainActivity activity = openWithPermission();
        // A label click shows its help toast; clicking it again cancels that toast, and clicking
        // another label cancels the current one and shows its own.
        activity.findViewById(R.id.switch_4).performClick();
        Toast first = ShadowToast.getLatestToast();
        assertTrue(((TextView) first.getView()).getText().toString().startsWith("自动3D缩放总开关功能说明"));

        activity.findViewById(R.id.switch_4).performClick();
        assertTrue(shadowOf(first).isCancelled());

        activity.findViewById(R.id.switch_4).performClick();
        Toast again = ShadowToast.getLatestToast();
        activity.findViewById(R.id.edit_cruise_2).performClick();
        Toast other = ShadowToast.getLatestToast();
        assertTrue(shadowOf(again).isCancelled());
        assertFalse(shadowOf(other).isCancelled());
        assertTrue(((TextView) other.getView()).getText().toString().startsWith("问候语功能说明"));

        // After four seconds on the main looper the shown help has timed out, so the next click
        // shows a fresh toast instead of cancelling one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity.findViewById(R.id.edit_cruise_2).performClick();
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        assertNotSame(other, ShadowToast.getLatestToast());
    }

    @Test
    public void readerSkipsCommentsNotesAndSpaces() throws IOException {
        // Worked cases: a line starting with # and a numbered line are skipped (countdown keeps 7,
        // not 3), a trailing # note is dropped, a bracketed note is dropped and spaces removed (7
        // 0 gives 70, 4 5 gives 45), and the value runs from the first = sign, keeping a=b.
        write(CONFIG, "# 导航比例尺=1\n1. 导航倒计时播报=3\n导航比例尺=60 #默认\n"
                + "巡航比例尺=7 0(默认50)\n导航播报速度 = 4 5\n高德key=a=b\n");
        MainActivity activity = openWithPermission();
        assertEquals("60", text(activity, R.id.et_nav_scale_num));
        assertEquals("7", text(activity, R.id.et_nav_countdown));
        assertEquals("70", text(activity, R.id.et_cruise_scale_num));
        assertEquals("45", text(activity, R.id.et_nav_report_speed));
        assertEquals("a=b", text(activity, R.id.et_amap_key));
    }
}

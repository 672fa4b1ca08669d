/*
 * Edits a plain-text key=value settings file on shared storage through a screen of checkboxes and
 * text fields, along with a separate greeting file whose first line holds the greeting. On start
 * it asks for write-storage permission. Once that is granted, it binds the views, parses the
 * settings file into configMap and copies those values into the widgets. Saving reads the file
 * again line by line, swaps in the widgets' current values for the keys it knows while keeping
 * other lines, and writes the file back. It then updates the greeting file and re-runs the refresh
 * path, so the screen shows what was written. configMap is filled only by parsing and read only
 * when filling the widgets; saving reads the widgets directly.
 */
package com.dalmeren;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

    // 配置文件本地存储路径
    private static final String CONFIG_PATH = "/storage/emulated/0/自定义配置开关.txt";
    /**
     * Matched in onRequestPermissionsResult to tell this request's answer apart from any other.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    // 控件绑定
    private CheckBox cbAuto3dSwitch, cbNavScale, cbCruiseScale, cbNavTrafficLight, cbCruiseTrafficLight;
    private CheckBox cbIgnoreMusic, cbAutoBlackWhite, cbCurrentRoad, cbCityWeather, cbCityProvince;
    private CheckBox cbCityCity, cbCityCounty, cbWeatherGreeting, cbCatchLog;
    private EditText etNavScaleNum, etCruiseScaleNum, etNavReportSpeed, etNavCountdown;
    private EditText etCruiseReportSpeed, etCruiseCountdown, etCruiseCombCountdown, etBrightnessThreshold;
    private EditText etWeatherDelay, etAudioChannel, etDpiValue, etFloatFontSize, etCruiseFloatAlpha, etNavFloatAlpha;
	private EditText etAmapKey;
    private CheckBox cbBackgroundReport;
    private EditText etGreeting;

    // 配置存储Map
    private Map<String, String> configMap = new HashMap<>();
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this,"aidepro.top");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Below Android 6.0, storage permission is granted at install, so setup runs at once. On
        // newer versions, setup moves to onRequestPermissionsResult when the permission is
        // missing, since without it the file can't be read or written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                return;
            }
        }
        // Order matters: views must be bound before loadConfigToUI sets them, and readConfigFile
        // must fill configMap before loadConfigToUI reads it.
        bindViews();
        readConfigFile();
        loadConfigToUI();
        // 绑定按钮事件
        findViewById(R.id.btn_refresh_config).setOnClickListener(new RefreshConfigListener());
        findViewById(R.id.btn_save_config).setOnClickListener(new SaveConfigListener());
    }
	
	    /**
     * 点击显示后台播报帮助
     * @param v 触发点击的视图
     */
    public void showBackgroundHelp(View v) {
        ShowBackgroundHelp.showHelp(this, v);
    }
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is checked, as only one permission was requested. These steps
            // repeat the tail of onCreate, which returned early before binding views and buttons.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bindViews();
                readConfigFile();
                loadConfigToUI();
                // 绑定按钮事件
                findViewById(R.id.btn_refresh_config).setOnClickListener(new RefreshConfigListener());
                findViewById(R.id.btn_save_config).setOnClickListener(new SaveConfigListener());
                Toast.makeText(this, "权限获取成功，已加载配置", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "拒绝存储权限将无法读取/保存配置！", Toast.LENGTH_LONG).show();
            }
        }
    }

    // 绑定所有控件
    private void bindViews() {
        // 自动3D
        cbAuto3dSwitch = findViewById(R.id.cb_auto3d_switch);
        cbNavScale = findViewById(R.id.cb_nav_scale);
        cbCruiseScale = findViewById(R.id.cb_cruise_scale);
        cbNavTrafficLight = findViewById(R.id.cb_nav_traffic_light);
        cbCruiseTrafficLight = findViewById(R.id.cb_cruise_traffic_light);

        cbIgnoreMusic = findViewById(R.id.cb_ignore_music);
        cbAutoBlackWhite = findViewById(R.id.cb_auto_black_white);
        cbCurrentRoad = findViewById(R.id.cb_current_road);
        cbCityWeather = findViewById(R.id.cb_city_weather);
        cbCityProvince = findViewById(R.id.cb_city_province);
        cbCityCity = findViewById(R.id.cb_city_city);
        cbCityCounty = findViewById(R.id.cb_city_county);
        cbWeatherGreeting = findViewById(R.id.cb_weather_greeting);
        cbCatchLog = findViewById(R.id.cb_catch_log);

        etNavScaleNum = findViewById(R.id.et_nav_scale_num);
        etCruiseScaleNum = findViewById(R.id.et_cruise_scale_num);
        etNavReportSpeed = findViewById(R.id.et_nav_report_speed);
        etNavCountdown = findViewById(R.id.et_nav_countdown);
        etCruiseReportSpeed = findViewById(R.id.et_cruise_report_speed);
        etCruiseCountdown = findViewById(R.id.et_cruise_countdown);
        etCruiseCombCountdown = findViewById(R.id.et_cruise_comb_countdown);
        etBrightnessThreshold = findViewById(R.id.et_brightness_threshold);
        etWeatherDelay = findViewById(R.id.et_weather_delay);
        etAudioChannel = findViewById(R.id.et_audio_channel);
        etDpiValue = findViewById(R.id.et_dpi_value);
        etFloatFontSize = findViewById(R.id.et_float_font_size);
        etCruiseFloatAlpha = findViewById(R.id.et_cruise_float_alpha);
        etNavFloatAlpha = findViewById(R.id.et_nav_float_alpha);
		etAmapKey = findViewById(R.id.et_amap_key);

        // These views, and etAmapKey, are null-checked later, so the code allows a layout that
        // lacks them.
        cbBackgroundReport = findViewById(R.id.cb_background_report);
        etGreeting = findViewById(R.id.et_Greeting);
    }

    // 刷新配置（重新读取本地txt + 刷新UI）
    private void refreshConfig() {
        // 清空原有配置，重新读取
        if (configMap != null && !configMap.isEmpty()) {
            // Clearing first means a key removed from the file loses its old value, since
            // readConfigFile only adds or overwrites entries and never removes them.
            configMap.clear();
        }
        readConfigFile();
        loadConfigToUI();
        Toast.makeText(this, "配置刷新完成！已读取最新数据", Toast.LENGTH_SHORT).show();
    }

    // 读取本地自定义配置开关.txt 文件
    private void readConfigFile() {
        File file = new File(CONFIG_PATH);
        // A missing or unreadable file leaves configMap as it was. After refreshConfig's clear,
        // that means empty, so every checkbox unticks and the text fields show their defaults.
        if (!file.exists()) {
            Toast.makeText(this, "配置文件不存在：" + CONFIG_PATH, Toast.LENGTH_LONG).show();
            return;
        }
        if (!file.canRead()) {
            Toast.makeText(this, "配置文件无法读取（权限不足）", Toast.LENGTH_SHORT).show();
            return;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // Skips blank lines, whole-line # comments and numbered heading lines such as
                // "1.说明" (digits followed by a dot).
                if (line.isEmpty() || line.startsWith("#") || line.matches("^\\d+\\..*")) continue;
                // Worked example: "导航比例尺 = 50 (米) # 备注" is cut at # to "导航比例尺 = 50 (米)". The
                // bracketed part is then removed, then all whitespace, giving "导航比例尺=50" and the
                // entry 导航比例尺 → 50. Only ASCII parentheses are stripped.
                if (line.contains("#")) {
                    line = line.split("#")[0].trim();
                }
                // 移除括号内的注释
                String valStr = line.replaceAll("\\(.*?\\)", "").trim();
                // Removing all whitespace also joins words inside a value, so "a b" is stored as
                // "ab".
                valStr = valStr.replaceAll("\\s+", "");
                if (valStr.contains("=")) {
                    // Limit 2 keeps any further = inside the value, and a line "k=" yields an
                    // empty value. A key seen twice keeps the later line's value.
                    String[] kv = valStr.split("=", 2);
                    String k = kv[0].trim();
                    String v = kv.length > 1 ? kv[1].trim() : "";
                    configMap.put(k, v);
                }
            }
        } catch (IOException e) {
            // An IO error partway through keeps the entries parsed before it.
            Toast.makeText(this, "读取配置失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 将读取的配置加载到UI控件（复选框=1开启、=0关闭）
    private void loadConfigToUI() {
        // 复选框赋值 ：1=开启勾选，0=关闭取消勾选
        cbAuto3dSwitch.setChecked("1".equals(configMap.get("自动3D缩放总开关")));
        // A checkbox is ticked only when the stored value is exactly "1". A missing key, "0" or
        // any other text such as "true" leaves it unticked.
        cbNavScale.setChecked("1".equals(configMap.get("导航缩放功能")));
        cbCruiseScale.setChecked("1".equals(configMap.get("巡航缩放功能")));
        cbNavTrafficLight.setChecked("1".equals(configMap.get("导航红绿灯播报")));
        cbCruiseTrafficLight.setChecked("1".equals(configMap.get("巡航红绿灯播报")));

        cbIgnoreMusic.setChecked("1".equals(configMap.get("忽略音乐播放")));
        cbAutoBlackWhite.setChecked("1".equals(configMap.get("自动黑白模式")));
        cbCurrentRoad.setChecked("1".equals(configMap.get("当前道路播报")));
        cbCityWeather.setChecked("1".equals(configMap.get("带城市天气播报")));
        cbCityProvince.setChecked("1".equals(configMap.get("城市播报省")));
        cbCityCity.setChecked("1".equals(configMap.get("城市播报市")));
        cbCityCounty.setChecked("1".equals(configMap.get("城市播报县或区域")));
        cbWeatherGreeting.setChecked("1".equals(configMap.get("天气问候语")));
        cbCatchLog.setChecked("1".equals(configMap.get("抓日志log")));

        // EditText直接回显对应数值，不经过数字转换，原样显示
        etNavScaleNum.setText(configMap.getOrDefault("导航比例尺", "50"));
        // The default applies only when the key is absent. A key present with an empty value shows
        // an empty field.
        etCruiseScaleNum.setText(configMap.getOrDefault("巡航比例尺", "50"));
        etNavReportSpeed.setText(configMap.getOrDefault("导航播报速度", "40"));
        etNavCountdown.setText(configMap.getOrDefault("导航倒计时播报", "7"));
        etCruiseReportSpeed.setText(configMap.getOrDefault("巡航播报速度", "40"));
        etCruiseCountdown.setText(configMap.getOrDefault("巡航倒计时播报", "7"));
        etCruiseCombCountdown.setText(configMap.getOrDefault("巡航倒计时组合播报", "8"));
        etBrightnessThreshold.setText(configMap.getOrDefault("亮度切换阈值", "33"));
        etWeatherDelay.setText(configMap.getOrDefault("延迟天气播报", "5000"));
        etAudioChannel.setText(configMap.getOrDefault("锁定音频通道", ""));
        etDpiValue.setText(configMap.getOrDefault("设置dpi值", ""));
        etFloatFontSize.setText(configMap.getOrDefault("悬浮窗字体大小", "20"));
        etCruiseFloatAlpha.setText(configMap.getOrDefault("巡航悬浮窗透明度", "0.7"));
        etNavFloatAlpha.setText(configMap.getOrDefault("导航悬浮窗透明度", "0.7"));
		// 高德key
		if (etAmapKey != null) {
            etAmapKey.setText(configMap.getOrDefault("高德key", ""));
        }

        // 后台播报配置
        if (cbBackgroundReport != null) {
            // An absent key falls back to "0", so the box starts unticked.
            cbBackgroundReport.setChecked("1".equals(configMap.getOrDefault("后台播报", "0")));
        }

        // 问候语文件读取
        if (etGreeting != null) {
            // The greeting comes from the first line of its own file, not from configMap. If that
            // file is missing, the field shows this literal. If the file is empty, readLine
            // returns null and the field keeps whatever text it already had.
            String greeting = "问候语";
            File greetingFile = new File("/storage/emulated/0/问候语设置.txt");
            if (greetingFile.exists()) {
                try {
                    FileReader fr = new FileReader(greetingFile);
                    LineNumberReader lnr = new LineNumberReader(fr);
                    greeting = lnr.readLine();
                    lnr.close();
                } catch (IOException e) {
                    // The field then shows the default above.
                    e.printStackTrace();
                }
            }
            if (greeting != null) {
                String g = greeting.trim();
                etGreeting.setText(g);
            }
        }
    }

    // 保存UI配置到本地txt文件（复选框勾选=1，取消=0，retain原有键值对）
    private void saveConfigToFile() {
        // 日志：开始保存
        Log.i("MainActivity", "开始保存配置");
        // Saving needs the settings file to exist already; unlike writeGreetingTo问候语设置Txt, it
        // never creates its file.
        File file = new File(CONFIG_PATH);
        if (!file.exists()) {
            Toast.makeText(this, "配置文件不存在，无法保存", Toast.LENGTH_SHORT).show();
            return;
        }

        // 读取原有所有配置行（保留注释/空行/原有非核心配置）
        BufferedReader br = null;
        BufferedWriter bw = null;
        List<String> oldLines = new ArrayList<>();
        boolean readFailed = false;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are stored trimmed, so leading indentation is dropped from every line when
                // the file is rewritten.
                oldLines.add(line.trim());
            }
        } catch (IOException e) {
            Log.e("MainActivity", "读取配置文件失败");
            e.printStackTrace();
            readFailed = true;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 读取失败时不覆盖原文件
        if (readFailed) {
            // The greeting is still written and the screen is reloaded from disk, so any unsaved
            // widget edits to the settings are discarded here.
            Toast.makeText(this, "读取配置文件失败，无法保存", Toast.LENGTH_LONG).show();
            writeGreetingTo问候语设置Txt();
            refreshConfig();
            return;
        }

        // 遍历原有行，替换对应配置项的值
        List<String> newLines = new ArrayList<>();
        for (int i = 0; i < oldLines.size(); i++) {
            String trim = oldLines.get(i);
            // Numbered heading lines that contain = also pass through here. updateConfigLine
            // leaves them unchanged unless their text before = matches a known key.
            if (trim.contains("=") && trim.length() > 0 && !trim.startsWith("#")) {
                newLines.add(updateConfigLine(trim));
            } else {
                // 注释/空行原样保留
                newLines.add(trim);
            }
        }

        // 写入更新后的内容到txt，覆盖原文件
        try {
            // FileWriter without append truncates the file, so every line to keep must already be
            // in newLines. Lines are joined with \n, whatever separator the file used before.
            bw = new BufferedWriter(new FileWriter(file));
            for (int i = 0; i < newLines.size(); i++) {
                bw.write(newLines.get(i));
                bw.write("\n");
            }
            bw.flush();
            Toast.makeText(this, "配置保存成功！重启高德地图生效", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, "保存配置失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the write attempt whether or not it succeeded. refreshConfig then re-parses
        // the file and reloads every widget, including the greeting just written.
        writeGreetingTo问候语设置Txt();
        refreshConfig();
    }

    // 更新单行配置项：按键取当前UI值替换原值
    private String updateConfigLine(String originalLine) {
        if (!originalLine.contains("=")) return originalLine;
        // The key is the text before the first =, trimmed, without the parenthesis and # stripping
        // that readConfigFile applies. For example, "导航比例尺=50" with the field at "60" becomes
        // "导航比例尺=60", while with the field at "50" the original line is returned.
        String[] kv = originalLine.split("=", 2);
        String key = kv[0].trim();
        String oldVal = kv.length > 1 ? kv[1].trim() : "";
        String newVal = getConfigValue(key);
        // null means the key has no widget, so the line is kept. A changed value rebuilds the line
        // as key=value, which replaces everything after the =, including any inline # note or
        // bracketed text.
        if (newVal != null) {
            // 值未更改，直接返回原始行
            if (newVal.equals(oldVal)) {
                return originalLine;
            }
            // 返回更新后的配置行
            return key + "=" + newVal;
        }
        return originalLine;
    }

    // 根据配置项key，返回当前UI对应的最新值 核心映射：1 & 0 布尔直接转换
    private String getConfigValue(String key) {
        // Ticked maps to "1" and unticked to "0". Since loading ticks only on "1", a stored value
        // other than 1 or 0 is rewritten as "0" on save.
        if (key.equals("自动3D缩放总开关")) return cbAuto3dSwitch.isChecked() ? "1" : "0";
        if (key.equals("导航缩放功能")) return cbNavScale.isChecked() ? "1" : "0";
        if (key.equals("巡航缩放功能")) return cbCruiseScale.isChecked() ? "1" : "0";
        if (key.equals("导航红绿灯播报")) return cbNavTrafficLight.isChecked() ? "1" : "0";
        if (key.equals("巡航红绿灯播报")) return cbCruiseTrafficLight.isChecked() ? "1" : "0";

        if (key.equals("忽略音乐播放")) return cbIgnoreMusic.isChecked() ? "1" : "0";
        if (key.equals("自动黑白模式")) return cbAutoBlackWhite.isChecked() ? "1" : "0";
        if (key.equals("当前道路播报")) return cbCurrentRoad.isChecked() ? "1" : "0";
        if (key.equals("带城市天气播报")) return cbCityWeather.isChecked() ? "1" : "0";
        if (key.equals("城市播报省")) return cbCityProvince.isChecked() ? "1" : "0";
        if (key.equals("城市播报市")) return cbCityCity.isChecked() ? "1" : "0";
        if (key.equals("城市播报县或区域")) return cbCityCounty.isChecked() ? "1" : "0";
        if (key.equals("天气问候语")) return cbWeatherGreeting.isChecked() ? "1" : "0";
        if (key.equals("抓日志log")) return cbCatchLog.isChecked() ? "1" : "0";
        // Returns null when the layout lacks this box, which makes updateConfigLine keep the line
        // as it is.
        if (key.equals("后台播报")) return cbBackgroundReport != null ? (cbBackgroundReport.isChecked() ? "1" : "0") : null;

        // 输入框 最新文字原样返回
        if (key.equals("导航比例尺")) return etNavScaleNum.getText().toString();
        // Text is returned raw with no number check, so whatever is typed, including an empty
        // string, is written to the file.
        if (key.equals("巡航比例尺")) return etCruiseScaleNum.getText().toString();
        if (key.equals("导航播报速度")) return etNavReportSpeed.getText().toString();
        if (key.equals("导航倒计时播报")) return etNavCountdown.getText().toString();
        if (key.equals("巡航播报速度")) return etCruiseReportSpeed.getText().toString();
        if (key.equals("巡航倒计时播报")) return etCruiseCountdown.getText().toString();
        if (key.equals("巡航倒计时组合播报")) return etCruiseCombCountdown.getText().toString();
        if (key.equals("亮度切换阈值")) return etBrightnessThreshold.getText().toString();
        if (key.equals("延迟天气播报")) return etWeatherDelay.getText().toString();
        if (key.equals("锁定音频通道")) return etAudioChannel.getText().toString();
        if (key.equals("设置dpi值")) return etDpiValue.getText().toString();
        if (key.equals("悬浮窗字体大小")) return etFloatFontSize.getText().toString();
        if (key.equals("巡航悬浮窗透明度")) return etCruiseFloatAlpha.getText().toString();
        if (key.equals("导航悬浮窗透明度")) return etNavFloatAlpha.getText().toString();
		
		//高德key
		if (key.equals("高德key")) return etAmapKey.getText().toString();

        // 问候语
        if (key.equals("问候语")) return etGreeting.getText().toString();
        // Any other key returns null and its line is kept. The greeting key above means a settings
        // line of that name is overwritten with the greeting text, even though loading never reads
        // it from configMap.
        return null;
    }

    // 将问候语写入问候语设置.txt 文件的第一行
    private void writeGreetingTo问候语设置Txt() {
        // Only the first line of the greeting file is replaced; any later lines are read in and
        // written back as they were.
        if (etGreeting == null) {
            return;
        }
        String g = etGreeting.getText().toString();
        if (g == null) {
            return;
        }
        g = g.trim();
        File greetingFile = new File("/storage/emulated/0/问候语设置.txt");
        List<String> lines = new ArrayList<>();
        if (greetingFile.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(greetingFile));
                String line;
                while ((line = br.readLine()) != null) {
                    lines.add(line);
                }
                br.close();
            } catch (IOException e) {
                // Writing now would drop the lines that could not be read, so the file is kept.
                e.printStackTrace();
                return;
            }
        }
        // A new or empty file gets the greeting as its only line.
        if (lines.size() == 0) {
            lines.add(g);
        } else {
            lines.set(0, g);
        }
        try {
            if (!greetingFile.exists()) {
                greetingFile.createNewFile();
            }
            // Rewrites the whole file from lines, ending each line with \n.
            BufferedWriter bw = new BufferedWriter(new FileWriter(greetingFile));
            for (int i = 0; i < lines.size(); i++) {
                bw.write(lines.get(i));
                bw.write("\n");
            }
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 刷新配置按钮点击监听
    class RefreshConfigListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(android.view.View v) {
            // Reloads from disk, discarding any widget edits not yet saved.
            refreshConfig();
        }
    }

    // 保存配置按钮点击监听
    class SaveConfigListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(android.view.View v) {
            // Runs the full save, which ends by reloading the screen from the file just written.
            saveConfigToFile();
        }
    }
}

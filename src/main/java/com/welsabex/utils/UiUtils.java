/*
 * Gathers UI helpers around shared static state: the screen size is measured once and cached, and
 * a configuration-change receiver registered at class load clears that cache and refreshes the
 * tablet flag. Toast methods post their work to the UI thread through AppUtils, so they may be
 * called from any thread, and the format variants resolve a string resource before delegating to
 * them. The static block needs AppUtils.getApplication() to be ready when the class is first used.
 */
package com.welsabex.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

/**
 * UI 通用工具类。
 * <p>
 * 提供屏幕尺寸、Toast、输入法、文本处理、沉浸式模式等工具方法。
 */
public final class UiUtils {

	/** 当前是否为平板（配置变更时刷新） */
	private static boolean isTablet;
	/** 当前屏幕尺寸缓存 */
	private static ScreenSize screenSize;

	/** 屏幕尺寸信息数据类 */
	public static class ScreenSize {
		public int shortSide; // 短边
		public int longSide; // 长边
	}

	static {
		isTablet = ActivityUtils.isTablet();
		BroadcastReceiver configReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 配置变更时重置缓存
				screenSize = null;
				// Reset together with the cache, so the next getScreenSize call measures the new
				// configuration.
				isTablet = ActivityUtils.isTablet();
			}
		};
		AppUtils.getApplication().registerReceiver(configReceiver,
				new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
	}

	/** 格式化字符串并在主线程中显示长时间 Toast */
	public static void showLongToastFormat(int id, Object... content) {
		showLongToast(AppUtils.getApplication().getString(id, content));
	}

	/** The names the support screens use for showLongToastFormat and showShortToastFormat. */
	public static void showLongToastRes(int id, Object... content) {
		showLongToastFormat(id, content);
	}

	public static void showShortToastRes(int id, Object... content) {
		showShortToastFormat(id, content);
	}

	/** 判断字符串是否为邮箱地址格式（含 @ 和 .） */
	public static boolean isEmail(String email) {
		// Only checks that both characters occur, in any order, so "a.b@c" and "x@y." pass.
		return email != null && email.contains("@") && email.contains(".");
	}

	/**
	 * 设置沉浸式全屏模式。
	 * <p>
	 * 设置 SYSTEM_UI_FLAG_FULLSCREEN、SYSTEM_UI_FLAG_HIDE_NAVIGATION 等标志。
	 */
	public static void setImmersiveMode(final Activity activity) {
		try {
			View decorView = activity.getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE; // 先清除所有标志
			decorView.setSystemUiVisibility(uiOptions);
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
					| View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // 保持沉浸状态
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/** 给 EditText 追加一个 InputFilter */
	public static void addInputFilter(EditText editText, InputFilter filter) {
		InputFilter[] inputFilters = editText.getFilters();
		// A null array becomes a single slot; otherwise the copy is one longer and keeps the
		// existing filters first, so two filters become three with the new one at index 2.
		inputFilters = inputFilters == null ? new InputFilter[1] : Arrays.copyOf(inputFilters, inputFilters.length + 1);
		inputFilters[inputFilters.length - 1] = filter;
		editText.setFilters(inputFilters);
	}

	/** 主动显示软键盘 */
	public static void showKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = AppUtils.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 在主线程显示 Toast，支持 CharSequence 作为消息内容 */
	public static void showLongToast(final CharSequence msg) {
		// Null or empty messages return before anything is posted.
		if (TextUtils.isEmpty(msg)) return;
		AppUtils.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(AppUtils.getApplication(), msg, Toast.LENGTH_LONG);
				ToastUtils.fixToast(toast);
				toast.show();
			}
		});
	}

	/** 格式化字符串并在主线程中显示短时间 Toast */
	public static void showShortToastFormat(int id, Object... content) {
		showShortToast(ResourceUtils.getString(id, content));
	}

	/** dp 转 px */
	public static int dp2px(float dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28 px.
		return (int) (dp * density + 0.5f);
	}

	/** 在主线程显示 Toast，支持 CharSequence 作为消息内容 */
	public static void showShortToast(final CharSequence msg) {
		if (TextUtils.isEmpty(msg)) return;
		AppUtils.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(AppUtils.getApplication(), msg, Toast.LENGTH_SHORT);
				ToastUtils.fixToast(toast);
				toast.show();
			}
		});
	}

	/** 获取 EditText 中的文本字符串，自动处理 null */
	public static String getTextString(EditText editText) {
		Editable editable = editText.getText();
		String str = editable != null ? editable.toString() : null;
		// Null and empty text both map to "", so callers never get null.
		if (!TextUtils.isEmpty(str)) {
			return str;
		}
		return "";
	}

	/**
	 * 获取设备的真实屏幕尺寸信息。
	 * <p>
	 * API 17+ 使用 Display.getRealSize()；旧版本使用 DisplayMetrics。
	 * 结果会被缓存。
	 */
	public static ScreenSize getScreenSize() {
		// The cached value lives until the receiver in the static block clears it.
		if (screenSize != null) {
			return screenSize;
		}
		ScreenSize size = new ScreenSize();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point realSize = new Point();
			((WindowManager) AppUtils.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(realSize);
			// Using min and max makes the result independent of orientation: 1080x1920 and
			// 1920x1080 both give shortSide 1080 and longSide 1920.
			size.shortSide = Math.min(realSize.x, realSize.y);
			size.longSide = Math.max(realSize.x, realSize.y);
			screenSize = size;
			return size;
		} else {
			// Before API 17 there is no getRealSize, so these metrics may leave out the areas of
			// the system bars.
			DisplayMetrics metrics = ResourceUtils.getResources().getDisplayMetrics();
			size.shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
			size.longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
			screenSize = size;
			return size;
		}
	}

	/** 从当前主题中解析指定 attr 的颜色值 */
	public static int resolveThemeColor(Context context, int colorId) {
		try {
			TypedValue themeTypedValue = new TypedValue();
			// With resolveRefs true, a reference is followed to its final value; an attribute the
			// theme lacks makes resolveAttribute return false without throwing and leaves data at
			// 0, so BLACK comes only from an exception.
			context.getTheme().resolveAttribute(colorId, themeTypedValue, true);
			return themeTypedValue.data;
		} catch (Exception e) {
			return Color.BLACK;
		}
	}

	/** 给 TextView 添加下划线效果（同时开启抗锯齿） */
	public static void setUnderline(TextView textView) {
		// 9 is UNDERLINE_TEXT_FLAG (8) plus ANTI_ALIAS_FLAG (1), added to the paint's other flags.
		textView.getPaint().setFlags(textView.getPaint().getFlags() | 9);
	}

	/** 对字符串中间的字符进行脱敏显示（保留前后字符，中间替换为 *） */
	public static String maskText(String src) {
		if (TextUtils.isEmpty(src)) return src;
		if (src.length() == 1) return "*";
		// Two characters keep only the second, so "ab" becomes "*b".
		if (src.length() == 2) return "*" + src.charAt(1);

		if (isEmail(src)) {
			int atIndex = src.lastIndexOf("@");
			return maskText(src.substring(0, atIndex)) + src.substring(atIndex);
		}

		if (src.length() == 11) {
			// Keeps the first three and last four characters, so "13812345678" becomes
			// "138****5678".
			return src.substring(0, 3) + "****" + src.substring(7, 11);
		}

		// 通用规则：保留前 1/3，中间替换为 *
		int first = src.length() / 3;
		StringBuilder s2 = new StringBuilder(src.substring(0, first));
		for (int i = 0; i < first; i++) {
			s2.append("*");
		}
		// s2 now holds 2×first characters, so this appends the tail from that index: "abcdefg" has
		// first = 2 and gives "ab**efg".
		s2.append(src.substring(s2.length()));
		return s2.toString();
	}

	/** TextView 文本加粗 */
	public static void setBold(TextView textView, boolean isBold) {
		try {
			textView.getPaint().setFakeBoldText(isBold);
			// Changing the Paint does not by itself redraw the view, so invalidate requests a
			// redraw.
			textView.invalidate();
		} catch (Exception e) {
			e.getMessage();
		}
	}

}

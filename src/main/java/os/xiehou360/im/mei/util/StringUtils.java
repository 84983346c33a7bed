/*
 * Collects static helpers for text checks, dp-to-pixel conversion, soft keyboard control, time,
 * device and network info, and view decoration. Most delegate straight to Commtool, and many are
 * aliases that call the same routine. The emptiness checks build on each other: isBlank adds
 * whitespace to isEmpty, isValid adds the literal text null, and hasValue adds the text 0. Apart
 * from the two fixed label arrays, no state is kept.
 */
package os.xiehou360.im.mei.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import os.xiehou360.im.mei.utils.Commtool;

/**
 * 字符串、尺寸、软键盘的小工具
 */
public class StringUtils {

	/**
	 * Only null and length zero count, so a string of spaces is not empty here.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** null、空串、全空白都算空 */
	public static boolean isBlank(String str) {
		// trim strips control characters and spaces from both ends, so text made only of spaces,
		// tabs or newlines counts as blank.
		return str == null || str.trim().length() == 0;
	}

	/** 有内容且不是 "null" */
	public static boolean isValid(String str) {
		// For example, " null " trims to null and is rejected, while "Null" passes because the
		// comparison is case-sensitive.
		return !isBlank(str) && !"null".equals(str.trim());
	}

	public static int dip2px(Context context, float dpValue) {
		return Commtool.dip2px(context, dpValue);
	}

	public static int dipToPx(Context context, int dpValue) {
		// The int is widened and goes through the float overload, so the result matches dip2px for
		// the same number.
		return dip2px(context, dpValue);
	}

	public static void showSoftInput(Activity activity, EditText editText) {
		// Focus is requested first because the input method only shows for the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	public static void hideSoftInput(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The field's window token tells the input method which window's keyboard to hide.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void toggleSoftInput(Activity activity, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// After focusing the field this flips the keyboard state. HIDE_NOT_ALWAYS means that, when
		// hiding, a keyboard opened with SHOW_FORCED is left up.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 空内容换成空串，给了 TextView 就顺便填上 */
	public static String fillText(TextView textView, String text) {
		// For example, null, blank or "null" become "", so the view never shows the word null.
		String value = isValid(text) ? text : "";
		if (textView != null) {
			textView.setText(value);
		}
		return value;
	}

	public static String getCurrentTime() {
		// A new formatter is built on each call. The output is year-month-day hour:minute:second
		// on a 24-hour clock.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static String getVersionName(Context context) {
		try {
			// Flags 0 asks for no extra package details. If the package is not found, an empty
			// string is returned.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getModel(Activity activity) {
		return Build.MODEL;
	}

	public static String getSystemVersion(Activity activity) {
		return Build.VERSION.RELEASE;
	}

	// ---------------------------------------------------------------- AppUtils、CommonUtils 等名字下的同一套工具

	public static final String[] HOPE_ITEMS = { "交友", "恋爱", "结婚", "聊天", "玩游戏" };
	/**
	 * Age range labels, looked up 1-based by getAgeText.
	 */
	private static final String[] AGE_ITEMS = { "18-22岁", "23-26岁", "27-30岁", "31岁以上" };

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean equals(String a, String b) {
		// Two nulls are equal, and a null never equals a non-null.
		return a == null ? b == null : a.equals(b);
	}

	/** 有值（非空、不是 "null"、不是 "0"） */
	public static boolean hasValue(String str) {
		// For example, " 0 " trims to 0 and returns false, while "00" returns true.
		return isValid(str) && !"0".equals(str.trim());
	}

	public static boolean isNumeric(String str) {
		return Commtool.isNumeric(str);
	}

	public static boolean isNumber(String str) {
		return Commtool.isNumeric(str);
	}

	public static int dip2px(Context context, int dpValue) {
		// The explicit float cast selects the float overload. Without it, this method would call
		// itself.
		return dip2px(context, (float) dpValue);
	}

	public static int dipToPx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int dpToPx(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}

	public static int getStatusBarHeight() {
		return Commtool.getStatusBarHeight();
	}

	public static void hideSoftInput(Context context, View view) {
		// A null view is ignored instead of failing on its window token.
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideKeyboard(Context context, View view) {
		hideSoftInput(context, view);
	}

	public static void showKeyboard(Context context, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	public static boolean isNetworkAvailable(Context context) {
		return Commtool.isNetworkConnected(context);
	}

	public static boolean hasNetwork(Context context) {
		return Commtool.isNetworkConnected(context);
	}

	public static String getNetworkTypeName(Context context) {
		return Commtool.getNetworkType(context);
	}

	public static String getNowTime() {
		return Commtool.getCurrentdate();
	}

	public static String getTime() {
		return Commtool.getCurrentdate();
	}

	public static String createMessageId() {
		return Commtool.getRanUUID();
	}

	public static String newId() {
		return Commtool.getRanUUID();
	}

	public static String getExceptionInfo(Throwable throwable, int length) {
		return Commtool.getErrorStack(throwable, length);
	}

	/** 上次时间为空或已过去 minutes 分钟 */
	public static boolean isExpired(String time, int minutes) {
		return Commtool.checkTime(time, minutes);
	}

	/** 两个时间相隔的秒数 */
	public static int secondsBetween(String now, String before) {
		return Commtool.judeStayTime(now, before);
	}

	public static String formatTime(String time) {
		return Commtool.getDaysBetween3(time);
	}

	public static String formatLastTime(String time) {
		return Commtool.getDaysBetween(time);
	}

	public static boolean isVip(int vipLevel) {
		return Commtool.isVip(vipLevel);
	}

	/** 聊吧消息里的 vip 信息（等级的文字）：能读成等级时按等级判断 */
	public static boolean isVip(String vipInfo) {
		try {
			// For example, " 3 " trims and parses to 3 before the level check, while "abc" or ""
			// hits the catch and returns false.
			return vipInfo != null && isVip(Integer.parseInt(vipInfo.trim()));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 聊吧里结识的人（偏好 chatroom_contacts）交给联系人列表：发刷新广播，清掉这个记录
	 */
	public static void syncContacts(android.content.Context context, os.xiehou360.im.mei.db.UserconfigShareprefence prefs) {
		// The refresh broadcast goes out before the record is cleared, and receivers must register
		// for exactly this action string.
		context.sendBroadcast(new android.content.Intent("com.xiehou.userinfo_change_label"));
		// Clearing stores an empty string under the key instead of removing it.
		prefs.putString("chatroom_contacts", "");
	}

	public static void setVipIcon(int vipLevel, ImageView imageView) {
		Commtool.setVipBg(vipLevel, imageView);
	}

	public static void setGenderAge(int gender, int age, TextView textView) {
		// Commtool takes age before gender, so the arguments are swapped here.
		Commtool.setGenderAge(age, gender, textView);
	}

	public static void showGenderAge(int gender, int age, TextView textView) {
		Commtool.setGenderAge(age, gender, textView);
	}

	public static void setHeadDecoration(int abox, ImageView imageView) {
		// A null view passes a null context as well, which leaves the null case to Commtool.
		Commtool.setChannelHeadFrame(abox, imageView == null ? null : imageView.getContext(), imageView);
	}

	public static void setHeadDecoration(String abox, ImageView imageView) {
		Commtool.setChannelHeadFrame(abox, imageView == null ? null : imageView.getContext(), imageView);
	}

	public static void setTitleText(TextView textView, String title) {
		Commtool.setTitleBg(textView, title);
	}

	public static void setTitle(TextView textView, String title) {
		Commtool.setTitleBg(textView, title);
	}

	public static void showTitle(TextView textView, String title) {
		Commtool.setTitleBg(textView, title);
	}

	/** 会员等级：0 隐藏 */
	public static void showVipLevel(int level, LinearLayout layout, TextView textView) {
		if (layout != null) {
			// A level of 0 or below hides the layout, and the text is set either way.
			layout.setVisibility(level > 0 ? View.VISIBLE : View.GONE);
		}
		if (textView != null) {
			textView.setText(Commtool.getVipText(level));
		}
	}

	public static String getAgeText(int index) {
		// The index is 1-based: 1 gives the first label, while 0, negatives or anything past the
		// array length give an empty string.
		return index >= 1 && index <= AGE_ITEMS.length ? AGE_ITEMS[index - 1] : "";
	}

	public static String getHopeText(int index) {
		// The same 1-based lookup over HOPE_ITEMS, so 5 gives the last of the five labels and 6
		// gives empty.
		return index >= 1 && index <= HOPE_ITEMS.length ? HOPE_ITEMS[index - 1] : "";
	}

	public static String getJobText(int index) {
		return Commtool.getJob(index);
	}

	/** 回复某人时在正文前加“回复xx：” */
	public static String buildContent(String content, String atUsers, String replyUser, String uid, Activity activity) {
		// Null content becomes empty, so a reply prefix still produces text.
		String body = content == null ? "" : content;
		if (isValid(replyUser)) {
			// For example, replyUser A with content hi gives 回复A：hi, which Commtool.buildHtml then
			// combines with atUsers.
			body = "回复" + replyUser + "：" + body;
		}
		return Commtool.buildHtml(body, atUsers);
	}

	public static String buildTalkContent(String content, String atUsers, String replyUser, String uid, Activity activity) {
		return buildContent(content, atUsers, replyUser, uid, activity);
	}

	public static Bitmap decodeBitmap(String path) {
		return Commtool.fitSizeImg(path);
	}

	public static String getDeviceId(Activity activity, boolean fallbackToAndroidId) {
		String id = Commtool.getImei(activity);
		// Returns the IMEI when it passes isValid. Otherwise, if fallback is allowed, it returns
		// the Android id. Without fallback, an invalid IMEI, even null, is returned as is.
		return isValid(id) || !fallbackToAndroidId ? id : Commtool.getAndroidId(activity);
	}

	public static String getImsi(Activity activity) {
		// Any failure, such as a missing phone permission, gives an empty string, and so does a
		// null subscriber id.
		try {
			TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = manager.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		return Commtool.isPackageAvilible(context, packageName);
	}

	public static boolean startApp(Context context, String packageName) {
		return Commtool.openGame(context, packageName);
	}
}

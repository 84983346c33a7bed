/*
 * Gathers static helpers for an Android app's screens: text and date formatting, input checks,
 * view setters for badges and levels, and device, network and app queries. Most date helpers parse
 * through dateStringtoLong, which accepts seconds, milliseconds or several date patterns and
 * returns 0 when nothing matches; callers treat 0 as no value and fall back to an empty string or
 * the input itself. View setters map levels, genders and VIP codes to drawables and visibility,
 * using the shared level_images table indexed by level minus one. The public activities list is
 * the one piece of mutable state: addActivity fills it and clearActivity finishes what it holds.
 * Device and network helpers read system services and mostly turn exceptions into default text.
 */
package os.xiehou360.im.mei.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elderen.client.NotificationService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.conn.util.InetAddressUtils;

import com.branevia.imageview.loader.ImageFileCache;
import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.factory.MyTool;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.SettingShareprefence;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * Holds only static members; the shared state is the public, mutable activities list and
 * level_images table, which any caller can change.
 */
public class Commtool {

	/**
	 * Registers an activity once, so clearActivity can finish it later; the list is created lazily
	 * on first use, and an activity already present is not added again.
	 */
	public static void addActivity(Activity ac) {

		if (activities == null) {

			activities = new ArrayList<Activity>();
		}
		if (!activities.contains(ac)) {

			activities.add(ac);
		}
	}

	/**
	 * Finishes every registered activity. The list itself is left as it is, and nothing happens
	 * when it is null or empty.
	 */
	public static void clearActivity() {

		if ((activities != null) && (activities.size() > 0)) {
			// Finishing an activity does not remove it from the list, so later calls reach the
			// same activities again.
			for (Activity ac : activities) {
				ac.finish();
			}
		}
	}

	// 根据性别设置图片
	public static void setGenderImage(ImageView gender_img, int gender) {
		// Only 1 and 2 are handled. Any other value leaves the view's visibility and image
		// unchanged.
		if (gender == 1) {
			// The view is made visible before its image is set, so a view hidden earlier reappears
			// for genders 1 and 2.
			gender_img.setVisibility(View.VISIBLE);
			gender_img.setImageResource(R.drawable.ic_man);
		} else if (gender == 2) {
			gender_img.setVisibility(View.VISIBLE);
			gender_img.setImageResource(R.drawable.ic_female);
		}
	}

	/**
	 * A blank city shows the fixed placeholder text instead of an empty label.
	 */
	public static void setCity(TextView textView, String city) {
		textView.setText(StringUtils.isBlank(city) ? "火星" : city);
	}

	/**
	 * Levels below 2 hide the badge. Higher levels pick one of six badges by the bounds 16, 30,
	 * 60, 80 and 96; for example, level 45 gets badge 3. A null view is ignored.
	 */
	public static void setSubscriptImage(int level, ImageView imageButton_clerk) {
		if (imageButton_clerk != null) {
			if (level < 2) {
				imageButton_clerk.setVisibility(View.GONE);
			} else {
				imageButton_clerk.setVisibility(View.VISIBLE);
				// Each bound is exclusive, so level 15 gets badge 1, level 16 gets badge 2 and
				// level 96 gets badge 6.
				if (level < 16) {
					imageButton_clerk
							.setImageResource(R.drawable.ic_subscript_1);
				} else if (level < 30) {
					imageButton_clerk
							.setImageResource(R.drawable.ic_subscript_2);
				} else if (level < 60) {
					imageButton_clerk
							.setImageResource(R.drawable.ic_subscript_3);
				} else if (level < 80) {
					imageButton_clerk
							.setImageResource(R.drawable.ic_subscript_4);
				} else if (level < 96) {
					imageButton_clerk
							.setImageResource(R.drawable.ic_subscript_5);
				} else {
					imageButton_clerk
							.setImageResource(R.drawable.ic_subscript_6);
				}
			}
		}
	}

	/**
	 * Uses the same level bounds as setSubscriptImage but with the large drawables. Unlike that
	 * method, there is no null check, so the view must not be null.
	 */
	public static void setSubscriptImageBig(int level,
			ImageView imageButton_clerk) {
		if (level < 2) {
			imageButton_clerk.setVisibility(View.GONE);
		} else {
			imageButton_clerk.setVisibility(View.VISIBLE);
			// Levels 2 through 15 get the first large badge, the same split as the small badges.
			if (level < 16) {
				imageButton_clerk
						.setImageResource(R.drawable.ic_subscript_1_big);
			} else if (level < 30) {
				imageButton_clerk
						.setImageResource(R.drawable.ic_subscript_2_big);
			} else if (level < 60) {
				imageButton_clerk
						.setImageResource(R.drawable.ic_subscript_3_big);
			} else if (level < 80) {
				imageButton_clerk
						.setImageResource(R.drawable.ic_subscript_4_big);
			} else if (level < 96) {
				imageButton_clerk
						.setImageResource(R.drawable.ic_subscript_5_big);
			} else {
				imageButton_clerk
						.setImageResource(R.drawable.ic_subscript_6_big);
			}
		}
	}

	// 等级图片
	public static void setLevelImage(int level, ImageView imageView1) {
		// The level is clamped to 1..100 before it is used as an index. Level n reads
		// level_images[n - 1], so level 1 reads index 0 and level 100 reads index 99.
		if (level < 1) {
			imageView1.setImageResource(R.drawable.ic_level1);
		} else if (level > 100) {
			imageView1.setImageResource(R.drawable.ic_level100);
		} else {
			imageView1.setImageResource(level_images[level - 1]);
		}
	}

	/**
	 * 返回错误堆栈信息，length大于0时截取前length个字符
	 */
	public static String getErrorStack(Throwable th, int length) {
		// 返回错误堆栈信息
		String error = null;
		// A null throwable gives an empty string, and so does any other path that leaves error
		// null.
		if (th != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				// printStackTrace writes the whole trace, including causes, into the byte buffer
				// through the PrintStream; toString then decodes it with the platform default
				// charset.
				th.printStackTrace(ps);
				error = baos.toString();
				// A length of 0 or less keeps the whole trace. A length larger than the trace is
				// cut to the trace length, so substring cannot go out of range.
				if (length > 0) {
					error = error.substring(0,
							length > error.length() ? error.length() : length);
				}
				baos.close();
				ps.close();
			} catch (Exception e) {
				// If printing the trace fails, the throwable's own toString is returned instead,
				// and the length limit is not applied.
				error = th.toString();
			}
		}
		if (error == null) {
			error = "";
		}
		return error;
	}

	/**
	 * 获取设备ID，或者Android设备ID
	 */
	public static String getImei(Context context) {
		// 返回手机IMEI
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// When the device ID is blank, the Android ID is used instead. If both are blank, an empty
		// string is returned.
		String imei = telephonyManager.getDeviceId();
		if (StringUtils.isBlank(imei)) {
			imei = getAndroidId(context);
		}
		if (StringUtils.isBlank(imei)) {
			imei = "";
		}
		return imei;
	}

	public static boolean isNetworkConnected(Context context) {
		boolean res = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// Counts as connected when an active network exists and reports itself available; this
			// does not check for a working connection.
			if (ni != null && ni.isAvailable()) {
				res = true;
			}
		}
		return res;
	}

	public static void findAppsDetailInMarket(Context cxt) {
		try {
			// A NameNotFoundException from this lookup is absorbed by the same broad catch that
			// handles a failed startActivity.
			PackageInfo info = cxt.getPackageManager().getPackageInfo(
					cxt.getPackageName(), 0);

			String PACKAGE_NAME = info.packageName;

			// Opens this app's own package page through a market URI. Any failure, such as no app
			// to handle the intent, is caught and only printed.
			Uri uri = Uri.parse("market://details?id=" + PACKAGE_NAME);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			cxt.startActivity(it);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public static void openKeybord(final Context context, final EditText edittext) {
		// Each call creates its own Timer for this one delayed task.
		Timer timer = new Timer();
		// The keyboard is shown about 300 ms later on a Timer thread, which gives the EditText
		// time to attach to its window first.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer thread, not the main thread, which is why context and
				// edittext are captured as final variables.
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edittext, 0);
			}
		}, 300);
	}

	public static void closeKeybord(Activity context, EditText edt) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the given EditText rather than from the activity's current
		// focus.
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}

	public static String getNetworkType(Context context) {
		// The default text stays for active networks other than mobile and Wi-Fi, and also when
		// any step below throws.
		String netType = "未知网络类型";
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo == null) {
				netType = "没有网络";
			} else {
				int nType = networkInfo.getType();
				if (nType == ConnectivityManager.TYPE_MOBILE) {
					// The mobile label is the carrier name from getProvidersName followed by the
					// data-network suffix.
					netType = getProvidersName(context) + "数据网络";// 运营商+移动网络
				} else if (nType == ConnectivityManager.TYPE_WIFI) {
					netType = "WIFI网络";
				}
			}
		} catch (Exception e) {
		}
		return netType;
	}

	public static String getProvidersName(Context ctx) {
		String ProvidersName = "未知运营商";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = telephonyManager.getSubscriberId();
			// The carrier is chosen by the IMSI prefix. A null IMSI throws here, the exception is
			// caught, and the unknown-carrier text is returned.
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			} else {
				ProvidersName = "未知运营商";
			}
		} catch (Exception ex) {
		}
		return ProvidersName;
	}

	public static String getMobileVersion() {
		String version = "";
		try {
			version = Build.VERSION.RELEASE;
		} catch (Exception e) {
		}
		return version;
	}

	// 网络类型
	final static int NO = 0;
	/**
	 * These codes are what getNetWork(Context) returns and what getNetWork(int) switches on, so
	 * changing one value changes both.
	 */
	final static int WIFI = 1;
	final static int G2 = 2;
	final static int G3 = 3;
	final static int G4 = 4;

	/**
	 * Returns NO, WIFI, G2, G3 or G4. It returns 5 for any mobile subtype not listed, and 0 for
	 * other active network types such as Ethernet.
	 */
	public static int getNetWork(Context ctx) {
		int netType = 0;
		ConnectivityManager conMan = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info != null) {
			int nType = info.getType();// 获得网络类型
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager __tm = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The subtype comes from TelephonyManager rather than from NetworkInfo, so it
				// reflects the phone's data network type.
				int delictype = __tm.getNetworkType();
				// For example, NETWORK_TYPE_HSPAP maps to G3, NETWORK_TYPE_EDGE maps to G2 and
				// NETWORK_TYPE_LTE maps to G4.
				if (delictype == TelephonyManager.NETWORK_TYPE_HSDPA
						|| delictype == TelephonyManager.NETWORK_TYPE_HSPA
						|| delictype == TelephonyManager.NETWORK_TYPE_UMTS
						|| delictype == TelephonyManager.NETWORK_TYPE_HSUPA
						|| delictype == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| delictype == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| delictype == TelephonyManager.NETWORK_TYPE_EVDO_B
						|| delictype == TelephonyManager.NETWORK_TYPE_EHRPD
						|| delictype == TelephonyManager.NETWORK_TYPE_HSPAP) {
					// 3G网络
					netType = G3;
				} else if (delictype == TelephonyManager.NETWORK_TYPE_GPRS
						|| delictype == TelephonyManager.NETWORK_TYPE_EDGE
						|| delictype == TelephonyManager.NETWORK_TYPE_CDMA
						|| delictype == TelephonyManager.NETWORK_TYPE_1xRTT
						|| delictype == TelephonyManager.NETWORK_TYPE_IDEN) {
					// 2G网络
					netType = G2;
				} else if (delictype == TelephonyManager.NETWORK_TYPE_LTE) {
					// 4G网络
					netType = G4;
				} else {
					// The value 5 has no case in getNetWork(int), so it shows as the
					// unknown-network text.
					netType = 5;
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				// WIFI
				netType = WIFI;
			}
		} else {
			// 无网络
			netType = 0;
		}
		return netType;

	}

	/**
	 * This maps the codes from getNetWork(Context) to labels. Any code not listed, including 5,
	 * falls through to the default text.
	 */
	public static String getNetWork(int netType) {
		String net = "未知网络";
		switch (netType) {
		case WIFI:
			net = "WIFI";
			break;
		case NO:
			net = "无网络";
			break;
		case G2:
			net = "2G";
			break;
		case G3:
			net = "3G";
			break;
		case G4:
			net = "4G";
			break;
		}
		return net;
	}

	public static String getIpAddressByWifi(Context context, boolean needformat) {
		StringBuffer sb1 = new StringBuffer();
		String ipaddress = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, the address is taken from the first non-loopback IPv4 interface address
		// and may be null. With Wi-Fi on, it comes from WifiInfo.
		if (!wifiManager.isWifiEnabled()) {
			ipaddress = getIP();
		} else {
			// 获取ip地址
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// getIpAddress packs the first octet into the lowest byte, which is the order intToIp
			// reads.
			int ip = wifiInfo.getIpAddress();
			ipaddress = intToIp(ip);
		}

		if (needformat) {
			if (ipaddress != null) {
				String[] ipaddress_array = ipaddress.split("\\.");
				for (int i = 0; i < ipaddress_array.length; i++) {
					if (ipaddress_array[i].length() == 1) {
						sb1.append("00");
						sb1.append(ipaddress_array[i]);
					} else if (ipaddress_array[i].length() == 2) {
						sb1.append("0");
						sb1.append(ipaddress_array[i]);
					} else {
						sb1.append(ipaddress_array[i]);
					}
				}
			}
			// When formatting is requested and no address was found, the result is an empty string
			// rather than null.
			ipaddress = sb1.toString();
		}
		return ipaddress;
	}

	private static String intToIp(int i) {
		// Reads the lowest byte first, so the int 0x0501A8C0 gives 192.168.1.5.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}

	/**
	 * Returns the first IPv4 address that is not loopback, in the order the interfaces are listed.
	 * It returns null if there is none or if listing fails.
	 */
	public static String getIP() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ipaddress = inetAddress.getHostAddress();
						// The isIPv4Address check skips IPv6 host addresses, so only a dotted-quad
						// string is returned.
						if (InetAddressUtils.isIPv4Address(ipaddress)) {
							return ipaddress;
						}
					}
				}
			}
		} catch (SocketException e) {
			Log.e("getIP", e.toString());
		}
		return null;
	}

	public static String getLocalMacAddressFromWifiInfo(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		if (mac != null) {
			// Strips the colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A null MAC gives
			// an empty string.
			return mac.replace(":", "");
		}
		return "";
	}

	/**
	 * 获取软件版本号
	 */
	public static String getVersionCode(Context context) {
		int version = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		// Returns "0" when the package cannot be found. Callers send it as a string.
		return String.valueOf(version);
	}

	public static String getAndroidId(Context context) {
		String android_id = "";
		try {
			// Any exception keeps the empty default.
			android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return android_id;
	}

	public static String getChannel(Context context) {
		String channel = "";
		try {
			ApplicationInfo appInfo = null;
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Reads the channel from the application's manifest meta-data. If the meta-data is
			// missing, the exception is caught and an empty string is returned, though a missing
			// key may still return null.
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
		}
		return channel;
	}

	public static String getModel() {
		String model = "";
		try {
			// Manufacturer and model are joined with a single space.
			model = android.os.Build.MANUFACTURER + " "
					+ android.os.Build.MODEL;
		} catch (Exception e) {

		}
		return model;
	}

	public static String getWatchCount(int watchCount) {
		String wCount;
		// Counts above 99999 are shown in units of 万 with one truncated decimal. For example,
		// 123456 gives "12.3万" and 100000 gives "10万".
		if (watchCount > 99999) {
			// thous_count is the count in units of ten thousand, and tenthous_count is the
			// thousands digit shown after the point.
			int thous_count = watchCount / 10000;
			int tenthous_count = watchCount % 10000 / 1000;
			StringBuffer sb = new StringBuffer();
			sb.append(thous_count);
			if (tenthous_count > 0) {
				sb.append(".");
				sb.append(tenthous_count);
				sb.append("万");
			} else {
				sb.append("万");
			}
			wCount = sb.toString();
		} else {
			wCount = watchCount + "";
		}
		return wCount;
	}

	public static boolean checkConnectState(Context activity) {
		boolean connect_state = false;
		// Requires both an available network and a connected XMPP client from NotificationService.
		if (!isNetworkConnected(activity)) {
			connect_state = false;
		} else if (NotificationService.getXmpp() == null) {
			connect_state = false;
		} else if (!NotificationService.getXmpp().isConnected()) {
			connect_state = false;
		} else {
			connect_state = true;
		}
		return connect_state;
	}

	public static String urlFormat(String url) {
		// Removes every backslash, so an escaped path such as a\/b becomes a/b.
		return url.replace("\\", "");
	}

	public static int getLevelImage(int level) {

		// Returns the drawable id using the same 1..100 clamping and index as setLevelImage.
		if (level < 1) {
			return R.drawable.ic_level1;
		} else if (level > 100) {
			return R.drawable.ic_level100;
		} else {
			return level_images[level - 1];
		}
	}

	public static String formatContent(String content, String name,
			String city, String inviteCode) {
		String fomart_name = StringUtils.isBlank(name) ? "" : name;
		String fomart_city = StringUtils.isBlank(city) ? "" : city;
		// A blank name or city becomes an empty string. inviteCode is inserted as given and must
		// not be null.
		String formatcontent = content.replace("${city}", fomart_city)
				.replace("${name}", fomart_name)
				.replace("${inviteCode}", inviteCode);
		return formatcontent;
	}

	/**
	 * Always shows hours with two digits. For example, 59 gives "00:00:59" and 3725 gives
	 * "01:02:05".
	 */
	public static String showTime1(int time) {
		String timeString = "";
		if (time < 60) {
			// String.format pads each part to two digits, and 100 hours or more prints with three
			// or more hour digits; for example, 360000 gives "100:00:00".
			timeString = "00" + ":" + "00" + ":" + String.format("%02d", time);
		} else if (time < 3600) {
			int min = time / 60;
			int second = time % 60;
			timeString = "00" + ":" + String.format("%02d", min) + ":"
					+ String.format("%02d", second);
		} else {
			int hour = time / 3600;
			int min = (time % 3600) / 60;
			int second = (time % 3600) % 60;
			timeString = String.format("%02d", hour) + ":"
					+ String.format("%02d", min) + ":"
					+ String.format("%02d", second);
		}
		return timeString;

	}

	/**
	 * The hours part is left out under one hour and is not padded otherwise. For example, 75 gives
	 * "01:15" and 3725 gives "1:02:05".
	 */
	public static String showTime(int time) {
		String timeString = "";
		if (time < 60) {
			// Under a minute, the minutes part is always 00, so 5 gives "00:05".
			timeString = "00" + ":" + String.format("%02d", time);
		} else if (time < 3600) {
			int min = time / 60;
			int second = time % 60;
			timeString = String.format("%02d", min) + ":"
					+ String.format("%02d", second);
		} else {
			int hour = time / 3600;
			int min = (time % 3600) / 60;
			int second = (time % 3600) % 60;
			timeString = hour + ":" + String.format("%02d", min) + ":"
					+ String.format("%02d", second);
		}
		return timeString;

	}

	// ---------------------------------------------------------------- 字符串、数字

	/** 非空、非空白、不是 "null" */
	public static boolean stringValid(String str) {
		// The literal text null, even with surrounding spaces, counts as invalid; the check is
		// case-sensitive, so "NULL" passes.
		return str != null && str.trim().length() > 0 && !str.trim().equals("null");
	}

	/** 全是数字（至少一位） */
	public static boolean isNumeric(String str) {
		// The digit check is done by MyTool.isNumeric, and dateStringtoLong and
		// setChannelHeadFrame use it to decide whether a string is a number.
		return MyTool.isNumeric(str);
	}

	public static boolean isMobiPhoneNum(String phone) {
		// Matches exactly eleven digits starting with 1, so spaces, dashes or a country prefix
		// make it fail.
		return phone != null && phone.matches("^1[0-9]{10}$");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** 昵称检查：合格返回空串，否则返回提示 */
	public static String nameValid(String name) {
		if (!stringValid(name)) {
			return "昵称不能为空";
		}
		String trimmed = name.trim();
		int length = 0;
		for (int i = 0; i < trimmed.length(); i++) {
			// Characters above 0xff count as two and others as one; for example, four such
			// characters plus six letters count as 14, within the limit of 16.
			length += trimmed.charAt(i) > 0xff ? 2 : 1;
		}
		if (length > 16) {
			return "昵称不能超过8个汉字或16个字母";
		}
		// Rejects angle brackets, single or double quotes and the backslash anywhere in the
		// trimmed name.
		if (trimmed.matches(".*[<>'\"\\\\].*")) {
			return "昵称不能含有特殊字符";
		}
		// An empty string means the name passed, so callers test for emptiness, not for null.
		return "";
	}

	/** 国家区号和手机号：中国号码不带区号 */
	public static String phoneFormat(String country, String phone) {
		// The plus sign and surrounding spaces are dropped, so +1 and 1 both give "+1" before the
		// number, while 86 or a blank code returns the phone unchanged.
		String code = country == null ? "" : country.replace("+", "").trim();
		if (!stringValid(code) || code.equals("86")) {
			return phone;
		}
		return "+" + code + phone;
	}

	public static String getRanUUID() {
		// Removing the hyphens from the random UUID leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 礼物单位，空时为“个” */
	public static String getSuffix(String unit) {
		return stringValid(unit) ? unit : "个";
	}

	/** 价格单位编号换货币名：4 元（人民币），其他同 getCostType */
	public static String getSuffix(int unit) {
		// Code 4 gives the currency text; every other code goes to getCostType, where only 2 gives
		// a different label.
		return unit == 4 ? "元" : getCostType(unit);
	}

	/** 汉字转拼音（小写，无声调） */
	public static String getStringPinYin(String str) {
		if (str == null) {
			return "";
		}
		try {
			// Catching Throwable also covers the case where this ICU class is missing on older
			// Android releases; then the input is returned lowercased.
			android.icu.text.Transliterator transliterator = android.icu.text.Transliterator
					.getInstance("Han-Latin; Latin-ASCII; Lower");
			// Spaces between transliterated syllables are removed, and so are any spaces in the
			// input.
			return transliterator.transliterate(str).replace(" ", "");
		} catch (Throwable e) {
			return str.toLowerCase(Locale.getDefault());
		}
	}

	public static byte[] streamToBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads until read returns -1 and then closes the caller's stream, so the caller must not
		// use it again.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	/** 解压 zip 到目录 */
	public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
		try {
			ZipEntry zipEntry;
			byte[] buffer = new byte[4096];
			// The target directory is made canonical once, so each entry can be compared with it
			// after any .. parts and links are resolved.
			String outCanonical = new File(outPathString).getCanonicalPath();
			while ((zipEntry = inZip.getNextEntry()) != null) {
				File file = new File(outPathString, zipEntry.getName());
				String canonical = file.getCanonicalPath();
				// An entry that resolves to the target or inside it is allowed; a name such as
				// ../x resolves outside, ends the whole extraction with an IOException, and leaves
				// files already written in place.
				if (!canonical.equals(outCanonical) && !canonical.startsWith(outCanonical + File.separator)) {
					throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
				}
				if (zipEntry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent directories are created for each file, so an archive that lists a file
				// before its directory entry, or has no directory entries, still extracts.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				int len;
				// inZip.read returns -1 at the end of the current entry, not of the archive, so
				// this loop copies one entry.
				while ((len = inZip.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
			}
		} finally {
			// The archive stream is closed whether extraction succeeds or throws.
			inZip.close();
		}
	}

	// ---------------------------------------------------------------- 尺寸、屏幕

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values; at density
		// 2.0, 10.3 dp gives 20.6 + 0.5, truncated to 21.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font scale, so the result follows the system text-size
		// setting.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getStatusBarHeight() {
		Resources resources = Resources.getSystem();
		// Looks up the framework dimension by name; if no such resource id exists, 0 is returned.
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	// ---------------------------------------------------------------- 提示

	public static void messageBox(Context context, String msg) {
		// A null context or message is ignored, and the toast uses the short duration.
		if (context != null && msg != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void messageBox(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	/** 爱情树页面的提示 */
	public static void treeMessageBox(Context context, String msg) {
		messageBox(context, msg);
	}

	public static void treeMessageBox(Context context, int resId) {
		messageBox(context, resId);
	}

	/** 金币不足：提示去充值 */
	public static void ShowNotification(final Activity activity, final Context context) {
		// The dialog needs a live activity window, so a null or finishing activity gets no dialog.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("您的金币不足，是否去充值？")
				.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// The recharge screen is started by class name string, so renaming that
						// activity class would not cause a compile error here.
						intent.setClassName(context, "os.xiehou360.im.mei.activity.recharge.RechargeMainActivity");
						context.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * This overload accepts any View; for an EditText argument Java picks the EditText overload
	 * above, which does the same thing.
	 */
	public static void closeKeybord(Activity context, View edt) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}

	// ---------------------------------------------------------------- 时间

	private static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";

	public static String getCurrentdate() {
		// Each call builds its own SimpleDateFormat, so concurrent callers share no formatter
		// state.
		return new SimpleDateFormat(FORMAT_FULL, Locale.CHINA).format(new Date());
	}

	/** 紧凑的当前时间，做文件名、编号用 */
	public static String getCurrentdateActivity() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	public static String getCurrentdate_chat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	public static String getCurrentdate_memorial() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	public static int getCurrentHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/** 时间串（或毫秒数）转毫秒，认不出返回 0 */
	public static long dateStringtoLong(String time) {
		// This parser sits behind most date helpers below; its 0 result means the text was not
		// recognised.
		if (!stringValid(time)) {
			return 0;
		}
		String value = time.trim();
		if (isNumeric(value)) {
			long number = Long.parseLong(value);
			// Digit strings of up to ten digits are taken as seconds and longer ones as
			// milliseconds; for example, "60" becomes 60000 while a 13-digit value is returned as
			// it is.
			return value.length() <= 10 ? number * 1000 : number;
		}
		// Patterns are tried in order and the first successful parse wins, so a value with seconds
		// matches the first pattern and a day-only value matches yyyy-MM-dd after the longer
		// patterns fail.
		String[] formats = { FORMAT_FULL, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };
		for (String format : formats) {
			try {
				return new SimpleDateFormat(format, Locale.CHINA).parse(value).getTime();
			} catch (ParseException e) {
			}
		}
		return 0;
	}

	public static long getLongTypeTime(String time) {
		return dateStringtoLong(time);
	}

	public static String dateLongtoS(long time) {
		return new SimpleDateFormat(FORMAT_FULL, Locale.CHINA).format(new Date(time));
	}

	/**
	 * When the input cannot be parsed, the original string is returned unchanged, or an empty
	 * string for null, instead of a formatted date.
	 */
	private static String format(String time, String pattern) {
		long t = dateStringtoLong(time);
		if (t == 0) {
			return time == null ? "" : time;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t));
	}

	private static boolean sameDay(long a, long b) {
		// Both instants are read in the default time zone, so the comparison uses local calendar
		// days.
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(a);
		Calendar cb = Calendar.getInstance();
		cb.setTimeInMillis(b);
		// Year and day of year are compared together, so the same day number in different years
		// does not match.
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
				&& ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	private static boolean sameYear(long a, long b) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(a);
		Calendar cb = Calendar.getInstance();
		cb.setTimeInMillis(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR);
	}

	/** 两个时间是不是同一天 */
	public static boolean isToday(String current, String time) {
		long a = dateStringtoLong(current);
		long b = dateStringtoLong(time);
		// An unparsable value on either side gives false.
		return a != 0 && b != 0 && sameDay(a, b);
	}

	/** 距今：刚刚、N分钟前、N小时前、N天前，超过30天给日期 */
	public static String getDaysBetween(String time) {
		long t = dateStringtoLong(time);
		if (t == 0) {
			return "";
		}
		// Integer division truncates, so 59 seconds gives 刚刚 and 119 seconds gives 1分钟前; a time in
		// the future gives a negative count and also lands in 刚刚.
		long minutes = (System.currentTimeMillis() - t) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// For example, 150 minutes gives 2小时前, and 2 days and 5 hours gives 2天前.
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		// Thirty days or more falls back to a plain date, built by format from the original
		// string.
		return format(time, "yyyy-MM-dd");
	}

	/** 在线时间 */
	public static String getDaysBetween1(String time) {
		return getDaysBetween(time);
	}

	/** 消息列表时间：今天给时分，昨天，今年给月日，其他给年月日 */
	public static String getDaysBetween2(String time) {
		long t = dateStringtoLong(time);
		if (t == 0) {
			return "";
		}
		long now = System.currentTimeMillis();
		if (sameDay(t, now)) {
			// Today shows only the time; format parses the original string again to build it.
			return format(time, "HH:mm");
		} else if (sameDay(t, now - 24 * 3600 * 1000L)) {
			return "昨天";
		} else if (sameYear(t, now)) {
			return format(time, "MM-dd");
		}
		return format(time, "yyyy-MM-dd");
	}

	/** 评论、动态时间：一天内按距今，否则月日时分 */
	public static String getDaysBetween3(String time) {
		long t = dateStringtoLong(time);
		if (t == 0) {
			return "";
		}
		// Under 24 hours, getDaysBetween's relative text is used, which here can only be 刚刚,
		// minutes or hours.
		if (System.currentTimeMillis() - t < 24 * 3600 * 1000L) {
			return getDaysBetween(time);
		}
		return sameYear(t, System.currentTimeMillis()) ? format(time, "MM-dd HH:mm") : format(time, "yyyy-MM-dd HH:mm");
	}

	public static String getDaysBetween4(String time) {
		return getDaysBetween(time);
	}

	public static String getDaysBetween5(String time) {
		return getDaysBetween3(time);
	}

	public static String getDaysBetween6(String time) {
		return getDaysBetween3(time);
	}

	public static String getDaysBetween7(String time) {
		return getDaysBetween2(time);
	}

	public static String getDaysBetweenXiehou(String time) {
		return getDaysBetween(time);
	}

	/** 生日：今天、明天、N天后 */
	public static String getDaysBirthday(String birthday) {
		long t = dateStringtoLong(birthday);
		if (t == 0) {
			return "";
		}
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(t);
		Calendar today = Calendar.getInstance();
		Calendar next = Calendar.getInstance();
		// The birth month and day are placed in the current year at midnight; seconds are set to
		// 0, but each calendar keeps its own current milliseconds, which the rounding below
		// absorbs.
		next.set(today.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		Calendar start = Calendar.getInstance();
		start.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// A birthday earlier in this year is moved to next year, so the count is never negative.
		if (next.before(start)) {
			next.add(Calendar.YEAR, 1);
		}
		// Dividing by a day in milliseconds and rounding also absorbs an hour of daylight-saving
		// shift between the two midnights.
		long days = Math.round((next.getTimeInMillis() - start.getTimeInMillis()) / (24 * 3600 * 1000.0));
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "明天";
		}
		return days + "天后";
	}

	public static String getDiaryDay(String time) {
		return format(time, "yyyy-MM-dd");
	}

	public static String getYMDTime(String time) {
		return format(time, "yyyy-MM-dd");
	}

	/** 秒或毫秒的时间戳 */
	public static String getYMDTime(long time) {
		// The long is turned into digits and parsed again, so ten digits or fewer are read as
		// seconds and longer values as milliseconds.
		return format(String.valueOf(time), "yyyy-MM-dd");
	}

	public static String formatDate(String time) {
		return getDaysBetween3(time);
	}

	public static String formatDate_1(String time) {
		return format(time, "yyyy年MM月dd日");
	}

	public static String formatDate_min(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	public static String formatDateDiary(String time) {
		long t = dateStringtoLong(time);
		// Only today's times get the short HH:mm form; an unparsable value goes to format, which
		// returns it unchanged.
		if (t != 0 && sameDay(t, System.currentTimeMillis())) {
			return format(time, "HH:mm");
		}
		return format(time, "MM-dd HH:mm");
	}

	public static String formatDateFeedback(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/** 聊天时间分隔行 */
	public static String formatChatTime(String time) {
		long t = dateStringtoLong(time);
		if (t == 0) {
			return "";
		}
		long now = System.currentTimeMillis();
		if (sameDay(t, now)) {
			return format(time, "HH:mm");
		} else if (sameDay(t, now - 24 * 3600 * 1000L)) {
			return "昨天 " + format(time, "HH:mm");
		}
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/** a 比 b 晚 */
	public static boolean getDateSort(String a, String b) {
		// Unparsable strings count as 0, so any valid time is later than an invalid one.
		return dateStringtoLong(a) > dateStringtoLong(b);
	}

	/** 两条消息隔了5分钟以上才显示时间 */
	public static boolean checkSendTime(String time, String lastTime) {
		// The absolute difference is used, so the order of the two times does not matter; an
		// unparsable side counts as 0, and a valid time on the other side then gives true.
		return Math.abs(dateStringtoLong(time) - dateStringtoLong(lastTime)) >= 5 * 60 * 1000L;
	}

	/** 距上次显示的时间超过5分钟 */
	public static boolean checkSendTime(String lastTime) {
		// Compares the current time, formatted to whole seconds, with lastTime.
		return checkSendTime(getCurrentdate(), lastTime);
	}

	/** 上次时间为空或已过去 minutes 分钟 */
	public static boolean checkTime(String time, int minutes) {
		// Minutes are converted to seconds by an int multiply, so 2 minutes becomes 120 seconds.
		return checkTimeSecond(time, minutes * 60);
	}

	/** 上次时间为空或已过去 seconds 秒 */
	public static boolean checkTimeSecond(String time, int seconds) {
		if (!stringValid(time)) {
			return true;
		}
		// An unparsable non-blank time counts as 0, so the elapsed time is large and the result is
		// true.
		return System.currentTimeMillis() - dateStringtoLong(time) >= seconds * 1000L;
	}

	public static boolean isLoadingAgain(String time, int minutes) {
		return checkTime(time, minutes);
	}

	/** 停留秒数 */
	public static int judeStayTime(String now, String enterTime) {
		long enter = dateStringtoLong(enterTime);
		if (enter == 0) {
			return 0;
		}
		// The millisecond difference is divided by 1000 and truncated, so 2.9 seconds gives 2.
		return (int) ((dateStringtoLong(now) - enter) / 1000);
	}

	public static int calcAge(String birthday) {
		long t = dateStringtoLong(birthday);
		if (t == 0) {
			return 0;
		}
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(t);
		Calendar now = Calendar.getInstance();
		// The year difference is reduced by one while this year's day of year is still before the
		// birth day of year.
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		// A birthday in the future is clamped to 0.
		return age < 0 ? 0 : age;
	}

	/**
	 * CONSTELLATION_EDGE holds one boundary day per month; date2Constellation compares the day of
	 * month with the entry for that month.
	 */
	private static final int[] CONSTELLATION_EDGE = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	private static final String[] CONSTELLATIONS = { "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	/** 生日换星座序号 0~11（0 水瓶座） */
	public static int date2Constellation(String birthday) {
		long t = dateStringtoLong(birthday);
		if (t == 0) {
			return 0;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// A day before the month's boundary belongs to the previous index; for example, month 0
		// with day 10 gives -1, which wraps to 11, while month 0 with day 25 gives 0.
		if (day < CONSTELLATION_EDGE[month]) {
			month = month - 1;
		}
		return month >= 0 ? month : 11;
	}

	public static String getConstellation(int index) {
		// Indexes outside 0 to 11 give an empty string.
		return index >= 0 && index < CONSTELLATIONS.length ? CONSTELLATIONS[index] : "";
	}

	/** 年龄段 */
	public static String[] getAge() {
		// A new array is returned on each call, so callers may change it.
		return new String[] { "不限", "18-22岁", "23-26岁", "27-30岁", "31岁以上" };
	}

	// ---------------------------------------------------------------- 称号、文字

	public static String[] education = { "初中", "高中", "中专", "大专", "本科", "硕士", "博士" };
	/**
	 * getJob reads this array by zero-based index, while getEducation reads education by index
	 * minus one.
	 */
	public static String[] job = { "其他", "IT", "金融", "销售", "教育", "医疗", "公务员", "传媒", "服务业", "自由职业", "学生" };
	public static String[] charm_title = { "路人", "小有名气", "人见人爱", "万人迷", "倾国倾城", "风华绝代", "国色天香", "绝世佳人",
			"魅力女神", "魅力女王" };
	public static String[] rich_title = { "平民", "小康", "土豪", "富绅", "财主", "大亨", "富豪", "首富", "财神", "财神爷" };

	/**
	 * Level n maps to titles[n - 1]; levels below 1 give the first title and levels past the end
	 * give the last, so level 15 with ten titles gives the tenth.
	 */
	private static String levelTitle(String[] titles, int level) {
		if (level < 1) {
			return titles[0];
		}
		return titles[Math.min(level, titles.length) - 1];
	}

	public static String getGlamourTitle(int level) {
		return levelTitle(charm_title, level);
	}

	public static String getRichTitle(int level) {
		return levelTitle(rich_title, level);
	}

	/** 男（1）看财富称号，女看魅力称号 */
	public static String getTitle(int level, int sex) {
		// Only sex 1 uses the wealth titles; any other value, including 0, uses the charm titles.
		return sex == 1 ? getRichTitle(level) : getGlamourTitle(level);
	}

	public static String getMasterTitle(int level) {
		// A new title array is built on every call.
		return levelTitle(new String[] { "初出茅庐", "小有所成", "良师", "名师", "宗师", "一代宗师" }, level);
	}

	public static String getMarryTitle(int level) {
		return levelTitle(new String[] { "新婚燕尔", "纸婚", "布婚", "皮婚", "木婚", "铁婚", "锡婚", "铜婚", "陶婚", "锡婚", "钢婚",
				"水晶婚", "瓷婚", "银婚", "珍珠婚", "红宝石婚", "金婚", "钻石婚" }, level);
	}

	/** 亲密关系称号 */
	public static String getCloseTitle(int level) {
		return levelTitle(new String[] { "相识", "相知", "相恋", "相守", "相伴一生" }, level);
	}

	public static String getTreeLevelTitle(int level) {
		return levelTitle(new String[] { "种子", "幼苗", "小树", "大树", "开花", "结果" }, level);
	}

	public static String getEducation(int index) {
		// Index 1 gives the first entry; 0 or a value past the array gives an empty string.
		return index >= 1 && index <= education.length ? education[index - 1] : "";
	}

	public static String getJob(int index) {
		return index >= 0 && index < job.length ? job[index] : "";
	}

	/** 消费类型：2 钻石，其他 魔豆 */
	public static String getCostType(int costType) {
		return costType == 2 ? "钻石" : "魔豆";
	}

	public static boolean isVip(int vipLevel) {
		return vipLevel > 0;
	}

	public static String getVipText(int vipLevel) {
		// 1 and 14037 share the first VIP label and 2 and 14041 the second; every other value
		// except 0, including negatives, gets the top label.
		switch (vipLevel) {
		case 0:
			return "普通用户";
		case 1:
		case 14037:
			return "VIP";
		case 2:
		case 14041:
			return "黄金VIP";
		default:
			return "钻石VIP";
		}
	}

	/** 把 @昵称 换成链接（uids 是逗号分隔的 uid:昵称） */
	public static String buildHtml(String body, String uids) {
		if (body == null) {
			return "";
		}
		// Line breaks become <br> before any link is inserted.
		String html = body.replace("\n", "<br>");
		if (stringValid(uids)) {
			// Each item is split at its first colon into uid and name; items with no colon, or
			// starting with one, are skipped.
			for (String item : uids.split(",")) {
				int index = item.indexOf(':');
				if (index > 0) {
					String uid = item.substring(0, index);
					String name = item.substring(index + 1);
					// Every occurrence of @name is replaced with an anchor whose href is 1@#
					// followed by the uid.
					html = html.replace("@" + name, "<a href='1@#" + uid + "'>@" + name + "</a>");
				}
			}
		}
		return html;
	}

	/** 群消息里 @ 到自己时标红 */
	public static String calcuteUser(String content, String uid) {
		if (content == null) {
			return "";
		}
		// The marker is prepended and every @uid is removed from the text, so matching uses the
		// uid, not a display name.
		if (stringValid(uid) && content.contains("@" + uid)) {
			return "<font color='#ff5a5a'>[有人@我]</font>" + content.replace("@" + uid, "");
		}
		return content;
	}

	/** 话题正文：@ 到的人加链接色 */
	public static SpannableStringBuilder getSpannableText(String content, String atMsg, Object span, String uid,
			Activity activity) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(content == null ? "" : content);
		// Items may be uid:name or a bare name; only the part after the first colon is used.
		if (stringValid(atMsg) && content != null) {
			for (String item : atMsg.split(",")) {
				int index = item.indexOf(':');
				String name = index > 0 ? item.substring(index + 1) : item;
				if (!stringValid(name)) {
					continue;
				}
				String at = "@" + name;
				int start = content.indexOf(at);
				// Every occurrence is coloured; each search resumes after the previous match, so
				// overlapping matches are not found.
				while (start >= 0) {
					// span, uid and activity are not used; each match gets a new
					// ForegroundColorSpan.
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#4a90e2")), start, start + at.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					start = content.indexOf(at, start + at.length());
				}
			}
		}
		return ssb;
	}

	// ---------------------------------------------------------------- 图片、网址

	/** 静态地图图片地址 */
	public static String getMapurl(String lat, String lon) {
		// Longitude is placed before latitude in both center and markers, with a fixed 300 by 200
		// size and zoom 15.
		return "http://api.map.baidu.com/staticimage?center=" + lon + "," + lat
				+ "&width=300&height=200&zoom=15&markers=" + lon + "," + lat;
	}

	public static String getMapurl(double lat, double lon) {
		return getMapurl(String.valueOf(lat), String.valueOf(lon));
	}

	/** 聊天图片的小图地址 */
	public static String getChatImg_small(String url) {
		// replace changes every _large in the string, not only the last one.
		return url == null ? null : url.replace("_large", "_small");
	}

	public static String getLargeImageUrl(String url) {
		return url == null ? null : url.replace("_small", "_large");
	}

	public static Bitmap getSrcImage(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and has no alpha, so it halves memory against
		// ARGB_8888 but drops transparency.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	public static Bitmap getDefaultImage(Context context, int resId) {
		return getSrcImage(context, resId);
	}

	public static BitmapDrawable getBackGroupImg(Context context, int resId) {
		return new BitmapDrawable(context.getResources(), getSrcImage(context, resId));
	}

	public static Bitmap getBitmap(String path) {
		return fitSizeImg(path);
	}

	/** 按大小缩小读入的本地图片 */
	public static Bitmap fitSizeImg(String path) {
		if (!stringValid(path)) {
			return null;
		}
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		long length = file.length();
		// The sample size is chosen from the file's byte size, not its pixel size; for example, a
		// 300 KB file decodes at half width and height.
		if (length < 200 * 1024) {
			opts.inSampleSize = 1;
		} else if (length < 500 * 1024) {
			opts.inSampleSize = 2;
		} else if (length < 1024 * 1024) {
			opts.inSampleSize = 4;
		} else {
			opts.inSampleSize = 6;
		}
		return ImageFileCache.decodeFile(file, opts);
	}

	public static void setVipBg(int vipLevel, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		if (vipLevel <= 0) {
			imageView.setVisibility(View.GONE);
			return;
		}
		imageView.setVisibility(View.VISIBLE);
		// 1 and 14037 select the first VIP image, 2 and 14041 the second, and any other positive
		// level the third, the same grouping as getVipText.
		imageView.setImageResource(vipLevel == 1 || vipLevel == 14037 ? R.drawable.ic_vip1 : vipLevel == 2 || vipLevel == 14041 ? R.drawable.ic_vip2 : R.drawable.ic_vip3);
	}

	/** 性别年龄标签：男（1）蓝底，女粉底 */
	public static void setGenderAge(int age, int gender, TextView textView) {
		if (textView == null) {
			return;
		}
		// Age 0 or below shows no number, but the gender background and icon are still set.
		textView.setText(age > 0 ? String.valueOf(age) : "");
		// Only gender 1 gets the male style; every other value gets the female style.
		textView.setBackgroundResource(gender == 1 ? R.drawable.title_bg_man : R.drawable.title_bg_femal);
		textView.setCompoundDrawablesWithIntrinsicBounds(gender == 1 ? R.drawable.ic_man : R.drawable.ic_female, 0, 0, 0);
	}

	public static void setGenderAgeBig(int age, int gender, TextView textView) {
		setGenderAge(age, gender, textView);
	}

	public static void setChannelGenderAge(int age, int gender, TextView textView) {
		setGenderAge(age, gender, textView);
	}

	/** 称号：为空时隐藏 */
	public static void setTitleBg(TextView textView, String title) {
		if (textView == null) {
			return;
		}
		if (!stringValid(title)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(title);
		}
	}

	public static void setChannelTitleBg(TextView textView, String title) {
		setTitleBg(textView, title);
	}

	/** 头像框：没有（0）时隐藏 */
	public static void setChannelHeadFrame(int abox, Context context, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// Only visibility changes here; abox and context do not select an image.
		imageView.setVisibility(abox > 0 ? View.VISIBLE : View.GONE);
	}

	/** 头像框图片地址：空时隐藏 */
	public static void setChannelHeadFrame(String abox, Context context, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		if (!stringValid(abox)) {
			imageView.setVisibility(View.GONE);
		} else if (isNumeric(abox)) {
			setChannelHeadFrame(Integer.parseInt(abox), context, imageView);
		} else {
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance(context).loadWidthoutResource(abox, imageView);
		}
	}

	/** 关注关系标识：0 不显示 */
	public static void setFollowTypeBg(int followType, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		imageView.setVisibility(followType > 0 ? View.VISIBLE : View.GONE);
	}

	/** 等级底色图：男财富、女魅力 */
	public static int getLevelImg(int sex, int level) {
		// sex is not used, so the result is the same as getLevelImage.
		return getLevelImage(level);
	}

	public static int getJobType(int job) {
		return R.drawable.img_default;
	}

	public static int getRankType(int type) {
		// Type 2 gives the wealth tag; every other type gives the charm tag.
		return type == 2 ? R.drawable.ic_rich : R.drawable.ic_charm_circle_tag;
	}

	/** ARGB 长整数转颜色 */
	public static int exchangeRGBA(long color) {
		// The cast keeps the low 32 bits, so 0xFFFF0000L becomes opaque red as an ARGB int.
		return (int) color;
	}

	public static void setArbgTextColor(long color, TextView textView) {
		// A color of 0 leaves the text color unchanged rather than making it transparent.
		if (textView != null && color != 0) {
			textView.setTextColor(exchangeRGBA(color));
		}
	}

	public static void setLvBg(long color, TextView textView) {
		if (textView != null && color != 0) {
			textView.setBackgroundColor(exchangeRGBA(color));
		}
	}

	public static void setBackground(int color, View view) {
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	// ---------------------------------------------------------------- 设备、网络

	public static boolean getSDcardState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD卡剩余空间（MB） */
	public static int freeSpaceOnSd() {
		try {
			// getUsableSpace returns bytes, which are divided down to whole megabytes; 1.5 GB of
			// free space gives 1536.
			return (int) (Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024));
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean NetWorkStatus(Context context) {
		return isNetworkConnected(context);
	}

	public static String tryGetMAC(Context context) {
		try {
			// Any exception from the Wi-Fi lookup gives an empty string.
			return getLocalMacAddressFromWifiInfo(context);
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isServiceWork(Context context, String serviceName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only up to 100 running services are checked, and serviceName must be the fully qualified
		// class name.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(serviceName)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 最前面的 Activity 的类名 */
	@SuppressWarnings("deprecation")
	public static String className(Context context) {
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the top task is requested, and the class name of its top activity is returned.
			List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
			if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null) {
				return tasks.get(0).topActivity.getClassName();
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static boolean isPackageAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 打开已安装的应用，没装返回 false */
	public static boolean openGame(Context context, String packageName) {
		// getLaunchIntentForPackage returns null when the package is missing or has no launcher
		// activity, and startGame then shows the not-installed toast.
		return startGame(context, context.getPackageManager().getLaunchIntentForPackage(packageName));
	}

	/** 带游戏编号打开 */
	public static boolean openGame(Context context, String packageName, Integer gameCode) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// A null gameCode is sent as 0.
			intent.putExtra("gameCode", gameCode == null ? 0 : gameCode.intValue());
		}
		return startGame(context, intent);
	}

	/** 启动应用的 intent；为 null（没装）时提示并返回 false */
	private static boolean startGame(Context context, Intent intent) {
		if (intent != null) {
			// FLAG_ACTIVITY_NEW_TASK lets the launch start from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}
		messageBox(context, "未安装该游戏");
		return false;
	}

	public static void sendSMS(String content, Context context, String receiver) {
		// A null receiver gives an smsto: URI with no recipient, so the user picks one in the
		// messaging app.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (receiver == null ? "" : receiver)));
		intent.putExtra("sms_body", content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			messageBox(context, "无法发送短信");
		}
	}

	/** 设置里的消息提示音开关 */
	public static boolean isNotificationSoundEnabled(Context context) {
		// Defaults to true when the sound key was never saved.
		return SettingShareprefence.getSettingSharedpre(context).getBoolean("sound", true);
	}

	/**
	 * Filled by addActivity and read by clearActivity. It stays null until the first activity is
	 * added.
	 */
	public static List<Activity> activities;

	/**
	 * Indexed by level - 1, so it must hold exactly 100 entries, one for each level from 1 to 100.
	 */
	public static int[] level_images = { R.drawable.ic_level1,
			R.drawable.ic_level2, R.drawable.ic_level3, R.drawable.ic_level4,
			R.drawable.ic_level5, R.drawable.ic_level6, R.drawable.ic_level7,
			R.drawable.ic_level8, R.drawable.ic_level9, R.drawable.ic_level10,
			R.drawable.ic_level11, R.drawable.ic_level12, R.drawable.ic_level13,
			R.drawable.ic_level14, R.drawable.ic_level15, R.drawable.ic_level16,
			R.drawable.ic_level17, R.drawable.ic_level18, R.drawable.ic_level19,
			R.drawable.ic_level20, R.drawable.ic_level21, R.drawable.ic_level22,
			R.drawable.ic_level23, R.drawable.ic_level24, R.drawable.ic_level25,
			R.drawable.ic_level26, R.drawable.ic_level27, R.drawable.ic_level28,
			R.drawable.ic_level29, R.drawable.ic_level30, R.drawable.ic_level31,
			R.drawable.ic_level32, R.drawable.ic_level33, R.drawable.ic_level34,
			R.drawable.ic_level35, R.drawable.ic_level36, R.drawable.ic_level37,
			R.drawable.ic_level38, R.drawable.ic_level39, R.drawable.ic_level40,
			R.drawable.ic_level41, R.drawable.ic_level42, R.drawable.ic_level43,
			R.drawable.ic_level44, R.drawable.ic_level45, R.drawable.ic_level46,
			R.drawable.ic_level47, R.drawable.ic_level48, R.drawable.ic_level49,
			R.drawable.ic_level50, R.drawable.ic_level51, R.drawable.ic_level52,
			R.drawable.ic_level53, R.drawable.ic_level54, R.drawable.ic_level55,
			R.drawable.ic_level56, R.drawable.ic_level57, R.drawable.ic_level58,
			R.drawable.ic_level59, R.drawable.ic_level60, R.drawable.ic_level61,
			R.drawable.ic_level62, R.drawable.ic_level63, R.drawable.ic_level64,
			R.drawable.ic_level65, R.drawable.ic_level66, R.drawable.ic_level67,
			R.drawable.ic_level68, R.drawable.ic_level69, R.drawable.ic_level70,
			R.drawable.ic_level71, R.drawable.ic_level72, R.drawable.ic_level73,
			R.drawable.ic_level74, R.drawable.ic_level75, R.drawable.ic_level76,
			R.drawable.ic_level77, R.drawable.ic_level78, R.drawable.ic_level79,
			R.drawable.ic_level80, R.drawable.ic_level81, R.drawable.ic_level82,
			R.drawable.ic_level83, R.drawable.ic_level84, R.drawable.ic_level85,
			R.drawable.ic_level86, R.drawable.ic_level87, R.drawable.ic_level88,
			R.drawable.ic_level89, R.drawable.ic_level90, R.drawable.ic_level91,
			R.drawable.ic_level92, R.drawable.ic_level93, R.drawable.ic_level94,
			R.drawable.ic_level95, R.drawable.ic_level96, R.drawable.ic_level97,
			R.drawable.ic_level98, R.drawable.ic_level99, R.drawable.ic_level100, };
}

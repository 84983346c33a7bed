package os.xiehou360.im.mei.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elderen.client.NotificationService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.util.InetAddressUtils;

import os.xiehou360.im.mei.R;

public class CommTool {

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
		Timer timer = new Timer();
		// The keyboard is shown about 300 ms later on a Timer thread, which gives the EditText
		// time to attach to its window first.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edittext, 0);
			}
		}, 300);
	}

	public static void closeKeybord(Activity context, EditText edt) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}

	public static String getNetworkType(Context context) {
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
				int delictype = __tm.getNetworkType();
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
			ipaddress = sb1.toString();
		}
		return ipaddress;
	}

	private static String intToIp(int i) {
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
	public static int getVersionCode(Context context) {
		int version = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		// Returns 0 when the package cannot be found.
		return version;
	}

	public static String getAndroidId(Context context) {
		String android_id = "";
		try {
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
			R.drawable.ic_level37, R.drawable.ic_level48, R.drawable.ic_level49,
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
			R.drawable.ic_level70, R.drawable.ic_level81, R.drawable.ic_level82,
			R.drawable.ic_level83, R.drawable.ic_level84, R.drawable.ic_level85,
			R.drawable.ic_level86, R.drawable.ic_level87, R.drawable.ic_level88,
			R.drawable.ic_level89, R.drawable.ic_level90, R.drawable.ic_level91,
			R.drawable.ic_level92, R.drawable.ic_level93, R.drawable.ic_level94,
			R.drawable.ic_level95, R.drawable.ic_level96, R.drawable.ic_level97,
			R.drawable.ic_level98, R.drawable.ic_level99, R.drawable.ic_level100, };
}

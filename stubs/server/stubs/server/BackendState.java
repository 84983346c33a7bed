package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory state of the backend stand-in, seeded from a JSON file (stubs/data/backend.json).
 *
 * "users" holds the accounts: uid, number (phone), code (country code), pwd, mail, optional loginKey (a
 * session that is already open), "static" (the userStatic keys of UserInfo.parseUserinfoBasic), "dynamic"
 * (the userDynamic keys of UserInfo.parseUserinfoDynamic) and "albums". Every other top-level array of the
 * file is a table that commands read and change (table(name)); the commands keep relations, posts,
 * messages, gifts and balances there.
 */
public class BackendState {

	private final JSONObject data;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Random random = new Random();

	BackendState(JSONObject data) throws JSONException {
		this.data = data;
		JSONArray users = table("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			String key = user.optString("loginKey", "");
			if (key.length() > 0) {
				sessions.put(key, user.getString("uid"));
			}
		}
	}

	/** The seed file, with the tables of the backend-*.json files beside it (one file per area) added. */
	static BackendState load(String path) throws IOException {
		try {
			JSONObject data = read(new File(path));
			File[] areas = new File(path).getAbsoluteFile().getParentFile().listFiles();
			for (int i = 0; areas != null && i < areas.length; i++) {
				if (areas[i].getName().startsWith("backend-") && areas[i].getName().endsWith(".json")) {
					JSONObject area = read(areas[i]);
					for (java.util.Iterator<String> keys = area.keys(); keys.hasNext();) {
						String key = keys.next();
						JSONArray rows = area.getJSONArray(key);
						for (int r = 0; r < rows.length(); r++) {
							append(data, key, rows.get(r));
						}
					}
				}
			}
			return new BackendState(data);
		} catch (JSONException e) {
			throw new IOException(path + ": " + e.getMessage(), e);
		}
	}

	private static void append(JSONObject data, String key, Object row) throws JSONException {
		if (data.optJSONArray(key) == null) {
			data.put(key, new JSONArray());
		}
		data.getJSONArray(key).put(row);
	}

	private static JSONObject read(File file) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	/** A top-level array of the data (created empty when the seed has none). */
	public JSONArray table(String name) {
		JSONArray table = data.optJSONArray(name);
		if (table == null) {
			table = new JSONArray();
			try {
				data.put(name, table);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return table;
	}

	/** First row of a table whose field has the value (compared as strings), or null. */
	public JSONObject find(String tableName, String field, String value) {
		JSONArray table = table(tableName);
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.optJSONObject(i);
			if (row != null && value != null && value.equals(row.optString(field, null))) {
				return row;
			}
		}
		return null;
	}

	public JSONObject user(String uid) {
		return find("users", "uid", uid);
	}

	public JSONObject userByNumber(String number) {
		return find("users", "number", number);
	}

	/** Adds an account with the next free uid and returns it. */
	public JSONObject addUser(JSONObject user) throws JSONException {
		long max = 10000;
		JSONArray users = table("users");
		for (int i = 0; i < users.length(); i++) {
			max = Math.max(max, users.getJSONObject(i).optLong("uid", 0));
		}
		String uid = String.valueOf(max + 1);
		user.put("uid", uid);
		JSONObject basic = user.optJSONObject("static");
		if (basic != null) {
			basic.put("uid", uid);
		}
		users.put(user);
		return user;
	}

	/** Opens a session for the user and returns its login key. */
	public String newLoginKey(String uid) {
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, uid);
		return key;
	}

	/** Whether the login key is an open session of that user. */
	public boolean checkSession(String uid, String loginKey) {
		return uid != null && loginKey != null && uid.equals(sessions.get(loginKey));
	}

	/** Whether the user has an open session. */
	public boolean hasSession(String uid) {
		return sessions.containsValue(uid);
	}

	/** "Sends" an SMS code to the number: keeps it for smsCode(number) and returns it. */
	public String sendSmsCode(String number) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		smsCodes.put(number, code);
		return code;
	}

	/** The last SMS code "sent" to the number, or null. */
	public String smsCode(String number) {
		return smsCodes.get(number);
	}

	/** Closes the session of that login key. */
	public void closeSession(String loginKey) {
		sessions.remove(loginKey);
	}

	/** Adds value to key's sum. */
	static void addTo(Map<String, Integer> sums, String key, int value) {
		Integer sum = sums.get(key);
		sums.put(key, (sum == null ? 0 : sum) + value);
	}

	/** The keys of sums, the largest sum first (equal sums in the map's order). */
	static java.util.List<String> largestFirst(final Map<String, Integer> sums) {
		java.util.List<String> keys = new java.util.ArrayList<String>(sums.keySet());
		java.util.Collections.sort(keys, new java.util.Comparator<String>() {
			@Override
			public int compare(String x, String y) {
				return sums.get(y) - sums.get(x);
			}
		});
		return keys;
	}

	/** The midnight that began the day daysBack days before today, in milliseconds. */
	static long startOfDay(int daysBack) {
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DAY_OF_MONTH, -daysBack);
		day.set(java.util.Calendar.HOUR_OF_DAY, 0);
		day.set(java.util.Calendar.MINUTE, 0);
		day.set(java.util.Calendar.SECOND, 0);
		return day.getTimeInMillis();
	}
}

package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The platform commands of the backend stand-in: sharing (MainPageOperation share.getBanner and
 * logs.ShareInfo, ShareRequest mobile.getShareInfo and logs.shareInfo), the game centre and
 * recommended apps (GameOperation game.mainPage, game.gameMsg, recommend.*), a partner game's sign-in
 * (MainPageOperation game.authPage, game.getToken; the game logs logs.addGameCenterLog and
 * logs.addGameSDKLog go to "platform_game_logs") and settings
 * (ChannelRequest mobileUser.setting and channel.actionDongtai, MainPageOperation mobileversion.check).
 * Operator content is seeded in stubs/data/backend-money.json: "platform_share_banner",
 * "platform_share_info" (by type), "platform_games", "platform_recommend", "platform_version". Share
 * logs go to "platform_share_logs", game messages to "platform_game_msgs" (and to the friend, gameMsg), recommended-app downloads,
 * activations and rewards to "platform_recommend_log", the channel-live setting to "platform_settings".
 */
class PlatformCommands {

	static final int ILLEGAL = 501; // 非法操作

	static void register() {
		BackendServer.register("share.getBanner", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray banners = s.table("platform_share_banner");
				return banners.length() == 0 ? BackendServer.error(ILLEGAL)
						: new JSONObject(banners.getJSONObject(0).toString()).put("state", true);
			}
		});
		BackendServer.Handler shareLog = new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				if (s.user(r.body.optString("uid")) == null) {
					return BackendServer.error(ILLEGAL);
				}
				s.table("platform_share_logs").put(new JSONObject(r.body.toString()).put("cmd", r.cmd));
				return BackendServer.ok();
			}
		};
		BackendServer.register("logs.ShareInfo", shareLog);
		BackendServer.register("logs.shareInfo", shareLog);
		BackendServer.register("mobile.getShareInfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject info = s.find("platform_share_info", "type", r.body.optString("type"));
				if (info == null) {
					return BackendServer.error(ILLEGAL);
				}
				String code = r.body.optString("code");
				info = new JSONObject(info.toString()).put("code", code).put("url", info.optString("url") + code);
				return BackendServer.ok().put("result", info.toString());
			}
		});
		BackendServer.register("game.mainPage", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject game = s.find("platform_games", "gameCode", r.body.optString("gameCode"));
				if (game == null) {
					return BackendServer.error(ILLEGAL).put("msg", "游戏不存在");
				}
				return new JSONObject(game.toString()).put("state", true);
			}
		});
		BackendServer.register("game.authPage", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject game = s.find("platform_games", "gameCode", r.body.optString("gameCode"));
				if (game == null || s.user(r.body.optString("uid")) == null) {
					return BackendServer.error(ILLEGAL).put("msg", "游戏不存在");
				}
				JSONObject info = new JSONObject().put("gameName", game.optString("gameName"))
						.put("accountNum", game.optInt("accountNum")).put("rate", game.optDouble("rate", 5))
						.put("auths", game.optJSONArray("auths") == null ? new JSONArray() : game.optJSONArray("auths"));
				return BackendServer.ok().put("info", info.toString());
			}
		});
		BackendServer.register("game.getToken", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return token(r.body, s);
			}
		});
		BackendServer.Handler gameLog = new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				s.table("platform_game_logs").put(new JSONObject(r.body.toString()).put("cmd", r.cmd).put("time",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
				return BackendServer.ok();
			}
		};
		BackendServer.register("logs.addGameCenterLog", gameLog);
		BackendServer.register("logs.addGameSDKLog", gameLog);
		BackendServer.register("game.gameMsg", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				if (s.user(r.body.optString("fromUid")) == null || s.user(r.body.optString("toUid")) == null) {
					return BackendServer.error(ILLEGAL);
				}
				s.table("platform_game_msgs").put(new JSONObject(r.body.toString()).put("time",
						new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
				gameMsg(r.body, s);
				return BackendServer.ok().put("result", 1);
			}
		});
		BackendServer.register("recommend.getRecommendList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray all = s.table("platform_recommend");
				JSONArray page = new JSONArray();
				int from = (Math.max(r.body.optInt("page", 1), 1) - 1) * 15;
				String uid = r.body.optString("uid");
				for (int i = from; i < all.length() && i < from + 15; i++) {
					// the user's state of the app: 1 its activation reward is offered (下载), 4 activated and the reward
					// open (领取), 2 the reward taken (more rewards for opening it)
					JSONObject app = new JSONObject(all.getJSONObject(i).toString());
					String appid = app.optString("appid");
					page.put(app.put("activationOnly", rewardOpen(uid, appid, s) ? 4
							: logged(uid, appid, "recommend.getActivationReward", s) ? 2 : 1));
				}
				return BackendServer.ok().put("result", page);
			}
		});
		for (String cmd : new String[] { "recommend.androidDownload", "recommend.androidActivation",
				"recommend.getMoreReward" }) {
			BackendServer.register(cmd, new BackendServer.Handler() {
				@Override
				public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
					if (s.user(r.body.optString("uid")) == null
							|| s.find("platform_recommend", "appid", r.body.optString("appid")) == null) {
						return BackendServer.error(ILLEGAL);
					}
					s.table("platform_recommend_log").put(new JSONObject().put("uid", r.body.optString("uid"))
							.put("appid", r.body.optString("appid")).put("cmd", r.cmd));
					return BackendServer.ok().put("result", true);
				}
			});
		}
		BackendServer.register("recommend.getRewardFlag", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray apps = s.table("platform_recommend");
				boolean open = false;
				for (int i = 0; i < apps.length() && !open; i++) {
					open = !logged(r.body.optString("uid"), apps.getJSONObject(i).optString("appid"),
							"recommend.getActivationReward", s);
				}
				return BackendServer.ok().put("result", open);
			}
		});
		BackendServer.register("recommend.getActivationReward", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid"), appid = r.body.optString("appid");
				if (!rewardOpen(uid, appid, s)) {
					return BackendServer.error(ILLEGAL).put("msg", "激活后才能领取奖励");
				}
				JSONObject a = ChannelCommands.account(uid, s);
				a.put("bean", a.optInt("bean") + s.find("platform_recommend", "appid", appid).optInt("rewardBean"));
				s.table("platform_recommend_log").put(new JSONObject().put("uid", uid).put("appid", appid)
						.put("cmd", r.cmd));
				return BackendServer.ok().put("result", true).put("appid", appid);
			}
		});
		BackendServer.register("mobileUser.setting", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject setting = setting(r.body.optString("uid"), s);
				return setting == null ? BackendServer.error(ILLEGAL)
						: BackendServer.ok().put("cstatus", setting.optInt("cstatus"));
			}
		});
		BackendServer.register("channel.actionDongtai", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject setting = setting(r.body.optString("uid"), s);
				int status = r.body.optInt("status", -1);
				if (setting == null || !s.checkSession(r.body.optString("uid"), r.body.optString("loginKey"))
						|| status < 0 || status > 1) {
					return BackendServer.error(ILLEGAL);
				}
				setting.put("cstatus", status);
				return BackendServer.ok().put("status", status).put("msg", "设置成功");
			}
		});
		BackendServer.register("mobileversion.check", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray versions = s.table("platform_version");
				JSONObject latest = versions.length() == 0 ? new JSONObject() : versions.getJSONObject(0);
				int current;
				try {
					current = Integer.parseInt(r.body.optString("versionCode").trim());
				} catch (NumberFormatException e) {
					current = 0;
				}
				if (current >= latest.optInt("versionCode")) {
					return BackendServer.ok().put("needUpdate", false);
				}
				return new JSONObject(latest.toString()).put("state", true).put("needUpdate", true);
			}
		});
	}

	/**
	 * The shared game to the friend, as a private chat's lines reach him (PushRelay.push): the game card (type 80,
	 * its body as ChatAdapter reads it: the request's title, content and icon, the game's package and its seeded
	 * buttonString) and the sender's note (type 1) when he wrote one.
	 */
	static void gameMsg(JSONObject b, BackendState s) throws Exception {
		String from = b.optString("fromUid");
		JSONObject game = s.find("platform_games", "gameCode", b.optString("gameCode"));
		JSONObject card = new JSONObject().put("msgTitle", b.optString("title")).put("gameIcon", b.optString("icon"))
				.put("msgContent", b.optString("content")).put("gameCode", b.optInt("gameCode")).put("type", b.optInt("type", 1))
				.put("buttonString", game == null ? "" : game.optString("buttonString"))
				.put("gameAndroidStart", game == null ? "" : game.optString("start"));
		String id = from + "-" + System.nanoTime();
		JSONObject line = new JSONObject().put("from", from).put("fromUserName", WorldsCommands.name(from, s))
				.put("image", WorldsCommands.head(from, s)).put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		PushRelay.push(b.optString("toUid"), "80", new JSONObject(line.toString()).put("id", id).put("mobileId", id)
				.put("body", card.toString()));
		if (b.optString("message").trim().length() > 0) {
			PushRelay.push(b.optString("toUid"), "1", line.put("id", id + "-1").put("mobileId", id + "-1")
					.put("body", b.optString("message")));
		}
	}

	/**
	 * A partner game's sign-in (AuthActivity): the user's password checked, the token of that user and
	 * game ("platform_game_tokens", made once) is answered with the user's name and head; the whole
	 * answer is what the game gets back.
	 */
	static JSONObject token(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject user = s.user(uid);
		JSONObject game = s.find("platform_games", "gameCode", b.optString("gameCode"));
		if (user == null || game == null) {
			return BackendServer.error(ILLEGAL);
		} else if (!user.optString("pwd").equals(b.optString("pwd"))) {
			return BackendServer.error(ILLEGAL).put("msg", "密码错误，请重新登录");
		}
		JSONObject row = null;
		JSONArray tokens = s.table("platform_game_tokens");
		for (int i = 0; i < tokens.length() && row == null; i++) {
			JSONObject t = tokens.getJSONObject(i);
			if (t.optString("uid").equals(uid) && t.optInt("gameCode") == game.optInt("gameCode")) {
				row = t;
			}
		}
		if (row == null) {
			row = new JSONObject().put("uid", uid).put("gameCode", game.optInt("gameCode"))
					.put("token", java.util.UUID.randomUUID().toString().replace("-", ""));
			tokens.put(row);
		}
		JSONObject basic = user.optJSONObject("static");
		return BackendServer.ok().put("uid", uid).put("gameCode", row.optInt("gameCode")).put("token", row.optString("token"))
				.put("name", basic == null ? "" : basic.optString("name")).put("head", basic == null ? "" : basic.optString("head"));
	}

	/** Whether the user has activated the recommended app and not yet taken its reward. */
	static boolean rewardOpen(String uid, String appid, BackendState s) throws Exception {
		return logged(uid, appid, "recommend.androidActivation", s) && !logged(uid, appid, "recommend.getActivationReward", s);
	}

	/** Whether the user's log of the recommended app holds the command. */
	static boolean logged(String uid, String appid, String cmd, BackendState s) throws Exception {
		JSONArray log = s.table("platform_recommend_log");
		for (int i = 0; i < log.length(); i++) {
			JSONObject row = log.getJSONObject(i);
			if (row.optString("uid").equals(uid) && row.optString("appid").equals(appid) && cmd.equals(row.optString("cmd"))) {
				return true;
			}
		}
		return false;
	}

	/** The user's settings row ({uid, cstatus: 0 channel live on, 1 off}), made on first use; null for no user. */
	static JSONObject setting(String uid, BackendState s) throws Exception {
		if (s.user(uid) == null) {
			return null;
		}
		JSONObject row = s.find("platform_settings", "uid", uid);
		if (row == null) {
			row = new JSONObject().put("uid", uid).put("cstatus", 0);
			s.table("platform_settings").put(row);
		}
		return row;
	}
}

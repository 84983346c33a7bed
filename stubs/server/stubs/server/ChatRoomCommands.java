package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The nearby chat room commands of the backend stand-in, in the shapes ChatRoomHandler parses
 * (HttpRequest hands over the whole answer as text when it has no "msg"):
 * mobileChance.handler by "type": 3 the room ({roomId, seats: six {uid ("0" empty, "-1" locked),
 * nickname, avatar, hostFlag, roleType, vipInfo}, users: [{uid, nickname}], messages: [{uid,
 * nickname, content, type, serverId}]}; entering adds the caller to the room's users), 8 the cost
 * settings (msg: a JSON array of {code}), 9 one user, 1 switch to another room ({roomId}), 10 leave.
 * mobileChance.new sends a chance (code), gift.chatGift the gift panel, gift.sendChat a gift to a
 * user in the room (giftPrice x giftNum from the sender's diamonds to the receiver's glamour, the
 * "accounts" rows). Rooms, seats, messages, costs and gifts come from stubs/data/backend-chatroom.json
 * ("chatroom_rooms", "chatroom_seats", "chatroom_messages", "chatroom_costs", "chatroom_gifts");
 * the people in a room are "chatroom_users" {roomId, uid, nickname}; one who enters is announced to the others
 * (PushRelay.room, type 8). Every command needs a session,
 * except logs.addChatRoomStayTime (AnalysisTool: the seconds spent in a room on leaving it), which
 * records {chatRoomId, uid, stayTime} in "chatroom_stays".
 */
class ChatRoomCommands {

	static final int ILLEGAL = 501; // 非法操作
	static final int NO_BALANCE = 601; // 钻石不足

	static void register() {
		BackendServer.register("logs.addChatRoomStayTime", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				s.table("chatroom_stays").put(new JSONObject().put("chatRoomId", r.body.optString("chatRoomId"))
						.put("uid", r.body.optString("uid")).put("stayTime", r.body.optInt("stayTime")));
				return BackendServer.ok();
			}
		});
		BackendServer.register("mobileChance.handler", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return handler(r.body, s);
			}
		});
		BackendServer.register("mobileChance.new", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				if (!ChannelCommands.session(r.body, s)) {
					return BackendServer.error(ILLEGAL);
				}
				s.table("chatroom_chances").put(new JSONObject().put("uid", r.body.optString("uid"))
						.put("code", r.body.optInt("code")));
				return BackendServer.ok().put("msg", "机会已发出");
			}
		});
		BackendServer.register("gift.chatGift", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				if (!ChannelCommands.session(r.body, s)) {
					return BackendServer.error(ILLEGAL);
				}
				return BackendServer.ok().put("msg", s.table("chatroom_gifts").toString());
			}
		});
		BackendServer.register("gift.sendChat", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject b = r.body;
				if (!s.checkSession(b.optString("fromUid"), b.optString("loginKey"))) {
					return BackendServer.error(ILLEGAL);
				}
				JSONObject gift = s.find("chatroom_gifts", "giftCode", b.optString("giftCode"));
				if (gift == null) {
					return BackendServer.error(ILLEGAL).put("msg", "礼物不存在");
				}
				// the price times the number leaves the sender's diamonds and adds to the receiver's glamour
				JSONObject from = ChannelCommands.account(b.optString("fromUid"), s);
				JSONObject to = ChannelCommands.account(b.optString("toUid"), s);
				if (to == null) {
					return BackendServer.error(ILLEGAL).put("msg", "对方不存在");
				}
				int cost = gift.optInt("giftPrice") * Math.max(1, b.optInt("giftNum", 1));
				if (from.optInt("jewel") < cost) {
					return BackendServer.error(NO_BALANCE).put("msg", "钻石不足，还差" + (cost - from.optInt("jewel")) + "钻石");
				}
				from.put("jewel", from.optInt("jewel") - cost);
				to.put("glamour", to.optInt("glamour") + cost);
				s.table("chatroom_gifts_sent").put(new JSONObject().put("fromUid", b.optString("fromUid"))
						.put("toUid", b.optString("toUid")).put("giftCode", b.optString("giftCode"))
						.put("giftNum", b.optInt("giftNum", 1)));
				return BackendServer.ok().put("msg", "赠送成功，余额" + from.optInt("jewel") + "钻石");
			}
		});
	}

	static JSONObject handler(JSONObject b, BackendState s) throws Exception {
		if (!ChannelCommands.session(b, s)) {
			return BackendServer.error(ILLEGAL).put("msg", "请重新登录");
		}
		String uid = b.optString("uid");
		switch (b.optInt("type")) {
		case 3:
			String roomId = b.optString("chatroomId");
			if (s.find("chatroom_rooms", "roomId", roomId) == null) {
				return BackendServer.error(ILLEGAL).put("msg", "聊吧不存在");
			}
			if (!b.has("onlyUsers")) {
				enter(roomId, uid, s);
			}
			return room(roomId, s, !b.has("onlyUsers"));
		case 8:
			return BackendServer.ok().put("msg", s.table("chatroom_costs").toString());
		case 9:
			return BackendServer.ok().put("uid", b.optString("tid")).put("nickname", nickname(b.optString("tid"), s));
		case 1:
			JSONArray rooms = s.table("chatroom_rooms");
			String current = currentRoom(uid, s);
			for (int i = 0; i < rooms.length(); i++) {
				String id = rooms.getJSONObject(i).optString("roomId");
				if (!id.equals(current)) {
					leave(uid, s);
					return BackendServer.ok().put("roomId", id);
				}
			}
			return BackendServer.error(ILLEGAL).put("msg", "没有别的聊吧");
		case 10:
			leave(uid, s);
			return BackendServer.ok().put("msg", "已离开");
		default:
			return BackendServer.error(ILLEGAL);
		}
	}

	private static void enter(String roomId, String uid, BackendState s) throws Exception {
		boolean in = roomId.equals(currentRoom(uid, s));
		leave(uid, s);
		s.table("chatroom_users").put(new JSONObject().put("roomId", roomId).put("uid", uid)
				.put("nickname", nickname(uid, s)));
		if (!in) { // the others in the room get the entry tip (type 8)
			PushRelay.room(roomId, uid, new JSONObject().put("type", 8).put("nickname", nickname(uid, s))
					.put("content", nickname(uid, s) + "进入聊吧"));
		}
	}

	private static String nickname(String uid, BackendState s) {
		JSONObject user = s.user(uid);
		JSONObject info = user == null ? null : user.optJSONObject("static");
		return info == null ? "" : info.optString("name");
	}

	private static void leave(String uid, BackendState s) {
		JSONArray users = s.table("chatroom_users");
		for (int i = users.length() - 1; i >= 0; i--) {
			if (uid.equals(users.optJSONObject(i).optString("uid"))) {
				users.remove(i);
			}
		}
	}

	private static String currentRoom(String uid, BackendState s) {
		JSONObject row = s.find("chatroom_users", "uid", uid);
		return row == null ? null : row.optString("roomId");
	}

	private static JSONObject room(String roomId, BackendState s, boolean withMessages) throws Exception {
		JSONObject answer = BackendServer.ok().put("roomId", roomId)
				.put("seats", rows("chatroom_seats", roomId, s)).put("users", rows("chatroom_users", roomId, s));
		if (withMessages) {
			answer.put("messages", rows("chatroom_messages", roomId, s));
		}
		return answer;
	}

	private static JSONArray rows(String table, String roomId, BackendState s) {
		JSONArray all = s.table(table);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (roomId.equals(all.optJSONObject(i).optString("roomId"))) {
				rows.put(all.optJSONObject(i));
			}
		}
		return rows;
	}
}

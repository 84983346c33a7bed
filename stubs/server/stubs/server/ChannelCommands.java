package stubs.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The voice channel commands of the backend stand-in, in the shapes ChannelRequest parses: the home
 * lists (index_v3.main, channel_v3.allChannel, channel_v3.subscribe, channel_v3.search, channel.listInfoHot,
 * channel.infoFollowed), following a channel (channel_v3.follow), the room (channel_v3.prepareEntry, entry,
 * exit, value; channel_v2.entry/exit of the older room), the mic (pubPrepare, pubDrop, pubInvite (20003 to the invited) and pubInviteReply, pubMute,
 * guestPubPrepare, guestPubDrop, guestPubMute, guestPubForbid; channel_v2.applyPublishQueue), gifts
 * (channel_v2.listGift, channel_v3.sendGift, sendGiftLoopBreak: a loop's end), the host's tools (visitorKick, visitorForbid, visitorSetAdmin),
 * emotions (channel_v2.listHemotion, channel_v3.sendHemotion) and the room's chat (channel_v3.pubMessage; both published
 * on mosquitto, where the room's MQTT topics carry it to everyone in it), managing my channel (channel.addInfo,
 * channel.eidt, channel.getInfo, channel.listLabel, channel.followedUserInfo, channel.followIdType,
 * channel.listTask, channel.invite: the detail's 发广播, 100 beans for a square broadcast of the channel), a listener's card and what the host may do to him (channel.userInfo, channel_v3.visitorManage),
 * the channel's gifts as its bill and contribution board (channel.listTrade, channel.rank), the old room's guest
 * seat requests (channel_v2.applyPublishGuest (20023 to the host on the mic), cancelApplyPublishGuest, listApplyPublishGuest,
 * replyApplyPublishGuest (20024 calls the applicant up), startPublishGuest (his 确认 seats him), dropPublishGuest (20022
 * to him), clearApplyPublishGuest, mutePublishGuest), its paid lines (channel.pushChannelMessage: 置顶), its mic
 * (channel_v2.publish, dropPublish) and mic queue (channel.listLiveQueue, channel.removeQueue,
 * channel_v2.startPublishQueue), the channel's share (index_v3.getShareLink) and 推荐给好友 (channel_v2.notify: a row
 * of channel_notifies, with the user's friends, and a system message to each of them), its value, hot rank and top
 * givers' heads (channel_v2.check) and mobileMsg.server (the MQTT broker and the push ports, for an open
 * session; it also sends the day's birthday notice, WorldsCommands.birthdayNotice).
 *
 * Taking or leaving the host's mic publishes on mosquitto what the rooms wait for: 20001 (where to push) to
 * the publisher's exclusive topic and 10001 (who is on the mic) to the room, 20002/10002 when he leaves; a
 * kick or mute publishes 20006 or 20004/20005 to the listener's exclusive topic, a follow 20026 to the follower's.
 * The old room hears the mic over XMPP (PushRelay.channel): a line of type 6 (who, and his live) when someone
 * takes it, 7 when he leaves; while it is free, the head of the queue is called to it (push 59); a guest seated
 * or leaving his seat, a line of type 106 or 107 (the room asks for its seats again).
 * A guest taking or leaving a seat (numbered 1-8) publishes 10020 (the seat) to the room and 20021 (his guest live
 * and the RTC room) or 20022 (the stream to play again) to him; a seat closed or opened 10005 to the room.
 *
 * Operator content comes from the seed: channel_list (the channels, with their owner), channel_banners,
 * channel_nav_items, channel_rank_* (the home top-3 lists), channel_room_banners, channel_gifts (catalogue:
 * giftCode, giftName, giftIcon, price in diamonds, giftUnit 2 diamonds, loop: sent again by 连发); backend-channel.json adds channel_labels, channel_tasks
 * (the bounty tasks of a channel's admins: icon, name, goal, counts: micMinutes, the asker's minutes on its mic, or listeners, who came in), channel_task_info (the bounty page's head lines and its 规则 page), channel_hemotions (key, name, imgUrl, anim: the frames shown) and
 * the accounts of the seeded channels' owners (users 20001, 20002).
 * What users change is kept in channel_follows
 * ({uid, channelId}), channel_members ({channelId, uid, admin, forbidTime, kickTime (when muted or kicked: a mute lapses after 3 minutes, a kick after 10, as the rooms tell), seq}), channel_messages (the old
 * room's lines, kept by PushRelay), channel_live_queue
 * ({channelId, uid, time}), channel_trades (each gift: {id, channelId, uid, tid, giftName, icon, num, cost,
 * loopId, time, loopEnded once its loop ended}) and channel_guest_applies; a channel's 举报 is a row of "reports" (the request); a channel's closed seats are its "seatForbid"; balances are the rows of "accounts" ({uid, jewel (diamonds), bean, glamour}); a gift moves the price from the sender's
 * jewel to the receiver's glamour and the channel's heat (600 when the jewel is short: the panel's 钻石余额不足).
 */
class ChannelCommands {

	static final int ILLEGAL_USER = 401; // 非法用户请求
	static final int REFUSED = 600; // msg shown as it is
	static final int PAGE = 20;
	static final long PREPARE = 15000; // how long a called-up guest has for his 确认
	static final long FORBID = 3 * 60 * 1000; // a mute lasts 3 minutes (已禁言3分钟)
	static final long KICK = 10 * 60 * 1000; // a kick 10 minutes (已踢出频道10分钟)
	static final java.util.Timer LAPSES = new java.util.Timer("channel-mute-lapses", true);

	static void register() {
		BackendServer.register("index_v3.main", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("result", mainPage(r.body.optString("uid"), s));
			}
		});
		BackendServer.register("channel_v3.allChannel", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("result", new JSONObject().put("allChannelList", allChannels(s)));
			}
		});
		BackendServer.register("channel_v3.subscribe", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject c : followed(r.body.optString("uid"), s)) {
					list.put(entity(c, s));
				}
				return BackendServer.ok().put("result", list);
			}
		});
		BackendServer.register("channel_v3.follow", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return follow(r.body, s);
			}
		});
		BackendServer.register("channel_v3.search", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = channel(r.body.optString("channelId"), s);
				if (c == null || c.optInt("status", 0) < 0) {
					return refused("频道不存在");
				}
				return BackendServer.ok().put("result", entity(c, s));
			}
		});
		BackendServer.register("channel.listInfoHot", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return listHot(r.body, s);
			}
		});
		BackendServer.register("channel.infoFollowed", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				JSONArray infos = new JSONArray();
				for (JSONObject c : followed(uid, s)) {
					infos.put(info(c, uid, s));
				}
				return BackendServer.ok().put("infos", page(infos, r.body.optInt("page", 1)));
			}
		});
		BackendServer.register("channel_v3.prepareEntry", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String refusal = entryRefusal(r.body, s);
				return refusal != null ? refused(refusal) : BackendServer.ok();
			}
		});
		BackendServer.register("channel_v3.entry", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String refusal = entryRefusal(r.body, s);
				if (refusal != null) {
					return refused(refusal);
				}
				return entry(r.body, s);
			}
		});
		BackendServer.Handler exit = new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject m = member(r.body.optString("channelId"), r.body.optString("uid"), s, false);
				JSONObject c = channel(r.body.optString("channelId"), s);
				if (m != null) {
					leaveSeat(c, m.put("inRoom", false), s);
				}
				if (c != null && r.body.optString("uid").equals(c.optString("liveUid"))) {
					offOldMic(c, s);
				}
				return BackendServer.ok();
			}
		};
		BackendServer.register("channel_v3.exit", exit);
		BackendServer.register("channel_v2.exit", exit);
		BackendServer.register("channel_v2.entry", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String refusal = entryRefusal(r.body, s);
				if (refusal != null) {
					return refused(refusal);
				}
				String uid = r.body.optString("uid");
				JSONObject c = channel(r.body.optString("channelId"), s);
				JSONObject m = member(c.optString("channelId"), uid, s, true).put("inRoom", true);
				JSONObject answer = BackendServer.ok().put("relieveTime", forbidLeft(m)).put("followed", isFollowed(uid, c, s)).put("idType", idType(c, uid, s))
						.put("isMicMater", uid.equals(c.optString("liveUid"))).put("channelInfo", info(c, uid, s))
						.put("check", check(c, s))
						.put("msgs", oldLines(c.optString("channelId"), s)).put("msgLabel", label(uid, s));
				if (c.has("liveUid")) {
					// who is on the mic (liveUser) and his live (live2: id, seconds on, the stream to play)
					answer.put("liveUser", user(c.optString("liveUid"), s)).put("liveUserIdType", idType(c, c.optString("liveUid"), s))
							.put("live2", new JSONObject().put("id", c.optInt("liveId")).put("pullRtmp", c.optString("playUrl"))
									.put("upSecond", (System.currentTimeMillis() - c.optLong("liveStart")) / 1000));
				}
				return answer;
			}
		});
		BackendServer.register("channel_v2.publish", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = channel(r.body.optString("channelId"), s);
				String uid = r.body.optString("uid");
				if (!session(r.body, s) || c == null) {
					return BackendServer.error(ILLEGAL_USER);
				} else if (idType(c, uid, s) < 1) {
					return refused("只有频道主和管理员可以上麦");
				} else if (c.has("liveUid") && !uid.equals(c.optString("liveUid"))) {
					return refused("麦上已有人");
				}
				return BackendServer.ok().put("rtc", onOldMic(c, uid, s));
			}
		});
		BackendServer.register("channel_v2.startPublishQueue", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = channel(r.body.optString("channelId"), s);
				if (!session(r.body, s) || c == null) {
					return BackendServer.error(ILLEGAL_USER);
				} else if (c.has("liveUid") || !r.body.optString("uid").equals(queueHead(c, s))) {
					return refused("还没有轮到你上麦");
				}
				s.table("channel_live_queue").remove(queueIndex(c.optString("channelId"), r.body.optString("uid"), s));
				onOldMic(c, r.body.optString("uid"), s);
				return BackendServer.ok().put("status", 0);
			}
		});
		BackendServer.register("channel_v2.dropPublish", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = channel(r.body.optString("channelId"), s);
				if (!session(r.body, s) || c == null) {
					return BackendServer.error(ILLEGAL_USER);
				}
				if (r.body.optString("uid").equals(c.optString("liveUid"))) {
					offOldMic(c, s);
				}
				return BackendServer.ok();
			}
		});
		BackendServer.register("index_v3.getShareLink", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = "channel".equals(r.body.optString("module")) ? channel(r.body.optString("data"), s) : null;
				if (c == null) {
					return refused("频道不存在");
				}
				return BackendServer.ok().put("result", new JSONObject().put("title", c.optString("name"))
						.put("content", user(c.optString("ownerUid"), s).optString("name") + "的频道「" + c.optString("name") + "」，"
								+ c.optInt("followedNum") + "人已订阅")
						.put("imgUrl", c.optString("imgUrl"))
						.put("url", "http://www.chat.example/channel/share.html?channelId=" + c.optString("channelId")
								+ "&uid=" + r.body.optString("uid")));
			}
		});
		BackendServer.register("channel_v3.value", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = channel(r.body.optString("channelId"), s);
				return c == null ? refused("频道不存在") : BackendServer.ok().put("result", value(c, s));
			}
		});
		BackendServer.register("channel_v3.pubPrepare", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return mic(r.body, s, true, -1);
			}
		});
		BackendServer.register("channel_v3.pubDrop", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return mic(r.body, s, false, -1);
			}
		});
		BackendServer.register("channel_v3.pubInvite", new BackendServer.Handler() { // the owner or an admin 抱上麦 tid
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				if (manage(r.body, s) == null) {
					return refused("没有权限");
				}
				channel(r.body.optString("channelId"), s).put("micInvite", r.body.optString("tid"));
				publish(exclusive(r.body.optString("tid"), r.body.optString("channelId")), "publishInvite", 20003, 0, new JSONObject());
				return BackendServer.ok();
			}
		});
		BackendServer.register("channel_v3.pubInviteReply", new BackendServer.Handler() { // the invited takes the mic
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return mic(r.body, s, true, -1);
			}
		});
		BackendServer.register("channel_v3.guestPubPrepare", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return mic(r.body, s, true, r.body.optInt("seq", 0));
			}
		});
		BackendServer.register("channel_v3.guestPubDrop", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return mic(r.body, s, false, 0);
			}
		});
		BackendServer.register("channel_v3.guestPubForbid", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return guestPubForbid(r.body, s);
			}
		});
		BackendServer.register("channel_v2.applyPublishQueue", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return applyPublishQueue(r.body, s);
			}
		});
		BackendServer.register("channel.listLiveQueue", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return listLiveQueue(r.body, s);
			}
		});
		BackendServer.register("channel.removeQueue", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return removeQueue(r.body, s);
			}
		});
		BackendServer.register("channel_v2.check", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = channel(r.body.optString("channelId"), s);
				return c == null ? refused("频道不存在") : BackendServer.ok().put("check", check(c, s));
			}
		});
		BackendServer.register("channel_v3.pubMute", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = channel(r.body.optString("channelId"), s);
				if (!session(r.body, s) || c == null || !r.body.optString("uid").equals(c.optString("liveUid"))) {
					return BackendServer.error(ILLEGAL_USER);
				}
				c.put("liveMute", r.body.optInt("mute", 0));
				return BackendServer.ok();
			}
		});
		BackendServer.register("channel_v3.guestPubMute", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject m = member(r.body.optString("channelId"), r.body.optString("uid"), s, false);
				if (!session(r.body, s) || m == null || m.optInt("seq", -1) < 0) {
					return BackendServer.error(ILLEGAL_USER);
				}
				m.put("mute", r.body.optInt("mute", 0));
				return BackendServer.ok();
			}
		});
		final BackendServer.Handler visitorKick = new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject m = manage(r.body, s);
				if (m == null) {
					return refused("没有权限");
				}
				leaveSeat(channel(m.optString("channelId"), s), m.put("kickTime", System.currentTimeMillis()).put("inRoom", false), s);
				publish(exclusive(m.optString("uid"), m.optString("channelId")), "visitorKick", 20006, 0, new JSONObject());
				return BackendServer.ok();
			}
		};
		BackendServer.register("channel_v3.visitorKick", visitorKick);
		final BackendServer.Handler visitorForbid = new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject m = manage(r.body, s);
				if (m == null) {
					return refused("没有权限");
				}
				m.put("forbidTime", r.body.optInt("forbid", 0) > 0 ? System.currentTimeMillis() : 0);
				final String topic = exclusive(m.optString("uid"), m.optString("channelId"));
				publish(topic, "visitorForbid", forbidLeft(m) > 0 ? 20004 : 20005, 0, new JSONObject());
				if (forbidLeft(m) > 0) {
					// the newer room lifts a mute only on 20005: it goes out when this one lapses (not lifted or renewed meanwhile)
					final long since = m.optLong("forbidTime");
					LAPSES.schedule(new java.util.TimerTask() {
						public void run() {
							synchronized (BackendServer.state()) {
								try {
									if (m.optLong("forbidTime") == since) {
										publish(topic, "visitorForbid", 20005, 0, new JSONObject());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, FORBID);
				}
				return BackendServer.ok();
			}
		};
		BackendServer.register("channel_v3.visitorForbid", visitorForbid);
		BackendServer.register("channel.getForbidType", new BackendServer.Handler() { // the older room's manage pop
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject m = manage(r.body, s);
				if (m == null) {
					return refused("没有权限");
				}
				return BackendServer.ok().put("ishutup", forbidLeft(m) > 0).put("isout", !m.optBoolean("inRoom"))
						.put("idType", Math.max(0, idType(channel(m.optString("channelId"), s), m.optString("uid"), s)));
			}
		});
		BackendServer.register("channel.updateForbid", new BackendServer.Handler() { // the older room's 禁言 1, 踢出 2, 取消禁言 3
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				int type = r.body.put("forbid", r.body.optInt("type") == 1 ? 1 : 0).optInt("type");
				JSONObject answer = (type == 2 ? visitorKick : visitorForbid).handle(r, s);
				if (answer.optBoolean("state")) { // his older room hears it (Notifier: 90 muted, 91 freed, 92 kicked)
					PushRelay.push(r.body.optString("tid"), type == 1 ? "90" : type == 2 ? "92" : "91", new JSONObject());
				}
				return answer;
			}
		});
		BackendServer.register("channel_v3.visitorSetAdmin", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return setAdmin(r.body, "op", s);
			}
		});
		BackendServer.register("channel_v2.listGift", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject d = account(r.body.optString("uid"), s);
				JSONArray gifts = new JSONArray(); // GiftInfo.decodeChannelGift reads giftPrice and giftImage
				for (int i = 0; i < s.table("channel_gifts").length(); i++) {
					JSONObject g = new JSONObject(s.table("channel_gifts").getJSONObject(i).toString());
					gifts.put(g.put("giftPrice", g.optInt("price")).put("giftImage", g.optString("giftIcon")));
				}
				return BackendServer.ok().put("channelGifts", gifts)
						.put("bean", d == null ? 0 : d.optInt("bean")).put("diamond", d == null ? 0 : d.optInt("jewel"));
			}
		});
		BackendServer.register("channel_v3.sendGift", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return sendGift(r.body, s);
			}
		});
		BackendServer.register("channel_v3.sendGiftLoopBreak", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return loopBreak(r.body, s);
			}
		});
		BackendServer.register("channel_v2.notify", new BackendServer.Handler() { // the detail's 推荐给好友
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = channel(r.body.optString("channelId"), s);
				if (!session(r.body, s) || c == null) {
					return BackendServer.error(ILLEGAL_USER);
				}
				String uid = r.body.optString("uid");
				List<String> friends = PeopleCommands.list(uid, 1, s);
				s.table("channel_notifies").put(new JSONObject().put("uid", uid).put("channelId", c.optString("channelId"))
						.put("friends", new JSONArray(friends)).put("time", System.currentTimeMillis()));
				// each friend gets a system message
				String content = user(uid, s).optString("name") + "向你推荐了频道「" + c.optString("name") + "」（频道ID："
						+ c.optString("channelId") + "）";
				for (String f : friends) {
					PushRelay.system(f, "notify-" + c.optString("channelId") + "-" + f + "-" + System.currentTimeMillis(), "频道推荐", content);
				}
				return BackendServer.ok();
			}
		});
		BackendServer.register("channel_v3.pubMessage", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return pubMessage(r.body, s);
			}
		});
		BackendServer.register("channel_v2.listHemotion", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("hemotion", s.table("channel_hemotions"));
			}
		});
		BackendServer.register("channel_v3.sendHemotion", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return sendHemotion(r.body, s);
			}
		});
		BackendServer.register("channel.addInfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return addInfo(r.body, s);
			}
		});
		BackendServer.register("channel.eidt", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return edit(r.body, s);
			}
		});
		BackendServer.register("channel.getInfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				String uid = r.body.optString("uid");
				JSONObject c = channel(r.body.optString("channelId"), s);
				if (c == null) {
					return refused("频道不存在");
				}
				JSONArray members = members(c, s);
				return BackendServer.ok().put("info", info(c, uid, s).put("hotValueTodayMax", c.optInt("heat")))
						.put("isMater", uid.equals(c.optString("ownerUid"))).put("idType", idType(c, uid, s))
						.put("followed", isFollowed(uid, c, s)).put("user", user(c.optString("ownerUid"), s))
						.put("followedsInfo", page(members, 1)).put("taskNum", s.table("channel_tasks").length())
						.put("taskNumCompleted", 0);
			}
		});
		BackendServer.register("channel.listLabel", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return BackendServer.ok().put("names", s.table("channel_labels"))
						.put("coverStandardUrl", "http://www.chat.example/channel/cover.html");
			}
		});
		BackendServer.register("channel.followedUserInfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = channel(r.body.optString("channelId"), s);
				if (c == null) {
					return refused("频道不存在");
				}
				JSONArray members = members(c, s);
				int admins = 0;
				for (int i = 0; i < members.length(); i++) {
					admins += members.getJSONObject(i).optInt("idType") == 1 ? 1 : 0;
				}
				return BackendServer.ok().put("followedsInfo", page(members, r.body.optInt("page", 1)))
						.put("followedCount", members.length()).put("adminCount", admins)
						.put("idType", idType(c, r.body.optString("uid"), s));
			}
		});
		BackendServer.register("channel.followIdType", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return setAdmin(r.body, "idType", s);
			}
		});
		BackendServer.register("channel.listTask", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = channel(r.body.optString("channelId"), s);
				if (!session(r.body, s) || c == null || idType(c, r.body.optString("uid"), s) < 1) {
					return refused("没有权限");
				}
				JSONObject a = account(r.body.optString("uid"), s), info = s.table("channel_task_info").getJSONObject(0);
				JSONArray tasks = new JSONArray();
				for (int i = 0; i < s.table("channel_tasks").length(); i++) { // each task's progress: what it counts, out of its goal
					JSONObject t = new JSONObject(s.table("channel_tasks").getJSONObject(i).toString());
					long done = "listeners".equals(t.optString("counts")) ? listeners(c, s) : micMinutes(c, r.body.optString("uid"));
					tasks.put(t.put("progress", Math.min(done, t.optInt("goal")) + "/" + t.optInt("goal")).put("complete", done >= t.optInt("goal")));
				}
				return BackendServer.ok().put("tasks", tasks).put("taskTips", "完成任务领取赏金")
						.put("taskExp", info.optString("taskExp")).put("taskCostName", info.optString("taskCostName"))
						.put("rewardH5Url", info.optString("rewardH5Url")).put("beanNum", a.optInt("bean")).put("jewelNum", a.optInt("jewel"));
			}
		});
		BackendServer.Handler userInfo = new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return userInfo(r.body, s);
			}
		};
		BackendServer.register("channel.userInfo", userInfo);
		BackendServer.register("channel_v3.visitorManage", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return visitorManage(r.body, s);
			}
		});
		BackendServer.register("channel.report", new BackendServer.Handler() { // the detail's 举报 of a channel
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				if (!session(r.body, s) || channel(r.body.optString("channelId"), s) == null) {
					return BackendServer.error(ILLEGAL_USER);
				}
				s.table("reports").put(new JSONObject(r.body.toString()).put("time", System.currentTimeMillis()));
				return BackendServer.ok();
			}
		});
		BackendServer.register("channel.invite", new BackendServer.Handler() { // the detail's 发广播: a paid square broadcast of the channel
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = channel(r.body.optString("channelId"), s);
				if (!session(r.body, s) || c == null) {
					return BackendServer.error(ILLEGAL_USER);
				}
				// broadcast.check's top broadcast (type 15): 100, costType 0, shown as 魔豆; 601 when the beans are short
				JSONObject a = account(r.body.optString("uid"), s);
				if (a.optInt("bean") < 100) {
					return BackendServer.error(Worlds2Commands.NO_BEAN).put("msg", "魔豆余额不足");
				}
				a.put("bean", a.optInt("bean") - 100);
				// on the square as the app shows its own copy: the text, the channel and its link into the room
				ContentCommands.newBroadcast(new JSONObject().put("uid", r.body.optString("uid")).put("code", 1615)
						.put("body", r.body.optString("context").trim().replace("\n", "") + "<font color='#cccccc'>(来自：" + c.optString("name")
								+ "频道)</font><a href='16@#" + c.optString("channelId") + "'><u>立即进入</u></a>"), s);
				return BackendServer.ok();
			}
		});
		BackendServer.register("channel.listTrade", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return listTrade(r.body, s);
			}
		});
		BackendServer.register("channel.rank", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return rank(r.body, s);
			}
		});
		BackendServer.register("channel_v2.applyPublishGuest", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return applyGuest(r.body, s, true);
			}
		});
		BackendServer.register("channel_v2.cancelApplyPublishGuest", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return applyGuest(r.body, s, false);
			}
		});
		BackendServer.register("channel_v2.listApplyPublishGuest", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return listApplyGuest(r.body, s);
			}
		});
		BackendServer.register("channel_v2.replyApplyPublishGuest", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return replyApplyGuest(r.body, s);
			}
		});
		BackendServer.register("channel_v2.startPublishGuest", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return startGuest(r.body, s);
			}
		});
		BackendServer.register("channel_v2.dropPublishGuest", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return dropGuest(r.body, s);
			}
		});
		BackendServer.register("channel_v2.clearApplyPublishGuest", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject c = channel(r.body.optString("channelId"), s);
				if (!session(r.body, s) || c == null || !r.body.optString("uid").equals(c.optString("liveUid"))) {
					return BackendServer.error(ILLEGAL_USER);
				}
				JSONArray applies = s.table("channel_guest_applies");
				for (int i = applies.length() - 1; i >= 0; i--) {
					JSONObject a = applies.getJSONObject(i);
					if (a.optString("channelId").equals(c.optString("channelId")) && a.optInt("status") == 0) {
						applies.remove(i);
					}
				}
				return BackendServer.ok();
			}
		});
		BackendServer.register("channel_v2.mutePublishGuest", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				JSONObject m = member(r.body.optString("channelId"), r.body.optString("uid"), s, false);
				if (!session(r.body, s) || m == null || m.optLong("guestLiveId") != r.body.optLong("guestLiveId")) {
					return BackendServer.error(ILLEGAL_USER);
				}
				m.put("mute", r.body.optInt("mute", 0));
				return BackendServer.ok();
			}
		});
		BackendServer.register("channel.pushChannelMessage", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				return pushChannelMessage(r.body, s);
			}
		});
		BackendServer.register("mobileMsg.server", new BackendServer.Handler() {
			@Override
			public JSONObject handle(BackendServer.Request r, BackendState s) throws Exception {
				if (!session(r.body, s)) {
					return BackendServer.error(ILLEGAL_USER);
				}
				WorldsCommands.birthdayNotice(r.body.optString("uid"), s); // the push starts: the day's birthday notice
				int port = Integer.getInteger("mqtt.port", 1883);
				return BackendServer.ok().put("mqttIp", "127.0.0.1").put("mqttPort", port).put("mqttPort2", port)
						.put("tls", 0).put("certUrl", "").put("ip", "127.0.0.1")
						.put("port", new JSONArray().put(Integer.getInteger("xmpp.port", 5222))); // the push (XMPP) ports HeartBeatThread turns through
			}
		});
	}

	/** The room's chat: a member who is not forbidden speaks; the line goes to everyone on the room's MQTT topic. */
	static JSONObject pubMessage(JSONObject b, BackendState s) throws Exception {
		if (!session(b, s)) {
			return BackendServer.error(ILLEGAL_USER);
		}
		String uid = b.optString("uid");
		JSONObject c = channel(b.optString("channelId"), s);
		if (c == null) {
			return refused("频道不存在");
		}
		JSONObject m = member(c.optString("channelId"), uid, s, true);
		if (forbidLeft(m) > 0) {
			return refused("你已被禁言");
		}
		JSONObject msg = new JSONObject().put("content", b.optString("content"))
				.put("atUserIds", b.optJSONObject("atUserIds") != null ? b.optJSONObject("atUserIds") : new JSONObject());
		publish("lianai/server/broadcast/channel/" + c.optString("channelId") + "/msg", "pubMessage", 20100, 0,
				new JSONObject().put("channelId", c.optString("channelId")).put("followType", idType(c, uid, s))
						.put("user", user(uid, s)).put("userLabel", new JSONObject()).put("msg", msg));
		return BackendServer.ok();
	}

	/**
	 * channel.pushChannelMessage: a line of the old room sent at a price (置顶, every type but 10), the 60 diamonds its
	 * input's hint states (全站广播: 60 钻石/条; 600 when the jewel is short); it is kept and goes to the room's other listeners as its
	 * lines do (type 56), as the sender's room shows it: a 群展 line (type 20) naming the channel it came from.
	 */
	static JSONObject pushChannelMessage(JSONObject b, BackendState s) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		JSONObject a = account(b.optString("uid"), s);
		if (!session(b, s) || c == null) {
			return BackendServer.error(ILLEGAL_USER);
		} else if (a.optInt("jewel") < 60) {
			return refused("钻石余额不足");
		}
		a.put("jewel", a.optInt("jewel") - 60);
		String channelId = c.optString("channelId");
		JSONObject line = oldLine(c, b.optString("uid"), 20, s).put("id", String.valueOf(System.nanoTime())).put("code", b.optInt("code"))
				.put("color", b.optInt("color")).put("uids", b.optString("uids")).put("body", b.optString("body")
						+ "<font color='#cccccc'>(来自：" + c.optString("name") + "频道)</font><a href='16@#" + channelId + "'><u>立即进入</u></a>");
		s.table("channel_messages").put(new JSONObject(line.toString()));
		PushRelay.channel(channelId, b.optString("uid"), line);
		return BackendServer.ok();
	}

	/** channel.addInfo: one channel per user, named, with the label of the seed's channel_labels. */
	static JSONObject addInfo(JSONObject b, BackendState s) throws Exception {
		if (!session(b, s)) {
			return BackendServer.error(ILLEGAL_USER);
		}
		String uid = b.optString("uid");
		if (s.find("channel_list", "ownerUid", uid) != null) {
			return refused("你已经创建过频道了");
		}
		if (b.optString("name").trim().length() == 0) {
			return refused("还没有输入频道名");
		}
		long id = 800000;
		JSONArray rows = s.table("channel_list");
		for (int i = 0; i < rows.length(); i++) {
			id = Math.max(id, rows.getJSONObject(i).optLong("channelId"));
		}
		String channelId = String.valueOf(id + 1);
		JSONObject c = new JSONObject().put("channelId", channelId).put("ownerUid", uid).put("heat", 0).put("status", 0)
				.put("followedNum", 0).put("playUrl", "rtmp://live.example/channel/" + channelId).put("location", "");
		rows.put(c);
		describe(c, b, s);
		return BackendServer.ok().put("msg", "频道创建成功").put("channelId", channelId);
	}

	/** channel.eidt: the owner or an admin renames the channel or changes its cover. */
	static JSONObject edit(JSONObject b, BackendState s) throws Exception {
		if (!session(b, s)) {
			return BackendServer.error(ILLEGAL_USER);
		}
		JSONObject c = channel(b.optString("channelId"), s);
		if (c == null || idType(c, b.optString("uid"), s) < 1) {
			return refused("没有权限");
		}
		if (b.optString("name").trim().length() == 0) {
			return refused("还没有输入频道名");
		}
		describe(c, b, s);
		return BackendServer.ok().put("msg", "修改成功");
	}

	static void describe(JSONObject c, JSONObject b, BackendState s) throws Exception {
		c.put("name", b.optString("name").trim()).put("imgUrl", b.optString("imgUrl", c.optString("imgUrl")));
		JSONObject label = s.find("channel_labels", "labelId", b.optString("labelId", "1"));
		if (label != null) {
			c.put("labelId", label.optInt("labelId")).put("labelName", label.optString("labelName"));
		}
	}

	/** ChannelMember rows: the owner (idType 2), admins (1), then followers (0). */
	static JSONArray members(JSONObject c, BackendState s) throws Exception {
		java.util.List<String> uids = new java.util.ArrayList<String>();
		uids.add(c.optString("ownerUid"));
		JSONArray rows = s.table("channel_members");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject m = rows.getJSONObject(i);
			if (m.optString("channelId").equals(c.optString("channelId")) && m.optBoolean("admin") && !uids.contains(m.optString("uid"))) {
				uids.add(m.optString("uid"));
			}
		}
		rows = s.table("channel_follows");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject f = rows.getJSONObject(i);
			if (f.optString("channelId").equals(c.optString("channelId")) && !uids.contains(f.optString("uid"))) {
				uids.add(f.optString("uid"));
			}
		}
		JSONArray list = new JSONArray();
		for (String uid : uids) {
			JSONObject u = user(uid, s);
			list.put(new JSONObject().put("idType", idType(c, uid, s)).put("uid", uid).put("vipLevel", WorldsCommands.vipLevel(uid, s))
					.put("head", u.optString("head")).put("headSmall", u.optString("head")).put("name", u.optString("name"))
					.put("abox", 0));
		}
		return list;
	}

	/** An emotion ("[key]" of channel_hemotions) shown over a seat: published to the room like its chat. */
	static JSONObject sendHemotion(JSONObject b, BackendState s) throws Exception {
		if (!session(b, s)) {
			return BackendServer.error(ILLEGAL_USER);
		}
		String uid = b.optString("uid");
		JSONObject c = channel(b.optString("channelId"), s);
		JSONObject hemotion = s.find("channel_hemotions", "key", b.optString("body").replace("[", "").replace("]", ""));
		if (c == null || hemotion == null) {
			return refused("表情发送失败");
		}
		publish("lianai/server/broadcast/channel/" + c.optString("channelId") + "/msg", "sendHemotion", 20104, 0,
				new JSONObject().put("channelId", c.optLong("channelId")).put("followType", idType(c, uid, s))
						.put("user", user(uid, s)).put("userLabel", new JSONObject()).put("msg", hemotion.optJSONObject("anim")));
		return BackendServer.ok();
	}

	private static org.eclipse.paho.client.mqttv3.MqttClient broker;

	/** Publishes {action, data: {type, subType, body}, messageTime} (the app's Payload) on mosquitto, QoS 2. */
	static synchronized void publish(String topic, String action, int type, int subType, JSONObject body) throws Exception {
		if (broker == null || !broker.isConnected()) {
			broker = new org.eclipse.paho.client.mqttv3.MqttClient("tcp://127.0.0.1:" + Integer.getInteger("mqtt.port", 1883),
					"backend-" + System.nanoTime(), new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
			broker.connect();
		}
		JSONObject payload = new JSONObject().put("action", action).put("messageTime", System.currentTimeMillis())
				.put("data", new JSONObject().put("type", type).put("subType", subType).put("body", body));
		broker.publish(topic, payload.toString().getBytes("UTF-8"), 2, false);
	}

	/** {"state":false,"result":600,"msg":msg}: ChannelRequest hands the text to the screen. */
	static JSONObject refused(String msg) throws Exception {
		return BackendServer.error(REFUSED).put("msg", msg);
	}

	static boolean session(JSONObject b, BackendState s) {
		return s.checkSession(b.optString("uid"), b.optString("loginKey"));
	}

	static JSONObject channel(String channelId, BackendState s) {
		return s.find("channel_list", "channelId", channelId);
	}

	/** The user's account row in "accounts" ({uid, jewel, bean, glamour}; made empty), or null for no user. */
	static JSONObject account(String uid, BackendState s) throws Exception {
		if (s.user(uid) == null) {
			return null;
		}
		JSONObject a = s.find("accounts", "uid", uid);
		if (a == null) {
			a = new JSONObject().put("uid", uid).put("jewel", 0).put("bean", 0);
			s.table("accounts").put(a);
		}
		return a;
	}

	/** The member row of a user in a channel (made when create is true). */
	static JSONObject member(String channelId, String uid, BackendState s, boolean create) throws Exception {
		JSONArray rows = s.table("channel_members");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject m = rows.getJSONObject(i);
			if (m.optString("channelId").equals(channelId) && m.optString("uid").equals(uid)) {
				return m;
			}
		}
		if (!create) {
			return null;
		}
		JSONObject m = new JSONObject().put("channelId", channelId).put("uid", uid).put("seq", -1);
		rows.put(m);
		return m;
	}

	static boolean isFollowed(String uid, JSONObject c, BackendState s) throws Exception {
		JSONArray rows = s.table("channel_follows");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject f = rows.getJSONObject(i);
			if (f.optString("uid").equals(uid) && f.optString("channelId").equals(c.optString("channelId"))) {
				return true;
			}
		}
		return false;
	}

	/** The channels the user follows, in the order followed. */
	static java.util.List<JSONObject> followed(String uid, BackendState s) throws Exception {
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		JSONArray rows = s.table("channel_follows");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject f = rows.getJSONObject(i);
			JSONObject c = channel(f.optString("channelId"), s);
			if (f.optString("uid").equals(uid) && c != null) {
				list.add(c);
			}
		}
		return list;
	}

	/** Follow type in a channel: 2 owner, 1 admin, 0 subscribed, -1 none. */
	static int idType(JSONObject c, String uid, BackendState s) throws Exception {
		if (uid.equals(c.optString("ownerUid"))) {
			return 2;
		}
		JSONObject m = member(c.optString("channelId"), uid, s, false);
		if (m != null && m.optBoolean("admin")) {
			return 1;
		}
		return isFollowed(uid, c, s) ? 0 : -1;
	}

	static JSONObject follow(JSONObject b, BackendState s) throws Exception {
		if (!session(b, s)) {
			return BackendServer.error(ILLEGAL_USER);
		}
		String uid = b.optString("uid");
		JSONObject c = channel(b.optString("channelId"), s);
		if (c == null) {
			return refused("频道不存在");
		}
		JSONArray rows = s.table("channel_follows");
		boolean was = isFollowed(uid, c, s);
		if (b.optInt("type", 0) == 0 && !was) {
			rows.put(new JSONObject().put("uid", uid).put("channelId", c.optString("channelId")));
			c.put("followedNum", c.optInt("followedNum") + 1);
		} else if (b.optInt("type", 0) == 1 && was) {
			for (int i = rows.length() - 1; i >= 0; i--) {
				JSONObject f = rows.getJSONObject(i);
				if (f.optString("uid").equals(uid) && f.optString("channelId").equals(c.optString("channelId"))) {
					rows.remove(i);
				}
			}
			c.put("followedNum", Math.max(0, c.optInt("followedNum") - 1));
		}
		// the room learns the follow over MQTT (20026, SubscribeChannelEntity)
		publish(exclusive(uid, c.optString("channelId")), "channelSubscribe", 20026, 0, new JSONObject()
				.put("idType", idType(c, uid, s)).put("msg", b.optInt("type", 0) == 0 ? "订阅成功" : "已取消订阅"));
		return BackendServer.ok();
	}

	/** Channels by heat, highest first. */
	static java.util.List<JSONObject> byHeat(BackendState s) throws Exception {
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		JSONArray rows = s.table("channel_list");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optInt("status", 0) >= 0) {
				list.add(rows.getJSONObject(i));
			}
		}
		java.util.Collections.sort(list, new java.util.Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("heat") - a.optInt("heat");
			}
		});
		return list;
	}

	static int hotNo(JSONObject c, BackendState s) throws Exception {
		return byHeat(s).indexOf(c) + 1;
	}

	/** ChannelEntity (gson names of the v3 lists). */
	static JSONObject entity(JSONObject c, BackendState s) throws Exception {
		JSONObject e = new JSONObject().put("channelId", c.optLong("channelId")).put("name", c.optString("name"))
				.put("imgUrl", c.optString("imgUrl")).put("heat", c.optInt("heat")).put("prior", c.optInt("prior"))
				.put("champion", c.optInt("champion")).put("queue", c.optInt("queue"));
		if (c.has("liveUid")) {
			JSONObject host = user(c.optString("liveUid"), s);
			e.put("live", new JSONObject().put("liveUid", c.optLong("liveUid")).put("liveId", c.optInt("liveId", 1))
					.put("playUrl", c.optString("playUrl")).put("liveUserName", host.optString("name"))
					.put("liveUserHead", host.optString("head")));
		}
		return e;
	}

	/** ChannelInfo.decodeChannelInfo keys (the v2 lists). */
	static JSONObject info(JSONObject c, String uid, BackendState s) throws Exception {
		return new JSONObject().put("channelId", c.optString("channelId")).put("name", c.optString("name"))
				.put("status", c.optInt("status", 0)).put("imgUrl", c.optString("imgUrl")).put("hotValue", c.optInt("heat"))
				.put("idType", idType(c, uid, s)).put("playUrl", c.optString("playUrl"))
				.put("followed", isFollowed(uid, c, s)).put("followedNum", c.optInt("followedNum"))
				.put("master", uid.equals(c.optString("ownerUid"))).put("labelId", c.optInt("labelId"))
				.put("labelName", c.optString("labelName")).put("location", c.optString("location"));
	}

	static JSONArray allChannels(BackendState s) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : byHeat(s)) {
			list.put(entity(c, s));
		}
		return list;
	}

	static JSONArray page(JSONArray all, int page) {
		JSONArray out = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * PAGE; i < all.length() && out.length() < PAGE; i++) {
			out.put(all.opt(i));
		}
		return out;
	}

	static JSONObject mainPage(String uid, BackendState s) throws Exception {
		JSONObject mine = s.find("channel_list", "ownerUid", uid);
		return new JSONObject().put("navItems", s.table("channel_nav_items")).put("bannerList", s.table("channel_banners"))
				.put("glamourTop3List", s.table("channel_rank_glamour")).put("richTop3List", s.table("channel_rank_rich"))
				.put("giftTop3List", s.table("channel_rank_gift")).put("marryTop3List", s.table("channel_rank_marry"))
				.put("channelList", allChannels(s)).put("myChannelId", mine == null ? -1 : mine.optLong("channelId"));
	}

	static JSONObject listHot(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		int page = Math.max(1, b.optInt("page", 1));
		JSONArray infos = new JSONArray();
		for (JSONObject c : byHeat(s)) {
			infos.put(info(c, uid, s));
		}
		JSONObject answer = BackendServer.ok().put("infos", page(infos, page));
		if (page == 1) {
			JSONObject mine = s.find("channel_list", "ownerUid", uid);
			JSONArray recommends = new JSONArray();
			for (JSONObject c : byHeat(s)) {
				if (c.optInt("prior") > 0) {
					recommends.put(info(c, uid, s));
				}
			}
			answer.put("canCreate", mine == null).put("channelId", mine == null ? "" : mine.optString("channelId"))
					.put("recommends", recommends);
		}
		return answer;
	}

	/** Why a user may not come in (no channel, closed, kicked), or null. */
	static String entryRefusal(JSONObject b, BackendState s) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		if (c == null || c.optInt("status", 0) < 0) {
			return "频道不存在";
		}
		JSONObject m = member(c.optString("channelId"), b.optString("uid"), s, false);
		if (m != null && m.optLong("kickTime") + KICK > System.currentTimeMillis()) {
			return "你已被请出该频道";
		}
		return null;
	}

	/** What is left of a member's mute (ms, from the time it was given), 0 once it lapsed or when there is none. */
	static long forbidLeft(JSONObject m) {
		return m == null ? 0 : Math.max(0, m.optLong("forbidTime") + FORBID - System.currentTimeMillis());
	}

	static JSONObject user(String uid, BackendState s) throws Exception {
		JSONObject u = s.user(uid);
		JSONObject basic = u == null ? new JSONObject() : u.optJSONObject("static");
		return new JSONObject().put("uid", u == null ? 0 : u.optLong("uid")).put("name", basic.optString("name"))
				.put("head", basic.optString("head")).put("abox", 0);
	}

	/** ChannelValueEntity: the hot rank and value; seatHeads are the three biggest givers, beside the room's 贡献榜 button. */
	static JSONObject value(JSONObject c, BackendState s) throws Exception {
		return new JSONObject().put("hotSeq", hotNo(c, s)).put("hotValue", c.optInt("heat"))
				.put("favSeq", hotNo(c, s)).put("favValue", c.optInt("followedNum")).put("seatHeads", check(c, s).get("head"));
	}

	/** channel_v3.entry: the room as ChannelEntryEntity reads it; the user is counted in the room. */
	static JSONObject entry(JSONObject b, BackendState s) throws Exception {
		String uid = b.optString("uid");
		JSONObject c = channel(b.optString("channelId"), s);
		String channelId = c.optString("channelId");
		member(channelId, uid, s, true).put("inRoom", true);
		JSONArray seats = new JSONArray();
		for (int seq = 1; seq <= 8; seq++) {
			seats.put(seat(c, seq, s));
		}
		JSONObject answer = BackendServer.ok().put("channelId", c.optLong("channelId"))
				.put("self", new JSONObject().put("user", user(uid, s)).put("followType", idType(c, uid, s))
						.put("label", new JSONObject()))
				.put("seatList", seats).put("value", value(c, s)).put("bannerList", s.table("channel_room_banners"))
				.put("bgColor", 0).put("playUrl", c.optString("playUrl"))
				.put("template", new JSONObject().put("templateId", 1).put("hasSeats", 1).put("hasWebView", 0))
				.put("speakPrice", new JSONObject().put("broadcast", "").put("normal", "").put("barrage", ""));
		if (c.has("liveUid")) {
			answer.put("live", new JSONObject().put("user", user(c.optString("liveUid"), s)).put("label", new JSONObject())
					.put("live", live(c)));
		}
		return answer;
	}

	/**
	 * A guest seat as GuestLiveSeatEntity reads it (seq 1-8, as the room numbers its seats from 1; forbid 1 when
	 * the host closed it), with the guest on it.
	 */
	static JSONObject seat(JSONObject c, int seq, BackendState s) throws Exception {
		JSONObject forbid = c.optJSONObject("seatForbid");
		JSONObject seat = new JSONObject().put("seq", seq).put("forbid", forbid == null ? 0 : forbid.optInt(String.valueOf(seq)));
		JSONArray rows = s.table("channel_members");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject m = rows.getJSONObject(i);
			if (m.optString("channelId").equals(c.optString("channelId")) && m.optInt("seq", -1) == seq) {
				seat.put("userGuestLive", new JSONObject().put("user", user(m.optString("uid"), s))
						.put("label", new JSONObject()).put("guestLive", new JSONObject().put("seq", seq)
								.put("mute", m.optInt("mute", 0)).put("uid", m.optLong("uid"))));
			}
		}
		return seat;
	}

	/**
	 * On or off the mic: seq -1 is the host's mic (owner or admin, or the one they invited, one at a time), a seat number a
	 * guest seat (one user a seat; a muted/forbidden visitor may not take one).
	 */
	static JSONObject mic(JSONObject b, BackendState s, boolean on, int seq) throws Exception {
		if (!session(b, s)) {
			return BackendServer.error(ILLEGAL_USER);
		}
		String uid = b.optString("uid");
		JSONObject c = channel(b.optString("channelId"), s);
		if (c == null) {
			return refused("频道不存在");
		}
		JSONObject m = member(c.optString("channelId"), uid, s, true);
		if (seq < 0) {
			if (!on) {
				// the one on the mic leaves it, or the owner or an admin (as manage() allows) takes him off
				String live = c.optString("liveUid");
				if (c.has("liveUid") && (uid.equals(live) || idType(c, uid, s) >= 1 && !live.equals(c.optString("ownerUid")))) {
					dropMic(c);
				}
				return BackendServer.ok();
			}
			if (idType(c, uid, s) < 1 && !uid.equals(c.remove("micInvite"))) {
				return refused("只有频道主和管理员可以上麦");
			}
			if (c.has("liveUid") && !uid.equals(c.optString("liveUid"))) {
				return refused("麦上已有人");
			}
			c.put("liveUid", uid).put("liveId", c.optInt("liveId", 0) + 1).put("liveMute", 0)
					.put("liveStart", System.currentTimeMillis());
			// 20001 gives the publisher the address to push to; 10001 tells everyone in the room who is on the mic
			String channelId = c.optString("channelId");
			publish(exclusive(uid, channelId), "publishStart", 20001, 0, new JSONObject().put("live", live(c))
					.put("publishUrl", "rtmp://publish.live.example/channel/" + channelId + "/" + c.optInt("liveId"))
					.put("rtc", new JSONObject().put("roomName", c.optLong("channelId")).put("token", "rtc-" + uid + "-" + c.optInt("liveId"))));
			publish(broadcast(channelId), "publishStart", 10001, 0, new JSONObject().put("live", live(c))
					.put("user", user(uid, s)).put("label", new JSONObject()).put("playUrl", c.optString("playUrl")));
			return BackendServer.ok();
		}
		String channelId = c.optString("channelId");
		if (!on) {
			JSONObject t = b.has("tid") ? manage(b, s) : null;
			if (t != null) {
				// the owner or an admin takes a guest off his seat
				uid = b.optString("tid");
				m = t;
			}
			int left = m.optInt("seq", -1);
			m.put("seq", -1);
			if (left > 0) {
				// 10020 the emptied seat to the room, 20022 back to the channel's stream to the guest
				publish(broadcast(channelId), "guestLiveChange", 10020, 0, seat(c, left, s));
				publish(exclusive(uid, channelId), "conferenceStop", 20022, 0, new JSONObject().put("playUrl", c.optString("playUrl")));
			}
			return BackendServer.ok();
		}
		if (forbidLeft(m) > 0) {
			return refused("你已被禁言");
		} else if (seat(c, seq, s).optInt("forbid") > 0) {
			return refused("该麦位已关闭");
		}
		JSONArray rows = s.table("channel_members");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = rows.getJSONObject(i);
			if (o != m && o.optString("channelId").equals(c.optString("channelId")) && o.optInt("seq", -1) == seq) {
				return refused("该麦位已有人");
			}
		}
		int was = m.optInt("seq", -1);
		m.put("seq", seq).put("mute", 0);
		// 10020 the taken seat (and the one he left) to the room; 20021 the guest's live and the RTC room to the guest
		publish(broadcast(channelId), "guestLiveChange", 10020, 0, seat(c, seq, s));
		if (was > 0 && was != seq) {
			publish(broadcast(channelId), "guestLiveChange", 10020, 0, seat(c, was, s));
		}
		publish(exclusive(uid, channelId), "conferenceStart", 20021, 0, new JSONObject()
				.put("guestLive", new JSONObject().put("channelId", c.optLong("channelId")).put("seq", seq).put("mute", 0)
						.put("uid", Long.parseLong(uid)).put("startTime", System.currentTimeMillis()))
				.put("rtc", new JSONObject().put("roomName", c.optLong("channelId")).put("token", "rtc-" + uid + "-" + c.optInt("liveId"))));
		return BackendServer.ok();
	}

	/** A guest who leaves the room (exit, kick) leaves his seat: 10020 tells the room it is empty, as guestPubDrop does. */
	static void leaveSeat(JSONObject c, JSONObject m, BackendState s) throws Exception {
		int left = m.optInt("seq", -1);
		m.put("seq", -1);
		if (left > 0 && c != null) {
			publish(broadcast(c.optString("channelId")), "guestLiveChange", 10020, 0, seat(c, left, s));
		}
	}

	/** channel_v3.guestPubForbid: the owner or an admin closes (forbid 1) or opens a guest seat; 10005 tells the room. */
	static JSONObject guestPubForbid(JSONObject b, BackendState s) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		if (!session(b, s) || c == null) {
			return BackendServer.error(ILLEGAL_USER);
		} else if (idType(c, b.optString("uid"), s) < 1) {
			return refused("只有频道主和管理员可以操作麦位");
		}
		if (!c.has("seatForbid")) {
			c.put("seatForbid", new JSONObject());
		}
		c.getJSONObject("seatForbid").put(b.optString("seq"), b.optInt("forbid"));
		publish(broadcast(c.optString("channelId")), "guestPubForbid", 10005, 0, seat(c, b.optInt("seq"), s));
		return BackendServer.ok();
	}

	/** channel_v2.applyPublishQueue: the user joins the channel's queue for the mic (channel_live_queue), once. */
	static JSONObject applyPublishQueue(JSONObject b, BackendState s) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		if (!session(b, s) || c == null) {
			return BackendServer.error(ILLEGAL_USER);
		} else if (b.optString("uid").equals(c.optString("liveUid"))) {
			return refused("你已在麦上");
		}
		if (queueIndex(c.optString("channelId"), b.optString("uid"), s) >= 0) {
			return refused("你已在排麦队列中");
		}
		s.table("channel_live_queue").put(new JSONObject().put("channelId", c.optString("channelId")).put("uid", b.optString("uid"))
				.put("time", System.currentTimeMillis()));
		callHead(c, s);
		return BackendServer.ok();
	}

	/** The first of the channel's mic queue (channel_live_queue, in the order joined), or null. */
	static String queueHead(JSONObject c, BackendState s) throws Exception {
		JSONArray queue = s.table("channel_live_queue");
		for (int i = 0; i < queue.length(); i++) {
			if (queue.getJSONObject(i).optString("channelId").equals(c.optString("channelId"))) {
				return queue.getJSONObject(i).optString("uid");
			}
		}
		return null;
	}

	/** While the mic is free, the head of the queue is called to it (push 59; he confirms with startPublishQueue). */
	static void callHead(JSONObject c, BackendState s) throws Exception {
		String head = queueHead(c, s);
		if (head != null && !c.has("liveUid")) {
			PushRelay.push(head, "59", new JSONObject().put("body", new JSONObject().put("channelId", c.optString("channelId"))));
		}
	}

	/**
	 * uid takes the old room's mic: the room's listeners get the line of type 6 (push 56; its body the live's
	 * id, where the publisher pushes and the stream the others play); answers the RTC room of the guests.
	 */
	static JSONObject onOldMic(JSONObject c, String uid, BackendState s) throws Exception {
		c.put("liveUid", uid).put("liveId", c.optInt("liveId", 0) + 1).put("liveMute", 0).put("liveStart", System.currentTimeMillis());
		String channelId = c.optString("channelId");
		PushRelay.channel(channelId, "", oldLine(c, uid, 6, s).put("body", new JSONObject().put("liveId", c.optInt("liveId"))
				.put("pushAddress", "rtmp://publish.live.example/channel/" + channelId + "/" + c.optInt("liveId"))
				.put("pullRtmp", c.optString("playUrl")).toString()));
		return new JSONObject().put("roomName", c.optLong("channelId")).put("token", "rtc-" + uid + "-" + c.optInt("liveId"));
	}

	/** The host leaves the mic (dropMic), the old room hears it too (a line of type 7), and the queue's head is called. */
	static void offOldMic(JSONObject c, BackendState s) throws Exception {
		String uid = c.optString("liveUid");
		dropMic(c);
		PushRelay.channel(c.optString("channelId"), "", oldLine(c, uid, 7, s));
		callHead(c, s);
	}

	/** A line of the old room (FriendDinamicInfo as the room reads it) about uid. */
	static JSONObject oldLine(JSONObject c, String uid, int type, BackendState s) throws Exception {
		JSONObject u = user(uid, s);
		return new JSONObject().put("type", type).put("uid", uid).put("name", u.optString("name")).put("head", u.optString("head"))
				.put("idType", idType(c, uid, s)).put("channelId", c.optString("channelId")).put("time", Worlds2Commands.now());
	}

	/** The old room's history (channel_v2.entry's msgs): the last PAGE lines said there, as PushRelay keeps them. */
	static JSONArray oldLines(String channelId, BackendState s) throws Exception {
		JSONArray kept = s.table("channel_messages");
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (int i = 0; i < kept.length(); i++) {
			if (channelId.equals(kept.getJSONObject(i).optString("channelId"))) {
				lines.add(kept.getJSONObject(i));
			}
		}
		return new JSONArray(lines.subList(Math.max(0, lines.size() - PAGE), lines.size()));
	}

	/** channel.listLiveQueue: the channel's mic queue in the order joined, a page of it, and the caller's own place in it. */
	static JSONObject listLiveQueue(JSONObject b, BackendState s) throws Exception {
		JSONArray queue = s.table("channel_live_queue");
		JSONArray rows = new JSONArray();
		JSONObject answer = BackendServer.ok();
		int count = 0;
		int from = (Math.max(1, b.optInt("page", 1)) - 1) * PAGE;
		for (int i = 0; i < queue.length(); i++) {
			JSONObject q = queue.getJSONObject(i);
			if (!q.optString("channelId").equals(b.optString("channelId"))) {
				continue;
			}
			JSONObject row = user(q.optString("uid"), s);
			if (count >= from && rows.length() < PAGE) {
				rows.put(row);
			}
			count++;
			if (q.optString("uid").equals(b.optString("uid"))) {
				answer.put("myQueue", row).put("myQueueSerialNo", count);
			}
		}
		return answer.put("queues", rows).put("countQueues", count);
	}

	/** channel.removeQueue: the user leaves the channel's mic queue. */
	static JSONObject removeQueue(JSONObject b, BackendState s) throws Exception {
		if (!session(b, s)) {
			return BackendServer.error(ILLEGAL_USER);
		}
		int i = queueIndex(b.optString("channelId"), b.optString("uid"), s);
		if (i >= 0) {
			s.table("channel_live_queue").remove(i);
		}
		return BackendServer.ok();
	}

	/** Where uid's entry for the channel stands in channel_live_queue (he is in it once), -1 when absent. */
	static int queueIndex(String channelId, String uid, BackendState s) throws Exception {
		JSONArray queue = s.table("channel_live_queue");
		for (int i = 0; i < queue.length(); i++) {
			if (queue.getJSONObject(i).optString("channelId").equals(channelId) && queue.getJSONObject(i).optString("uid").equals(uid)) {
				return i;
			}
		}
		return -1;
	}

	/** ChannelCheckInfo: the channel's value and hot rank, and the heads of its three biggest givers. */
	static JSONObject check(JSONObject c, BackendState s) throws Exception {
		JSONArray heads = new JSONArray();
		for (String uid : BackendState.largestFirst(givers(c, 0, s))) {
			if (heads.length() < 3) {
				heads.put(user(uid, s).optString("head"));
			}
		}
		return new JSONObject().put("value", c.optInt("heat")).put("hotNo", hotNo(c, s)).put("head", heads);
	}

	/** The target's member row when the caller may manage the channel (owner or admin), else null. */
	static JSONObject manage(JSONObject b, BackendState s) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		if (!session(b, s) || c == null || idType(c, b.optString("uid"), s) < 1
				|| b.optString("tid").equals(c.optString("ownerUid"))) {
			return null;
		}
		return member(c.optString("channelId"), b.optString("tid"), s, true);
	}

	/**
	 * A gift: price x number from the sender's diamonds to the receiver's glamour and the channel's heat; published
	 * to the room like its chat (20105: its animation, gifType2 1 the plain one unless the catalogue says, counting the
	 * gifts of its loop (loopId, a new one for "0") so far, and its line), and to the old room's listeners, the sender
	 * too, as its line of type 2 (its detail that line, the gift and who sent it to whom, for its animation), kept with its lines.
	 */
	static JSONObject sendGift(JSONObject b, BackendState s) throws Exception {
		if (!session(b, s)) {
			return BackendServer.error(ILLEGAL_USER);
		}
		JSONObject gift = s.find("channel_gifts", "giftCode", b.optString("giftCode"));
		JSONObject c = channel(b.optString("channelId"), s);
		JSONObject from = account(b.optString("uid"), s);
		JSONObject to = account(b.optString("tid"), s);
		if (gift == null || c == null || from == null || to == null) {
			return refused("礼物赠送失败");
		}
		int num = Math.max(1, b.optInt("giftNum", 1));
		int cost = gift.optInt("price") * num;
		if (from.optInt("jewel") < cost) {
			return refused("钻石余额不足");
		}
		from.put("jewel", from.optInt("jewel") - cost);
		to.put("glamour", to.optInt("glamour") + cost);
		c.put("heat", c.optInt("heat") + cost);
		String loopId = b.optString("loopId", "0");
		JSONObject loop = s.find("channel_trades", "loopId", loopId);
		if (loopId.equals("0") || loop != null && loop.optBoolean("loopEnded")) {
			loopId = String.valueOf(System.nanoTime());
		}
		JSONArray trades = s.table("channel_trades");
		trades.put(new JSONObject().put("id", trades.length() + 1).put("channelId", c.optString("channelId"))
				.put("uid", b.optString("uid")).put("tid", b.optString("tid")).put("giftName", gift.optString("giftName"))
				.put("icon", gift.optString("giftIcon")).put("num", num).put("cost", cost).put("loopId", loopId)
				.put("time", System.currentTimeMillis()));
		int looped = 0; // the banner counts the gifts of the loop so far
		for (int i = 0; i < trades.length(); i++) {
			looped += trades.getJSONObject(i).optString("loopId").equals(loopId) ? trades.getJSONObject(i).optInt("num") : 0;
		}
		JSONObject toUser = user(b.optString("tid"), s);
		String said = "送给" + toUser.optString("name") + " " + gift.optString("giftName") + " x" + num;
		JSONObject line = oldLine(c, b.optString("uid"), 2, s).put("detail", said).put("fromUid", b.optString("uid"))
				.put("toUid", b.optString("tid")).put("toName", toUser.optString("name")).put("toHead", toUser.optString("head"))
				.put("giftName", gift.optString("giftName")).put("giftIcon", gift.optString("giftIcon")).put("gifCode", gift.optInt("giftCode"))
				.put("giftNum", looped).put("btnNum", num).put("giftType2", gift.optInt("gifType2", 1));
		line.put("fromName", line.optString("name")).put("fromHead", line.optString("head"));
		s.table("channel_messages").put(new JSONObject(line.toString()));
		PushRelay.channel(c.optString("channelId"), "", line);
		publish("lianai/server/broadcast/channel/" + c.optString("channelId") + "/msg", "sendGift", 20105, 0,
				new JSONObject().put("followType", idType(c, b.optString("uid"), s)).put("user", user(b.optString("uid"), s))
						.put("userLabel", new JSONObject()).put("toUser", toUser)
						.put("giftInfo", new JSONObject().put("name", gift.optString("giftName")).put("icon", gift.optString("giftIcon"))
								.put("giftNum", looped).put("btnNum", num).put("gifType2", gift.optInt("gifType2", 1)))
						.put("msg", new JSONObject().put("content", said)));
		return BackendServer.ok().put("loopId", loopId)
				.put("account", new JSONObject().put("bean", from.optInt("bean")).put("jewel", from.optInt("jewel")));
	}

	/** The end of the sender's loop (its countdown ran out): its gifts are closed, a gift sent again under it starts a new loop. */
	static JSONObject loopBreak(JSONObject b, BackendState s) throws Exception {
		if (!session(b, s)) {
			return BackendServer.error(ILLEGAL_USER);
		}
		boolean found = false;
		JSONArray trades = s.table("channel_trades");
		for (int i = 0; i < trades.length(); i++) {
			JSONObject t = trades.getJSONObject(i);
			if (t.optString("loopId").equals(b.optString("loopId")) && t.optString("uid").equals(b.optString("uid"))) {
				t.put("loopEnded", true);
				found = true;
			}
		}
		return found ? BackendServer.ok() : refused("连送不存在");
	}

	/** The owner makes tid an admin of the channel (flag 1) or takes it back; tid's room hears it (20007, op). */
	static JSONObject setAdmin(JSONObject b, String flag, BackendState s) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		if (!session(b, s) || c == null || !b.optString("uid").equals(c.optString("ownerUid"))) {
			return refused("没有权限");
		}
		boolean admin = b.optInt(flag, 0) == 1;
		member(c.optString("channelId"), b.optString("tid"), s, true).put("admin", admin);
		if (admin && !isFollowed(b.optString("tid"), c, s)) {
			// an admin is one of the channel's subscribers: taken back (op 0) his room counts him one (0)
			s.table("channel_follows").put(new JSONObject().put("uid", b.optString("tid")).put("channelId", c.optString("channelId")));
			c.put("followedNum", c.optInt("followedNum") + 1);
		}
		publish(exclusive(b.optString("tid"), c.optString("channelId")), "visitorSetAdmin", 20007, 0,
				new JSONObject().put("op", admin ? 1 : 0));
		return BackendServer.ok().put("msg", admin ? "已设为管理员" : "已取消管理员");
	}

	static String exclusive(String uid, String channelId) {
		return "lianai/server/exclusive/" + uid + "/channel/" + channelId + "/bizControl";
	}

	static String broadcast(String channelId) {
		return "lianai/server/broadcast/channel/" + channelId + "/bizControl";
	}

	/** LiveEntity of the channel's host mic. */
	static JSONObject live(JSONObject c) throws Exception {
		return new JSONObject().put("liveId", c.optInt("liveId", 1)).put("uid", c.optLong("liveUid"))
				.put("channelId", c.optLong("channelId")).put("cdnId", 2).put("startTime", c.optLong("liveStart"))
				.put("mute", c.optInt("liveMute", 0));
	}

	/** The host leaves the mic: 20002 stops his push, 10002 tells the room; his time on it is added to his mic time there. */
	static void dropMic(JSONObject c) throws Exception {
		String uid = c.optString("liveUid");
		c.put("micMs" + uid, c.optLong("micMs" + uid) + System.currentTimeMillis() - c.optLong("liveStart"));
		c.remove("liveUid");
		publish(exclusive(uid, c.optString("channelId")), "publishStop", 20002, 0, new JSONObject());
		publish(broadcast(c.optString("channelId")), "publishStop", 10002, 0, new JSONObject());
	}

	/** The minutes uid has spent on the channel's mic (the 上麦 task), his time on it now included. */
	static long micMinutes(JSONObject c, String uid) {
		return (c.optLong("micMs" + uid) + (uid.equals(c.optString("liveUid")) ? System.currentTimeMillis() - c.optLong("liveStart") : 0)) / 60000;
	}

	/** The listeners who have come into the channel's room, its owner aside (the 新听众 task). */
	static int listeners(JSONObject c, BackendState s) throws Exception {
		int n = 0;
		JSONArray rows = s.table("channel_members");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject m = rows.getJSONObject(i);
			n += m.optString("channelId").equals(c.optString("channelId")) && m.has("inRoom") && !m.optString("uid").equals(c.optString("ownerUid")) ? 1 : 0;
		}
		return n;
	}

	/** ChannelUsrLabelInfo of the old room (channel_v2.entry): a user below level 2 is a newbie. */
	static JSONObject label(String uid, BackendState s) throws Exception {
		JSONObject u = s.user(uid);
		JSONObject dynamic = u == null ? null : u.optJSONObject("dynamic");
		int level = dynamic == null ? 0 : dynamic.optInt("level");
		return new JSONObject().put("newbie", level < 2 ? 1 : 0).put("color", 0)
				.put("icon", dynamic == null ? 0 : dynamic.optInt("godIcon")).put("famous", 0).put("bigman", 0).put("abox", 0);
	}

	/**
	 * channel.userInfo: the card of tid in a channel (tuser as UserInfo.decodeChannelData reads it; userValue:
	 * whether uid follows tid, the gifts tid got in channels, tid's fans).
	 */
	static JSONObject userInfo(JSONObject b, BackendState s) throws Exception {
		if (!session(b, s)) {
			return BackendServer.error(ILLEGAL_USER);
		}
		String tid = b.optString("tid");
		JSONObject t = s.user(tid);
		if (t == null) {
			return refused("用户不存在");
		}
		JSONObject basic = t.optJSONObject("static") == null ? new JSONObject() : t.optJSONObject("static");
		JSONObject dynamic = t.optJSONObject("dynamic") == null ? new JSONObject() : t.optJSONObject("dynamic");
		int gifts = 0;
		JSONArray trades = s.table("channel_trades");
		for (int i = 0; i < trades.length(); i++) {
			gifts += trades.getJSONObject(i).optString("tid").equals(tid) ? trades.getJSONObject(i).optInt("num") : 0;
		}
		JSONObject tuser = new JSONObject().put("uid", tid).put("name", basic.optString("name")).put("head", basic.optString("head"))
				.put("gender", basic.optInt("gender")).put("age", basic.optInt("age")).put("about", basic.optString("about"))
				.put("level", dynamic.optInt("level")).put("vipLevel", dynamic.optInt("vipLevel")).put("abox", 0);
		JSONObject value = new JSONObject().put("like", PeopleCommands.has("follows", b.optString("uid"), tid, s))
				.put("giftNum", gifts).put("followedNum", PeopleCommands.list(tid, 3, s).size()).put("titleNum", 0)
				.put("autoImgurl", "");
		return BackendServer.ok().put("tuser", tuser).put("userValue", value);
	}

	/**
	 * channel_v3.visitorManage: what the owner or an admin may do to tid, as the bits ChannelOperationMngerPop
	 * reads: 0x4 mute (0x8 muted now), 0x10 kick, 0x40 follow (0x80 followed), owner only: 0x1 抱上麦 (0x2 tid is on
	 * the mic) and 0x200 admin (0x400 tid is one).
	 */
	static JSONObject visitorManage(JSONObject b, BackendState s) throws Exception {
		JSONObject m = manage(b, s);
		if (m == null) {
			return refused("没有权限");
		}
		JSONObject c = channel(b.optString("channelId"), s);
		int sign = 0x4 | (forbidLeft(m) > 0 ? 0x8 : 0) | 0x10 | 0x40
				| (PeopleCommands.has("follows", b.optString("uid"), b.optString("tid"), s) ? 0x80 : 0);
		if (idType(c, b.optString("uid"), s) == 2) {
			sign |= 0x1 | (b.optString("tid").equals(c.optString("liveUid")) ? 0x2 : 0) | 0x200 | (m.optBoolean("admin") ? 0x400 : 0);
		}
		return BackendServer.ok().put("result", sign);
	}

	/** A channel's gifts, newest first, 20 after the row pageId (0: from the newest); for its owner and admins. */
	static JSONObject listTrade(JSONObject b, BackendState s) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		if (!session(b, s) || c == null || idType(c, b.optString("uid"), s) < 1) {
			return refused("没有权限");
		}
		long before = b.optLong("pageId", 0);
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray rows = new JSONArray();
		JSONArray trades = s.table("channel_trades");
		for (int i = trades.length() - 1; i >= 0 && rows.length() < PAGE; i--) {
			JSONObject t = trades.getJSONObject(i);
			if (t.optString("channelId").equals(c.optString("channelId")) && (before <= 0 || t.optLong("id") < before)) {
				rows.put(new JSONObject().put("id", t.optInt("id")).put("typeName", "收到礼物").put("icon", t.optString("icon"))
						.put("time", format.format(new java.util.Date(t.optLong("time"))))
						.put("remark", user(t.optString("uid"), s).optString("name") + "送给" + user(t.optString("tid"), s).optString("name")
								+ t.optString("giftName") + "×" + t.optInt("num")));
			}
		}
		return BackendServer.ok().put("trades", rows);
	}

	/** What each giver gave in channel c since the given time (the sums of his channel_trades' cost), in the order first given. */
	static java.util.Map<String, Integer> givers(JSONObject c, long since, BackendState s) throws Exception {
		java.util.Map<String, Integer> sums = new java.util.LinkedHashMap<String, Integer>();
		JSONArray trades = s.table("channel_trades");
		for (int i = 0; i < trades.length(); i++) {
			JSONObject t = trades.getJSONObject(i);
			if (t.optString("channelId").equals(c.optString("channelId")) && t.optLong("time") >= since) {
				BackendState.addTo(sums, t.optString("uid"), t.optInt("cost"));
			}
		}
		return sums;
	}

	/** channel.rank: who gave most in the channel, today (type 0) or ever (1); value is the channel's sum. */
	static JSONObject rank(JSONObject b, BackendState s) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		if (c == null) {
			return refused("频道不存在");
		}
		long since = b.optInt("type", 0) == 0 ? BackendState.startOfDay(0) : 0;
		java.util.Map<String, Integer> sums = givers(c, since, s);
		int total = 0;
		for (int sum : sums.values()) {
			total += sum;
		}
		java.util.List<String> uids = BackendState.largestFirst(sums);
		JSONArray ranks = new JSONArray();
		for (int i = (Math.max(1, b.optInt("page", 1)) - 1) * PAGE; i < uids.size() && ranks.length() < PAGE; i++) {
			JSONObject u = user(uids.get(i), s);
			ranks.put(new JSONObject().put("uid", uids.get(i)).put("name", u.optString("name")).put("head", u.optString("head"))
					.put("value", sums.get(uids.get(i))));
		}
		JSONObject owner = s.user(c.optString("ownerUid"));
		JSONObject dynamic = owner == null ? null : owner.optJSONObject("dynamic");
		return BackendServer.ok().put("ranks", ranks).put("value", total)
				.put("info", new JSONObject().put("channelId", c.optString("channelId")).put("name", c.optString("name"))
						.put("imgUrl", c.optString("imgUrl")))
				.put("user", user(c.optString("ownerUid"), s).put("vipLevel", dynamic == null ? 0 : dynamic.optInt("vipLevel")));
	}

	/** A listener of the old room asks for a guest seat (or takes the request back): rows of channel_guest_applies. */
	static JSONObject applyGuest(JSONObject b, BackendState s, boolean apply) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		if (!session(b, s) || c == null) {
			return BackendServer.error(ILLEGAL_USER);
		}
		JSONArray applies = s.table("channel_guest_applies");
		for (int i = applies.length() - 1; i >= 0; i--) {
			JSONObject a = applies.getJSONObject(i);
			if (a.optString("channelId").equals(c.optString("channelId")) && a.optString("uid").equals(b.optString("uid"))
					&& (apply || a.optLong("id") == b.optLong("guestApplyId"))) {
				applies.remove(i);
			}
		}
		if (apply) {
			applies.put(new JSONObject().put("id", System.nanoTime()).put("channelId", c.optString("channelId"))
					.put("uid", b.optString("uid")).put("seq", b.optInt("seq")).put("createTime", System.currentTimeMillis()));
			if (c.has("liveUid")) {
				PushRelay.push(c.optString("liveUid"), "20023", new JSONObject()); // the host's list refreshes
			}
		}
		return BackendServer.ok();
	}

	/**
	 * channel_v2.replyApplyPublishGuest: the host on the mic agrees (accept 1) to a request, which calls the
	 * applicant up (status 1; push 20024: his guest live's id and the time his 确认 must come by), or turns it down.
	 */
	static JSONObject replyApplyGuest(JSONObject b, BackendState s) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		JSONObject a = s.find("channel_guest_applies", "id", b.optString("guestApplyId"));
		if (!session(b, s) || c == null || a == null || !b.optString("uid").equals(c.optString("liveUid"))) {
			return BackendServer.error(ILLEGAL_USER);
		}
		if (b.optInt("accept") != 1) {
			dropApplies(c, a.optString("uid"), s);
			return BackendServer.ok();
		}
		a.put("status", 1).put("guestLiveId", System.nanoTime()).put("prepareExpireTime", System.currentTimeMillis() + PREPARE);
		PushRelay.push(a.optString("uid"), "20024", new JSONObject().put("body", new JSONObject().put("id", a.optLong("guestLiveId"))
				.put("prepareExpireTime", a.optLong("prepareExpireTime")).toString()));
		return BackendServer.ok();
	}

	/**
	 * channel_v2.startPublishGuest: the called-up applicant's 确认 seats him (the first free seat; his member row
	 * keeps the guest live), the room hears it (a line of type 106) and answers his guest live and the RTC
	 * room of the host's mic.
	 */
	static JSONObject startGuest(JSONObject b, BackendState s) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		JSONObject a = s.find("channel_guest_applies", "guestLiveId", b.optString("guestLiveId"));
		if (!session(b, s) || c == null || a == null || !a.optString("uid").equals(b.optString("uid"))) {
			return refused("连麦已取消");
		}
		dropApplies(c, a.optString("uid"), s);
		int seq = 1;
		while (seat(c, seq, s).has("userGuestLive")) {
			seq++;
		}
		JSONObject m = member(c.optString("channelId"), a.optString("uid"), s, true).put("seq", seq).put("mute", 0)
				.put("guestLiveId", a.optLong("guestLiveId")).put("guestStart", System.currentTimeMillis());
		PushRelay.channel(c.optString("channelId"), "", oldLine(c, m.optString("uid"), 106, s));
		return BackendServer.ok().put("guestLive", guestLive(c, m))
				.put("rtc", new JSONObject().put("roomName", c.optLong("channelId")).put("token", "rtc-" + m.optString("uid") + "-" + c.optInt("liveId")));
	}

	/**
	 * channel_v2.dropPublishGuest: tid (himself, or the host on the mic or the channel's owner or an admin) leaves
	 * his seat or his call-up; he hears it ends (push 20022), the room hears it too (a line of type 107).
	 */
	static JSONObject dropGuest(JSONObject b, BackendState s) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		String uid = b.optString("uid"), tid = b.optString("tid");
		if (!session(b, s) || c == null || !uid.equals(tid) && !uid.equals(c.optString("liveUid")) && idType(c, uid, s) < 1) {
			return BackendServer.error(ILLEGAL_USER);
		}
		dropApplies(c, tid, s);
		JSONObject m = member(c.optString("channelId"), tid, s, false);
		if (m != null) {
			m.put("seq", -1).remove("guestLiveId");
		}
		PushRelay.push(tid, "20022", new JSONObject());
		PushRelay.channel(c.optString("channelId"), "", oldLine(c, tid, 107, s));
		return BackendServer.ok();
	}

	/** Removes uid's requests for a guest seat of the channel. */
	static void dropApplies(JSONObject c, String uid, BackendState s) throws Exception {
		JSONArray applies = s.table("channel_guest_applies");
		for (int i = applies.length() - 1; i >= 0; i--) {
			JSONObject a = applies.getJSONObject(i);
			if (a.optString("channelId").equals(c.optString("channelId")) && a.optString("uid").equals(uid)) {
				applies.remove(i);
			}
		}
	}

	/** GuestLiveInfo of a seated guest: his seat, his mute and since when he is on it. */
	static JSONObject guestLive(JSONObject c, JSONObject m) throws Exception {
		return new JSONObject().put("id", m.optLong("guestLiveId")).put("channelId", c.optLong("channelId")).put("seq", m.optInt("seq"))
				.put("uid", m.optLong("uid")).put("mute", m.optInt("mute", 0)).put("startTime", m.optLong("guestStart"));
	}

	/**
	 * channel_v2.listApplyPublishGuest: the seated guests (status 2, with their guestLive), the applicants called up
	 * (1, with the guest live waiting for their 确认) and the open requests (0); the caller's own row as selfGuestApply.
	 */
	static JSONObject listApplyGuest(JSONObject b, BackendState s) throws Exception {
		JSONObject c = channel(b.optString("channelId"), s);
		if (c == null) {
			return refused("频道不存在");
		}
		String channelId = c.optString("channelId");
		JSONArray list = new JSONArray();
		JSONObject self = null;
		JSONArray rows = s.table("channel_members");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject m = rows.getJSONObject(i);
			if (m.optString("channelId").equals(channelId) && m.optInt("seq", -1) >= 0) {
				JSONObject row = apply(m, 2, s).put("guestLive", guestLive(c, m));
				list.put(row);
				if (m.optString("uid").equals(b.optString("uid"))) {
					self = row;
				}
			}
		}
		JSONArray applies = s.table("channel_guest_applies");
		for (int i = 0; i < applies.length(); i++) {
			JSONObject a = applies.getJSONObject(i);
			if (a.optString("channelId").equals(channelId)) {
				JSONObject row = apply(a, a.optInt("status"), s).put("id", a.optLong("id")).put("createTime", a.optLong("createTime"));
				if (a.has("guestLiveId")) {
					row.put("guestLive", new JSONObject().put("id", a.optLong("guestLiveId")).put("uid", a.optLong("uid"))
							.put("prepareExpireTime", a.optLong("prepareExpireTime")));
				}
				list.put(row);
				if (a.optString("uid").equals(b.optString("uid"))) {
					self = row;
				}
			}
		}
		JSONObject answer = BackendServer.ok().put("liveUid", c.optLong("liveUid")).put("guestApplyList", list);
		return self == null ? answer : answer.put("selfGuestApply", self);
	}

	static JSONObject apply(JSONObject row, int status, BackendState s) throws Exception {
		JSONObject u = user(row.optString("uid"), s);
		JSONObject basic = s.user(row.optString("uid")) == null ? new JSONObject() : s.user(row.optString("uid")).optJSONObject("static");
		return new JSONObject().put("channelId", row.optLong("channelId")).put("uid", row.optLong("uid")).put("seq", row.optInt("seq"))
				.put("status", status).put("user", new JSONObject().put("nickname", u.optString("name"))
						.put("avatarUrl", u.optString("head")).put("gender", basic.optInt("gender")).put("age", basic.optInt("age")));
	}
}

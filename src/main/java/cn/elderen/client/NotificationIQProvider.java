/*
 * Turns a server notification IQ into a NotificationIQ entity and, for some message types, acts on
 * it straight away through database writes, preference counters and in-app broadcasts. parseIQ
 * copies the XML child elements into one entity and then rewrites its body by type. A type 36 push
 * also hands its embedded offline batch to parserLine and sets state 2 on each listed message.
 * parserLine decodes a JSON array of offline messages, stores each one according to its type, and
 * calls changeMarryLevel or changeMasterInfo to move the relationship levels kept in user
 * preferences.
 */
package cn.elderen.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.ChatTypeDao;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.SettingShareprefence;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.utils.MessageTipUtil;

/**
 * 解析服务器消息的类
 */

public class NotificationIQProvider implements IQProvider {
	/**
	 * Both DAOs and chatTypeDao wrap the same application SQLite instance, so the application must
	 * be initialized before this provider is constructed.
	 */
	private RemoteMessageDao remoteMessageDao;
	private MessageDao messageDao;

	/**
	 * These three placeholders replace the body of voice, image and location messages after the
	 * real payload has been moved into its own field.
	 */
	private static final String SEND_VOICE = "[语音]";

	private static final String SEND_IMAGE = "[图片]";

	private static final String SEND_LOCATION = "[位置]";

	private static final String HEAD_URL = "http://static.chat.example/pic/head/";
	private Context context;
	private ChatTypeDao chatTypeDao;

	/**
	 * Only read here, for the birthday reminder switch, which defaults to on.
	 */
	private SharedPreferences settingPrefs;

	private UserconfigShareprefence userconfigShareprefence;

	public NotificationIQProvider(Context context) {
		this.context = context;
		remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance()
				.getSqliteInstance(), context);
		messageDao = new MessageDao(XiehouApplication.getInstance()
				.getSqliteInstance());
		chatTypeDao = new ChatTypeDao(XiehouApplication.getInstance()
				.getSqliteInstance());
		settingPrefs = SettingShareprefence.getSettingSharedpre(context);


		userconfigShareprefence = new UserconfigShareprefence(context);
	}

	/**
	 * Reads child elements until the closing notification tag, then post-processes the entity by
	 * type; the entity is returned even if parsing stopped early.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) {// 解析服务发送过来的消息
		NotificationIQ notification = new NotificationIQ();// 返回消息实体

		boolean done = false;
		while (!done) {// 数据封装到信息实体
			int eventType;
			try {
				// Each START_TAG is matched against every known name; nextText leaves the parser
				// on that element's END_TAG, so unknown elements are simply skipped.
				eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if ("id".equals(parser.getName())) {
						String id = parser.nextText();
						notification.setId(id);
					}
					if ("apiKey".equals(parser.getName())) {
						String apiKey = parser.nextText();
						notification.setApiKey(apiKey);
					}
					if ("from".equals(parser.getName())) {
						String fromUid = parser.nextText();
						notification.setFromUid(fromUid);
					}
					if ("fromUserName".equals(parser.getName())) {
						String fromUsername = parser.nextText();
						notification.setFromUsername(fromUsername);
					}
					if ("to".equals(parser.getName())) {
						String toUid = parser.nextText();
						notification.setToUid(toUid);
					}
					if ("type".equals(parser.getName())) {
						String type = parser.nextText();
						notification.setMsgType(type);
					}
					if ("body".equals(parser.getName())) {
						String body = parser.nextText();
						notification.setBody(body);
					}
					if ("sendTime".equals(parser.getName())) {
						String sendTime = parser.nextText();
						notification.setSendTime(sendTime);

					}
					if ("image".equals(parser.getName())) {
						String image = parser.nextText();
						// A value that already starts with http is kept as it is; otherwise it is
						// treated as a file name, so "a.jpg" becomes the head URL prefix plus
						// "a.jpg".
						if (image.startsWith("http")) {
							notification.setHead(image);
						} else {
							notification.setHead(HEAD_URL + image);

						}
					}

					if ("distance".equals(parser.getName())) {
						String dis = parser.nextText();
						notification.setDis(dis);
					}
					if ("mobileId".equals(parser.getName())) {
						String mobileId = parser.nextText();
						notification.setM_id(mobileId);
					}
					if ("state".equals(parser.getName())) {// 信息发送状态
						String state = parser.nextText();
						notification.setState(state);
					}
					if ("msgList".equals(parser.getName())) {
						notification.setMsgList(parser.nextText());
					}
					if ("server".equals(parser.getName())) {
						notification.setServer(parser.nextText());
					}
					if ("voiceTime".equals(parser.getName())) {
						String recordtime = parser.nextText();
						// A non-numeric voiceTime throws, and the catch below ends the loop, so
						// any element after it stays unset.
						notification.setSound_time(Integer.valueOf(recordtime));
					}
					if ("bodySmall".equals(parser.getName())) {
						notification.setImageSmall(parser.nextText());
					}
					if ("msgModel".equals(parser.getName())) {
						String msgModel = parser.nextText();
						// Here and for abox and vipCode, a non-numeric value is stored as 0
						// instead of throwing.
						notification
								.setMsgModel(Commtool.isNumeric(msgModel) ? Integer
										.valueOf(msgModel) : 0);
					}

					if ("abox".equals(parser.getName())) {
						String headDecoration = parser.nextText();
						notification.setHeadDecoration(Commtool
								.isNumeric(headDecoration) ? Integer
								.valueOf(headDecoration) : 0);
					}

					if ("vipCode".equals(parser.getName())) {
						String vipCode = parser.nextText();
						notification
								.setVipCode(Commtool.isNumeric(vipCode) ? Integer
										.valueOf(vipCode) : 0);
					}
					if ("stateList".equals(parser.getName())) {
						notification.setStateList(parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("notification".equals(parser.getName())) {
						done = true;
					}
				}
			} catch (Exception e) {
				// Any parser error ends reading silently and keeps the fields filled so far.
				break;
			}

		}

		String type = notification.getMsgType();

		if (Commtool.isNumeric(type)) {
			if (type.equals("51") || type.equals("52") || type.equals("53")
					|| type.equals("54") || type.equals("55")) {
				// Types 51 to 55 carry "text^@#tag"; for example "hi^@#7" leaves body "hi" and
				// discoverTag 7, and a body without exactly one separator is left untouched.
				String[] bodys = notification.getBody().split("\\^@#");
				if (bodys.length == 2) {
					notification.setBody(bodys[0]);
					if (Commtool.isNumeric(bodys[1])) {
						notification.setDiscoverTag(Integer.valueOf(bodys[1]));
					}
				}
			}

			if (type.equals("3") || type.equals("52")) {// 位置
				if (notification.getBody() != null) {
					// The body is "longitude#latitude"; "113.2#23.1" gives longit 113.2 and latit
					// 23.1, and unparsable numbers leave both unset.
					String[] latlon = notification.getBody().split("#");
					if (latlon.length == 2) {
						try {
							notification.setLongit(Double.valueOf(latlon[0]));
							notification.setLatit(Double.valueOf(latlon[1]));
						} catch (Exception e) {
						}
					} else {
						// A missing body or one with the wrong number of parts gets a fixed
						// default coordinate pair instead.
						notification.setLongit(23.0);
						notification.setLatit(114.0);
					}
				} else {
					notification.setLongit(23.0);
					notification.setLatit(114.0);
				}
				// The body is replaced only after the coordinates have been read from it.
				notification.setBody(SEND_LOCATION);
			} else if (type.equals("2")) {// 图
				notification.setImage_large(notification.getBody());
				notification.setBody(SEND_IMAGE);

			} else if (type.equals("4")) {// 语音
				notification.setSound(notification.getBody());
				notification.setBody(SEND_VOICE);
			} else if (type.equals("36")) {// 消息状态发送
				// A type 36 push carries the offline batch in msgList; parserLine is called even
				// when msgList is empty, because it first asks the XMPP connection for offline
				// notifications.
				parserLine(notification.getMsgList());

				// stateList is a JSON array of mobile ids; each non-empty id gets state 2 in both
				// tables and one ACTION_NOTIFICATION_STATE broadcast, and a malformed array drops
				// the rest silently.
				if (Commtool.stringValid(notification.getStateList())) {
					try {
						JSONArray jsonArray = new JSONArray(
								notification.getStateList());
						int size = jsonArray.length();
						for (int i = 0; i < size; i++) {
							if (Commtool.stringValid(jsonArray.getString(i))) {
								NotificationIQ notificationIQ = new NotificationIQ();
								notificationIQ.setM_id(jsonArray.getString(i));
								notificationIQ.setState("2");
								messageDao.UpdateMessageStateByMid("2",
										notificationIQ.getM_id());
								remoteMessageDao.UpdateMessageStateByMid("2",
										notificationIQ.getM_id());
								Intent chat = new Intent(
										NotificationSenderListener.ACTION_NOTIFICATION_STATE);
								chat.setPackage(context.getPackageName());
								chat.putExtra("state", notificationIQ);
								context.sendBroadcast(chat);

								// A fresh entity carrying only the mobile id and state is passed
								// to removeIq, not the parsed notification.
								XiehouApplication.getInstance().removeIq(
										notificationIQ);

							}
						}

					} catch (Exception e) {
					}
				}
			}
		}

		return notification;
	}

	/**
	 * Stores and dispatches a JSON array of offline messages; the broadcasts at the end go out
	 * once per batch, and only if no JSONException escapes.
	 */
	private void parserLine(String result) {

		// Runs before the batch is checked, so an empty or invalid result still triggers this
		// request.
		NotificationService.getXmpp().setTouid(
				SharedPreEditor.getUserInfo(context, "Uid"));
		NotificationService.getXmpp().getOffNotification("1");

		if (Commtool.stringValid(result)) {
			try {
				JSONArray arr;

				System.out.println("离线消息---------：" + result);

				arr = new JSONArray(result);

				int size = arr.length();
				// At most the first 250 entries are handled; the rest of the array is ignored.
				if (size > 250) {
					size = 250;
				}
				// A new entity is built for every entry, so no value from the previous entry
				// stays behind.
				for (int i = 0; i < size; i++) {
					NotificationIQ notificationIQ = new NotificationIQ();
					JSONObject obj = arr.getJSONObject(i);
					notificationIQ.setIsAuth(obj.optInt("isAuth", 0));
					notificationIQ.setVipCode(obj.optInt("vipCode", 0));
					notificationIQ.setMsgModel(obj.optInt("msgModel", 0));

					notificationIQ.setSound_time(obj.optInt("voiceTime", 0));
					notificationIQ.setId(obj.optString("id"));
					notificationIQ.setFromUid(obj.optString("from"));
					notificationIQ.setToUid(obj.optString("to"));
					notificationIQ.setBody(obj.optString("body"));
					notificationIQ.setImageSmall(obj.optString("bodySmall", ""));
					String state = obj.optString("state");
					notificationIQ.setState(state);

					String type = obj.optString("type", "");
					notificationIQ.setMsgType(type);
					notificationIQ.setSendTime(obj.optString("sendTime"));
					notificationIQ.setFromUsername(obj
							.optString("fromUserName"));
					// Same head rule as in parseIQ: absolute http values are kept and anything
					// else is prefixed, including a missing image, which becomes the bare prefix.
					if (obj.optString("image").startsWith("http")) {
						notificationIQ.setHead(obj.optString("image"));
					} else {
						notificationIQ.setHead(HEAD_URL
								+ obj.optString("image"));

					}
					notificationIQ.setDis(obj.optString("distance"));
					notificationIQ.setM_id(obj.optString("mobileId"));
					// Type 9 entries without a sender name get a fixed display name.
					if (type.equals("9")) {

						if (!Commtool.stringValid(notificationIQ
								.getFromUsername())) {
							notificationIQ.setFromUsername("恋恋");
						}
					}
					// For type 13, a row is stored as type 155 only if the sender is numeric, is
					// not the current user, and is already in the remote table. The entry then
					// ends here and the batch goes on with the next entry.
					if (type.equals("13")) {
						if (Commtool.isNumeric(notificationIQ.getFromUid())
								&& !notificationIQ.getFromUid().equals(
										SharedPreEditor.getUserInfo(context,
												"Uid"))
								&& remoteMessageDao
										.checkIsExistByUid(notificationIQ
												.getFromUid())) {
							notificationIQ.setDection(5);
							notificationIQ.setMsgType("155");
							messageDao.insertMessage(notificationIQ, false);

						}
						continue;
					}

					// Only types accepted by isMytype are stored or announced; type 50 is excluded
					// even if accepted.
					if (MessageTipUtil.isMytype(type) && !type.equals("50")) {// 大分类属于我的并过滤群消息
						if (type.equals("51") || type.equals("52")
								|| type.equals("53") || type.equals("54")
								|| type.equals("55")) {
							String[] bodys = notificationIQ.getBody().split(
									"\\^@#");

							if (bodys.length == 2) {
								notificationIQ.setBody(bodys[0]);
								if (Commtool.isNumeric(bodys[1])) {
									notificationIQ.setDiscoverTag(Integer
											.valueOf(bodys[1]));
								}
							}
						}

						if (type.equals("2")) {
							notificationIQ.setImage_large(notificationIQ
									.getBody());
							notificationIQ.setBody(SEND_IMAGE);
						} else if (type.equals("3") || type.equals("52")) {// 位置
							notificationIQ.setBody(SEND_LOCATION);
							// The raw JSON body is read again because the entity's body has just
							// been replaced by the location placeholder.
							String body = obj.optString("body", "");
							try {
								String[] latlon = body.split("#");
								if (latlon.length == 2) {
									notificationIQ.setLongit(Double
											.valueOf(latlon[0]));
									notificationIQ.setLatit(Double
											.valueOf(latlon[1]));
								}
							} catch (Exception e) {
							}
						} else if (type.equals("4")) {
							notificationIQ.setSound(notificationIQ.getBody());
							notificationIQ.setBody(SEND_VOICE);
						}

						// Wish-tree messages only bump a counter and broadcast; they are not
						// stored.
						if (type.equals("41")) {// 愿望树收到了新信息
							userconfigShareprefence
									.setIntConfig(
											"tree_message_count",
											userconfigShareprefence
													.getIntConfig(
															"tree_message_count",
															0) + 1);

							Intent intent = new Intent(
									"com.xiehou.tree.message_record");
							context.sendBroadcast(intent);
						} else if (type.equals("27")) {// 收到了广播
							// The body is a JSON object; the summary saved is "sender：" plus the
							// image placeholder when an image is present, plus the text, along
							// with a count and the time. A malformed body skips all three writes
							// but still sends the broadcast.
							StringBuffer stringBuffer = new StringBuffer();
							try {
								JSONObject jsonObject = new JSONObject(
										notificationIQ.getBody());

								stringBuffer.append(notificationIQ
										.getFromUsername());
								stringBuffer.append("：");

								if (Commtool.stringValid(jsonObject.optString(
										"image", ""))) {
									stringBuffer.append(SEND_IMAGE);
								}
								stringBuffer.append(jsonObject.optString("body",
										""));

								userconfigShareprefence
										.setIntConfig(
												"broadcast_count",
												userconfigShareprefence
														.getIntConfig(
																"broadcast_count",
																0) + 1);

								userconfigShareprefence.setConfig(
										"broadcast_time",
										jsonObject.optString("time", ""));

								userconfigShareprefence.setConfig(
										"broadcast_body",
										stringBuffer.toString());

							} catch (Exception e) {
							}

							Intent it = new Intent(
									"com.xiehou.message.contacts_me");
							it.setPackage(context.getPackageName());
							it.putExtra("notificationEntity", notificationIQ);
							context.sendBroadcast(it);
						} else if (type.equals("31")) {// 婚恋消息
							changeMarryLevel(notificationIQ.getBody(),
									notificationIQ.getFromUid());
							// changeMarryLevel has already run, so a blessing (body 14) updates
							// its counter without being stored as a message.
							if (!notificationIQ.getBody().equals("14")) {// 祝福无需保存
								remoteMessageDao.checkInsertOrUpdate(
										notificationIQ);
								messageDao.insertMessage(notificationIQ, false);
							}

						} else if (type.equals("30")) {// 师徒消息
							messageDao.insertMessage(notificationIQ, false);
							userconfigShareprefence
									.setIntConfig(
											"master_message_count",
											userconfigShareprefence
													.getIntConfig(
															"master_message_count",
															0) + 1);

							Intent itIntent = new Intent(
									"com.xiehou.action.lianai_me_unread");
							itIntent.putExtra("type", 0);
							context.sendBroadcast(itIntent);
							// Only numeric bodies can change the master relationship level.
							if (Commtool.isNumeric(notificationIQ.getBody())) {
								changeMasterInfo(notificationIQ);
							}

						} else if (type.equals("33") || type.equals("34")) {// 猜拳
							if (MessageTipUtil.isMorraType(notificationIQ,
									context)) {
								// Morra messages set the count to 1 instead of adding to it, so it
								// acts as a flag.
								userconfigShareprefence.setIntConfig(
										"morra_message_count", 1);

								Intent intent = new Intent(
										"com.xiehou.action.lianai_me_unread");
								intent.putExtra("type", 0);
								context.sendBroadcast(intent);
							}
						} else if (type.equals("43")) {// 生日
							if (settingPrefs.getBoolean(
									"birthday_message_remind", true)) {
								// The birthday payload is written to a per-user file, and the body
								// is cleared before the remote row is stored, so the table keeps
								// no copy of it.
								FileUtil.writeFileData(
										"birthday_data"
												+ SharedPreEditor.getUserInfo(
														context, "Uid"),
										notificationIQ.getBody(), context);
								notificationIQ.setBody("");
								remoteMessageDao
										.checkInsertOrUpdate(notificationIQ);
							}
						} else if (MessageTipUtil.isTalkMessage(type)) {// 话题

							// Topic messages are stored with my_read 1 and counted separately.
							notificationIQ.setMy_read(1);
							messageDao.insertMessage(notificationIQ, false);
							userconfigShareprefence
									.setIntConfig(
											"talk_message_unread_count",
											userconfigShareprefence
													.getIntConfig(
															"talk_message_unread_count",
															0) + 1);
							Intent it = new Intent(
									"com.xiehou.action.me.change_data.topic_diamic");
							context.sendBroadcast(it);
						} else if (type.equals("81")) {// 游戏通知
							try {
								JSONObject jsonObject = new JSONObject(
										notificationIQ.getBody());
								// optInt gives 0 when gameCode is missing; a malformed body keeps
								// the vipCode read from the entry.
								notificationIQ.setVipCode(jsonObject
										.optInt("gameCode"));
							} catch (Exception e) {
							}
							messageDao.insertMessage(notificationIQ, false);
							Intent it = new Intent(
									"com.xiehou.game_system_message");
							it.setPackage(context.getPackageName());
							it.putExtra("notificationEntity", notificationIQ);
							context.sendBroadcast(it);
						} else {
							// Types 6 and 55 each add one to the new-fans count; type 55 falls
							// through to this branch because no earlier branch claims it.
							if (type.equals("6") || type.equals("55")) {
								userconfigShareprefence
										.setIntConfig(
												"new_fans_count",
												userconfigShareprefence
														.getIntConfig(
																"new_fans_count",
																0) + 1);

								Intent itIntent = new Intent(
										"com.xiehou.action.friendlist.addconcerns");
								context.sendBroadcast(itIntent);
							}

							if (type.equals("4") || type.equals("54")) {
								notificationIQ.setHasPlay(1);
							}
							// A follow notice is stored as chat type 1, so isChatType below sees
							// type 1, not 6.
							if (type.equals("6")) {// 添加关注保存成聊天类型
								notificationIQ.setMsgType("1");
							}
							remoteMessageDao.checkInsertOrUpdate(notificationIQ);
							messageDao.insertMessage(notificationIQ,
									MessageTipUtil.isChatType(notificationIQ));
							if (MessageTipUtil.isChatType(notificationIQ)) {// 属于聊天类型需要特殊显示
								chatTypeDao.receiveInsertOrUpdate(notificationIQ);

								if (XiehouApplication.getInstance().isChat) {
									Intent intent = new Intent(
											NotificationSenderListener.ACTION_NOTIFICATION_CHAT);
									if (type.equals("6")
											&& notificationIQ.getMsgType()
													.equals("1")) {
										// The original type 6 is restored before broadcasting, so
										// chat receivers see a follow notice while the stored rows
										// keep type 1.
										notificationIQ.setMsgType(type);
									}
									intent.setPackage(context.getPackageName());
									intent.putExtra("notificationEntity",
											notificationIQ);
									context.sendBroadcast(intent);
								}

							}

						}

					}
				}
				// These two refresh broadcasts are sent even when the batch held no usable
				// entries.
				Intent mainIntent = new Intent(
						"com.xiehou.action.unread");

				context.sendBroadcast(mainIntent);

				Intent it = new Intent(
						"com.xiehou.action.message_list");
				context.sendBroadcast(it);

			} catch (JSONException e) {
				// A bad entry aborts the rest of the batch and skips both refresh broadcasts;
				// entries already stored stay stored.
				e.printStackTrace();
			}
		}
	}

	/**
	 * teacherLevel moves between -1 and 0 on body 3 or 7 and from 0 to 1 on body 13; each change
	 * applies only from the expected current level, so repeated messages have no effect.
	 */
	private void changeMasterInfo(NotificationIQ notificationIQ) {
		if (notificationIQ.getBody().equals("3") && userconfigShareprefence.getIntValue("teacherLevel", -1) <= 0) {// 师徒申请成功
			userconfigShareprefence.setValue_int("teacherLevel", 0);

			if (Commtool.isNumeric(notificationIQ.getFromUid())) {
				userconfigShareprefence.setConfig("teacherUid",
						notificationIQ.getFromUid());
			}

		} else if (notificationIQ.getBody().equals("7")
				&& userconfigShareprefence.getIntValue("teacherLevel", -1) == 0) {// 师徒关系解除
			userconfigShareprefence.setValue_int("teacherLevel", -1);
			userconfigShareprefence.setConfig("teacherUid", "0");

		} else if (notificationIQ.getBody().equals("13")
				&& userconfigShareprefence.getIntValue("teacherLevel", -1) == 0) {// 师傅公布徒弟
			userconfigShareprefence.setValue_int("teacherLevel", 1);

		}
	}

	/**
	 * marryLevel -1 means no relationship, 0 a pending application and above 0 a relationship:
	 * code 2 moves -1 to 0, 17 moves 0 to 1, 5 or 7 moves 0 back to -1, and 9 or 11 moves above 0
	 * back to -1. A non-numeric body changes nothing.
	 */
	private void changeMarryLevel(String body, String fromUid) {
		if (Commtool.isNumeric(body)) {
			int type = Integer.valueOf(body);
			if (type == 5 || type == 7) {// 申请婚恋被拒绝
				if (userconfigShareprefence.getIntValue("marryLevel", -1) == 0) {
					userconfigShareprefence.setValue_int("marryLevel", -1);
					userconfigShareprefence.setConfig("marryUid", "");

					Intent itIntent = new Intent(
							"com.xiehou.marry.data_change");
					context.sendBroadcast(itIntent);

				}
			} else if (type == 9 || type == 11) {// 婚恋解除
				// Only an established relationship (level above 0) is dissolved; a pending one is
				// left alone.
				if (userconfigShareprefence.getIntValue("marryLevel", -1) > 0) {
					userconfigShareprefence.setValue_int("marryLevel", -1);
					userconfigShareprefence.setConfig("marryUid", "");
					Intent itIntent = new Intent(
							"com.xiehou.marry.data_change");
					context.sendBroadcast(itIntent);

				}
			}

			else if (type == 14) {// 祝福
				// Blessings are counted every time, whatever the current marryLevel.
				userconfigShareprefence.setBooleanConfig("bless_new", true);

				userconfigShareprefence.setIntConfig("bless_count",
						userconfigShareprefence.getIntConfig("bless_count", 0) + 1);
				Intent it = new Intent("com.xiehou.marry.bless_count");
				context.sendBroadcast(it);
			}

			else if (type == 2) {
				// Any negative level counts as no relationship, so the sender becomes the pending
				// partner.
				if (userconfigShareprefence.getIntValue("marryLevel", -1) < 0) {// marryLevel<0说明此前没有婚恋关系
					userconfigShareprefence.setValue_int("marryLevel", 0);
					userconfigShareprefence.setConfig("marryUid", fromUid);
					Intent itIntent = new Intent(
							"com.xiehou.marry.data_change");

					context.sendBroadcast(itIntent);

				}

			} else if (type == 17) {// 接收请求
				// The sender's uid is written again on acceptance, replacing the one stored with
				// the application.
				if (userconfigShareprefence.getIntValue("marryLevel", -1) == 0) {// (marryLevel=0说明之前有申请婚恋)
					userconfigShareprefence.setValue_int("marryLevel", 1);
					userconfigShareprefence.setConfig("marryUid", fromUid);
					Intent itIntent = new Intent(
							"com.xiehou.marry.data_change");

					context.sendBroadcast(itIntent);

				}

			}

		}
	}
}

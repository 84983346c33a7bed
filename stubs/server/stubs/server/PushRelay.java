package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The push relay of the backend stand-in: what the app's chat server did beside relaying XMPP, which prosody
 * (stubs/servers.sh, 127.0.0.1:5222) does.
 *
 * push(toUid, type, fields) sends the notification IQ that the app's NotificationIQProvider reads and its
 * Notifier handles (type as IQType gives it, fields as the element names of the notification: from,
 * fromUserName, image, body, id, sendTime, mobileId, state, ...) to uid@localhost/mei, the push connection's
 * address, from a service account of its own on prosody (in-band registered like the app's accounts). A push
 * that prosody cannot deliver (the user is offline) is kept ("push_offline") and handed over in the offline
 * list (type 36, msgList) that the app asks the service for after each log-in.
 *
 * The app addresses a chat-group message (type 38) and its request for offline messages (type 36) to the XMPP
 * service itself, where prosody answers "service-unavailable", and a chat-room message (type 10000) to the
 * room's address, where prosody has nobody; prosody keeps no IQ for an absent user. So the relay also is an XMPP
 * front: port() is a TCP port that the app's XMPP_HOST/XMPP_PORT preferences point at; it passes each
 * connection's stream to prosody and back unchanged, except the password of the app's account (account()) and
 * these notifications, which it takes:
 * - a group message goes to the other members of its group ("chat_groups", as PeopleCommands keeps them) as
 *   type 38, its body with the group's name and head and the message id that the relay gives it (the rows of
 *   "chat_group_messages"); the sender gets type 39 (state 0 and that id, or state 3 when the sender is no
 *   member); a message the server itself posts there (toGroup: a paid red packet) goes to all the members;
 * - a room message (its body the message as JSON) is kept in "chatroom_messages" and goes to the room's other
 *   users ("chatroom_users", as ChatRoomCommands keeps them) as type 10000;
 * - a line said in the old channel room (type 56, to the service, its toUid the channel) is kept in
 *   "channel_messages" (the room's history that channel_v2.entry answers) and goes to the channel's
 *   other listeners as type 56, and the sender gets type 57 (state 0, the mobileId he gave); ChannelCommands
 *   sends the mic's changes there the same way (channel());
 * - a private chat line (a text, image, location or voice to uid@localhost/mei) goes on to the user as a push,
 *   kept like the others when the user is not connected, and the sender gets type 35 (state 0, the mobileId he gave) (a chat's picture or voice comes from its upload instead:
 *   ContentCommands.chatMedia pushes it, or hands a group's to fromMember);
 * - the request for offline messages is answered with the kept pushes of its uid, if there are any;
 * - a live room's line (the live connection's type 30, LIVE_NAMESPACE) goes to everybody in the live, the sender
 *   too, on their live connections (uid@localhost/live).
 * These forwards are not kept for offline users (the app's offline list skips their types).
 */
public class PushRelay {

	static final String XMPP_HOST = "127.0.0.1";
	static final int XMPP_PORT = 5222;
	/** prosody's VirtualHost, the service name of the app's connections (BaseXmppManager.SERVICE_NAME) */
	static final String SERVICE = "localhost";
	/** the resource of the app's push connection (XmppManager.RESOURCE) */
	static final String RESOURCE = "mei";
	static final String NAMESPACE = "androidpn:iq:notification";
	/** the live connection's notifications (NotificationIQLive) and its resource (XmppManagerLive.RESOURCE) */
	static final String LIVE_NAMESPACE = NAMESPACE + ":live";
	static final String LIVE_RESOURCE = "live";
	private static final String ACCOUNT = "pushrelay";
	/** The stand-in's secret for its users' prosody passwords (account()); it stays on the server. */
	private static final byte[] SECRET = "stand-in push relay secret".getBytes();

	private static ServerSocket front;
	private static XMPPConnection service;
	/** The pushes sent and not answered yet, by packet id. */
	private static final Map<String, JSONObject> SENT = new HashMap<String, JSONObject>();

	/** Opens the XMPP front once; returns its port. */
	static synchronized int start() throws IOException {
		if (front == null) {
			front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread t = new Thread("push-relay") {
				@Override
				public void run() {
					accept(front);
				}
			};
			t.setDaemon(true);
			t.start();
		}
		return front.getLocalPort();
	}

	/** The port of the XMPP front (the app's XMPP_PORT; XMPP_HOST is 127.0.0.1). */
	public static synchronized int port() throws IOException {
		return start();
	}

	/**
	 * Sends uid toUid the notification of that type with these fields (each field an element of the
	 * notification). When prosody answers that nobody takes it (the user is not connected), it is kept for the
	 * user's next request for offline messages.
	 */
	public static void push(String toUid, String type, JSONObject fields) {
		send(toUid, type, fields, true);
	}

	/** A system message (type 9 from 10000, its title and content as ChatAdapter draws one), kept while he is away. */
	static void system(String toUid, String id, String title, String content) throws Exception {
		push(toUid, "9", new JSONObject().put("id", id).put("from", "10000")
				.put("body", new JSONObject().put("title", title).put("content", content).toString()).put("sendTime", now()));
	}

	/** A push; kept when undelivered if keep (the relay's own forwards are not: the offline list skips them). */
	static void send(String toUid, String type, JSONObject fields, boolean keep) {
		send(toUid, type, fields, keep, NAMESPACE, RESOURCE);
	}

	/** A notification of that namespace to the user's connection of that resource. */
	private static void send(String toUid, String type, JSONObject fields, boolean keep, String namespace, String resource) {
		try {
			JSONObject n = new JSONObject(fields.toString()).put("to", toUid).put("type", type);
			final StringBuilder xml = new StringBuilder("<notification xmlns=\"" + namespace + "\">");
			for (Iterator<String> keys = n.keys(); keys.hasNext();) {
				String key = keys.next();
				xml.append('<').append(key).append('>').append(StringUtils.escapeForXML(n.optString(key))).append("</")
						.append(key).append('>');
			}
			xml.append("</notification>");
			IQ iq = new IQ() {
				@Override
				public String getChildElementXML() {
					return xml.toString();
				}
			};
			iq.setType(IQ.Type.SET);
			iq.setTo(toUid + "@" + SERVICE + "/" + resource);
			XMPPConnection c = service();
			if (keep) {
				synchronized (SENT) {
					SENT.put(iq.getPacketID(), n);
				}
			}
			c.sendPacket(iq);
		} catch (Exception e) {
			System.err.println("push relay: no push to " + toUid + ": " + e);
		}
	}

	/** prosody's answer to a push: an error (nobody took it) keeps the notification. */
	private static void answered(Packet p) {
		JSONObject n;
		synchronized (SENT) {
			n = SENT.remove(p.getPacketID());
		}
		if (n != null && ((IQ) p).getType() == IQ.Type.ERROR) {
			BackendState s = BackendServer.state();
			synchronized (s) {
				s.table("push_offline").put(n);
			}
		}
	}

	/** The kept notifications of the uid (taken out of "push_offline") as the offline list (type 36). */
	private static void offline(String uid) throws Exception {
		JSONArray list = new JSONArray();
		BackendState s = BackendServer.state();
		synchronized (s) {
			JSONArray kept = s.table("push_offline");
			for (int i = 0; i < kept.length(); i++) {
				if (uid.equals(kept.getJSONObject(i).optString("to"))) {
					list.put(kept.remove(i--));
				}
			}
		}
		// no answer without messages: each offline list makes the app ask for the next one
		if (list.length() > 0) {
			send(uid, "36", new JSONObject().put("msgList", list.toString()), false);
		}
	}

	/** The service account's connection (made, and the account registered, when first needed). */
	private static synchronized XMPPConnection service() throws XMPPException {
		if (service == null || !service.isConnected() || !service.isAuthenticated()) {
			String resource = "relay-" + UUID.randomUUID().toString().substring(0, 8);
			service = connect();
			try {
				service.login(ACCOUNT, ACCOUNT, resource);
			} catch (XMPPException e) {
				// no such account yet: register it (on a new stream, as the failed one takes no second log-in)
				service.disconnect();
				service = connect();
				service.getAccountManager().createAccount(ACCOUNT, ACCOUNT);
				service.login(ACCOUNT, ACCOUNT, resource);
			}
			service.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet p) {
					answered(p);
				}
			}, new PacketTypeFilter(IQ.class));
		}
		return service;
	}

	private static XMPPConnection connect() throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(XMPP_HOST, XMPP_PORT, SERVICE);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		return c;
	}

	// ---------------------------------------------------------------- the front

	private static void accept(ServerSocket listen) {
		while (!listen.isClosed()) {
			try {
				final Socket client = listen.accept();
				new Thread("push-relay-client") {
					@Override
					public void run() {
						relay(client);
					}
				}.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** One app connection: prosody's side goes back as it is; the app's side goes through stanzas(). */
	private static void relay(final Socket client) {
		Socket server = null;
		try {
			server = new Socket(XMPP_HOST, XMPP_PORT);
			final Socket prosody = server;
			Thread down = new Thread("push-relay-down") {
				@Override
				public void run() {
					try {
						InputStream in = prosody.getInputStream();
						OutputStream out = client.getOutputStream();
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
							out.flush();
						}
					} catch (IOException e) {
						// one side closed
					} finally {
						close(client);
					}
				}
			};
			down.start();
			stanzas(new InputStreamReader(client.getInputStream(), "UTF-8"), prosody.getOutputStream());
		} catch (IOException e) {
			// one side closed
		} finally {
			close(server);
			close(client);
		}
	}

	/**
	 * Copies the app's XML stream to prosody, a top-level element (a stanza) at a time, keeping back the
	 * stanzas that take() handles. The stream header (sent again after log-in) and whitespace go on at once.
	 */
	private static void stanzas(Reader in, OutputStream out) throws IOException {
		StringBuilder unit = new StringBuilder();
		int depth = 0;
		for (int c; (c = in.read()) != -1;) {
			if (c != '<') {
				unit.append((char) c);
				if (depth < 2) {
					forward(unit, out);
				}
				continue;
			}
			StringBuilder tag = new StringBuilder("<");
			char quote = 0;
			for (int d; (d = in.read()) != -1;) {
				tag.append((char) d);
				if (quote != 0) {
					quote = d == quote ? 0 : quote;
				} else if (d == '"' || d == '\'') {
					quote = (char) d;
				} else if (d == '>') {
					break;
				}
			}
			String t = tag.toString();
			unit.append(t);
			if (t.startsWith("<?") || t.startsWith("<!")) {
				if (depth < 2) {
					forward(unit, out);
				}
			} else if (t.startsWith("<stream:stream")) {
				depth = 1;
				forward(unit, out);
			} else if (t.startsWith("</stream:stream")) {
				depth = 0;
				forward(unit, out);
			} else if (t.startsWith("</")) {
				if (--depth <= 1) {
					stanza(unit, out);
				}
			} else if (t.endsWith("/>")) {
				if (depth <= 1) {
					stanza(unit, out);
				}
			} else {
				depth = Math.max(depth, 1) + 1;
			}
		}
	}

	private static void stanza(StringBuilder unit, OutputStream out) throws IOException {
		String s = unit.toString().trim();
		boolean taken = false;
		if (s.startsWith("<iq") && s.contains("\"" + NAMESPACE)) {
			try {
				taken = take(s);
			} catch (Exception e) {
				System.err.println("push relay: " + e);
			}
		}
		if (taken) {
			unit.setLength(0);
		} else {
			account(unit);
			forward(unit, out);
		}
	}

	/**
	 * The app logs its XMPP account in (SASL PLAIN) and registers it (jabber:iq:register) with its uid and the
	 * user's login key. The account's password on prosody is the relay's own for the uid (password()): a log-in
	 * whose key is an open session of that uid goes on with it, any other as it came (prosody refuses it); a
	 * registration always gets it, so an account made here opens only with a session.
	 */
	private static void account(StringBuilder unit) {
		String s = unit.toString();
		try {
			if (s.trim().startsWith("<auth") && s.contains("\"PLAIN\"") && s.contains("</auth>")) {
				int start = s.indexOf('>') + 1, end = s.indexOf("</auth>");
				String[] plain = new String(Base64.getDecoder().decode(s.substring(start, end).trim()), "UTF-8").split("\0", -1);
				boolean session;
				synchronized (BackendServer.state()) {
					session = plain.length == 3 && BackendServer.state().checkSession(plain[1], plain[2]);
				}
				if (session) {
					unit.replace(start, end, Base64.getEncoder().encodeToString(
							(plain[0] + "\0" + plain[1] + "\0" + password(plain[1])).getBytes("UTF-8")));
				}
			} else if (s.trim().startsWith("<iq") && s.contains("jabber:iq:register") && s.contains("<password>")) {
				String user = s.substring(s.indexOf("<username>") + "<username>".length(), s.indexOf("</username>"));
				unit.replace(s.indexOf("<password>") + "<password>".length(), s.indexOf("</password>"), password(user));
			}
		} catch (Exception e) {
			System.err.println("push relay: " + e);
		}
	}

	/** The prosody password of a user's account: an HMAC of the uid under the stand-in's own secret. */
	private static String password(String uid) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(uid.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static void forward(StringBuilder unit, OutputStream out) throws IOException {
		out.write(unit.toString().getBytes("UTF-8"));
		out.flush();
		unit.setLength(0);
	}

	// ---------------------------------------------------------------- what the relay takes

	/** Handles a group or room message; false for every other notification (it goes on to prosody). */
	static boolean take(String stanza) throws Exception {
		Element iq = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(stanza))).getDocumentElement();
		Map<String, String> f = new HashMap<String, String>();
		boolean live = false;
		for (Node n = iq.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("notification".equals(n.getNodeName())) {
				live = LIVE_NAMESPACE.equals(((Element) n).getAttribute("xmlns"));
				for (Node e = n.getFirstChild(); e != null; e = e.getNextSibling()) {
					if (e instanceof Element) {
						f.put(e.getNodeName(), e.getTextContent());
					}
				}
			}
		}
		String type = f.get("type");
		if (live) {
			if ("30".equals(type) && SERVICE.equals(iq.getAttribute("to"))) {
				liveRoom(f);
				return true;
			}
			return false;
		}
		if ("38".equals(type) && SERVICE.equals(iq.getAttribute("to"))) {
			group(f);
			return true;
		} else if ("36".equals(type) && SERVICE.equals(iq.getAttribute("to"))) {
			offline(f.get("to"));
			return true;
		} else if ("10000".equals(type)) {
			room(f);
			return true;
		} else if ("56".equals(type) && SERVICE.equals(iq.getAttribute("to"))) {
			// a line said in the old channel room: to its listeners, and its state (57) back to the sender
			JSONObject line = new JSONObject(f.get("body")).put("id", f.get("id")).put("broadcastState", 0);
			synchronized (BackendServer.state()) {
				BackendServer.state().table("channel_messages").put(new JSONObject(line.toString()).put("channelId", f.get("to")));
			}
			channel(f.get("to"), f.get("from"), line);
			send(f.get("from"), "57", new JSONObject().put("id", f.get("id")).put("mobileId", f.get("mobileId")).put("state", "0"), false);
			return true;
		} else if (CHAT_TYPES.contains("," + type + ",") && iq.getAttribute("to").endsWith("@" + SERVICE + "/" + RESOURCE)) {
			// a private line: sent on as a push, so that it is kept for an absent user's offline list, and its state
			// (35, state 0: the server has it) back to the sender; the line gets its id here (the app sends none)
			String to = iq.getAttribute("to");
			f.put("id", "chat-" + f.get("from") + "-" + System.nanoTime());
			JSONObject fields = new JSONObject();
			for (Map.Entry<String, String> e : f.entrySet()) {
				fields.put(e.getKey(), e.getValue());
			}
			send(to.substring(0, to.indexOf('@')), type, fields, true);
			send(f.get("from"), "35", new JSONObject().put("id", f.get("id")).put("mobileId", f.get("mobileId")).put("state", "0"), false);
			return true;
		}
		return false;
	}

	/** The types of a private chat's lines (text, image, location, voice, truth, first lines) that the relay keeps. */
	private static final String CHAT_TYPES = ",1,2,3,4,7,8,51,52,53,54,55,";

	private static void group(Map<String, String> f) throws Exception {
		String from = f.get("from");
		String id = fromMember(f.get("to"), from, new JSONObject(f.get("body")), f.get("mobileId"));
		send(from, "39", new JSONObject().put("id", id == null ? "" : id).put("mobileId", f.get("mobileId"))
				.put("state", id == null ? "3" : "0"), false);
	}

	/**
	 * A message from a member of the group (its text here, its picture or voice from the upload): sent to the other
	 * members (toGroup); its id, or null when from is no member.
	 */
	static String fromMember(String groupId, String from, JSONObject message, String mobileId) throws Exception {
		List<String> others = new ArrayList<String>();
		JSONObject g;
		boolean member;
		BackendState s = BackendServer.state();
		synchronized (s) {
			g = s.find("chat_groups", "chatGroupId", groupId);
			JSONArray members = g == null ? new JSONArray() : g.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				if (!members.getString(i).equals(from)) {
					others.add(members.getString(i));
				}
			}
			member = others.size() < members.length();
		}
		return member ? toGroup(g, message, from, others, mobileId) : null;
	}

	/** A message the server posts in group g (a red packet): kept like the members' ones and sent to them all. */
	static void toGroup(JSONObject g, JSONObject message) throws Exception {
		List<String> members = new ArrayList<String>();
		synchronized (BackendServer.state()) {
			for (int i = 0; i < g.getJSONArray("members").length(); i++) {
				members.add(g.getJSONArray("members").getString(i));
			}
		}
		toGroup(g, message, message.optString("uid"), members, null);
	}

	/**
	 * Keeps a message of group g in chat_group_messages, stamped with its id and the group's id, name and head,
	 * and sends it as type 38 from the given uid to the uids in to; returns its id.
	 */
	private static String toGroup(JSONObject g, JSONObject message, String from, List<String> to, String mobileId) throws Exception {
		BackendState s = BackendServer.state();
		synchronized (s) {
			JSONArray kept = s.table("chat_group_messages");
			message.put("messageId", String.valueOf(kept.length() + 1)).put("chatGroupId", g.optString("chatGroupId"))
					.put("chatGroupName", g.optString("chatGroupName")).put("chatGroupHead", g.optString("chatGroupHead"))
					.put("dection", 0).put("state", 0);
			kept.put(new JSONObject(message.toString()));
		}
		for (String uid : to) {
			send(uid, "38", new JSONObject().put("id", message.getString("messageId")).put("from", from)
					.put("body", message.toString()).put("mobileId", mobileId).put("sendTime", now()), false);
		}
		return message.getString("messageId");
	}

	private static void room(Map<String, String> f) throws Exception {
		room(f.get("to"), f.get("from"), new JSONObject(f.get("body")));
	}

	/**
	 * A room message (the body that ChatRoomHandler.parseMessage reads: uid, nickname, avatar, content, type,
	 * roleType, ...) kept in "chatroom_messages" (only the room's own lines, types 1-4) and sent as type 10000
	 * to the room's users but the sender; ChatRoomCommands sends the entry tips (8) this way.
	 */
	static void room(String roomId, String from, JSONObject message) throws Exception {
		List<String> others = new ArrayList<String>();
		BackendState s = BackendServer.state();
		synchronized (s) {
			JSONArray users = s.table("chatroom_users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (roomId.equals(u.optString("roomId")) && !from.equals(u.optString("uid"))) {
					others.add(u.optString("uid"));
				}
			}
			if (message.isNull("nickname") || message.optString("nickname").length() == 0) {
				message.put("nickname", WorldsCommands.name(from, s));
			}
			message.put("roomId", roomId).put("uid", from).put("time", message.optString("time", now()));
			if (message.optInt("type", 1) <= 4) {
				JSONArray kept = s.table("chatroom_messages");
				message.put("serverId", kept.length() + 1);
				kept.put(new JSONObject(message.toString()));
			}
		}
		for (String uid : others) {
			send(uid, "10000", new JSONObject().put("from", from).put("body", message.toString()).put("sendTime", now()),
					false);
		}
	}

	/**
	 * A line of the old channel room (FriendDinamicInfo's fields) as type 56 to the users in the channel
	 * ("channel_members" inRoom, as ChannelCommands keeps them) but its sender (a server line, from "", goes to all).
	 */
	static void channel(String channelId, String from, JSONObject line) throws Exception {
		List<String> others = new ArrayList<String>();
		BackendState s = BackendServer.state();
		synchronized (s) {
			JSONArray members = s.table("channel_members");
			for (int i = 0; i < members.length(); i++) {
				JSONObject m = members.getJSONObject(i);
				if (channelId.equals(m.optString("channelId")) && m.optBoolean("inRoom") && !m.optString("uid").equals(from)) {
					others.add(m.optString("uid"));
				}
			}
		}
		for (String uid : others) {
			send(uid, "56", new JSONObject().put("from", from).put("body", line.toString()).put("sendTime", now()), false);
		}
	}

	/**
	 * A live room's line (type 30, to the room's id): to everybody in the room, the sender too (the player shows
	 * a line when it comes back): the live's anchor and its watchers ("live_watchers", as LiveCommands keeps them).
	 */
	private static void liveRoom(Map<String, String> f) throws Exception {
		String lid = f.get("to");
		List<String> members = new ArrayList<String>();
		BackendState s = BackendServer.state();
		synchronized (s) {
			JSONObject live = s.find("live_list", "id", lid);
			if (live != null) {
				members.add(live.optString("uid"));
			}
			JSONArray watchers = s.table("live_watchers");
			for (int i = 0; i < watchers.length(); i++) {
				String uid = watchers.getJSONObject(i).optString("uid");
				if (lid.equals(watchers.getJSONObject(i).optString("lid")) && !members.contains(uid)) {
					members.add(uid);
				}
			}
		}
		for (String uid : members) {
			send(uid, "30", new JSONObject().put("from", f.get("from")).put("fromUserName", f.get("fromUserName"))
					.put("body", f.get("body")).put("id", f.get("id")), false, LIVE_NAMESPACE, LIVE_RESOURCE);
		}
	}

	/** A live room's line that the server sends for a user (his 弹幕, his gift), to everybody in the live as liveRoom does. */
	static void live(String lid, String from, String name, JSONObject line) throws Exception {
		Map<String, String> f = new HashMap<String, String>();
		f.put("to", lid);
		f.put("from", from);
		f.put("fromUserName", name);
		f.put("body", line.toString());
		liveRoom(f);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}

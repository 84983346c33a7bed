/*
 * Hosts a JavaScript-enabled WebView and exchanges JSON messages with the page script. The script
 * calls JsAndroid.postMessage, which posts to the handler as what 1, and parseJsJson dispatches on
 * the message's "type". It can reload, finish the activity, proxy "apireq" calls through
 * ChannelGameRequest, return login data or jump to another screen. Request results come back
 * through the HttpMsg callbacks despatch (what 2) and handleErrorInfo (what 3), which also go
 * through the handler. Replies reach the page when setJsData calls its onRespone function.
 * activityType, set by setWebviewParams, decides the WebView's size and which extra message types
 * are honoured.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.google.gson.Gson;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.entity.ChannelEntryEntity;
import os.xiehou360.im.mei.newincrease.entity.game.ActiveEntity;
import os.xiehou360.im.mei.newincrease.entity.game.SourceBaseEntity;
import os.xiehou360.im.mei.newincrease.http.ChannelGameRequest;
import os.xiehou360.im.mei.newincrease.utils.JumpActivityUtils;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;

public class ChannelGameWebview extends LinearLayout implements HttpMsg {
	private static final String TAG = "ChannelGameWebview";
	private final Context mContext;
	/**
	 * Read once from the Activity's display metrics in the constructor and used only for the
	 * non-full-screen WebView size.
	 */
	private final int screenWidth;
	private final int screenHeight;
	private WebView wv_game;
	private OnWebviewMessageListener onWebviewMessageListener;
	private OnGameMessageListener onGameMessageListener;
	private Handler handler;
	private NewChannelActivity activity;
	private int activityType;
	private final Gson gson;

	public ChannelGameWebview(Context context) {
		this(context, null);
	}

	/**
	 * The context is cast to Activity here and in parseJsJson, so it must be an Activity.
	 */
	public ChannelGameWebview(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		gson = new Gson();
		initView();
		initHandler();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Handler() binds to the constructing thread's Looper. Bridge calls, which WebView runs on
		// its own background thread, and network callbacks are moved through it before they touch
		// the WebView.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String obj = (String) msg.obj;
					parseJsJson(obj);
					break;
				// The result body travels in obj, and the cmd and id that despatch stored in the
				// data bundle are passed back to the page.
				case 2:
					String cmd = msg.getData().getString("cmd");
					String id = msg.getData().getString("id");
					String res = (String) msg.obj;
					networdRequestBack(res, cmd, id);
					break;
				// Errors are only shown as a toast; the page gets no reply for the failed request.
				case 3:
					Log.i(TAG,
							"handleMessage: ------------------网络请求错误-----------------------");
					String error = (String) msg.obj;
					XiehouApplication.getInstance().showToast(error);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Wraps the response as {"cmd", "id", "code": 0, "type": "apiresp", "resp": <parsed res>}. If
	 * res is not a JSON object string, the exception is logged and nothing reaches the page.
	 */
	private void networdRequestBack(String res, String cmd, String id) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("cmd", cmd);
			jsonObject.put("id", id);
			jsonObject.put("code", 0);
			jsonObject.put("type", "apiresp");
			JSONObject resObj = new JSONObject(res);
			jsonObject.put("resp", resObj);
			Log.i(TAG, "networdRequestBack: json = " + jsonObject.toString());
			setJsData(jsonObject.toString());
		} catch (Exception e) {
			Log.i(TAG, "networdRequestBack: e = " + e);
		}
	}

	private void parseJsJson(String obj) {
		try {
			// Malformed JSON, or a missing field read with get() below, throws JSONException; the
			// catch at the end logs the raw message and drops it.
			JSONObject jsonObject = new JSONObject(obj);
			String type = jsonObject.optString("type");
			String id = jsonObject.optString("id");
			if ("refresh".equals(type)) {
				wv_game.reload();
			} else if ("window.close()".equals(type)) {
				((Activity) mContext).finish();
			} else if ("window.location.reload()".equals(type)) {
				wv_game.reload();
			} else if ("apireq".equals(type)) {
				String typeText = (String) jsonObject.get("type");
				String idText = (String) jsonObject.get("id");
				String cmd = (String) jsonObject.get("cmd");
				JSONObject post = jsonObject.getJSONObject("post");
				Log.i(TAG, "parseJsJson: type == " + type + "    id = " + id
						+ "    cmd = " + cmd);
				ChannelGameRequest request = new ChannelGameRequest(
						getContext(), this, cmd, idText);
				request.sendRequest(post.toString());
			} else if ("active".equals(type)) {
				backActiveData();
			} else if ("jump_action".equals(type)) {
				String uri = (String) jsonObject.get("uri");
				JumpActivityUtils utils = new JumpActivityUtils(mContext);
				utils.jumpToOtherActivity(uri);
			}
			// This second check runs after the first chain whatever type matched there. It honours
			// the game messages only when activityType is 0 and the title message only when it is
			// 1.
			if (activityType == 0) {
				if ("inner_get_data_source".equals(type)) {
					// getSourcePool returns an empty string when setActivity has not been called,
					// and that empty string is still sent to the page.
					String sourcePool = getSourcePool(id);
					setJsData(sourcePool);
				} else if ("innercmd".equals(type)) {
					String cmd = jsonObject.optString("cmd");
					if ("btn_click".equals(cmd)) {
						int seq = jsonObject.optInt("seq");
						if (onGameMessageListener != null) {
							onGameMessageListener.clickConference(seq);
						}
					}
				}
			} else if (activityType == 1) {
				if ("webview_set_title".equals(type)) {
					String title = jsonObject.optString("title");
					if (onWebviewMessageListener != null) {
						onWebviewMessageListener.setTitle(title);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "JsError: object = " + obj);
		}
	}

	/**
	 * Serialises the current uid, login key and app version code with Gson and sends them to the
	 * page. getUid throws if the stored Uid is not numeric.
	 */
	private void backActiveData() {
		ActiveEntity activeEntity = new ActiveEntity();
		activeEntity.setType("active");
		activeEntity.setUid(getUid());
		activeEntity.setLoginKey(getLoginKey());
		activeEntity.setVer(Commtool.getVersionCode(getContext()));
		String json = gson.toJson(activeEntity);
		setJsData(json);
	}

	/**
	 * Embeds the activity's WebView init data, echoing the request id so the page can match the
	 * reply.
	 */
	private String getSourcePool(String id) {
		if (activity == null) {
			return "";
		} else {
			ChannelEntryEntity channelEntryEntity = activity
					.getWebViewInitData();
			SourceBaseEntity sourceBaseEntity = new SourceBaseEntity();
			sourceBaseEntity.setType("inner_get_data_source");
			sourceBaseEntity.setId(id);
			sourceBaseEntity.setChannel_v3_entry(channelEntryEntity);
			String source = gson.toJson(sourceBaseEntity);
			Log.i(TAG, "getSourcePool: ------------- source = " + source);
			return source;
		}
	}

	public void setActivity(NewChannelActivity activity) {
		this.activity = activity;
	}

	private void initView() {
		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.include_channel_game_webview, this);
		wv_game = (WebView) view.findViewById(R.id.wv_game);
		wv_game.setBackgroundColor(Color.TRANSPARENT);
		wv_game.getBackground().setAlpha(0);
		initWebView();
	}

	/**
	 * Type 1 fills the parent. Any other type sets the width to the screen minus 24dp and keeps a
	 * 351:312 aspect ratio. Example: a 1080px screen at density 3 gives 1080 − 72 = 1008 wide and
	 * 1008 × 312 / 351 = 896 high, with integer division truncating any remainder.
	 */
	public void setWebviewParams(int type) {
		this.activityType = type;
		if (type == 1) {
			wv_game.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			int wvWidth = screenWidth - Commtool.dip2px(mContext, 24);
			int wvHeight = wvWidth * 312 / 351;
			// The existing params from the inflated layout are edited in place, so their other
			// attributes are kept.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wv_game
					.getLayoutParams();
			params.width = wvWidth;
			params.height = wvHeight;
			wv_game.setLayoutParams(params);
		}
	}

	private void initWebView() {
		WebSettings settings = wv_game.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		// Exposes AppJavascript to page script under the name JsAndroid; only its
		// @JavascriptInterface method postMessage is callable.
		wv_game.addJavascriptInterface(new AppJavascript(), "JsAndroid");
		// Returning true consumes long presses, so the WebView's own long-press handling does not
		// run.
		wv_game.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	public void letJsToGetSource() {
		// Sends the page a message whose type is "-1".
		String json = "{\"type\":\"-1\"}";
		setJsData(json);
	}

	public void setOnWebviewMessageListener(
			OnWebviewMessageListener onWebviewMessageListener) {
		this.onWebviewMessageListener = onWebviewMessageListener;
	}

	public void setOnGameMessageListener(
			OnGameMessageListener onGameMessageListener) {
		this.onGameMessageListener = onGameMessageListener;
	}

	public interface OnWebviewMessageListener {
		void setTitle(String title);
	}

	public interface OnGameMessageListener {
		void clickConference(int seq);
	}

	class AppJavascript {
		@JavascriptInterface
		public void postMessage(String object) {
			// Runs on the WebView's bridge thread, so the raw string is forwarded to the handler
			// instead of being parsed here.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = object;
			handler.sendMessage(msg);
		}
	}

	public void setJsData(String json) {
		// escape so the data stays inside the single-quoted JS string literal
		String escaped = json == null ? null
				: json.replace("\\", "\\\\").replace("'", "\\'");
		// The JSON is passed as a string argument to the page's onRespone function; a null json
		// becomes the text 'null'.
		wv_game.loadUrl("javascript:onRespone('" + escaped + "')");
	}

	public void loadUrl(String url) {
		// Null or empty URLs are ignored rather than loaded.
		if (!StringUtils.isEmpty(url)) {
			wv_game.loadUrl(url);
		}
	}

	/**
	 * cmd and id are cast to String and must be strings. The result is handed to the handler so
	 * networdRequestBack runs on the handler's thread whatever thread delivers the response.
	 */
	@Override
	public void despatch(Object result, Object cmd, Object id, int type,
			int arg1, int arg2) {
		Message msg = new Message();
		msg.obj = result;
		Bundle bundle = new Bundle();
		bundle.putString("cmd", (String) cmd);
		bundle.putString("id", (String) id);
		msg.setData(bundle);
		msg.arg1 = type;
		msg.what = 2;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String error, int code, int type) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = error;
		handler.sendMessage(msg);
	}

	/**
	 * Long.valueOf throws NumberFormatException when the stored Uid is missing or not numeric.
	 */
	public long getUid() {
		return Long.valueOf(SharedPreEditor.getUserInfo(getContext()
				.getApplicationContext(), "Uid"));
	}

	public String getLoginKey() {
		return SharedPreEditor.getUserInfo(getContext().getApplicationContext(),
				"loginCode");
	}
}

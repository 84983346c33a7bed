/*
 * Shows an authorization screen for another installed app, identified by the packageName and
 * gameId intent extras. It displays that app's icon and label, the signed-in user's avatar and
 * name, and the permission list, player count and star rating returned by request 1716. Network
 * results arrive through despatch or handleErrorInfo and are posted to a main-thread Handler,
 * which switches on the request code. Tapping the auth button sends request 1717; its reply is
 * broadcast to the requesting package before the screen closes. Cancel or back broadcasts an exit
 * action instead.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.AnalysisTool;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyListview;

public class AuthActivity extends BaseActivity implements
		android.view.View.OnClickListener, HttpMsg {
	private ImageView head_img, game_img, star_img1, star_img2, star_img3,
			star_img4, star_img5;
	private TextView name_tv, game_name_tv, stars_tv, play_count_tv;
	private MyListview my_listview;
	private Button auth_btn;
	/**
	 * Package of the requesting app, read from the launch intent; used to load its icon and label
	 * and as the only package that receives the success broadcast.
	 */
	private String packageName;
	/**
	 * Holds the five star views in display order so the rating loop can index them 0 to 4.
	 */
	private List<ImageView> star_img = new ArrayList<ImageView>();
	private ImageLoader imageLoader;
	private UserconfigShareprefence userconfigShareprefence;
	private Handler handler;
	/**
	 * Authorization lines shown by AuthItemAdapter; replaced wholesale when a 1716 reply carries a
	 * non-empty auths array.
	 */
	private List<String> auxthItems = new ArrayList<String>();
	/**
	 * Defaults to 0 when the intent has no gameId extra; sent with both the info request and the
	 * auth request.
	 */
	private int gameId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_auth);
		packageName = getIntent().getStringExtra("packageName");
		gameId = getIntent().getIntExtra("gameId", 0);
		// The preference helper and the image loader must exist before findWidget runs, because
		// findWidget itself calls setContent, which uses both.
		userconfigShareprefence = new UserconfigShareprefence(this);
		imageLoader = ImageLoader.getInstance(this);
		findWidget();
		initWidget();
		// The handler is created before getInfo so that despatch has somewhere to post the
		// response.
		initHandler();
		setContent();
		getInfo(gameId, getMyUid());
	};

	private void findWidget() {
		findTitleView();
		head_img = (ImageView) findViewById(R.id.head_img);
		name_tv = (TextView) findViewById(R.id.name_tv);
		game_img = (ImageView) findViewById(R.id.game_img);
		game_name_tv = (TextView) findViewById(R.id.game_name_tv);
		stars_tv = (TextView) findViewById(R.id.stars_tv);
		play_count_tv = (TextView) findViewById(R.id.play_count_tv);
		my_listview = (MyListview) findViewById(R.id.my_listview);
		auth_btn = (Button) findViewById(R.id.auth_btn);
		star_img1 = (ImageView) findViewById(R.id.star_img1);
		star_img2 = (ImageView) findViewById(R.id.star_img2);
		star_img3 = (ImageView) findViewById(R.id.star_img3);
		star_img4 = (ImageView) findViewById(R.id.star_img4);
		star_img5 = (ImageView) findViewById(R.id.star_img5);
		star_img.add(star_img1);
		star_img.add(star_img2);
		star_img.add(star_img3);
		star_img.add(star_img4);
		star_img.add(star_img5);
		setContent();
	}

	/**
	 * Shows the loading state and issues request 1716; the reply comes back through despatch with
	 * whichRequest 1716, which selects the parsing branch in the handler.
	 */
	private void getInfo(int gameId, String uid) {
		setLoading(R.string.loading_data, null);
		MainPageOperation mainPageOperation = new MainPageOperation(this, this,
				1716);
		mainPageOperation.getTokenInfo(uid, gameId);
	}

	private void initHandler() {
		// Built on the main thread during onCreate, so handleMessage runs there and may update
		// views whichever thread calls despatch.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message, success or error, clears the loading state first.
				setUnloading();
				switch (msg.what) {
				case 1716:
					try {
						String info = (String) msg.obj;
						JSONObject jsonObject = new JSONObject(info);
						String list = jsonObject.optString("auths", "");
						// When auths is missing or empty, auxthItems keeps its earlier contents,
						// which on first load is the empty initial list.
						if (Commtool.stringValid(list)) {
							auxthItems = new ArrayList<String>();
							JSONArray jsonArray = new JSONArray(list);
							int size = jsonArray.length();
							for (int i = 0; i < size; i++) {
								auxthItems.add(jsonArray.getString(i));
							}
						}
						AuthItemAdapter authItemAdapter = new AuthItemAdapter();
						my_listview.setAdapter(authItemAdapter);
						play_count_tv
								.setText(jsonObject.optInt("accountNum", 1)
										+ "人在玩");
						// A rate above 5 is clamped to 5 and anything else is truncated: 3.7 gives
						// count 3, so stars 0 to 2 are shown, the other two are GONE, and the
						// label reads 3.0分; a missing rate defaults to 5.
						double stars = jsonObject.optDouble("rate", 5.00);
						int count;
						if (stars > 5.00) {
							count = 5;
						} else {
							count = (int) stars;
						}
						for (int i = 0; i < 5; i++) {
							star_img.get(i).setVisibility(
									i < count ? View.VISIBLE : View.GONE);
						}
						stars_tv.setText(count + ".0分");
						// The auth button is revealed only when the reply parsed without an
						// exception; a parse failure is just printed.
						auth_btn.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						System.out.println(Commtool.getErrorStack(e, -1));
					}
					break;
				case 1717:
					// On success the server reply goes as a string extra to the requesting app
					// through a broadcast limited to its package, and this screen closes.
					Intent itIntent = new Intent("com.xiehou.login_auth");
					itIntent.setPackage(packageName);
					itIntent.putExtra("info", String.valueOf(msg.obj));
					sendBroadcast(itIntent);
					finish();
					break;
				// 100000 is the code handleErrorInfo uses for every failed request.
				case 100000:
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					break;
				}
			}
		};
	}

	/**
	 * getApplicationInfo throws when the package is not installed; the empty catch leaves the game
	 * icon and name as laid out, while the user's avatar and name below still load.
	 */
	private void setContent() {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					packageName, 0);
			if (info != null) {
				info.loadIcon(getPackageManager());
				Drawable d = info.loadIcon(getPackageManager());
				game_img.setImageDrawable(d);
				game_name_tv.setText(info.loadLabel(getPackageManager()));
			}
		} catch (Exception e) {
		}
		imageLoader.download(
				SharedPreEditor.getUserInfo(this, "Head"),
				head_img, R.drawable.commhead);
		name_tv.setText(userconfigShareprefence.getValue("username", ""));
	}

	private void initWidget() {
		title_left_tv.setText(R.string.cancel);
		title_left_tv.setCompoundDrawables(null, null, null, null);
		title_tv.setText("游戏授权");
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);
		auth_btn.setOnClickListener(this);
	}

	/**
	 * Issues request 1717; its success reaches the 1717 branch of the handler.
	 */
	private void Auth(String uid, String loginKey, int gameId) {
		setLoading(R.string.operation_ing, null);
		MainPageOperation mainPageOperation = new MainPageOperation(this, this,
				1717);
		mainPageOperation.Auth(uid, gameId, loginKey);
	}

	@Override
	public void despatch(Object result, Object extra1, Object extra2,
			int whichRequest, int extra3, int extra4) {
		// Forwards the result with the request code as what, so the codes 1716 and 1717 given to
		// the MainPageOperation constructors pick the branch; the extra arguments are ignored.
		Message message = new Message();
		message.obj = result;
		message.what = whichRequest;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String errInfo, int whichRequest, int errCode) {
		// Every error shares code 100000 whichever request failed, so the handler only shows a
		// toast and the screen stays open.
		Message message = new Message();
		message.obj = errInfo;
		message.what = 100000;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			backAction();
			break;
		case R.id.auth_btn:
			// The loading flag stops a second tap from sending another auth while one is still
			// running.
			if (!loading) {
				this.setLoading();
				Auth(getMyUid(),
						SharedPreEditor.getUserInfo(this,
								"PassWord"), gameId);
				// Logs an analytics event with step 4 and the game id alongside the auth request.
				AnalysisTool analysisTool = new AnalysisTool();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("step", 4);
				map.put("gameCode", gameId);
				analysisTool.sendData(map, this, "http://mob3.service.example/call.do?cmd=logs.addGameSDKLog", 0);
			}
			break;
		}
	}

	/**
	 * Reads auxthItems through the outer instance, so the list the handler has just replaced is
	 * the one this adapter shows.
	 */
	class AuthItemAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public AuthItemAdapter() {
			layoutInflater = LayoutInflater.from(AuthActivity.this);
		}

		@Override
		public int getCount() {
			return auxthItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for each position and convertView is not reused; items are
			// numbered from 1, so position 0 shows 1、 followed by the first item.
			View view = layoutInflater.inflate(R.layout.list_item_game_auth,
					null);
			TextView textView = (TextView) view.findViewById(R.id.auth_tv);
			textView.setText((position + 1) + "、" + auxthItems.get(position));
			return view;
		}
	}

	/**
	 * Cancel path: broadcasts the exit action with no package restriction, then finishes.
	 */
	private void backAction() {
		Intent itIntent = new Intent("com.xiehou.login_auth_exit");
		sendBroadcast(itIntent);
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				backAction();
				// A back key-down is handled here: backAction runs and super is skipped, so the
				// default back handling does not run for that event.
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

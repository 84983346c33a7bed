/*
 * Creates a new channel or edits an existing one; edit mode is chosen when a serialized
 * ChannelInfo arrives under the "info" extra. The user types a name, with a live counter out of
 * 12, or fills one from a randomly picked label in a fetched tag list. A cover comes from a
 * gallery pick that goes through ChannelCropImgActivity, which returns an uploaded image URL.
 * Request callbacks (despatch, handleErrorInfo) wrap each result in a Message for the static
 * handler. The handler branches on the request type, then closes the screen, broadcasts an update
 * and stores the new name in UserconfigShareprefence.
 */
package os.xiehou360.im.mei.activity.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChannelInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * 创建频道</br>
 * 编辑频道
 */
public class ChannelCreateActivity extends BaseActivity implements View.OnClickListener, HttpMsg {
	private LinearLayout root_ll;
	private ImageView coverImg, search_delete_img;
	private ImageButton change_cover_img;
	private LinearLayout help_create_ll;
	private EditText et_channel_name;
	private TextView tv_type_num;
	private Button btn_create, linkBtn;
	private ChannelRequest channelRequest;

	private Context mContext;
	/**
	 * coverImgUrl is the current cover URL, taken from the edited channel or from the crop screen;
	 * coverStandardUrl is only filled by a 6041 response.
	 */
	private String coverImgUrl, coverStandardUrl;
	/**
	 * Shared by both callbacks; onDestroy nulls it, so results that arrive later are dropped
	 * instead of posted.
	 */
	static Handler handler;
	/**
	 * The trimmed name captured at submit time, reused by the handler to update the stored "my"
	 * channel info.
	 */
	private String name;
	private UserconfigShareprefence userconfigShareprefence;
	/**
	 * Tag list from the 6041 response; it stays null until the first response and afterwards
	 * serves as a cache, so random names are fetched only once.
	 */
	private List<ChannelInfo> mData;
	private List<ChannelInfo> filterInfos;
	private ChannelInfo channelInfo;
	private Random random;
	private String labelName;
	private ChannelInfo mChannelInfo;
	/**
	 * Marks that the pending 6041 request came from the link button, so its response opens the web
	 * page instead of filling in a random name.
	 */
	private boolean isEnableLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_create);
		mContext = this;

		filterInfos = new ArrayList<>();
		random = new Random();

		initView();
		initHandler();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		findTitleView();
		title_right_tv.setVisibility(View.GONE);

		// A non-null value switches the whole screen into edit mode below.
		channelInfo = (ChannelInfo) getIntent().getSerializableExtra("info");

		title_left_tv.setText("返回");
		root_ll = (LinearLayout) findViewById(R.id.root_ll);
		search_delete_img = (ImageView) findViewById(R.id.names_search_delete);
		help_create_ll = (LinearLayout) findViewById(R.id.help_create_ll);
		et_channel_name = (EditText) findViewById(R.id.et_channel_name);
		tv_type_num = (TextView) findViewById(R.id.tv_type_num);
		btn_create = (Button) findViewById(R.id.btn_create);
		change_cover_img = (ImageButton) findViewById(R.id.change_cover_img);
		coverImg = (ImageView) findViewById(R.id.cover_iv);
		linkBtn = (Button) findViewById(R.id.link_btn);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverImg.getLayoutParams();
		// Keeps the cover at a 32:19 ratio using integer division, e.g. width 320 gives height
		// 190.
		params.height = params.width * 19 / 32;
		coverImg.setLayoutParams(params);

		if (channelInfo != null) { // 编辑频道
			title_tv.setText("编辑频道");
			title_right_tv.setText("保存");
			title_right_tv.setVisibility(View.VISIBLE);
			btn_create.setVisibility(View.GONE);

			String channelName = channelInfo.getName();
			et_channel_name.setText(channelName == null ? "" : channelName);
			if (channelName != null) {
				// The counter shows the existing name's length against the 12-character scale.
				tv_type_num.setText(channelName.length() + "/12");
				search_delete_img.setVisibility(View.VISIBLE);
			}

			coverImgUrl = channelInfo.getImgUrl();// 封面图片地址
			if (Commtool.stringValid(coverImgUrl)) { // 有封面了
				// With an existing cover the image itself stops opening the picker; the change
				// button becomes the way to replace it.
				coverImg.setClickable(false);
				change_cover_img.setVisibility(View.VISIBLE);

				Glide.with(XiehouApplication.getInstance()).load(coverImgUrl)
						.placeholder(R.drawable.ic_channel_cover)
						.error(R.drawable.ic_channel_cover)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.crossFade().into(coverImg);
			} else {// 没有封面图片
				coverImg.setClickable(true);
				coverImg.setOnClickListener(this);
			}
		} else {// 创建频道
			title_tv.setText("创建频道");
			title_right_tv.setVisibility(View.GONE);
			btn_create.setVisibility(View.VISIBLE);
			change_cover_img.setVisibility(View.GONE);

			coverImg.setClickable(true);
			coverImg.setOnClickListener(this);
			coverImg.setImageResource(R.drawable.ic_channel_cover);
		}

		userconfigShareprefence = new UserconfigShareprefence(this);

		linkBtn.setOnClickListener(this);
		change_cover_img.setOnClickListener(this);
		root_ll.setOnClickListener(this);
		btn_create.setOnClickListener(this);
		help_create_ll.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		search_delete_img.setOnClickListener(this);
		et_channel_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including setText from the delete button or a random
				// label, so the clear icon and the counter stay in step with the text.
				int length = s.length();
				if (length == 0) {
					search_delete_img.setVisibility(View.GONE);
				} else {
					search_delete_img.setVisibility(View.VISIBLE);
				}
				tv_type_num.setText(s.length() + "/12");

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	@Override
	public void onClick(View v) {
		// One listener serves every clickable view and routes by view id.
		switch (v.getId()) {
		case R.id.title_left_tv:
			this.finish();
			break;

		case R.id.title_right_tv: // 编辑频道
			createOrEditChannel(false);
			break;

		case R.id.cover_iv:
		case R.id.change_cover_img:
			uploadImage();
			break;

		case R.id.root_ll: // 空白处关软键盘
			Commtool.closeKeybord(this, et_channel_name);
			break;

		case R.id.link_btn: // 封面链接
			// Opens the standard page directly once its URL is known; otherwise it sends the same
			// 6041 request that random names use and flags the response to open the page.
			if (Commtool.stringValid(coverStandardUrl)) {// 有链接地址
				gotoWebActivity();
			} else {// 没有链接地去请求一下标签
				channelRequest = new ChannelRequest(mContext, this, 6041);
				channelRequest.getChannelTagAndName(getMyUid(), getLoginKey());

				isEnableLink = true;
			}
			break;

		case R.id.help_create_ll:// 随机生成一个频道名字
			autoThinkName();
			break;

		case R.id.names_search_delete: // 删除按钮
			et_channel_name.setText("");
			break;

		case R.id.btn_create:
			createOrEditChannel(true);
			break;
		}
	}

	private void gotoWebActivity() {
		// The title and the standard URL go to the web screen as the "name" and "url" extras.
		Intent it = new Intent(this,GeneralWebViewActivity.class);
		it.putExtra("name", "封面标准");
		it.putExtra("url", coverStandardUrl);
		startActivity(it);
	}

	/**
	 * 系统自动想一个频道名
	 */
	private void autoThinkName() {
		// The first call shows a loading dialog and fetches the list, and the 6041 handler then
		// picks a name; later calls reuse the cached list.
		if (mData == null) {
			showLoadingDialog(R.string.loading_data, null);
			channelRequest = new ChannelRequest(mContext, this, 6041);
			channelRequest.getChannelTagAndName(getMyUid(), getLoginKey());
		} else {
			getRandomLabelName();
		}
	}

	/**从标签列表中随机取一个频道名字**/
	private void getRandomLabelName() {
		if (mData != null && !mData.isEmpty()) {
			filterInfos.clear();
			// nextInt(size) yields an index from 0 to size-1, e.g. 0 to 4 for five entries.
			mChannelInfo = mData.get(random.nextInt(mData.size()));
			if (mChannelInfo != null) {
				labelName = mChannelInfo.getLabelName();
				// An empty label leaves the current text untouched.
				if (!TextUtils.isEmpty(labelName)) {
					et_channel_name.setText(labelName);
				}
			} else {
				XiehouApplication.getInstance().showToast(R.string.no_result_try_again);
			}
		}
	}

	/**
	 * 创建或编辑频道
	 */
	private void createOrEditChannel(boolean isCreate) {
		// The name is checked before the cover; if either is missing, a toast is shown and no
		// request is sent.
		name = et_channel_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			XiehouApplication.getInstance().showToast("还没有输入频道名");
			return;
		}
		if (coverImgUrl == null || coverImgUrl.equals("")) {
			XiehouApplication.getInstance().showToast("请上传一张封面图片!");
			return;
		}
		// setUnloading in the handler dismisses this dialog when any response or error message
		// arrives.
		showLoadingDialog((isCreate)?R.string.channel_creating : R.string.channel_saving, null);
		if(isCreate){
			channelRequest = new ChannelRequest(mContext, this, 6040);
			channelRequest.uploadCreateData(getMyUid(), getLoginKey(), 1, name, coverImgUrl);
		}else{
			sendEditRequest();
		}
	}

	/**更新频道**/
	private void sendEditRequest() {
		// labelId is fixed at 1, as in the create request; channelInfo is only set in edit mode,
		// where the save button that calls this is made visible.
		channelRequest = new ChannelRequest(this, this, 6081);
		Map<String, Object> map = new HashMap<>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("labelId", 1);
		map.put("name", name);
		map.put("imgUrl", coverImgUrl);
		map.put("channelId", channelInfo.getChannelId());

		channelRequest.sendRequest(map,0,null);
	}

	private void uploadImage() {
		Intent intent = new Intent();
		// The picked image returns to onActivityResult with request code 601.
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 601);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Results that arrive while the activity is finishing are ignored.
				if (isFinishing()) {
					return;
				}
				setUnloading();
				switch (msg.what) {
				// Messages built by despatch; arg1 carries the request type used to pick the
				// branch.
				case 52101:
					int type = msg.arg1;
					switch (type) { 						// 创建频道
					case 6040:
						String resultMsg = String.valueOf(msg.obj);
						String channelId = "";
						Bundle bundle = msg.getData();
						if(bundle != null){
							// The channel id travels in the "other_msg" bundle entry that despatch
							// fills from o_message.
							channelId = (String)bundle.getSerializable("other_msg");
						}
						XiehouApplication.getInstance().showToast(resultMsg);

						// Creation counts as done when a channel id came back or the server
						// message contains 成功; the create flag is then cleared and the main
						// channel list is told to refresh.
						if (StringUtils.isNotEmpty(channelId)|| resultMsg.contains("成功")) {
							userconfigShareprefence.setBooleanConfig("canCreate", false);

							Intent intent = new Intent("com.xiehou.channel.main_data.update");
							sendBroadcast(intent);
							ChannelInfo info = userconfigShareprefence.getUserChannelInfo("my");
							info.setName(name);
							userconfigShareprefence.saveUserChannelInfo("my", info);
							finish();
						}
						break;
					case 6081: // 编辑频道
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
						ChannelInfo info = userconfigShareprefence.getUserChannelInfo("my");
						info.setName(name);
						userconfigShareprefence.saveUserChannelInfo("my", info);
						Intent it = new Intent("com.xiehou.channel.info.update");
						it.putExtra("other_msg", name);
						it.putExtra("coverImageUrl", coverImgUrl);
						sendBroadcast(it);
						finish();
						break;
					case 6041://获取标准链接数据
						// For this request obj holds the tag list and the bundle holds the
						// standard page URL.
						mData = (List<ChannelInfo>) msg.obj;

						coverStandardUrl = (String) msg.getData().getSerializable("other_msg");
						if (isEnableLink) {
							isEnableLink = false;
							gotoWebActivity();
						} else {
							getRandomLabelName();
						}
						break;
					}
					break;
				// Errors from handleErrorInfo only show their text; the screen stays open for a
				// retry.
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));

					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop returns no data and is ignored.
		if (data == null) {
			return;
		}
		if (requestCode == 601 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			// A URI with an authority is resolved through MediaStore to a file path; without one,
			// its path is used directly as the file path.
			String path = uri.getAuthority();
			if (!TextUtils.isEmpty(path)) {
				Cursor cursor = mContext.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
						null, null, null);
				if (cursor == null) {
					XiehouApplication.getInstance().showToast("图片未找到");
					return;
				}
				// The first row is read only when it exists and the data column is present; the
				// cursor is closed once the path has been read.
				int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				// The first row is read only when it exists and the DATA column is present,
				// otherwise the user sees "not found".
				if (!cursor.moveToFirst() || index < 0) {
					cursor.close();
					XiehouApplication.getInstance().showToast("图片未找到");
					return;
				}
				String imgPath = cursor.getString(index);
				cursor.close();
				// The crop screen gets the local path under "info" and reports back with request
				// code 603.
				Intent it = new Intent(ChannelCreateActivity.this, ChannelCropImgActivity.class);
				it.putExtra("info", imgPath);
				startActivityForResult(it, 603);
			} else {
				Intent it = new Intent(ChannelCreateActivity.this, ChannelCropImgActivity.class);
				it.putExtra("info", uri.getPath());

				startActivityForResult(it, 603);
			}
		} else if (requestCode == 603 && resultCode == 604) {// 从裁剪图片页面回来
			boolean state = data.getBooleanExtra("state", false);
			if (state) {
				coverImgUrl = data.getStringExtra("url");
				if (Commtool.stringValid(coverImgUrl)) {

					Glide.with(XiehouApplication.getInstance())
							.load(coverImgUrl)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.ic_channel_cover)
							.into(coverImg);

					// Once a cover is set, tapping the image no longer picks a new one; the change
					// button takes over.
					coverImg.setClickable(false);
					change_cover_img.setVisibility(View.VISIBLE);
				}
			} else {
				XiehouApplication.getInstance().showToast("" + data.getStringExtra("other_msg"));
			}
		}
	}
	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Drops queued messages and nulls the handler so that both callbacks stop posting to
			// it.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	@Override
    public void finish() {
    	super.finish();
		// Guarded because the view is only bound once initView has run.
		if (et_channel_name != null) {
			Commtool.closeKeybord(this, et_channel_name);
		}
    }

	@Override
	public void despatch(Object n_object, Object o_message,Object extra_message,int request_type,int return_code,int param) {
		if (handler != null) {
			Message message = Message.obtain();
			message.what = 52101;

			if (o_message != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("other_msg",(Serializable) o_message);
				message.setData(bundle);
			}
			message.arg1 = request_type;
			message.arg2 = return_code;

			message.obj = n_object;
			handler.sendMessage(message);
		}
	}

	@Override
	public void handleErrorInfo(String n_object, int request_type,int return_code) {
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = 100000;
			msg.obj = n_object;
			msg.arg1 = request_type;
			msg.arg2 = return_code;
			handler.sendMessage(msg);
		}
	}
}

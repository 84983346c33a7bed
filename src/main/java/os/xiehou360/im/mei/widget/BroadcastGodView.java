/*
 * Polls the server for a broadcast value and shows it with an avatar while the reply's "left"
 * count is above zero. Each request goes through BroadcastOperation with this view as its
 * callback. despatch and handleErrorInfo turn replies into Handler messages, so their handling
 * runs on the looper the Handler took when the view was constructed. The layout is inflated only
 * on the first non-null reply, and each reply with a positive count schedules the next poll a
 * minute later.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.BroadcastOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Broadcast;
import com.cn.nortenex.andengine.factory.RequestTypeCode;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.branevia.imageview.loader.ImageLoader;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;

public class BroadcastGodView extends LinearLayout implements
		HttpMsg_Broadcast, RequestTypeCode {
	private Handler handler;
	private ImageView head_img;
	private String head;
	private ImageLoader imageLoader;
	private TextView diamond_tv;
	/**
	 * Set once the layout has been inflated, so later replies reuse the same views.
	 */
	private boolean init;
	/**
	 * True from the request until a success or error message arrives; getData skips new requests
	 * meanwhile.
	 */
	private boolean loading;

	public BroadcastGodView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler();
	}

	public BroadcastGodView(Context context) {
		super(context);
		initHandler();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.include_broadcast_god, this);
		head_img = (ImageView) findViewById(R.id.head_img);
		diamond_tv = (TextView) findViewById(R.id.marry_value_tv);
		init = true;
	}

	private void setContent(String content) {
		if (handler != null) {
			if (imageLoader == null) {
				imageLoader = ImageLoader.getInstance(XiehouApplication
						.getInstance());
			}
			try {
				JSONObject jsonObject = new JSONObject(content);
				int left = jsonObject.optInt("left", 0);
				String myHead = jsonObject.optString("head", "");
				// A count of zero or below, or content that fails to parse, hides the view and
				// schedules no further poll.
				if (left > 0) {
					this.setVisibility(VISIBLE);
					diamond_tv.setText(left + "钻石");
					// The avatar is reloaded only when the head URL differs from the one last
					// shown, with the default avatar as a placeholder while it loads.
					if(head==null){
						head=myHead;
						head_img.setImageResource(R.drawable.avatar);
						imageLoader.download(head, head_img);
					}else{
						if(!head.equals(myHead)){
							head=myHead;
							head_img.setImageResource(R.drawable.avatar);
							imageLoader.download(head, head_img);
						}
					}
					handler.sendEmptyMessageDelayed(1, 1000*60);
				} else {
					this.setVisibility(GONE);
				}
			} catch (Exception e) {
				this.setVisibility(GONE);
			}
		}
	}

	public void getData() {
		if (handler == null) {
			return;
		}
		// Clears any scheduled poll before checking the loading flag, so a direct call does not
		// leave a second timer queued.
		handler.removeCallbacksAndMessages(null);
		if (loading) {
			return;
		}
		loading = true;
		BroadcastOperation broadcastOperation = new BroadcastOperation(
				XiehouApplication.getInstance(), this, 1714);
		broadcastOperation
				.getBroadcastGodNew(
						SharedPreEditor.getUserInfo(
								XiehouApplication.getInstance(), "Uid"),
						SharedPreEditor.getUserInfo(
								XiehouApplication.getInstance(), "loginCode"));
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					getData();
					break;
				case 1714:
					loading = false;
					if (msg.obj != null) {
						if(!init){
					    init();
						}
						setContent(String.valueOf(msg.obj));
					}
					break;
				// Errors only release the loading flag and schedule no new poll, so polling
				// resumes only when getData is called again.
				case 100000:
					loading = false;
					break;
				}
			}

		};
	}

	@Override
	public void handleErrorInfo(String errorInfo, int errorCode, int requestId) {
		if (handler != null) {
			Message message = new Message();
			message.obj = errorInfo;
			message.what = 100000;
			handler.sendMessage(message);
		}
	}

	@Override
	public void despatch(Object data, Object t, Object bean, int requestCode,
			int isNext, int totalPage) {
		if (handler != null) {
			Message message = new Message();
			message.obj = data;
			// The request code becomes the message type, so the 1714 passed to BroadcastOperation
			// routes the reply to that case.
			message.what = requestCode;
			handler.sendMessage(message);
		}
	}

	@Override
	public void despatchCount(int msgId, int msgFromId, Object object,
			Object error) {

	}

	@Override
	public void sendErrorInfo(FriendDinamicInfo info, int msgId,
			String errorMsg, int status, int isFromline, int userType) {

	}
	/**
	 * Stops polling and cuts off later replies, also before the first reply has inflated the layout.
	 */
	public void remove(){
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
	}
}

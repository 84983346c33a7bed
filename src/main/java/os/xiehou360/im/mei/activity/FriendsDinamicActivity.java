/*
 * Shows the friends' activity feed in a pull-to-refresh list with a "load more" footer. The first
 * load and each pull-down replace the list (step FRESH). Tapping the footer appends older entries
 * (step MORE), requested with the id of the last item shown. The loading flag blocks overlapping
 * requests and the handler clears it on every reply, errors included. The id of the newest entry
 * is saved to preferences as "dynamic_id", and a tab broadcast with tab_number 3 closes the
 * screen.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.FriendsDynamic;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.FriendDynamicAdapter;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.broadcast.TabReceiver;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener;

public class FriendsDinamicActivity  extends Activity implements HttpMsg,OnClickListener,IBroadcastReceiveListener{

	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	private TextView title_text;

	PullToRefreshListView pullToRefreshListView;
	/**
	 * True while a request is pending. It is set before each request and cleared at the top of the
	 * handler for every message.
	 */
	private boolean loading;
	private ProgressBar progressBar;
	private TextView more_tv;
	FriendDynamicAdapter friendDynamicAdapter;
	private View foot;
	private Handler mHandler;
	private final int  MORE=2;
	private final int FRESH=1;
	private final int ERROR=3;
	/**
	 * Message code that despatch gives the next reply, so it must be set before each request is
	 * sent.
	 */
	private int step=FRESH;
	/**
	 * The list being shown. After a MORE reply it is the adapter's own list, so the next load-more
	 * id comes from the combined list.
	 */
	private List<FriendDinamicInfo> friendDinamicInfos;
	TabReceiver tabReceiver;
	UserconfigShareprefence userconfigShareprefence;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.pull_to_refresh_list);
		tabReceiver=new TabReceiver(this,this);
		String[] actions = { "com.xiehou.action.tab" };
		// Registered here and unregistered in onDestroy.
		tabReceiver.register(actions);
		userconfigShareprefence=new UserconfigShareprefence(this);
		initWidget();
		initHandler();
		friendDinamicInfos=new ArrayList<FriendDinamicInfo>();
		friendDynamicAdapter = new FriendDynamicAdapter(this, friendDinamicInfos);
		pullToRefreshListView.setAdapter(friendDynamicAdapter);
		pullToRefreshListView.setLastUpdatetime(Commtool.getCurrentdate());
		step=FRESH;
		this.foot.setVisibility(View.GONE);
		// The initial load shows the refreshing state and sets loading, so a pull-down is ignored
		// until the first reply arrives.
		pullToRefreshListView.fresh();
		loading = true;
		FriendsDynamic friendsDynamic=new FriendsDynamic(this,this);
		// The initial load passes 0 as the second argument, a pull-down passes 1, and load more
		// passes the last item's id.
		friendsDynamic.getFriendsDynamic(SharedPreEditor.getUserInfo(this, "Uid"), 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(tabReceiver);
	}


	private void initWidget() {
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_text = (TextView) findViewById(R.id.title_text);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		foot = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_footer, null, false);
		// The footer is added in initWidget, which runs before setAdapter in onCreate, because
		// older ListView versions need footers added before an adapter is set.
		pullToRefreshListView.addFooterView(foot, null, false);
		pullToRefreshListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-down while another request is pending sends no request.
				if (!loading) {
					loading = true;
					step=FRESH;
					pullToRefreshListView.setLastUpdatetime(Commtool.getCurrentdate());
					FriendsDynamic friendsDynamic=new FriendsDynamic(FriendsDinamicActivity.this,FriendsDinamicActivity.this);
					friendsDynamic.getFriendsDynamic(SharedPreEditor.getUserInfo(FriendsDinamicActivity.this, "Uid"), 1);
				}
			}
		});
		pullToRefreshListView.setBackgroundResource(R.drawable.commbg_repeat);
		progressBar = (ProgressBar) foot.findViewById(R.id.progressbar);
		View foot_ll = foot.findViewById(R.id.foot_ll);
		more_tv = (TextView) foot.findViewById(R.id.more_tv);
		foot_ll.setOnClickListener(this);
		title_left_imgbtn.setOnClickListener(this);
		title_text.setText(R.string.friends_dinamc);
	}
	
	private void initHandler(){
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// These resets run for every message kind, errors included, so the list and the
				// footer never stay stuck in their loading state.
				loading = false;
				pullToRefreshListView.onRefreshComplete();
				progressBar.setVisibility(View.INVISIBLE);
				more_tv.setText("点击加载更多");
				switch (msg.what) {
				case FRESH:
					// The reply replaces the field. If the reply is empty, the adapter is not
					// updated and keeps its old rows while the footer is hidden.
					friendDinamicInfos=(List<FriendDinamicInfo>)msg.obj;
					if (friendDinamicInfos.size()>0) {
						// The first item's id is parsed with Integer.parseInt, so it must be a
						// numeric string or this throws.
						userconfigShareprefence.setIntConfig("dynamic_id", Integer.parseInt(friendDinamicInfos.get(0).getId()));
						
						if (friendDynamicAdapter==null) {
							friendDynamicAdapter=new FriendDynamicAdapter(FriendsDinamicActivity.this, friendDinamicInfos); 
							pullToRefreshListView.setAdapter(friendDynamicAdapter); 
						}else {
							friendDynamicAdapter.setFriendDinamicInfos(friendDinamicInfos);
							friendDynamicAdapter.notifyDataSetChanged();
						}
						// The footer appears only with 20 or more items: 20 shows it, 19 hides it.
						if (friendDinamicInfos.size()>=20) {
							foot.setVisibility(View.VISIBLE);
						}else {
							foot.setVisibility(View.GONE);
						}	
					}else {
						foot.setVisibility(View.GONE);
					}
					break;
				case MORE:
					List<FriendDinamicInfo>moreDinamicInfos=(List<FriendDinamicInfo>)msg.obj;
					if (moreDinamicInfos.size()>0) {
						// New items are appended to the adapter's own list, and the field is
						// pointed back at it, so the load-more id below takes the last item of the
						// combined list. After the change the adapter is notified.
						friendDynamicAdapter.getFriendDinamicInfos().addAll(moreDinamicInfos);
						friendDinamicInfos=friendDynamicAdapter.getFriendDinamicInfos();
						friendDynamicAdapter.notifyDataSetChanged();
						// This uses the combined size, so a list that already had 20 items keeps
						// the footer after any non-empty append.
						if (friendDinamicInfos.size()>=20) {
							foot.setVisibility(View.VISIBLE);
						}else {
							foot.setVisibility(View.GONE);
						}	
					}else {
						foot.setVisibility(View.GONE);
					}
					break;
				case ERROR:
					// On error the progress bar is set to GONE rather than INVISIBLE, and the
					// server text is shown.
					progressBar.setVisibility(View.GONE);
					Commtool.messageBox(FriendsDinamicActivity.this, msg.obj.toString());
					break;
				default:
					break;
				}
			}
		};
		
	}

	@Override
	public void despatch(Object object) {
		Message msg=new Message();
		msg.what=step;
		msg.obj=object;
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String err) {
		Message msg=new Message();
		msg.what=ERROR;
		msg.obj=err;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imgbtn:
			finish();
			break;
		case R.id.foot_ll:
			if (!loading) {
				step=MORE;
				progressBar.setVisibility(View.VISIBLE);
				loading = true;
				more_tv.setText("正在载入...");
				FriendsDynamic friendsDynamic=new FriendsDynamic(this,this);
				// The footer is visible only when the list has items, so there is always a last
				// item to take the id from; the id must be numeric.
				friendsDynamic.getFriendsDynamic(SharedPreEditor.getUserInfo(this, "Uid"),
				Integer.parseInt(friendDinamicInfos.get(friendDinamicInfos.size()-1).getId()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onReceive(Intent intent) {
		// Only tab number 3 closes the screen. If the extra is missing it defaults to 0, and the
		// screen stays open.
		if ((intent.getAction().equals("com.xiehou.action.tab"))
				&& (intent.getIntExtra("tab_number", 0) == 3)) {
			finish();
		}
	}
}

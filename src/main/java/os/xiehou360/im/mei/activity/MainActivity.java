package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.tools.DESencryption;

import cn.elderen.client.NotificationSenderListener;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BroadcastActionConfig;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.broadcast.TabReceiver;
import os.xiehou360.im.mei.fragement.ContactsFragment;
import os.xiehou360.im.mei.fragement.MeFragment;
import os.xiehou360.im.mei.fragement.MessageFriendFragment;
import os.xiehou360.im.mei.fragement.SquareFragment;
import os.xiehou360.im.mei.fragement.XiehouFragment;
import os.xiehou360.im.mei.fragement.live.LiveFragment;
import os.xiehou360.im.mei.newincrease.widget.ChannelAllTagView;
import os.xiehou360.im.mei.newincrease.widget.ChannelAttentionView;
import os.xiehou360.im.mei.newincrease.widget.ChannelHotTagView;

/**
 * 主界面：底部标签切换各个页面。
 * 额外参数broad打开广场页，isShare/shareType由引导页带来、开始分享；广播com.xiehou.action.tab按tab_number切换标签。
 */
public class MainActivity extends BaseFragmentActivity implements IBroadcastReceiveListener {

	public static final int TAB_XIEHOU = 0;
	public static final int TAB_SQUARE = 1;
	public static final int TAB_MESSAGE = 2;
	public static final int TAB_CONTACTS = 3;
	public static final int TAB_ME = 4;
	public static final int TAB_CHANNEL = 5;
	public static final int TAB_LIVE = 6;

	private static final int[] TAB_IDS = { R.id.main_tab_xiehou_tv, R.id.main_tab_square_tv, R.id.main_tab_message_tv,
			R.id.main_tab_contacts_tv, R.id.main_tab_me_tv, R.id.main_tab_channel_tv, R.id.main_tab_live_tv };

	private Fragment[] fragments = new Fragment[TAB_IDS.length];
	private TextView[] tabViews = new TextView[TAB_IDS.length];
	private int currentTab = -1;
	private TabReceiver tabReceiver;
	/** 推送收完一批离线消息（或心跳）后发出；和一条实时消息(NOTIFICATION_MSG)一样：重算未读数，再通知各页面刷新 */
	private static final String ACTION_UNREAD = "com.xiehou.action.unread";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int tab = i;
			tabViews[i] = (TextView) findViewById(TAB_IDS[i]);
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}

		tabReceiver = new TabReceiver(this, this);
		tabReceiver.register(new String[] { TabReceiver.ACTION_MAINTAB_EXIT, ACTION_UNREAD,
				NotificationSenderListener.ACTION_NOTIFICATION_MSG });
		onReceive(new Intent(ACTION_UNREAD)); // 登录时先到的离线消息（本页还没听着）也算上
		showTab(getTabFromIntent(getIntent(), TAB_XIEHOU));
		if (getIntent().getBooleanExtra("isShare", false)) {
			shareFromIntroduce(getIntent().getIntExtra("shareType", 0));
		}
	}

	/** 引导页勾选的分享（shareType 0 微信朋友圈，1 新浪微博），交给 CommShareActivity（2 朋友圈，3 微博） */
	private void shareFromIntroduce(int shareType) {
		Intent it = new Intent(this, CommShareActivity.class);
		it.putExtra("share_type", shareType == 1 ? 3 : 2);
		it.putExtra("share_title", "恋恋");
		it.putExtra("share_content", "恋爱结婚生宝宝社交APP，快来领取你的男（女）朋友吧。");
		it.putExtra("share_image", "http://image.app.example/common/logo/1024.png");
		it.putExtra("share_link", "http://www.app.example/share.jsp?uid="
				+ Uri.encode(DESencryption.getEncString(SharedPreEditor.getUserInfo(this, "Uid"))) + "&phoneSys=android&from=introduce");
		startActivity(it);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(getTabFromIntent(intent, currentTab));
	}

	/** 活动跳转33(broad)打开广场页 */
	private int getTabFromIntent(Intent intent, int defaultTab) {
		if (intent != null && "broad".equals(intent.getStringExtra("broad"))) {
			return TAB_SQUARE;
		}
		return defaultTab;
	}

	@Override
	public void onReceive(Intent intent) {
		if (TabReceiver.ACTION_MAINTAB_EXIT.equals(intent.getAction())) {
			showTab(intent.getIntExtra("tab_number", currentTab));
		} else {
			XiehouApplication app = XiehouApplication.getInstance();
			app.unreadcount = new RemoteMessageDao(app.getSqliteInstance(), app).getUnreadCount();
			sendBroadcast(new Intent(BroadcastActionConfig.ACTION_UNREAD_NOTIFICATION));
		}
	}

	public void showTab(int tab) {
		if (tab < 0 || tab >= fragments.length || tab == currentTab) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (currentTab >= 0 && fragments[currentTab] != null) {
			ft.hide(fragments[currentTab]);
		}
		if (fragments[tab] == null) {
			fragments[tab] = createFragment(tab);
			ft.add(R.id.fl_content, fragments[tab]);
		} else {
			ft.show(fragments[tab]);
		}
		ft.commitAllowingStateLoss();
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == tab);
		}
		currentTab = tab;
	}

	private Fragment createFragment(int tab) {
		switch (tab) {
		case TAB_SQUARE:
			return new SquareFragment();
		case TAB_MESSAGE:
			return new MessageFriendFragment();
		case TAB_CONTACTS:
			return new ContactsFragment();
		case TAB_ME:
			return new MeFragment();
		case TAB_CHANNEL:
			return new ChannelHomeFragment();
		case TAB_LIVE:
			return new LiveFragment();
		default:
			return new XiehouFragment();
		}
	}

	/** 本页打开的页面（如广场标签页的 ImgHandler 取图、压缩页）的结果交给显示着的标签页；标签页自己打开的由 FragmentActivity 交回 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0 && currentTab >= 0) {
			fragments[currentTab].onActivityResult(requestCode, resultCode, data);
		}
	}

	public int getCurrentTab() {
		return currentTab;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tabReceiver != null) {
			unregisterReceiver(tabReceiver);
		}
	}

	/**
	 * 频道主页：热门、全部、关注三页(newincrease/widget 的 ChannelHotTagView、ChannelAllTagView、
	 * ChannelAttentionView)。热门页首次显示时整页请求(0,0)，回到前台时只刷新频道(1,1)；其余两页在onResume里各自刷新。
	 */
	public static class ChannelHomeFragment extends Fragment {
		private static final String[] PAGE_NAMES = { "热门", "全部", "关注" };
		private ChannelHotTagView hotView;
		private ChannelAllTagView allView;
		private ChannelAttentionView attentionView;
		private View[] pages;
		private TextView[] pageTabs = new TextView[PAGE_NAMES.length];
		private boolean hotLoaded;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout root = new LinearLayout(getActivity());
			root.setOrientation(LinearLayout.VERTICAL);
			LinearLayout bar = new LinearLayout(getActivity());
			bar.setOrientation(LinearLayout.HORIZONTAL);
			FrameLayout content = new FrameLayout(getActivity());
			hotView = new ChannelHotTagView(getActivity());
			allView = new ChannelAllTagView(getActivity());
			attentionView = new ChannelAttentionView(getActivity());
			pages = new View[] { hotView, allView, attentionView };
			for (int i = 0; i < pages.length; i++) {
				final int page = i;
				content.addView(pages[i], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				TextView tv = pageTabs[i] = new TextView(getActivity());
				tv.setText(PAGE_NAMES[i]);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 20, 0, 20);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPage(page);
					}
				});
				bar.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			showPage(0);
			return root;
		}

		private void showPage(int page) {
			for (int i = 0; i < pages.length; i++) {
				pages[i].setVisibility(i == page ? View.VISIBLE : View.GONE);
				pageTabs[i].setTextColor(i == page ? 0xff3a7bd5 : 0xff666666);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			if (!hotLoaded) {
				hotLoaded = true;
				hotView.sendMainChannelRequest(0, 0);
			} else {
				hotView.sendMainChannelRequest(1, 1);
			}
			allView.onResume();
			attentionView.onResume();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (allView != null) {
				allView.onDestroy();
			}
			if (attentionView != null) {
				attentionView.onDestroy();
			}
		}
	}
}

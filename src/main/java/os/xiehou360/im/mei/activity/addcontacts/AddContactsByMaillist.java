/*
 * Lists the phone's address-book contacts so the user can pick some and invite them by SMS or
 * through a search screen. onCreate reads cached settings (a permission flag, the cached contact
 * list and the phone-binding state), builds views and a handler, then checks access and may start
 * a ContactsLoadTask. Contacts are read through the Android contacts provider and sent to a
 * ContactRequest. Network callbacks and broadcasts are forwarded to ContactsHandler as numbered
 * messages. The mode field records which request (10, 13 or 15) is in flight, and onSuccess
 * branches on those same codes. showContacts turns the cached list into the rows and headers the
 * adapter shows.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.ContactInfo;
import com.cn.nortenex.andengine.model.FollowResult;
import com.cn.nortenex.andengine.model.MailInformation;
import com.client.net.api.request.ContactRequest;
import os.xiehou360.im.mei.db.UserconfigShareprefence;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastListener;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.search.MaillistSearchActivity;
import os.xiehou360.im.mei.service.CoreService;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 通过手机通讯录邀请好友
 */
public class AddContactsByMaillist extends BaseActivity implements
		View.OnClickListener, RequestCallback, BroadcastListener {

	/**
	 * Its refresh listener and item click listener both receive this activity.
	 */
	PullToRefreshListView contactList;// 通讯录好友列表
	MaillistAdapter contactAdapter;// 通讯录适配器
	CommDialog permissionDialog;// 权限对话框

	private EmptyView emptyView;// 空状态视图
	private TextView searchView;// 查询视图

	LinearLayout contentLayout;// 整的内容布局
	private LinearLayout titleLayout;// 标题布局

	/**
	 * Replaced by a new task on every loadContacts call that passes the loading guard.
	 */
	private ContactsLoadTask loader;// 加载线程

	private final String notFoundText = "暂未查询到联系人";// 没有联系人提示语
	private BaseReceiver receiver;
	private String userId;// 用户的Uid

	boolean phoneBound;// 判断是否绑定手机
	boolean loading;// 是否加载通讯录中
	/**
	 * Filled by readPhoneContacts: one ContactInfo per contact that has a phone number.
	 */
	List phoneContacts;// 手机联系人
	/**
	 * Cached under settings key 500 (see loadConfig and saveContactList). It is the source for
	 * showContacts, shareInvite and mergeContacts.
	 */
	List friences;// 好友列表
	boolean listShown = false;// listview是否显示
	boolean clickable;
	String tag = "AddContactsByMaillist";

	/**
	 * Shared by reference with contactAdapter. showContacts clears and refills it with header
	 * strings and ContactInfo rows mixed together.
	 */
	List displayItems;// 列表显示项
	private List displayKeys;// 显示的头部标题

	String inviteText;// 邀请标题字眼

	/**
	 * Contacts whose numbers sendSmsInvite joins into the smsto address.
	 */
	List selectedContacts;
	private String inviteMessage;// 邀请短信内容
	boolean permissionGranted;
	private boolean searchOpen;// 上拉开关
	UserconfigShareprefence preferences;
	FriendDao contactStore;
	int whiteColor;// 白色文字
	int hintColor;// 辅助文字颜色
	boolean hasFriends;
	Handler handler;

	FrameLayout.LayoutParams layoutParams;
	int offsetHeight;
	int contentHeight;

	/**
	 * Holds 13 for number matching, 10 for fetching friends and 15 for adding by phone. onSuccess
	 * tests args0 against the same values.
	 */
	private int mode;// 请求类型

	/**
	 * 匹配通讯录号码
	 */
	final void syncContacts() {
		// Gathers only the phone field of each contact. With no contacts, it shows a toast and
		// hides the loading dialog without sending a request.
		mode = 13;
		List contactNos = new ArrayList();
		for (int i = 0; i < phoneContacts.size(); i++) {
			contactNos.add(((ContactInfo) phoneContacts.get(i)).phone);
		}
		if (contactNos.size() == 0) {
			showToast(notFoundText);
			refreshEmptyState();
		} else {
			new ContactRequest(this, this, mode).matchContacts(userId, contactNos);
		}
	}

	/**
	 * 获取好友列表。
	 * 
	 */
	final void fetchFriends() {
		// The progress dialog is shown before the request, so a later handler message can dismiss
		// it.
		showLoading();
		mode = 10;
		new ContactRequest(this, this, mode).fetchFriends(userId);
	}

	final void saveContactList() {
		// Uses key 500, which loadConfig reads back at the next start.
		preferences.save(friences, 500);
	}

	/**
	 * Returns 1 when the query throws (treated as access denied), 2 when the cursor is null or has
	 * no rows, and 0 when at least one contact row exists.
	 */
	final int queryContactCount() {
		Cursor contactCursor;
		try {
			contactCursor = getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);
			if (contactCursor == null)
				return 2;
			if (!contactCursor.moveToNext())
				return 2;
		} catch (Exception e) {
			// 授权失败
			return 1;
		}
		return 0;
	}

	private void showToast(String text) {
		if (text == null) {
			Log.v(tag, "showToast str is empty");
		} else {
			XiehouApplication.getInstance().showMessage(text);
		}
	}

	/**
	 * 加载联系人
	 */
	private void loadContacts(boolean isImmediate) {
		// The loading flag keeps a second loader from starting while one is still running.
		// isImmediate only decides whether the progress dialog is shown first.
		if (!loading) {
			loading = true;
			loader = new ContactsLoadTask(this);
			if (isImmediate) {
				loader.start();
			} else {
				showLoading();
				loader.start();
			}
		}
	}

	/**
	 * 按号码合并联系人名称，数量不一致时返回true
	 */
	private boolean mergeContacts(List contactNos, List friends) {
		// For each phone contact, finds the first friend with the same number and copies that
		// friend's name onto the contact. It then removes the friend and appends the contact to
		// the end of friends. Returns true when the two lists end up different sizes. For example,
		// 3 contacts and 2 friends give true. Null for either list gives false.
		if (contactNos == null || friends == null) {
			return false;
		}
		for (int i = 0; i < contactNos.size(); i++) {
			String no = ((ContactInfo) contactNos.get(i)).phone;
			for (int j = 0; j < friends.size(); j++) {
				if (no.equals(((ContactInfo) friends.get(j)).phone)) {
					((ContactInfo) contactNos.get(i)).name = ((ContactInfo) friends
							.get(j)).name;
					// The removal comes right before the append and is followed by break, so no
					// further indexes are read from the changed list in this pass.
					friends.remove(j);
					friends.add(((ContactInfo) contactNos.get(i)));
					break;
				}
			}
		}
		if (friends.size() != contactNos.size()) {
			return true;
		}
		return false;
	}

	/**
	 * 读取配置
	 * 
	 */
	private void loadConfig() {
		preferences = XiehouApplication.getInstance().getSettings();
		// Settings key 515 with a default of true.
		permissionGranted = (Boolean) preferences.get(515, true);
		loadBindState();
		// Falls back to a new empty list when nothing is cached under key 500.
		friences = (ArrayList) preferences.get(500,
				new ArrayList());
	}

	/**
	 * 从数据中读取绑定状态
	 */
	private void loadBindState() {
		UserconfigShareprefence store = new UserconfigShareprefence(AddContactsByMaillist.this);
		// Bound only when the stored bind_phone value is exactly 1. A missing value reads as 0.
		phoneBound = store.getInt("bind_phone", 0) == 1;
	}

	/**
	 * 初始化数据
	 */
	private void initViews() {
		hintColor = getResources().getColor(R.color.auxi_text_color);
		whiteColor = getResources().getColor(R.color.white);
		hasFriends = true;
		listShown = false;
		mode = 0;
		// With no cached contacts, hasFriends stays false and a fresh list replaces a null one, so
		// later code can add to friences and sort it.
		if (friences == null || friences.size() == 0) {
			hasFriends = false;
			friences = new ArrayList();
		}
		selectedContacts = new ArrayList();
		loading = false;
		loader = new ContactsLoadTask(this);
		clickable = true;
		inviteText = getResources().getString(R.string.invite);
		phoneContacts = new ArrayList();
		// Must be set before the adapter and any request, since syncContacts, fetchFriends and the
		// invite texts all use it.
		userId = UserconfigShareprefence.getString(AddContactsByMaillist.this, "Uid");
		displayItems = new ArrayList();
		displayKeys = new ArrayList();
		contactAdapter = new MaillistAdapter(this, this, displayItems,
				R.layout.list_item_maillist,
				R.layout.include_addcontact_bymail, displayKeys);
		contactStore = new FriendDao(XiehouApplication.getInstance()
				.getDatabase());

		receiver = new BaseReceiver(this, this);
		receiver.register(new String[] { "com.xiehou.maillist.add.concer" });
	}

	/**
	 * 通过手机号邀请好友。
	 * 
	 * @param phone
	 */
	private void inviteByPhone(String phone) {
		mode = 15;
		new ContactRequest(this, this, mode).addByPhone(
				UserconfigShareprefence.getString(AddContactsByMaillist.this, "Uid"), phone,
				UserconfigShareprefence.getString(AddContactsByMaillist.this, "loginCode"));
	}

	private void setupViews() {
		initTitle();
		titleLeft.setText(R.string.back);
		titleLeft.setOnClickListener(this);
		titleRight.setText(inviteText);
		titleRight.setOnClickListener(this);
		// The right button starts disabled and greyed. Its Boolean tag is what sendSmsInvite
		// checks, so this false means nothing is selected yet.
		titleRight.setTag(false);
		titleRight.setTextColor(getResources().getColor(
				R.color.auxi_text_color));
		titleRight.setEnabled(false);
		searchView = (TextView) findViewById(R.id.contracts_et_search);
		searchView.setText("输入姓名或手机号快速查找");
		searchView.setOnClickListener(this);

		emptyView = (EmptyView) findViewById(R.id.maillist_ev);

		contentLayout = (LinearLayout) findViewById(R.id.maillist_ll_all);
		titleLayout = (LinearLayout) findViewById(R.id.title_ll);
		contactList = (PullToRefreshListView) findViewById(R.id.maillist_lv);
		contactList.setonRefreshListener(new ContactsRefreshListener(this));
		contactList.setOnItemClickListener(itemClickListener);
		contactList.setAdapter(contactAdapter);
		// Runs last, after contactList and emptyView are assigned, because it may show either of
		// them or start a load.
		checkPermissionAndLoad();
	}

	/**
	 * 联系人列表单击事件监听
	 */

	AdapterView.OnItemClickListener itemClickListener = new ContactItemClickListener(
			this);

	/**
	 * 显示无权限对话框
	 */
	final void showPermissionDialog() {
		permissionDialog = new CommDialog(AddContactsByMaillist.this);
		permissionDialog.show(new PermissionDialogCallback(this), "提示",
				"查看联系人权限被禁止，请在应用的权限中选择允许读取联系人", "确定", null);
	}

	/**
	 * 检查权限并加载数据
	 */
	private void checkPermissionAndLoad() {
		// Only the last branch reads the contacts provider. When permissionGranted is true, or the
		// phone is not bound, the empty state is shown instead.
		if (permissionGranted) {
			showEmptyState();
		} else if (!phoneBound) {
			showEmptyState();
		} else {
			// Flag values come from queryContactCount: 1 shows the permission dialog, 2 shows a
			// toast, and 0 shows any cached list and starts a load without a progress dialog.
			int flag = queryContactCount();
			if (flag == 1) {
				// 显示无权访问提示
				showPermissionDialog();
				showEmptyState();
			} else if (flag == 2) {
				showToast(notFoundText);
			} else {
				if (hasFriends) {
					showContacts();
				}
				contactList.refreshComplete();
				loadContacts(true);
			}
		}
	}

	private void createHandler() {
		handler = new ContactsHandler(this);
	}

	/**
	 * 显示无内容
	 */
	final void showEmptyState() {
		emptyView.setVisibility(View.VISIBLE);
		searchView.setVisibility(View.GONE);
		titleLeft.setText(R.string.back);
		titleRight.setVisibility(View.GONE);
		emptyView.reset();
		// Empty-view type 5 is used for both the action callback and the image.
		emptyView.setEmptyAction(5,
				new EmptyViewCallback(AddContactsByMaillist.this));
		emptyView.setEmpty_img(5);
	}

	/**
	 * 开启或隐藏上拉
	 */
	private void toggleSearchBar() {
		layoutParams = (FrameLayout.LayoutParams) contentLayout
				.getLayoutParams();
		// When open, the content slides from -offsetHeight back to 0. When closed, offsetHeight is
		// taken from the title's current height and the content slides up by that much. Each slide
		// lasts 300 ms and keeps its end position through setFillAfter. Closing reuses the offset
		// stored at the last opening.
		if (searchOpen) {
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					-offsetHeight, 0);
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setAnimationListener(new SlideInAnimationListener(this));
			contentLayout.startAnimation(animation);
			searchOpen = false;
		} else {
			offsetHeight = titleLayout.getHeight();
			// 弹开动画
			searchOpen = true;
			contentHeight = contentLayout.getHeight();
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					-offsetHeight);
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setAnimationListener(new SlideOutAnimationListener(this));
			contentLayout.startAnimation(animation);
		}
	}

	/**
	 * 分享邀请
	 */
	final void shareInvite() {
		// The message is built only if it is still null. The invite code is 0 when CoreService has
		// no instance.
		if (inviteMessage == null) {
			long inviteCode = 0;
			if (CoreService.instance != null) {
				inviteCode = CoreService.instance.getInviteCode();
			}
			inviteMessage = "加我恋恋号：" + userId + "，注册填写邀请码：+" + inviteCode
					+ " 送钻石，http://www.invite.example?&uid=" + userId
					+ "&phoneSys=android&shareTo=contact&from=invite";
		}
		// 搜索页按MailInformation查找和显示，通讯录联系人逐个转过去
		ArrayList<MailInformation> mails = new ArrayList<MailInformation>();
		// Each cached contact is copied field by field into a MailInformation, because the search
		// screen reads that type from the info extra.
		for (ContactInfo contact : (List<ContactInfo>) friences) {
			MailInformation mail = new MailInformation();
			mail.name = contact.name;
			mail.lianaiName = contact.accountName;
			mail.imageUrl = contact.head;
			mail.relation = contact.relation;
			mail.phoneNum = contact.phone;
			mail.hasPhoto = contact.hasPhoto;
			mail.contact = contact.contactId;
			mail.uid = contact.getUid();
			mail.isLianaiUser = contact.added;
			mails.add(mail);
		}
		Intent intent = new Intent(this, MaillistSearchActivity.class);
		intent.putExtra("info", mails);
		intent.putExtra("other_msg", inviteMessage);
		// Request code 1100. onActivityResult closes the search bar when this screen returns
		// result 1200.
		startActivityForResult(intent, 1100);
	}

	final boolean readPhoneContacts() {
		// Cleared first, so each call rebuilds the list from scratch.
		phoneContacts.clear();
		try {
			Cursor contactCursor = getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);
			if (contactCursor == null) {
				// Message 1111 reports a null cursor, and 1102 reports an exception. In both cases
				// the method returns false, and the contacts added so far stay in phoneContacts.
				handler.sendEmptyMessage(1111);
				return false;
			}
			while (contactCursor.moveToNext()) {
				Long contactId = contactCursor.getLong(contactCursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = contactCursor
						.getString(contactCursor
								.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				String number = "";

				String hasPhone = contactCursor
						.getString(contactCursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// Only the first row of the Phone table for this contact id is used, so a contact
				// with several numbers contributes one.
				if (hasPhone.equalsIgnoreCase("1")) {
					if (Boolean.parseBoolean("true")) {
						Cursor phones = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
										null, null);
						if (phones.getCount() > 0) {
							phones.moveToFirst();
							number = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						phones.close();
					}
				}
				// Contacts with no number are skipped entirely, so they never reach syncContacts.
				if (number.equals(""))
					continue;
				// 接下来是读取头像
				Uri uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, contactId);
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(getContentResolver(), uri);
				boolean hasPortrait = false;
				// hasPhoto only records whether the provider returned a photo stream; no image
				// bytes are read here.
				if (input != null) {
					hasPortrait = true;
				}
				ContactInfo contactNumber = new ContactInfo();
				contactNumber.name = name;
				contactNumber.phone = number;
				contactNumber.hasPhoto = hasPortrait;
				contactNumber.contactId = contactId;
				phoneContacts.add(contactNumber);
			}
			contactCursor.close();
		} catch (Exception e) {
			// 获取通讯录失败
			handler.sendEmptyMessage(1102);
			return false;
		}
		return true;
	}

	final void showContacts() {
		// 显示搜索框
		searchView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		titleLeft.setText(R.string.back);
		titleRight.setVisibility(View.VISIBLE);
		// The sort runs before the empty check and decides the order of the groups below.
		Collections.sort(friences);
		if (friences == null || friences.size() == 0)
			return;
		String label = getResources().getString(R.string.has_add_lianai);
		String inviteLabel = getResources().getString(R.string.noyet_add_lianai);
		displayItems.clear();
		displayKeys.clear();
		int lastType = -1;
		// If the first item is not added, an invite header is placed first (lastType 1). Otherwise
		// lastType starts at 0.
		if (!((ContactInfo) friences.get(0)).added) {
			displayItems.add(inviteLabel);
			displayKeys.add(inviteLabel);
			lastType = 1;
		} else {
			lastType = 0;
		}
		for (int i = 0; i < friences.size(); i++) {
			ContactInfo item = (ContactInfo) friences.get(i);
			if (item.added) {
				// The first added item triggers the has-added header. The i-- step makes the loop
				// revisit that same item, and with lastType now 2 it is added as a row. For
				// example, sorted [A not added, B not added, C added] gives [invite header, A, B,
				// added header, C]. Any non-added item that comes later still lands below the
				// added header.
				if (lastType < 2) {
					displayItems.add(label);
					displayKeys.add(label);
					// 插入标题后重新处理当前项
					i--;
					lastType = 2;
				} else {
					displayItems.add(item);
				}
			} else {
				displayItems.add(item);
			}
		}
		contactAdapter.notifyDataSetChanged();
		listShown = true;
	}

	private void showLoading() {
		showProgressDialog(0, "正在加载数据中，请稍候...");
	}

	private void dismissLoading() {
		setUnloading();
	}

	final void refreshEmptyState() {
		dismissLoading();
	}

	final void reloadContacts() {
		loadContacts(false);
	}

	private void sendSmsInvite() {
		// The title button's tag must be true. The numbers are joined with a semicolon after each
		// one, so two contacts give "smsto:111;222;".
		if ((Boolean) titleRight.getTag()) {
			if (inviteMessage == null) {
				long inviteCode = 0;
				if (CoreService.instance != null) {
					inviteCode = CoreService.instance.getInviteCode();
				}
				inviteMessage = "加我恋恋号：" + userId + "，注册填写邀请码：+"
						+ inviteCode + " 送钻石，http://www.invite.example?uid="
						+ userId
						+ "&phoneSys=android&shareTo=contact&from=invite";
			}
			StringBuffer numbers = new StringBuffer();
			for (ContactInfo contact : (List<ContactInfo>) selectedContacts) {
				numbers.append(contact.phone);
				numbers.append(";");
			}
			Uri smsToUri = Uri.parse("smsto:" + numbers);
			Intent intent = new Intent(
					android.content.Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", inviteMessage);
			AddContactsByMaillist.this.startActivity(intent);
		} else {
			showToast("未选择用户");
		}
	}

	/* 重写接口方法 */
	@Override
	public void onReceive(Intent intent) {
		// Only a FollowResult extra is forwarded. It uses code 52101, the same code as a
		// successful add-by-phone reply.
		if (intent.getAction().equals("com.xiehou.maillist.add.concer")) {
			Serializable message = intent.getSerializableExtra("info");
			if (message instanceof FollowResult) {
				FollowResult messageBody = (FollowResult) message;
				Message msg = new Message();
				msg.what = 52101;
				msg.obj = messageBody;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onSuccess(Object response, Object requestData, Object msgtype,
			int args0, int args1, int args2) {
		// 10 maps to 52107 with no payload. 13 puts the response list into the bundle under info
		// as message 52108. 15 passes the response through as obj with 52101.
		if (args0 == 10) {
			handler.sendEmptyMessage(52107);
		}
		if (args0 == 13) {
			List friends = (List) response;
			Message msg = new Message();
			Bundle bundle = new Bundle();
			msg.what = 52108;
			bundle.putSerializable("info", (Serializable) friends);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		if (args0 == 15) {
			Message msg = new Message();
			msg.obj = response;
			msg.what = 52101;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onFailure(String errorMsg, int args0, int args1) {
		// Every failure goes out as 52102, with the error code and text in the data bundle.
		Message msg = new Message();
		Bundle data = new Bundle();
		msg.what = 52102;
		data.putInt("error_code", args0);
		data.putString("error_msg", errorMsg);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1101:// 绑定手机
			loadBindState();
			// After binding, a cached list is shown right away with a back icon on the title.
			// Without one, the contacts are loaded with the progress dialog.
			if (phoneBound) {
				if (hasFriends) {
					Drawable leftDrawable = getResources().getDrawable(
							R.drawable.ic_tittle_back_black);
					titleLeft.setCompoundDrawablesWithIntrinsicBounds(
							leftDrawable, null, null, null);
					titleLeft.setCompoundDrawablePadding(2);
					showContacts();
				} else {
					reloadContacts();
				}
			} else {
				showToast("未绑定手机");
			}
			break;
		case 1100:
			if (resultCode == 1200) {
				if (searchOpen) {
					toggleSearchBar();
				}
			}
			break;
		case 1102:
			// Hides the loading dialog, then repeats the whole access check.
			refreshEmptyState();
			checkPermissionAndLoad();
			break;
		default:
		}
	}

	@Override
	public void onBackPressed() {
		// While clickable is false, both back and clicks are only logged and ignored.
		if (!clickable) {
			Log.v(tag, "now in animation state,can't click thing");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		if (!clickable) {
			Log.v(tag, "now in animation state,can't click thing");
		} else {
			switch (view.getId()) {
			case R.id.title_left_tv:
				finish();
				break;
			case R.id.title_right_tv:
				sendSmsInvite();
				break;
			case R.id.contracts_et_search:
				toggleSearchBar();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contacts_bymaillist);
		// 读取配置
		loadConfig();
		initViews();
		// An invite text passed in the info extra takes priority. The fallback built here makes
		// inviteMessage non-null before any share or SMS action.
		inviteMessage = getIntent().getStringExtra("info");
		if (inviteMessage == null) {
			inviteMessage = "加我恋恋号：" + userId + "，uid=" + userId
					+ "&phoneSys=android&shareTo=contact&from=invite";
		}
		// The handler is created before setupViews, which may already start the contact loader that
		// posts to it.
		createHandler();
		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}

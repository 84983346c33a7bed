/*
 * Builds a chat-bottom emoticon panel. Init inflates the layout, then shows the default face set
 * in a ViewPager whose pages are grids of up to 20 faces each, with a dot PageControl below. Three
 * tabs (recent, default, emoji) each rebuild the pager's page list and dots when clicked;
 * changeMode later reads the tabs' selected state to rebuild the visible set in day or night
 * colours. A tap on a face goes to the FaceInsertListener and/or the host BaseActivity. A tap on a
 * default or emoji face also moves it to the front of the recent list, which is shared by
 * reference with the application's recentFaceInfos. An init or load call must come before any tab
 * click, mode rebuild, needNoSend or size call, since those use the views init finds.
 */
package os.xiehou360.im.mei.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.adapter.MessageFaceAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.data.FaceInfo;
import os.xiehou360.im.mei.listener.FaceInsertListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;

@SuppressLint("InflateParams")
public class ScrollFaceOperation extends LinearLayout implements PageControl.OnPageControlListener, View.OnClickListener {

	private ViewPager myImageScrollView = null;
	private LinearLayout pageControlView = null;
	private PageControl pageControl;

	private LinearLayout chat_fact_operation_ll;// 最外层布局
	private LinearLayout face_recent_ll, face_defatult_ll, face_emoji_ll;// 表情按钮切换布局
	private ImageView face_recent_img;// 按钮icon
	private TextView face_recent_tv, face_default_tv, face_emoji_tv;// 按钮text
	private View devide_view;
	private Button sent_btn;

	private BaseActivity activity;
	private int screen_width;
	private FaceInsertListener faceListener;

	/**
	 * Page views for each tab; each list is rebuilt from scratch whenever its tab is shown, so old
	 * grids are dropped rather than reused.
	 */
	private List<View> defaultfaceViews;
	private List<View> emojifaceViews;
	private List<View> recentfaceViews;
	private AdvAdapter adapter;
	/**
	 * Set to true only after init has inflated and wired the layout; isInit, isInited,
	 * isInitialized and isLoaded all report this one flag.
	 */
	private boolean init = false;

	private boolean mode_day = true;

	private Resources resources;

	/**
	 * Recent faces, newest first. When the application already holds a list, this is the same list
	 * object, so edits here are seen there too.
	 */
	private List<FaceInfo> faceInfos;
	/**
	 * Set to true by addRecentFace whenever a face is added to the recent list; only cleared
	 * through setChange.
	 */
	private boolean change;// 是否改变

	private Context context;
	private FaceUtil faceUtil;

	public ScrollFaceOperation(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		faceUtil = new FaceUtil(context);
	}

	public boolean isMode_day() {
		return mode_day;
	}

	/**
	 * Safe to call before init: changeMode does nothing while the views are unfound, and init
	 * applies night mode itself afterwards.
	 */
	public void setMode_day(boolean mode_day) {
		this.mode_day = mode_day;
		changeMode();
	}

	public boolean isChange() {
		return change;
	}

	public void setChange(boolean change) {
		this.change = change;
	}

	/**
	 * Recolours the panel, then rebuilds whichever tab is selected. The rebuild is how the new
	 * mode reaches each MessageFaceAdapter and the PageControl, which only get the mode when they
	 * are created.
	 */
	private void changeMode() {
		if (chat_fact_operation_ll != null) {
			if (mode_day) {
				chat_fact_operation_ll.setBackgroundColor(resources.getColor(R.color.chat_bg_color));
				face_recent_ll.setBackgroundResource(R.drawable.rb_chat_face_left);
				face_defatult_ll.setBackgroundResource(R.drawable.rb_chat_face_mid);
				face_emoji_ll.setBackgroundResource(R.drawable.rb_chat_face_right);
				face_recent_img.setImageResource(R.drawable.ic_face_recently);
				face_recent_tv.setTextColor(resources.getColor(R.color.main_text_color));
				face_default_tv.setTextColor(resources.getColor(R.color.main_text_color));
				face_emoji_tv.setTextColor(resources.getColor(R.color.main_text_color));
				sent_btn.setBackgroundResource(R.drawable.btn_bottom_send_msg);
				sent_btn.setTextColor(resources.getColor(R.color.white));
				devide_view.setBackgroundColor(resources.getColor(R.color.line_color));
			} else {
				chat_fact_operation_ll.setBackgroundColor(resources.getColor(R.color.square_night_bg_face));
				face_recent_ll.setBackgroundResource(R.drawable.rb_chat_face_left_night);
				face_defatult_ll.setBackgroundResource(R.drawable.rb_chat_face_mid_night);
				face_emoji_ll.setBackgroundResource(R.drawable.rb_chat_face_right_night);
				face_recent_img.setImageResource(R.drawable.ic_face_recently_night);
				face_recent_tv.setTextColor(resources.getColor(R.color.btn_bottom_send_night_color));
				face_default_tv.setTextColor(resources.getColor(R.color.btn_bottom_send_night_color));
				face_emoji_tv.setTextColor(resources.getColor(R.color.btn_bottom_send_night_color));
				sent_btn.setBackgroundResource(R.drawable.btn_bottom_send_msg_night);
				sent_btn.setTextColor(resources.getColor(R.color.btn_bottom_send_night_color));
				devide_view.setBackgroundColor(resources.getColor(R.color.square_night_bg_line_color));
			}
			// If no tab is selected, the pager keeps its old pages with their old colours.
			if (face_defatult_ll.isSelected()) {
				setDefaultFace();
			} else if (face_emoji_ll.isSelected()) {
				setEmojiFace();
			} else if (face_recent_ll.isSelected()) {
				setRecentFace();
			}
		}
	}

	/**
	 * Needs init first, because sent_btn is null until the layout is found.
	 */
	public void needNoSend() {
		sent_btn.setVisibility(View.GONE);
	}

	/**
	 * Inflates the panel into this layout. It resets the tabs to the default set, so calling it
	 * again re-inflates a second copy of the layout into this view.
	 */
	public void init(BaseActivity activity, int screen_width) {
		this.screen_width = screen_width;
		this.activity = activity;
		resources = getResources();
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.include_chat_bottom_face, this);
		chat_fact_operation_ll = (LinearLayout) findViewById(R.id.chat_fact_operation_ll);
		myImageScrollView = (ViewPager) findViewById(R.id.myImageScrollView);
		pageControlView = (LinearLayout) findViewById(R.id.myPageControlView);
		myImageScrollView.setOnPageChangeListener(new GuidePageChangeListener());

		face_recent_ll = (LinearLayout) findViewById(R.id.face_recent_ll);
		face_defatult_ll = (LinearLayout) findViewById(R.id.face_defatult_ll);
		face_emoji_ll = (LinearLayout) findViewById(R.id.face_emoji_ll);
		face_recent_img = (ImageView) findViewById(R.id.face_recent_img);
		face_recent_tv = (TextView) findViewById(R.id.face_recent_tv);
		face_default_tv = (TextView) findViewById(R.id.face_default_tv);
		face_emoji_tv = (TextView) findViewById(R.id.face_emoji_tv);
		devide_view = findViewById(R.id.devide_view);
		sent_btn = (Button) findViewById(R.id.sent_btn);

		face_recent_ll.setOnClickListener(this);
		face_defatult_ll.setOnClickListener(this);
		face_emoji_ll.setOnClickListener(this);
		sent_btn.setOnClickListener(this);

		// Falls back to a fresh list while the application holds none; that list only becomes
		// shared once addRecentFace stores it back.
		faceInfos = XiehouApplication.getInstance().recentFaceInfos == null ? new ArrayList<FaceInfo>()
				: XiehouApplication.getInstance().recentFaceInfos;

		// The layout is already inflated at this point, so initWidget only looks the views up
		// again and rewires the listeners; it inflates only if the outer layout was not found.
		initWidget();
		init = true;
		// Default faces show first, and their tab is marked selected so that changeMode and
		// onClick agree on the current tab.
		setDefaultFace();
		face_defatult_ll.setSelected(true);
		// Day colours come from the layout itself; only night mode needs the recolour pass.
		if (!mode_day) {
			changeMode();
		}
	}

	private void initWidget() {
		if (chat_fact_operation_ll == null) {
			((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.include_chat_bottom_face, this);
		}
		chat_fact_operation_ll = (LinearLayout) findViewById(R.id.chat_fact_operation_ll);
		myImageScrollView = (ViewPager) findViewById(R.id.myImageScrollView);
		pageControlView = (LinearLayout) findViewById(R.id.myPageControlView);
		myImageScrollView.setOnPageChangeListener(new GuidePageChangeListener());

		face_recent_ll = (LinearLayout) findViewById(R.id.face_recent_ll);
		face_defatult_ll = (LinearLayout) findViewById(R.id.face_defatult_ll);
		face_emoji_ll = (LinearLayout) findViewById(R.id.face_emoji_ll);
		face_recent_img = (ImageView) findViewById(R.id.face_recent_img);
		face_recent_tv = (TextView) findViewById(R.id.face_recent_tv);
		face_default_tv = (TextView) findViewById(R.id.face_default_tv);
		face_emoji_tv = (TextView) findViewById(R.id.face_emoji_tv);
		devide_view = findViewById(R.id.devide_view);
		sent_btn = (Button) findViewById(R.id.sent_btn);

		face_recent_ll.setOnClickListener(this);
		face_defatult_ll.setOnClickListener(this);
		face_emoji_ll.setOnClickListener(this);
		sent_btn.setOnClickListener(this);

		faceInfos = XiehouApplication.getInstance().recentFaceInfos == null ? new ArrayList<FaceInfo>()
				: XiehouApplication.getInstance().recentFaceInfos;

	}

	/** 同 init(activity, 屏宽)，另把点中的表情（或删除）交给 listener：onFaceClick(序号, 类型)、onFaceDelete、insertFace */
	public void init(BaseActivity activity, FaceInsertListener listener) {
		faceListener = listener;
		init(activity, activity.screenWidth);
	}

	/** 宿主不是 BaseActivity 时（广场标签页）：点中的表情（或删除）只交给 listener */
	public void init(int screen_width, FaceInsertListener listener) {
		faceListener = listener;
		// With a null activity, face taps reach only the listener, and the send button does
		// nothing.
		init((BaseActivity) null, screen_width);
	}

	/** 同 init(activity, 屏宽)，"最近"页用 recentFaces（为 null 时用应用里存的） */
	public void load(BaseActivity activity, List<FaceInfo> recentFaces) {
		init(activity, activity.screenWidth);
		if (recentFaces != null) {
			// This replaces the list after the default page is built. The recent tab is only built
			// on click, so it shows recentFaces, and addRecentFace later copies this list into the
			// application.
			faceInfos = recentFaces;
		}
	}

	public boolean isLoaded() {
		return isInit();
	}

	/** 重新显示普通表情页 */
	public void refresh() {
		showFaces();
	}

	public boolean isInitialized() {
		return init;
	}

	/** 显示默认表情页（同 setDefaultFace） */
	public void loadFaces() {
		setDefaultFace();
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public boolean isInited() {
		return isInit();
	}

	/** 显示普通表情 */
	public void showFaces() {
		setDefaultFace();
	}

	/**
	 * Splits FaceUtil.cat_face into pages of 20. For example, 45 faces give 45/20 = 2 with a
	 * remainder, so 3 pages holding indexes 0–19, 20–39 and 40–44.
	 */
	public void setDefaultFace() {
		defaultfaceViews = new ArrayList<View>();
		// 普通表情

		int size = (FaceUtil.cat_face.length % 20) == 0 ? (FaceUtil.cat_face.length / 20) : (FaceUtil.cat_face.length / 20 + 1);
		// The dot indicator gets one dot per page. Its old view is removed so that only the
		// current tab's dots show.
		pageControl = new PageControl(context, size, Color.WHITE, mode_day ? 2 : 5);
		pageControl.setOnPageControlListener(this);
		pageControlView.removeAllViews();
		pageControlView.addView(pageControl);
		for (int i = 0; i < size; i++) {
			List<Integer> face_devide = new ArrayList<Integer>();
			int limit = 0;
			// The last page stops at the array end instead of i*20+20.
			if ((i * 20 + 20) > FaceUtil.cat_face.length) {
				limit = FaceUtil.cat_face.length;
			} else {
				limit = i * 20 + 20;
			}
			for (int y = i * 20; y < (limit); y++) {
				face_devide.add(FaceUtil.cat_face[y]);
			}
			View view = LayoutInflater.from(context).inflate(R.layout.include_face_gridview, null);
			MyGridView gridView = (MyGridView) view.findViewById(R.id.message_facebar_gv_emotes);
			// Adapter type 1 here must match the type passed to getOnItemClickListener, which maps
			// a tap back to an index in cat_face.
			MessageFaceAdapter messageFaceAdapter = new MessageFaceAdapter(face_devide, context, 1, screen_width, null);
			gridView.setNumColumns(7);
			messageFaceAdapter.setMode_day(mode_day);
			gridView.setAdapter(messageFaceAdapter);
			// The delete cell is detected as position count-1, so count is read from this adapter
			// after it is built.
			gridView.setOnItemClickListener(getOnItemClickListener(messageFaceAdapter.getCount(), 1, i));
			defaultfaceViews.add(view);
		}
		adapter = new AdvAdapter(defaultfaceViews);
		myImageScrollView.setAdapter(adapter);
		myImageScrollView.setCurrentItem(0);
	}

	@SuppressLint("InflateParams")
	public void setEmojiFace() {
		emojifaceViews = new ArrayList<View>();
		// Same 20-per-page split as setDefaultFace, but over FaceUtil.sIconIds, using adapter and
		// click type 2.
		int size = (FaceUtil.sIconIds.length % 20) == 0 ? (FaceUtil.sIconIds.length / 20) : (FaceUtil.sIconIds.length / 20 + 1);
		pageControl = new PageControl(context, size, Color.WHITE, mode_day ? 2 : 5);
		pageControl.setOnPageControlListener(this);
		pageControlView.removeAllViews();
		pageControlView.addView(pageControl);
		for (int i = 0; i < size; i++) {
			List<Integer> face_devide = new ArrayList<Integer>();
			int limit = 0;
			if ((i * 20 + 20) > FaceUtil.sIconIds.length) {
				limit = FaceUtil.sIconIds.length;
			} else {
				limit = i * 20 + 20;
			}
			for (int y = i * 20; y < (limit); y++) {
				face_devide.add(FaceUtil.sIconIds[y]);
			}
			View view = LayoutInflater.from(context).inflate(R.layout.include_face_gridview, null);
			MyGridView gridView = (MyGridView) view.findViewById(R.id.message_facebar_gv_emotes);
			MessageFaceAdapter messageFaceAdapter = new MessageFaceAdapter(face_devide, context, 2, screen_width, null);
			messageFaceAdapter.setMode_day(mode_day);
			gridView.setAdapter(messageFaceAdapter);
			gridView.setNumColumns(7);
			gridView.setOnItemClickListener(getOnItemClickListener(messageFaceAdapter.getCount(), 2, i));
			emojifaceViews.add(view);
		}
		adapter = new AdvAdapter(emojifaceViews);
		myImageScrollView.setAdapter(adapter);
		myImageScrollView.setCurrentItem(0);
	}

	@SuppressLint("InflateParams")
	public void setRecentFace() {
		recentfaceViews = new ArrayList<View>();
		pageControlView.removeAllViews();
		View view = LayoutInflater.from(context).inflate(R.layout.include_face_gridview, null);
		MyGridView gridView = (MyGridView) view.findViewById(R.id.message_facebar_gv_emotes);
		// The adapter gets an empty id list and reads faceInfos directly, so it shows the list as
		// it stands when this tab is built.
		MessageFaceAdapter messageFaceAdapter = new MessageFaceAdapter(new ArrayList<Integer>(), context, 3, screen_width,
				faceInfos);
		gridView.setAdapter(messageFaceAdapter);
		messageFaceAdapter.setMode_day(mode_day);
		gridView.setOnItemClickListener(getOnItemClickListener(messageFaceAdapter.getCount(), 3, 0));
		gridView.setNumColumns(4);
		recentfaceViews.add(view);
		adapter = new AdvAdapter(recentfaceViews);
		myImageScrollView.setAdapter(adapter);
		myImageScrollView.setCurrentItem(0);
	}

	/**
	 * Returns true when faceText is already in the list, and also when faceText is invalid, so
	 * addRecentFace skips both. A match is moved to index 0, which keeps the list ordered by last
	 * use.
	 */
	private boolean hadContain(String faceText) {
		boolean found = true;
		if (Commtool.stringValid(faceText)) {
			int size = faceInfos.size();
			for (int i = 0; i < size; i++) {
				FaceInfo faceInfo = faceInfos.get(i);
				if (Commtool.stringValid(faceInfo.getFaceText())) {
					if (faceInfo.getFaceText().equals(faceText)) {
						// Removing during the loop is fine only because the method returns
						// straight after.
						faceInfos.remove(faceInfo);
						faceInfos.add(0, faceInfo);
						return found;
					}
				}
			}
			// Reached only for valid text with no match, meaning the face is new.
			return !found;
		}
		return found;
	}

	/**
	 * Adds a tapped face to the front of the recent list and publishes the list to the
	 * application.
	 */
	private void addRecentFace(int faceImg, int type, String faceText) {
		if (faceInfos != null && !hadContain(faceText)) {
			FaceInfo faceInfo = new FaceInfo();
			faceInfo.setFaceImg(faceImg);
			faceInfo.setFaceText(faceText);
			faceInfo.setType(type);
			// At 8 or more entries, the entry at index 7 is dropped before inserting. A full list
			// of 8 stays at 8; a longer list loses only that one entry.
			if (faceInfos.size() >= 8) {
				faceInfos.remove(7);
				faceInfos.add(0, faceInfo);
			} else {
				faceInfos.add(0, faceInfo);
			}
			XiehouApplication.getInstance().recentFaceInfos = faceInfos;
			change = true;
		}
	}

	/**
	 * Builds the tap handler for one grid page. count is that page's cell count, type is 1
	 * default, 2 emoji or 3 recent, and index is the page number.
	 */
	public AdapterView.OnItemClickListener getOnItemClickListener(final int count, final int type, final int index) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (faceListener != null) {
					// The recent grid has no delete cell, so every position maps straight to a
					// faceInfos entry.
					if (type == 3) {
						faceListener.insertFace(faceInfos.get(position).getFaceText());
					} else if (position == (count - 1)) {
						faceListener.onFaceDelete();
					} else {
						// Converts the page-local position into an array index. For example, page
						// 1, position 3 gives 1*20+3 = 23. Default faces (type 1) are reported as
						// type 2 and emoji as 1, matching the second argument of activity.setFace
						// below.
						faceListener.onFaceClick(index * 20 + position, type == 1 ? 2 : 1);
					}
				}
				// The activity and the listener are both notified when both are set. The recent
				// list is updated even when there is no activity.
				if (type == 1) {
					if (position == (count - 1)) {
						if (activity != null) {
							activity.deleteFaceImage();
						}
					} else {
						if (activity != null) {
							activity.setFace(index * 20 + position, 2);
						}
						// The recent entry stores the array index with type 1, and its text comes
						// from FaceUtil under type 2, the same code passed to setFace.
						addRecentFace(index * 20 + position, 1, faceUtil.getFaceText(index * 20 + position, 2));
					}
				} else if (type == 2) {
					if (position == (count - 1)) {
						if (activity != null) {
							activity.deleteFaceImage();
						}
					} else {
						if (activity != null) {
							activity.setFace(index * 20 + position, 1);
						}
						addRecentFace(index * 20 + position, 2, faceUtil.getFaceText(index * 20 + position, 1));
					}
				} else if (type == 3) {
					// Recent taps only insert text; the list order is not changed.
					if (activity != null) {
						activity.setFaceContent(faceInfos.get(position).getFaceText());
					}
				}
			}
		};
	}

	/**
	 * Changes the panel's and pager's current layout params objects in place, so both must already
	 * have params, which means the view is attached and init has run.
	 */
	public void setHeight(int height) {
		ViewGroup.LayoutParams la = getLayoutParams();
		la.height = height;
		ViewGroup.LayoutParams lap = myImageScrollView.getLayoutParams();
		lap.height = height;
	}

	public void setWidth(int width) {
		ViewGroup.LayoutParams la = getLayoutParams();
		la.width = width;
		ViewGroup.LayoutParams lap = myImageScrollView.getLayoutParams();
		lap.width = width;
	}

	/**
	 * Serves prebuilt page views. Each view is its own key object, so isViewFromObject is a plain
	 * identity check and position indexes straight into the list.
	 */
	class AdvAdapter extends PagerAdapter {
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		public List<View> getViews() {
			return views;
		}

		public void setViews(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No page state is saved; pages are rebuilt from the face arrays whenever a tab is shown.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the dots in step with swipes. This uses whichever indicator was built last.
			pageControl.moveToPosition(position);
		}

	}

	/**
	 * Dot taps are ignored; pages change only by swiping.
	 */
	@Override
	public void onPageControl(Object tag) {

	}

	@Override
	public void onClick(View v) {
		// Each tab click selects only its own tab and rebuilds the pager, because changeMode uses
		// the selected tab to know what to rebuild.
		switch (v.getId()) {
		case R.id.face_recent_ll:
			face_recent_ll.setSelected(true);
			face_defatult_ll.setSelected(false);
			face_emoji_ll.setSelected(false);
			setRecentFace();
			break;
		case R.id.face_defatult_ll:
			face_recent_ll.setSelected(false);
			face_defatult_ll.setSelected(true);
			face_emoji_ll.setSelected(false);
			setDefaultFace();
			break;
		case R.id.face_emoji_ll:
			face_recent_ll.setSelected(false);
			face_defatult_ll.setSelected(false);
			face_emoji_ll.setSelected(true);
			setEmojiFace();
			break;
		// Sending is left to the host activity; without one, the tap does nothing here.
		case R.id.sent_btn:
			if (activity != null) {
				activity.sendOperation();
			}
			break;
		default:
			break;
		}
	}

}

/*
 * Builds the chat face panel: a ViewPager of face grids, tabs for recent, default and emoji faces,
 * and one icon per downloaded face package read from FaceInfoDao. The constructor loads the
 * package list, but init must run before any method that touches views, because it inflates the
 * layout and binds the views. Tab and icon clicks rebuild the pager through the set*Face methods
 * and setMyFace, each of which replaces the shared adapter and, where it adds one, the shared
 * pageControl that the page listener moves. Grid clicks are forwarded to the BaseActivity, and
 * default or emoji picks go into an eight-entry recent list shared with XiehouApplication.
 */
package os.xiehou360.im.mei.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.face.FaceListMainActivity;
import os.xiehou360.im.mei.activity.face.FaceSetActivity;
import os.xiehou360.im.mei.adapter.ChatFaceOperationAdapter;
import os.xiehou360.im.mei.adapter.MessageFaceAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.data.FaceInfo;
import os.xiehou360.im.mei.db.FaceInfoDao;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceFileUtil;
import os.xiehou360.im.mei.utils.FaceUtil;

/**
 * 可左右滑动表情组件(新增表情包)
 */
public class ScrollFaceOperationChat extends LinearLayout implements
		PageControl.OnPageControlListener, android.view.View.OnClickListener {
	/**
	 * Shows one page per grid; its adapter is replaced whenever a tab or package is chosen.
	 */
	private ViewPager myImageScrollView = null;
	/**
	 * Holds the page indicator; emptied on each rebuild.
	 */
	private LinearLayout pageControlView = null;
	private BaseActivity activity;
	/**
	 * Set true at the end of init; callers read it through isInit.
	 */
	private boolean init = false;
	private FaceUtil faceUtil;
	/**
	 * Indicator for the current pages; setMyFace keeps the previous instance when a package fits
	 * on one page.
	 */
	private PageControl pageControl;
	private List<View> emojifaceViews;
	private List<View> defaultfaceViews;
	private List<View> recentfaceViews;
	private LinearLayout face_recent_ll;// 最近使用
	private LinearLayout face_defatult_ll;// 默认表情
	private LinearLayout face_emoji_ll;// emoji表情
	private LinearLayout content_ll;

	/**
	 * Newest first and at most eight after addRecentFace; assigned in init, so it is null before
	 * init.
	 */
	private List<FaceInfo> faceInfos;// 最近使用表情
	/**
	 * Package list from FaceInfoDao, reloaded by resetFace.
	 */
	private List<com.cn.nortenex.andengine.model.FaceInfo> myfaceInfos = new ArrayList<com.cn.nortenex.andengine.model.FaceInfo>();// 获得下载的表情
	/**
	 * Caches each package's face list by package id so later clicks skip the DB query; only
	 * non-empty lists are stored.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, List<com.cn.nortenex.andengine.model.FaceInfo>> map = new HashMap<Integer, List<com.cn.nortenex.andengine.model.FaceInfo>>();// 获的表情具体信息map

	// 表情包code
	private int faceCode = -1;

	private ImageButton ic_face_set;
	public Button sent_btn;
	private ImageButton ic_face_add;
	private Context context;
	private int screen_width;
	private FaceInfoDao faceInfoDao;
	private FaceFileUtil faceFileUtil;
	private ImageLoader imageLoader;
	private LayoutInflater layoutInflater;
	/**
	 * Set when addRecentFace inserts a new face; only setChange clears it.
	 */
	private boolean change;

	/**
	 * Loads the package list before init so that addContent, called from init, has data; no view
	 * is bound yet.
	 */
	public ScrollFaceOperationChat(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		faceUtil = new FaceUtil(context);
		faceInfoDao = new FaceInfoDao(XiehouApplication.getInstance()
				.getSqliteInstance());
		faceFileUtil = new FaceFileUtil(SharedPreEditor.getUserInfo(context,
				"Uid"));
		myfaceInfos = faceInfoDao.getFacePackage();
		imageLoader = ImageLoader.getInstance(context);
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Makes resetFace return at once if it is called again while a rebuild is running.
	 */
	boolean reset;

	/**
	 * Reloading and rebuilding the icon row also recomputes each package's isExist, so a package
	 * whose files have appeared becomes selectable.
	 */
	public void resetFace() {
		if (!reset) {
			reset = true;
			myfaceInfos = faceInfoDao.getFacePackage();
			addContent(true);
			reset = false;
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @param activity
	 */
	public void init(BaseActivity activity, int screen_width) {
		this.screen_width = screen_width;
		this.activity = activity;
		((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.include_chat_bottom_face_new, this);

		myImageScrollView = (ViewPager) findViewById(R.id.myImageScrollView);
		pageControlView = (LinearLayout) findViewById(R.id.myPageControlView);
		// Keeps the page indicator in step with swipes through GuidePageChangeListener.
		myImageScrollView
				.setOnPageChangeListener(new GuidePageChangeListener());
		face_recent_ll = (LinearLayout) findViewById(R.id.face_recent_ll);
		face_defatult_ll = (LinearLayout) findViewById(R.id.face_defatult_ll);
		face_emoji_ll = (LinearLayout) findViewById(R.id.face_emoji_ll);
		sent_btn = (Button) findViewById(R.id.sent_btn);
		ic_face_set = (ImageButton) findViewById(R.id.ic_face_set);
		ic_face_add = (ImageButton) findViewById(R.id.ic_face_add);
		content_ll = (LinearLayout) findViewById(R.id.content_ll);

		face_recent_ll.setOnClickListener(this);
		face_defatult_ll.setOnClickListener(this);
		face_emoji_ll.setOnClickListener(this);
		sent_btn.setOnClickListener(this);
		ic_face_set.setOnClickListener(this);
		ic_face_add.setOnClickListener(this);
		// Uses the application's recent list when one exists; otherwise starts empty, and
		// addRecentFace writes it back later.
		faceInfos = XiehouApplication.getInstance().recentFaceInfos == null ? new ArrayList<FaceInfo>()
				: XiehouApplication.getInstance().recentFaceInfos;
		init = true;
		// Default faces are the first tab shown; setDefaultFace needs the views bound above.
		setDefaultFace();
		addContent(false);
	}

	public boolean isChange() {
		return change;
	}

	public void setChange(boolean change) {
		this.change = change;
	}

	/**
	 * 添加新表情包
	 */
	private void addContent(boolean reset) {
		// Any exception while building the row is printed, leaving content_ll with the icons added
		// so far.
		try {
			content_ll.removeAllViews();
			int size = myfaceInfos.size();
			// With no packages the icon row is hidden.
			if (size > 0) {
				content_ll.setVisibility(View.VISIBLE);
				for (int i = 0; i < size; i++) {
					com.cn.nortenex.andengine.model.FaceInfo faceInfo = myfaceInfos
							.get(i);
					View view = layoutInflater.inflate(
							R.layout.include_face_image, null);
					ImageView imageView = (ImageView) view
							.findViewById(R.id.imageview);
					// The package id as a string is used for the file lookup; the result picks
					// both the icon source and the click behaviour.
					boolean isExist = faceFileUtil.isFacePackageExist(""
							+ faceInfo.getFacePackageId());
					if (isExist) {
						imageView.setImageBitmap(faceFileUtil.getImage(
								faceInfo.getFacePackageIcon(), ""
										+ faceInfo.getFacePackageId()));
					} else {
						// Without local files the grey icon is downloaded, with commhead shown as
						// the placeholder.
						imageLoader.download(faceInfo.getFacePackageIconGrey(),
								imageView, R.drawable.commhead);
					}
					// Re-marks the package on screen, since faceCode survives a rebuild; the -1
					// set by the built-in tabs never matches because of the > 0 test.
					if (faceCode > 0 && faceCode == faceInfo.getFacePackageId()) {
						view.setSelected(true);
					}
					// The package id is stored under the R.string.app_name key and read back by
					// the click listener.
					view.setTag(R.string.app_name, faceInfo.getFacePackageId());
					view.setOnClickListener(getClickListener(isExist));
					content_ll.addView(view);
				}
			} else {
				content_ll.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			System.out.println(Commtool.getErrorStack(e, -1));
		}
	}

	/**
	 * Clears the selection on every package icon before a tab or another icon is marked.
	 */
	private void setChildUnselect() {
		int size = content_ll.getChildCount();
		for (int i = 0; i < size; i++) {
			content_ll.getChildAt(i).setSelected(false);
		}
	}

	/**
	 * isExist is fixed when the icon is built: a missing package opens FaceListMainActivity, a
	 * present one shows its faces.
	 */
	private OnClickListener getClickListener(final boolean isExist) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isExist) {
					Intent itIntent = new Intent(activity,
							FaceListMainActivity.class);
					activity.startActivity(itIntent);
				} else {
					try {
						// All tabs and icons are cleared, then the tapped icon is marked, so only
						// one stays selected.
						setChildUnselect();
						face_recent_ll.setSelected(false);
						face_defatult_ll.setSelected(false);
						face_emoji_ll.setSelected(false);
						v.setSelected(true);
						if (v.getTag(R.string.app_name) != null) {
							int packageId = (Integer) v
									.getTag(R.string.app_name);
							// faceCode is set even if the list below turns out empty, in which
							// case the pager keeps its old pages.
							faceCode = packageId;
							if (map.get(packageId) != null) {
								List<com.cn.nortenex.andengine.model.FaceInfo> faceInfos = map
										.get(packageId);
								setMyFace(faceInfos, packageId);
								// Package pages hide the send button; the built-in tabs show it
								// again.
								sent_btn.setVisibility(View.GONE);
							} else {
								List<com.cn.nortenex.andengine.model.FaceInfo> faceInfos = faceInfoDao
										.getFaceInfos(packageId);
								if (faceInfos.size() > 0) {
									map.put(packageId, faceInfos);
									setMyFace(faceInfos, packageId);
									sent_btn.setVisibility(View.GONE);
								}
							}
						}
					} catch (Exception e) {
						System.out.println(Commtool.getErrorStack(e, -1));
					}
				}
			}
		};
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	/**
	 * 设置用户表情包
	 * 
	 * @param faceInfos
	 * @param packageId
	 */
	private void setMyFace(List<com.cn.nortenex.andengine.model.FaceInfo> faceInfos, int packageId) {
		// Eight faces per page, rounded up: 17 faces give 17 / 8 + 1 = 3 pages holding faces 0..7,
		// 8..15 and 16.
		int size;
		if (faceInfos.size() % 8 == 0) {
			size = faceInfos.size() / 8;
		} else {
			size = faceInfos.size() / 8 + 1;
		}
		List<View> faceViews = new ArrayList<View>(size);
		pageControlView.removeAllViews();
		// A single page gets no indicator, and pageControl then still refers to the last one
		// created.
		if (size > 1) {
			pageControl = new PageControl(context, size, -1, 2);
			pageControl.setOnPageControlListener(this);
			pageControlView.addView(pageControl);
		}
		for (int i = 0; i < size; i++) {
			int limit;
			// Clips the last page: for i = 2 with 17 faces, 24 > 17, so limit is 17 and the page
			// holds one face.
			if (i * 8 + 8 > faceInfos.size()) {
				limit = faceInfos.size();
			} else {
				limit = i * 8 + 8;
			}
			List<com.cn.nortenex.andengine.model.FaceInfo> faceInfos2 = new ArrayList<com.cn.nortenex.andengine.model.FaceInfo>();
			for (int y = i * 8; y < limit; y++) {
				faceInfos2.add(faceInfos.get(y));
			}
			View view = LayoutInflater.from(context).inflate(
					R.layout.include_face_gridview, null);
			MyGridView gridView = (MyGridView) view
					.findViewById(R.id.message_facebar_gv_emotes);
			ChatFaceOperationAdapter chatFaceOperationAdapter = new ChatFaceOperationAdapter(
					context, faceInfos2);
			gridView.setNumColumns(4);
			gridView.setAdapter(chatFaceOperationAdapter);
			// Each page gets its own listener over its own sub-list, so grid positions index that
			// sub-list.
			gridView.setOnItemClickListener(getOnItemClickListener(faceInfos2));
			faceViews.add(view);
		}
		// Replaces the shared adapter and returns to the first page.
		adapter = new AdvAdapter(faceViews);
		myImageScrollView.setAdapter(adapter);
		myImageScrollView.setCurrentItem(0);
	}

	/**
	 * 点击表情包内表情显示
	 * 
	 * @param faceInfos
	 * @return
	 */
	private AdapterView.OnItemClickListener getOnItemClickListener(final List<com.cn.nortenex.andengine.model.FaceInfo> faceInfos) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id the adapter reports is used as the index into this page's sub-list;
				// negative ids are ignored.
				if (id >= 0) {
					int index = (int) id;
					activity.sendFaceInfo(faceInfos.get(index));
				}
			}
		};
	}

	/**
	 * 设置默认表情
	 */
	public void setDefaultFace() {
		// Twenty cells per page over FaceUtil.cat_face: a length of 45 gives 45 / 20 + 1 = 3 pages
		// of 20, 20 and 5.
		defaultfaceViews = new ArrayList<View>();
		int size;
		if (FaceUtil.cat_face.length % 20 == 0) {
			size = FaceUtil.cat_face.length / 20;
		} else {
			size = FaceUtil.cat_face.length / 20 + 1;
		}
		// Unlike setMyFace, the indicator is always added, even for a single page.
		pageControl = new PageControl(context, size, -1, 2);
		pageControl.setOnPageControlListener(this);
		pageControlView.removeAllViews();
		pageControlView.addView(pageControl);
		for (int i = 0; i < size; i++) {
			List<Integer> face_devide = new ArrayList<Integer>();
			int limit;
			if (i * 20 + 20 > FaceUtil.cat_face.length) {
				limit = FaceUtil.cat_face.length;
			} else {
				limit = i * 20 + 20;
			}
			for (int y = i * 20; y < limit; y++) {
				face_devide.add(FaceUtil.cat_face[y]);
			}
			View view = LayoutInflater.from(context).inflate(
					R.layout.include_face_gridview, null);
			MyGridView gridView = (MyGridView) view
					.findViewById(R.id.message_facebar_gv_emotes);
			MessageFaceAdapter messageFaceAdapter = new MessageFaceAdapter(
					face_devide, context, 1, screen_width, null);
			gridView.setNumColumns(7);
			gridView.setAdapter(messageFaceAdapter);
			// Passing the page number i lets the listener turn a cell position back into an index
			// in cat_face.
			gridView.setOnItemClickListener(getOnItemClickListener(
					messageFaceAdapter.getCount(), 1, i));
			defaultfaceViews.add(view);
		}
		adapter = new AdvAdapter(defaultfaceViews);
		myImageScrollView.setAdapter(adapter);
		myImageScrollView.setCurrentItem(0);
		// Marks the default tab here because init calls this without going through onClick.
		face_defatult_ll.setSelected(true);
		sent_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * emoji表情
	 */
	public void setEmojiFace() {
		// Same paging as setDefaultFace, over FaceUtil.sIconIds; tab selection and the send button
		// are left to onClick.
		emojifaceViews = new ArrayList<View>();
		int size;
		if (FaceUtil.sIconIds.length % 20 == 0) {
			size = FaceUtil.sIconIds.length / 20;
		} else {
			size = FaceUtil.sIconIds.length / 20 + 1;
		}
		pageControl = new PageControl(context, size, -1, 2);
		pageControl.setOnPageControlListener(this);
		pageControlView.removeAllViews();
		pageControlView.addView(pageControl);

		for (int i = 0; i < size; i++) {
			List<Integer> face_devide = new ArrayList<Integer>();
			int limit;
			if (i * 20 + 20 > FaceUtil.sIconIds.length) {
				limit = FaceUtil.sIconIds.length;
			} else {
				limit = i * 20 + 20;
			}
			for (int y = i * 20; y < limit; y++) {
				face_devide.add(FaceUtil.sIconIds[y]);
			}

			View view = LayoutInflater.from(context).inflate(
					R.layout.include_face_gridview, null);
			MyGridView gridView = (MyGridView) view
					.findViewById(R.id.message_facebar_gv_emotes);
			MessageFaceAdapter messageFaceAdapter = new MessageFaceAdapter(
					face_devide, context, 2, screen_width, null);
			gridView.setAdapter(messageFaceAdapter);
			gridView.setNumColumns(7);
			gridView.setOnItemClickListener(getOnItemClickListener(
					messageFaceAdapter.getCount(), 2, i));
			emojifaceViews.add(view);
		}
		adapter = new AdvAdapter(emojifaceViews);
		myImageScrollView.setAdapter(adapter);
		myImageScrollView.setCurrentItem(0);
	}

	/**
	 * 设置最近表情
	 */
	public void setRecentFace() {
		// Recent faces fit on one page of four columns, so the indicator is removed, not rebuilt.
		recentfaceViews = new ArrayList<View>();
		pageControlView.removeAllViews();
		View view = LayoutInflater.from(context).inflate(
				R.layout.include_face_gridview, null);
		MyGridView gridView = (MyGridView) view
				.findViewById(R.id.message_facebar_gv_emotes);

		// The integer list is empty; the adapter gets the recent FaceInfo list instead, which the
		// type 3 listener indexes by position.
		MessageFaceAdapter messageFaceAdapter = new MessageFaceAdapter(
				new ArrayList<Integer>(), context, 3, screen_width, faceInfos);
		gridView.setAdapter(messageFaceAdapter);
		gridView.setOnItemClickListener(getOnItemClickListener(
				messageFaceAdapter.getCount(), 3, 0));
		gridView.setNumColumns(4);

		recentfaceViews.add(view);
		adapter = new AdvAdapter(recentfaceViews);
		myImageScrollView.setAdapter(adapter);
		myImageScrollView.setCurrentItem(0);
	}

	/**
	 * 判断是否包含该表情
	 * 
	 * @param faceText
	 * @return
	 */
	private boolean hadContain(String faceText) {
		// Invalid text counts as contained, so addRecentFace skips it. A match moves to the front,
		// so [a, b, c] with b becomes [b, a, c]; change is not set on this path.
		if (Commtool.stringValid(faceText)) {
			int size = faceInfos.size();
			for (int i = 0; i < size; i++) {
				FaceInfo faceInfo = faceInfos.get(i);
				if (Commtool.stringValid(faceInfo.getFaceText())
						&& faceInfo.getFaceText().equals(faceText)) {
					// 将该表情移到最近使用的第一个位置
					faceInfos.remove(faceInfo);
					faceInfos.add(0, faceInfo);
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 添加进入最近使用表情
	 * 
	 * @param faceImg
	 * @param type
	 * @param faceText
	 */
	private void addRecentFace(int faceImg, int type,
							   final String faceText) {
		// faceInfos stays null until init runs.
		if ((faceInfos == null)) {
			return;
		}
		if (hadContain(faceText)) {
			return;
		} else {
			FaceInfo faceInfo = new FaceInfo();
			faceInfo.setFaceImg(faceImg);
			// 设置该表情描述
			faceInfo.setFaceText(faceText);
			faceInfo.setType(type);
			// 最近使用只显示8个表情
			if (faceInfos.size() >= 8) {
				// At eight entries, index 7 is dropped before the new face goes in front, so the
				// list stays at eight.
				faceInfos.remove(7);
				faceInfos.add(0, faceInfo);
			} else {
				faceInfos.add(0, faceInfo);
			}
			// Writes the list back so that a list first created in init becomes the shared one.
			XiehouApplication.getInstance().recentFaceInfos = faceInfos;
			change = true;
		}
	}

	/*
	 * 每个模块点击事件不同
	 */
	public AdapterView.OnItemClickListener getOnItemClickListener(final int count,
			final int type, final int index) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Type 1 is the default tab, 2 the emoji tab and 3 the recent tab, matching the
				// values passed by the set*Face methods.
				if (type == 1) {
					// The last cell of each default or emoji page, at count - 1, calls
					// deleteFaceImage and inserts no face.
					if (position == count - 1) {
						// 调用删除字符串
						activity.deleteFaceImage();
					} else {
						// 设置页卡和position
						activity.setFace(index * 20 + position, 2);
						// The absolute index is page * 20 + position, so page 1, position 3 gives
						// 23. The default tab passes 2 to setFace and getFaceText but records type
						// 1 in the recent list.
						addRecentFace(index * 20 + position, 1, faceUtil
								.getFaceText(index * 20 + position, 2));
					}
				} else if (type == 2) {
					if (position == count - 1) {
						// 调用删除字符串
						activity.deleteFaceImage();
					} else {
						// The emoji tab passes 1 to setFace and getFaceText and records type 2.
						activity.setFace(index * 20 + position, 1);
						addRecentFace(index * 20 + position, 2, faceUtil
								.getFaceText(index * 20 + position, 1));
					}
				} else if (type == 3) {
					// Recent faces are inserted by their text, not by index.
					activity.setFaceContent(faceInfos.get(position).getFaceText());
				}
			}
		};
	}

	/**
	 * 设置控件高度
	 * 
	 * @param height
	 */
	public void setHeight(int height) {
		// Edits the existing layout params in place, so both this panel and the pager must already
		// have params, which needs init to have run.
		ViewGroup.LayoutParams la = getLayoutParams();
		la.height = height;

		ViewGroup.LayoutParams lap = myImageScrollView.getLayoutParams();
		lap.height = height;
	}

	/**
	 * 设置控件宽度
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		// Same precondition as setHeight, for the width.
		ViewGroup.LayoutParams la = getLayoutParams();
		la.width = width;

		ViewGroup.LayoutParams lap = myImageScrollView.getLayoutParams();
		lap.width = width;
	}

	/**
	 * Indicator callbacks are ignored; paging follows swipes only.
	 */
	@Override
	public void onPageControl(Object tag) {

	}

	/**
	 * 滑动页面改变
	 */
	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Moves whichever indicator the last rebuild left in pageControl.
			pageControl.moveToPosition(position);

		}
	}

	/**
	 * Pager adapter over a fixed list of prebuilt page views; each rebuild creates a new instance
	 * instead of updating this one.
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

		/**
		 * Takes the page view out of the pager; it stays in the list, so a later instantiateItem
		 * adds the same view back.
		 */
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

		/**
		 * Adds the prebuilt view and returns it as the page key, which isViewFromObject compares
		 * by identity.
		 */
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
		 * Nothing is saved, and restoreState ignores what it gets.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * Shared by setMyFace and each set*Face method; each rebuild replaces it.
	 */
	private AdvAdapter adapter;

	@Override
	public void onClick(View v) {
		// Each tab click marks its own tab, shows the send button, clears the package icons,
		// rebuilds the pager and resets faceCode.
		switch (v.getId()) {
		case R.id.face_recent_ll:// 最近表情
			face_recent_ll.setSelected(true);
			face_defatult_ll.setSelected(false);
			face_emoji_ll.setSelected(false);
			sent_btn.setVisibility(View.VISIBLE);
			setChildUnselect();
			setRecentFace();
			// -1 means no package is on screen, so addContent marks no icon on the next rebuild.
			faceCode = -1;
			break;
		case R.id.face_defatult_ll:// 默认表情
			face_recent_ll.setSelected(false);
			face_defatult_ll.setSelected(true);
			face_emoji_ll.setSelected(false);
			sent_btn.setVisibility(View.VISIBLE);
			setChildUnselect();
			setDefaultFace();
			faceCode = -1;
			break;
		case R.id.face_emoji_ll:// emoji表情
			face_recent_ll.setSelected(false);
			face_defatult_ll.setSelected(false);
			face_emoji_ll.setSelected(true);
			sent_btn.setVisibility(View.VISIBLE);
			setChildUnselect();
			setEmojiFace();
			faceCode = -1;
			break;

		case R.id.sent_btn:// 发送按钮
			// Sending is left entirely to the activity.
			activity.sendOperation();
			break;
		// 表情添加
		case R.id.ic_face_add:
			Intent it = new Intent(activity,FaceListMainActivity.class);
			activity.startActivity(it);
			break;
		// 表情管理
		case R.id.ic_face_set:
			Intent it1 = new Intent(activity,FaceSetActivity.class);
			activity.startActivity(it1);
			break;
		}
	}

	/**
	 * Returns the id of the package on screen, or -1 after a built-in tab was chosen.
	 */
	public int getFaceCode() {
		return faceCode;
	}

	/**
	 * Only changes which icon addContent marks on its next rebuild; the pager is left as it is.
	 */
	public void setFaceCode(int faceCode) {
		this.faceCode = faceCode;
	}

	
}

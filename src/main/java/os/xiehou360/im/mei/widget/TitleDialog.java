/*
 * Shows a title's details in a dialog whose single inflated view tree is reused by every entry
 * point. Each setContent or setOneContent variant fills a ViewPager with TitleDetailView pages
 * through TitleDetailAdapter, then sets the description texts and action buttons, installs the
 * view tree as the window content and calls show(). In list mode, swiping to a page fires
 * GuidePageChangeListener, which moves the page control and calls swichContent to rewrite the
 * texts and buttons for that page. The buttons then call back into the list activity. Because the
 * views are shared, each entry point and each page switch resets the visibility, text, colour and
 * background it depends on.
 */
package os.xiehou360.im.mei.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.TitleInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.marry.MarryTitleListActivity;
import os.xiehou360.im.mei.activity.userinfo.UserTitleListActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class TitleDialog extends Dialog implements View.OnClickListener,
		PageControl.OnPageControlListener {
	/**
	 * Root of view_title_dialog, inflated once in the constructor; every entry point installs it
	 * as the window content before showing.
	 */
	private ViewGroup mViewGroup = null;
	private ImageLoader imageLoader;
	private ViewPager myImageScrollView;
	private LinearLayout myPageControlView;
	private PageControl pageControl;
	/**
	 * Pages and their data are index-aligned: page i of the pager shows titleInfos.get(i), and
	 * swichContent looks items up by pager position.
	 */
	private List<TitleDetailView> titleDetailViews;
	private List<TitleInfo> titleInfos;
	private int size;
	private Context context;
	private TextView title_condition_dec_tv, title_reward_dec_tv, state_tv;
	private Button btn_dialog1, btn_dialog2;
	private ImageButton img_close;
	private Resources resources;
	/**
	 * Set only by the list setContent; swichContent reads self to choose texts and buttons, and
	 * its button callbacks pass titleType to userTitleListActivity.
	 */
	private int titleType;
	private boolean self;
	private UserTitleListActivity userTitleListActivity;
	MarryTitleListActivity marryTitleListActivity;

	public TitleDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		this.resources = context.getResources();

		// Inflated with no parent, so the root is only attached when an entry point calls
		// window.setContentView.
		this.mViewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.view_title_dialog, null);
		imageLoader = ImageLoader.getInstance(context);
		myImageScrollView = (ViewPager) mViewGroup
				.findViewById(R.id.myImageScrollView);
		myPageControlView = (LinearLayout) mViewGroup
				.findViewById(R.id.myPageControlView);
		title_condition_dec_tv = (TextView) mViewGroup
				.findViewById(R.id.title_condition_dec_tv);
		title_reward_dec_tv = (TextView) mViewGroup
				.findViewById(R.id.title_reward_dec_tv);
		state_tv = (TextView) mViewGroup.findViewById(R.id.state_tv);

		btn_dialog1 = (Button) mViewGroup.findViewById(R.id.btn_dialog1);
		btn_dialog2 = (Button) mViewGroup.findViewById(R.id.btn_dialog2);

		img_close = (ImageButton) mViewGroup.findViewById(R.id.img_close);

		img_close.setOnClickListener(this);

		// Registered once on the pager, so it stays active across every later adapter swap.
		myImageScrollView.setOnPageChangeListener(new GuidePageChangeListener());

		// Touching outside the dialog cancels it.
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		// Only the close image button registers this listener, so img_close is the only id
		// handled.
		switch (v.getId()) {
		case R.id.img_close:
			this.dismiss();
			break;
		}
	}

	@Override
	public void onPageControl(Object tag) {

	}

	/**
	 * Single-title, read-only view with one page, a hidden page control, no action buttons, and
	 * condition and reward texts with their prefixes; self goes only to the TitleDetailView and is
	 * not stored.
	 */
	public void setOneContent(TitleInfo titleInfo, Activity activity, boolean self) {
		titleInfos = new ArrayList<TitleInfo>();
		titleInfos.add(titleInfo);

		size = 1;
		// A page control is built even though it stays hidden, so pageControl is set if the pager
		// reports a page selection.
		pageControl = new PageControl(context, size, -1, 2);
		pageControl.setOnPageControlListener(this);
		myPageControlView.removeAllViews();
		myPageControlView.addView(pageControl);
		myPageControlView.setVisibility(View.GONE);
		titleDetailViews = new ArrayList<TitleDetailView>();

		TitleDetailView titleDetailView = new TitleDetailView(activity);
		titleDetailView.setContent(titleInfo, imageLoader, self, true);
		titleDetailViews.add(titleDetailView);
		TitleDetailAdapter adapter = new TitleDetailAdapter(titleDetailViews);
		myImageScrollView.setAdapter(adapter);
		// Full width and a fixed height from Commtool.dip2px(context, 165); the marriage and
		// context variants use 180 instead.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Commtool.dip2px(context, 165));
		myImageScrollView.setLayoutParams(params);
		myImageScrollView.setCurrentItem(0);

		btn_dialog1.setVisibility(View.GONE);
		btn_dialog2.setVisibility(View.GONE);
		title_condition_dec_tv.setText("条件：" + titleInfo.getTitleConditionDec());
		title_reward_dec_tv.setText("奖励：" + titleInfo.getTitleRewardDec());
		title_reward_dec_tv.setVisibility(View.VISIBLE);
		title_condition_dec_tv.setGravity(Gravity.LEFT);

		Window window = getWindow();
		window.setContentView(mViewGroup);
		// A window layout of -1 by -2 is MATCH_PARENT by WRAP_CONTENT, so the dialog spans the
		// screen width and takes its height from the content.
		getWindow().setLayout(-1, -2);

		this.show();
	}

	/**
	 * List mode builds one page per title and opens at the page given by the first title's
	 * getIndex(). Example: with three titles where the first has index 2, it builds three pages,
	 * shows the page control, opens on the third page and fills the texts and buttons from
	 * titleInfos.get(2).
	 */
	public void setContent(List<TitleInfo> titleInfos, boolean self,
			UserTitleListActivity userTitleListActivity, int titleType) {
		this.userTitleListActivity = userTitleListActivity;
		this.titleInfos = titleInfos;
		this.titleType = titleType;
		this.self = self;

		size = this.titleInfos.size();

		// With an empty list nothing is built, and the dialog is dismissed instead of shown.
		if (size == 0) {
			this.dismiss();
		} else {
			// The start page comes from the first item's index, not its list position, so that
			// index must lie in 0..size-1 for setCurrentItem and titleInfos.get to refer to the
			// same page.
			int position = titleInfos.get(0).getIndex();

			pageControl = new PageControl(context, size, -1, 2);
			pageControl.setOnPageControlListener(this);
			myPageControlView.removeAllViews();
			myPageControlView.addView(pageControl);
			// The dots are shown only when there is more than one page to swipe through.
			myPageControlView.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
			titleDetailViews = new ArrayList<TitleDetailView>();
			for (int i = 0; i < size; i++) {
				TitleDetailView titleDetailView = new TitleDetailView(
						userTitleListActivity);
				titleDetailView.setContent(this.titleInfos.get(i), imageLoader,
						self, true);
				titleDetailViews.add(titleDetailView);
			}
			TitleDetailAdapter adapter = new TitleDetailAdapter(titleDetailViews);
			myImageScrollView.setAdapter(adapter);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					Commtool.dip2px(context, 165));
			myImageScrollView.setLayoutParams(params);
			myImageScrollView.setCurrentItem(position);
			// Called directly so the texts and buttons match the starting page without depending
			// on whether setCurrentItem fires onPageSelected.
			swichContent(position);

			Window window = getWindow();
			window.setContentView(mViewGroup);
			getWindow().setLayout(-1, -2);

			this.show();
		}
	}

	/**
	 * Marriage-title mode shows one page with centred texts and a single action button chosen by
	 * the title's state. index is passed back untouched to the activity's titleOperation, and
	 * pageControl is not touched here.
	 */
	public void setContent(final TitleInfo titleInfo, boolean self,
			MarryTitleListActivity marryTitleListActivity, final int index) {
		this.self = self;
		this.marryTitleListActivity = marryTitleListActivity;

		myPageControlView.setVisibility(View.GONE);
		titleDetailViews = new ArrayList<TitleDetailView>();
		TitleDetailView titleDetailView = new TitleDetailView(
				marryTitleListActivity);
		// Both flags are passed as false, whatever the self argument is.
		titleDetailView.setContent(titleInfo, imageLoader, false, false);
		titleDetailViews.add(titleDetailView);
		TitleDetailAdapter adapter = new TitleDetailAdapter(titleDetailViews);
		myImageScrollView.setAdapter(adapter);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Commtool.dip2px(context, 180));
		myImageScrollView.setLayoutParams(params);

		title_condition_dec_tv.setGravity(Gravity.CENTER_HORIZONTAL);
		title_reward_dec_tv.setGravity(Gravity.CENTER_HORIZONTAL);
		title_condition_dec_tv.setText(titleInfo.getTitleConditionDec());
		title_reward_dec_tv.setText("奖励：" + titleInfo.getTitleRewardDec());
		btn_dialog1.setVisibility(View.VISIBLE);
		btn_dialog2.setVisibility(View.GONE);
		state_tv.setVisibility(View.GONE);
		// State 1 gives a green light-up button that hands titleInfo and index to the activity.
		// State 2 hides the button and shows the lit label, which closes the dialog when clicked.
		// Any other state shows a greyed button that only closes the dialog.
		if (titleInfo.getTitleState() == 1) {
			btn_dialog2.setVisibility(View.GONE);
			btn_dialog1.setBackgroundResource(R.drawable.btn_green);
			btn_dialog1.setTextColor(resources.getColor(R.color.white));

			btn_dialog1.setText("点亮");
			btn_dialog1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TitleDialog.this.marryTitleListActivity.titleOperation(titleInfo, index);
				}
			});
		} else if (titleInfo.getTitleState() == 2) {
			state_tv.setVisibility(View.VISIBLE);
			state_tv.setText("已点亮");
			btn_dialog1.setVisibility(View.GONE);
			btn_dialog1.setTextColor(resources.getColor(R.color.auxi_text_color));
			state_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TitleDialog.this.dismiss();
				}
			});
			btn_dialog1.setBackgroundResource(R.drawable.btn_unable);
		} else {
			btn_dialog2.setVisibility(View.GONE);
			btn_dialog1.setTextColor(resources.getColor(R.color.auxi_text_color));

			btn_dialog1.setText("未达到点亮条件");
			btn_dialog1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			btn_dialog1.setBackgroundResource(R.drawable.btn_unable);
		}
		Window window = getWindow();
		window.setContentView(mViewGroup);
		getWindow().setLayout(-1, -2);

		this.show();
	}

	/**
	 * Display-only mode with one page, centred texts without prefixes and no buttons. The context
	 * parameter hides the field, so the page and the 180 dip height use the caller's context.
	 */
	public void setContent(TitleInfo titleInfo, Context context) {

		myPageControlView.setVisibility(View.GONE);
		titleDetailViews = new ArrayList<TitleDetailView>();
		TitleDetailView titleDetailView = new TitleDetailView(context);
		titleDetailView.setContent(titleInfo, imageLoader, false, false);
		titleDetailViews.add(titleDetailView);
		TitleDetailAdapter adapter = new TitleDetailAdapter(titleDetailViews);
		myImageScrollView.setAdapter(adapter);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Commtool.dip2px(context, 180));
		myImageScrollView.setLayoutParams(params);

		title_condition_dec_tv.setText(titleInfo.getTitleConditionDec());
		title_reward_dec_tv.setText(titleInfo.getTitleRewardDec());
		title_condition_dec_tv.setGravity(Gravity.CENTER_HORIZONTAL);
		title_reward_dec_tv.setGravity(Gravity.CENTER_HORIZONTAL);
		btn_dialog1.setVisibility(View.GONE);
		btn_dialog2.setVisibility(View.GONE);

		Window window = getWindow();
		window.setContentView(mViewGroup);
		getWindow().setLayout(-1, -2);

		this.show();
	}

	/**
	 * 切换额外内容
	 */
	private void swichContent(int position) {
		// position indexes titleInfos directly, so it must be a valid page index of the current
		// list.
		final TitleInfo titleInfo = titleInfos.get(position);

		// If either description is non-empty according to Commtool.stringValid, both texts are
		// shown left-aligned: the owner sees them bare, and others see them with the condition and
		// reward prefixes. If both are empty, only the highest-level message is shown, centred,
		// and the reward line is hidden.
		if (Commtool.stringValid(titleInfo.getTitleConditionDec())
				|| Commtool.stringValid(titleInfo.getTitleRewardDec())) {
			// 未达到
			title_condition_dec_tv
					.setText(self ? titleInfo.getTitleConditionDec() : "条件："
							+ titleInfo.getTitleConditionDec());
			title_reward_dec_tv
					.setText(self ? titleInfo.getTitleRewardDec() : "奖励："
							+ titleInfo.getTitleRewardDec());
			title_reward_dec_tv.setVisibility(View.VISIBLE);
			title_condition_dec_tv.setGravity(Gravity.LEFT);
		} else {
			title_condition_dec_tv.setText("已达到最高级");
			title_reward_dec_tv.setText("");
			title_reward_dec_tv.setVisibility(View.GONE);
			title_condition_dec_tv.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		// Visibility, background and enabled state are reset first because the same two buttons
		// serve every page. Without the reset, a page in a blocked state would leave its grey
		// background on the next page.
		if (self) {
			// 自己查看
			btn_dialog1.setVisibility(View.VISIBLE);
			btn_dialog2.setVisibility(View.VISIBLE);
			btn_dialog1.setBackgroundResource(R.drawable.btn_green);
			btn_dialog1.setEnabled(true);
			btn_dialog2.setEnabled(true);

			// 是否显示操作按钮
			if (titleInfo.getTitleState() == titleInfo.STATE_DISABLE) {
				// 未达到点亮条件
				btn_dialog2.setVisibility(View.GONE);
				// In the two states that cannot be acted on, the single visible button only closes
				// the dialog and is greyed with btn_unable and the auxiliary text colour.
				btn_dialog1.setText("未达到点亮条件");
				btn_dialog1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				btn_dialog1.setBackgroundResource(R.drawable.btn_unable);
				btn_dialog1
						.setTextColor(resources.getColor(R.color.auxi_text_color));

			} else if (titleInfo.getTitleState() == titleInfo.STATE_UNUNPGRADE) {
				// 未达到升级条件
				btn_dialog2.setVisibility(View.GONE);
				btn_dialog1.setText("未达到升级条件");
				btn_dialog1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				btn_dialog1.setBackgroundResource(R.drawable.btn_unable);
				btn_dialog1
						.setTextColor(resources.getColor(R.color.auxi_text_color));
			} else if (titleInfo.getTitleState() == titleInfo.STATE_ENABLE) {
				// 点亮
				btn_dialog2.setVisibility(View.GONE);
				// Light-up keeps the green background set above; a click asks the list activity to
				// run operation 3 on this title with the dialog's titleType.
				btn_dialog1.setTextColor(resources.getColor(R.color.white));

				btn_dialog1.setText("点亮");
				btn_dialog1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						userTitleListActivity.titleOperation(3, titleInfo,
								titleType);
					}
				});

			} else if (titleInfo.getTitleState() == titleInfo.STATE_UPGRADE) {
				// 升级
				btn_dialog2.setVisibility(View.GONE);
				// Upgrade works the same way but passes operation 4.
				btn_dialog1.setText("升级");
				btn_dialog1.setTextColor(resources.getColor(R.color.white));
				btn_dialog1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						userTitleListActivity.titleOperation(4, titleInfo,
								titleType);
					}
				});
			} else {
				// Any other state leaves no action button.
				btn_dialog1.setVisibility(View.GONE);
				btn_dialog2.setVisibility(View.GONE);
			}
		} else {
			// 别人查看
			btn_dialog1.setVisibility(View.GONE);
			// When self is false, both buttons stay hidden whatever the title's state.
			btn_dialog2.setVisibility(View.GONE);
		}
	}

	/**
	 * 滑动监听
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Example: swiping from page 0 to page 1 moves the page control to 1 and rewrites the
			// texts and buttons from titleInfos.get(1). This relies on pageControl having been
			// built by setOneContent or the list setContent.
			pageControl.moveToPosition(position);
			swichContent(position);
		}
	}

	/**
	 * Pager adapter over pages built ahead of time; pages stay in the list and are only attached
	 * and detached, never recreated.
	 */
	class TitleDetailAdapter extends PagerAdapter {

		private List<TitleDetailView> views = null;

		public TitleDetailAdapter(List<TitleDetailView> views) {
			this.views = views;
		}

		/**
		 * Detaches a page the pager no longer keeps; the view stays in the list for reuse.
		 */
		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager) v).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Attaches the prebuilt page and returns the view itself as the page key, which
		 * isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(views.get(position));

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
		 * Returning null means no adapter state is saved with the pager.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
}

/*
 * Shows a horizontally paged grid. A list of photos or of birthday blessings is cut into
 * fixed-size pages of 8 photos or 6 blessings, and each page becomes its own grid view. Those
 * views are handed to AdvAdapter for the ViewPager inflated in the constructor. A PageControl
 * indicator is added to a caller-supplied container only when there are two or more pages, and
 * GuidePageChangeListener moves it as pages are selected. setImageList and setInfos each rebuild
 * all pages and resize the widget, so either may be called again with new data.
 */
package os.xiehou360.im.mei.widget;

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
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.model.UserPhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.birthday.ItemClickListener;
import os.xiehou360.im.mei.activity.userinfo.UserPhotoAlbumActivity;
import os.xiehou360.im.mei.domain.BirthdayBlessInfo;
import os.xiehou360.im.mei.utils.Commtool;

public class ScrollGridview extends LinearLayout implements
		PageControl.OnPageControlListener {

	/**
	 * Pager holding one grid view per page; its pages are replaced wholesale by each setImageList
	 * or setInfos call.
	 */
	private ViewPager imageScrollView = null;

	/**
	 * Container owned by the caller; its children are cleared on every rebuild and an indicator is
	 * added only when there is more than one page.
	 */
	private LinearLayout pageControlView = null;

	private PageControl pageControl;

	/**
	 * Page views built by the last rebuild, in page order; AdvAdapter serves views from this list.
	 */
	private List<View> advPics;

	private AdvAdapter adapter;

	/**
	 * Full photo list from setImageList; the click handler sends this whole list, not one page's
	 * slice, to the album screen.
	 */
	private List<UserPhoto> list;

	private Context context;

	/**
	 * Page count from the last rebuild, computed as (count - 1) / perPage + 1.
	 */
	private int size;

	/**
	 * Width of one photo cell, a quarter of the screen width after the 24 margin; set only by
	 * setImageList.
	 */
	int image_width;

	int height;

	/**
	 * Inflating with this as the root attaches the layout's views directly under this
	 * LinearLayout, so the pager can be looked up right away.
	 */
	public ScrollGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.scroll_gridview, this);
		imageScrollView = (ViewPager) this.findViewById(R.id.myImageScrollView);
		imageScrollView.setOnPageChangeListener(new GuidePageChangeListener());

	}

	public List<UserPhoto> getList() {
		return list;
	}

	public void setList(List<UserPhoto> list) {
		this.list = list;
	}

	/**
	 * Splits the photos into pages of eight. For example, 17 photos give (17 - 1) / 8 + 1 = 3
	 * pages holding indexes 0-7, 8-15 and 16. An empty list still gives -1 / 8 + 1 = 1 page, since
	 * Java division truncates toward zero, and that page gets an empty sublist. The widget must
	 * already have layout params, because setWidth and setHeight write into them.
	 */
	public void setImageList(List<UserPhoto> url, boolean my,
			int screen_widht, LinearLayout myPageControlView, String uid) {
		this.list = url;
		this.pageControlView = myPageControlView;
		pageControlView.removeAllViews();
		// Old pages are dropped before the new adapter is set.
		imageScrollView.removeAllViews();

		int num = url.size();
		advPics = new ArrayList<View>();
		size = (num - 1) / 8 + 1;
		if (size < 2)
			pageControlView.setVisibility(View.GONE);
		else {
			pageControlView.setVisibility(View.VISIBLE);
			pageControl = new PageControl(context, size, -1, 7);
			pageControl.setOnPageControlListener(this);
			pageControlView.addView(pageControl);
		}

		for (int i = 0; i < size; i++) {
			PhotoGridLayout photoGridLayout = new PhotoGridLayout(context);
			// The last page takes whatever remains, so its end index is the list size; (i + 1) * 8
			// would run past the end.
			if (i == size - 1) {
				photoGridLayout.setContent(list.subList(i * 8, list.size()),
						screen_widht);
				photoGridLayout.setOnitemClick(getOnitemclick(i,
						photoGridLayout.getUserPhotos(), my, uid));
			} else {
				photoGridLayout.setContent(list.subList(i * 8, (i + 1) * 8),
						screen_widht);
				photoGridLayout.setOnitemClick(getOnitemclick(i,
						photoGridLayout.getUserPhotos(), my, uid));
			}
			advPics.add(photoGridLayout);
		}

		setWidth(screen_widht);
		// Four cells per row: if dip2px returned 72 for the margin on a 1080 screen, each cell is
		// (1080 - 72) / 4 = 252. More than four photos need two rows, so the height is twice the
		// cell plus a gap; otherwise it is one row.
		image_width = (screen_widht - Commtool.dip2px(context, 24)) / 4;
		setHeight(list.size() > 4 ? image_width * 2
				+ Commtool.dip2px(context, 16) : image_width
				+ Commtool.dip2px(context, 10));

		adapter = new AdvAdapter(advPics);

		imageScrollView.setAdapter(adapter);

		this.setVisibility(View.VISIBLE);

	}

	/**
	 * Builds the click handler for page which. The tapped position within the page becomes an
	 * index in the full list as which * 8 + position; for example, the second cell on page 2 gives
	 * 2 * 8 + 1 = 17.
	 */
	private AdapterView.OnItemClickListener getOnitemclick(final int which,
			final List<UserPhoto> userPhotos, final boolean my, final String uid) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent itIntent = new Intent(context,
						UserPhotoAlbumActivity.class);
				itIntent.putExtra("self", my);
				itIntent.putExtra("uid", uid);
				itIntent.putExtra("position", which * 8 + position);
				// The cast requires the list given to setImageList to be Serializable at runtime,
				// such as an ArrayList; otherwise it throws ClassCastException.
				itIntent.putExtra("userPhotos", (Serializable) list);
				context.startActivity(itIntent);
			}
		};
	}

	/**
	 * Uses the same paging as setImageList but with six entries per page, and each page also
	 * receives its starting index i * 6 in the full list.
	 */
	public void setInfos(List<BirthdayBlessInfo> birthdayBlessInfos,
			int screen_widht, LinearLayout myPageControlView,
			ItemClickListener itemClickListener) {
		this.pageControlView = myPageControlView;
		pageControlView.removeAllViews();
		imageScrollView.removeAllViews();

		int num = birthdayBlessInfos.size();
		advPics = new ArrayList<View>();
		size = (num - 1) / 6 + 1;
		if (size < 2)
			pageControlView.setVisibility(View.GONE);
		else {
			pageControlView.setVisibility(View.VISIBLE);
			pageControl = new PageControl(context, size, -1, 2);
			pageControl.setOnPageControlListener(this);
			pageControlView.addView(pageControl);
		}

		for (int i = 0; i < size; i++) {
			BirthdayGridLayout birthdayGridLayout = new BirthdayGridLayout(
					context);
			if (i == size - 1) {
				birthdayGridLayout.setContent(
						birthdayBlessInfos.subList(i * 6,
								birthdayBlessInfos.size()), itemClickListener,
						i * 6);
			} else {
				birthdayGridLayout.setContent(
						birthdayBlessInfos.subList(i * 6, (i + 1) * 6),
						itemClickListener, i * 6);
			}
			advPics.add(birthdayGridLayout);
		}

		// The widget is 48 narrower than the screen here. It uses the two-row height of 252 once
		// there are more than three entries, otherwise the one-row height of 124.
		setWidth(screen_widht - Commtool.dip2px(context, 48));
		setHeight(birthdayBlessInfos.size() > 3 ? Commtool.dip2px(context, 252)
				: Commtool.dip2px(context, 124));

		adapter = new AdvAdapter(advPics);

		imageScrollView.setAdapter(adapter);

		this.setVisibility(View.VISIBLE);

	}

	/**
	 * 设置高度
	 * 
	 * @param height
	 */
	public void setHeight(int height) {
		// Applies the same height to this layout's params and to the pager's params; both must
		// already be non-null.
		ViewGroup.LayoutParams la = this.getLayoutParams();
		la.height = height;
		ViewGroup.LayoutParams lap = imageScrollView.getLayoutParams();
		lap.height = height;
	}

	/**
	 * 设置宽度
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		ViewGroup.LayoutParams la = this.getLayoutParams();
		la.width = width;
		ViewGroup.LayoutParams lap = imageScrollView.getLayoutParams();
		lap.width = width;
	}

	// ============================================================================
	// Listener
	// ==========================================================================
	/**
	 * 指引页面改监听器
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}

		/**
		 * Keeps the indicator in step with the visible page.
		 */
		public void onPageSelected(int position) {
			pageControl.moveToPosition(position);
		}

	}

	/**
	 * Serves prebuilt page views. instantiateItem attaches the view at a position and returns the
	 * view itself as the key, which is why isViewFromObject compares by identity; destroyItem
	 * detaches it again.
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

		@Override
		public Parcelable saveState() {
			// No pager state is kept, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * Events reported by the PageControl are ignored.
	 */
	@Override
	public void onPageControl(Object tag) {
	}

}

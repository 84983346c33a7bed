/*
 * Pages a list of tagged images in a ViewPager. Each page inflates a zoomable photo view and loads
 * its image through the shared photo loader with a loading indicator. One tag view per tag item is
 * laid on a frame layer above the photo. Tag positions are fractions of the image, scaled by the
 * width and height given to the constructor, with the offset from setOffset added to the top.
 * Items only accumulate through addItems and are never removed here.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.img.model.TagAnchor;
import os.xiehou360.im.mei.activity.talk.img.model.TagData;
import os.xiehou360.im.mei.activity.talk.img.model.TagItem;
import os.xiehou360.im.mei.activity.talk.img.model.TagManager;
import os.xiehou360.im.mei.activity.talk.img.model.TagSide;
import os.xiehou360.im.mei.activity.talk.img.utils.TagViewLeft;
import os.xiehou360.im.mei.activity.talk.img.utils.TagViewRight;
import os.xiehou360.im.mei.image.PhotoLoader;
import os.xiehou360.im.mei.widget.LoadingImageView;

import uk.co.senab.photoview.PhotoView;

public class TalkTagImageViewAdapter extends PagerAdapter {
	/**
	 * Holds TagManager objects; instantiateItem casts each entry, so any other type fails there.
	 */
	private List items;
	private PhotoLoader photoLoader;
	Context context;
	private int itemWidth;
	private int itemHeight;
	/**
	 * Pixels added to every tag's top margin. It is read when a page is built, so a change affects
	 * only pages created afterwards.
	 */
	private int offset = 0;

	public TalkTagImageViewAdapter(Context context, int w, int h) {
		this.context = context;
		items = new ArrayList();
		photoLoader = PhotoLoader.getInstance(context);
		itemWidth = w;
		itemHeight = h;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Appends rather than replaces, then notifies. Because getItemPosition returns POSITION_NONE,
	 * the pager then rebuilds every page it holds.
	 */
	public void addItems(List items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat each existing page as gone on every data change.
		// Pages are destroyed and re-instantiated with fresh tag overlays.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TagManager t = (TagManager) items.get(position);
		View view = LayoutInflater.from(context).inflate(
				R.layout.pageitem_talk_tag_img_view, container, false);
		PhotoView imageView = (PhotoView) view.findViewById(R.id.imageView);
		LoadingImageView loadingView = (LoadingImageView) view
				.findViewById(R.id.loading_imageview);
		FrameLayout tagLayout = (FrameLayout) view.findViewById(R.id.ttv_tag);
		if (!t.getTagItems().isEmpty()) {
			for (Iterator iterator = t.getTagItems().iterator(); iterator
					.hasNext();) {
				TagItem item = (TagItem) iterator.next();
				addTagViews(tagLayout, item);
			}

		}
		imageView.setClickLinsen(new ImageClickListener(this));
		imageView.setOnLongClickListener(new ImageLongClickListener(this));
		photoLoader.load(t.getImageUrl(), imageView, loadingView,
				t.getCacheKey(), true);
		// Index 0 inserts the new page beneath pages already in the container. The view itself is
		// returned as the key object that isViewFromObject compares against.
		container.addView(view, 0);
		return view;
	}

	private void addTagViews(final FrameLayout tagLayout,
			final TagItem tagItems) {
		final TagData tagData = new TagData();
		tagData.type = 2L;
		tagData.text = tagItems.text;
		tagData.side = TagSide.Left;
		tagData.pointX = 50D;
		tagData.pointY = 50D;
		tagData.anchor = TagAnchor.CustomPoint;
		// Example: with itemWidth 720 and tag x 0.25 the left margin is 180. With itemHeight 960,
		// y 0.5 and offset 40 the top margin is 480 + 40 = 520. The cast truncates before the
		// offset is added.
		tagData.x = (int) (tagItems.x * itemWidth);
		tagData.y = (int) (tagItems.y * itemHeight) + offset;

		Log.i("---", tagItems.y * itemHeight + "--");
		Log.i("---", (int) (tagItems.y * itemHeight) + offset + "--");

		// Left-side views get their text only through setData. Right-side views get it again
		// through setTxt after being added, which moves a leading bracketed part to the end.
		if (!tagItems.right) {

			TagViewLeft view1 = new TagViewLeft(context, null);
			view1.setData(tagData);
			android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
					-2, -2);
			lp.leftMargin = tagData.x;
			lp.topMargin = tagData.y;

			tagLayout.addView(view1, lp);
		} else {
			TagViewRight view = new TagViewRight(context, null);
			view.setData(tagData);
			android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
					-2, -2);
			lp.leftMargin = tagData.x;
			lp.topMargin = tagData.y;

			tagLayout.addView(view, lp);
			view.setTxt(tagData.text);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

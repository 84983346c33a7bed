/*
 * Supplies the album pager with one full-screen ImageView for each entry in the host's photos
 * list. Each picture is loaded through the host's image utility, and tapping any page closes the
 * activity.
 */
package os.xiehou360.im.mei.activity.family;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.nortenex.andengine.model.UserPhoto;

import os.xiehou360.im.mei.R;

/**
 * 家族相册的翻页：每页一张大图（UserPhoto 的大图，或直接给出的地址），点图关闭。
 */
class FamilyImagePagerAdapter extends PagerAdapter {

	private final FamilyImageActivity host;

	FamilyImagePagerAdapter(FamilyImageActivity host) {
		this.host = host;
	}

	@Override
	public int getCount() {
		// A null photo list gives zero pages, so instantiateItem is never asked for one.
		return host.photos == null ? 0 : host.photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, because instantiateItem returns the ImageView it added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(host);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Object photo = host.photos.get(position);
		// A UserPhoto entry gives its large image; any other entry is used through its string form
		// as the address.
		String url = photo instanceof UserPhoto ? ((UserPhoto) photo).getImageLarge() : String.valueOf(photo);
		host.imageUtil.displayImage(url, imageView, R.drawable.img_default);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.finish();
			}
		});
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that instantiateItem returned, so off-screen pages do not stay in
		// the container.
		container.removeView((View) object);
	}
}

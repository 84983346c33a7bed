/*
 * Photo-mode ImageAdapter that uses the gallery cell layout and passes no head url for the
 * empty-list fallback.
 */
package os.xiehou360.im.mei.adapter;

import java.util.List;

import android.content.Context;

import com.cn.nortenex.andengine.model.UserPhoto;

import os.xiehou360.im.mei.R;

/**
 * 资料页相册翻页中的一页照片：与 ImageAdapter 的相册格子相同
 */
public class MyImageAdapter extends ImageAdapter {

	public MyImageAdapter(int width, Context context, boolean square, List<UserPhoto> userPhotos) {
		super(context, userPhotos, R.layout.gallery_item, square, width, null);
	}
}

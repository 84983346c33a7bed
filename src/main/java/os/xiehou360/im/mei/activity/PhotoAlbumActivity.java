package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;

import os.xiehou360.im.mei.activity.userinfo.UserPhotoAlbumActivity;

/**
 * The legacy photo album: PersonalInfoActivity, MessageDetailActivity, PhotoGridActivity and FriendDynamicAdapter
 * start it with the photo list "photo", the first shown "current", the owner's "uid" and "type" (2: the
 * signed-in user's own album). It is the album UserPhotoAlbumActivity, whose extras it fills from these.
 */
public class PhotoAlbumActivity extends UserPhotoAlbumActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		Bundle extras = it.getExtras();
		if (extras != null) {
			if (extras.get("photo") != null) {
				it.putExtra("userPhotos", extras.getSerializable("photo"));
			}
			it.putExtra("position", extras.getInt("current", 0));
			it.putExtra("self", extras.getInt("type", 0) == 2);
			if (extras.get("uid") != null) {
				it.putExtra("uid", String.valueOf(extras.get("uid")));
			}
		}
		super.onCreate(savedInstanceState);
	}
}

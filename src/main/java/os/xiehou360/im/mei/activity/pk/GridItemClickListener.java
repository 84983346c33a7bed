/*
 * Item click handler for the image grid. A click on the camera cell opens the camera, and a click
 * on any other cell starts cropping that image.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * 点拍照格就拍照，点一张图就去裁剪它。
 */
public class GridItemClickListener implements AdapterView.OnItemClickListener {
	private PKSelectImageActivity activity;

	public GridItemClickListener(Activity activity) {
		this.activity = (PKSelectImageActivity) activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.imageAdapter.isCamera(position)) {
			activity.openCamera();
		} else {
			// The grid position is passed as it is, camera cell included; the adapter's getPath is
			// what removes the camera offset.
			activity.startCropByIndex(position);
		}
	}
}

/*
 * Shows a single image full screen with zoom, either downloaded from a URL (with the small image
 * and a loading view during the download) or opened from a local URI. When the "save" extra is
 * set, a title button copies the image into the "picturefile" directory through FileUtil and shows
 * a toast chosen by the returned result code.
 */
package os.xiehou360.im.mei.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.utils.ImageLoaderProgress;
import os.xiehou360.im.mei.widget.LoadingImageView;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends BaseActivity implements View.OnClickListener{
	private PhotoView imageView;
	private String image_big;
	private String image_small;
	private ImageLoaderProgress imageLoaderProgress;
	private LoadingImageView loading_imageview;
	/**
	 * When false, the right title button is left as it is and has no click listener.
	 */
	private boolean save;
	private boolean local;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		image_big = getIntent().getStringExtra("image_big");
		image_small = getIntent().getStringExtra("image_small");
		imageLoaderProgress = ImageLoaderProgress.getInstance(getApplicationContext());
		save = getIntent().getBooleanExtra("save", false);
		local = getIntent().getBooleanExtra("local", false);
		
		initWidget();
		
		// A local launch without image_big shows nothing. A remote launch passes image_big through
		// even if it is null.
		if(!local){//显示网络图
			imageLoaderProgress.download(image_big, imageView,loading_imageview,image_small,true);
		}else if(image_big!=null){//显示本地图
			imageView.setImageURI(Uri.parse(image_big));
		}
	}

	private void initWidget() {
		findTitleView();
		imageView = (PhotoView) findViewById(R.id.imageView);
		loading_imageview = (LoadingImageView) findViewById(R.id.loading_imageview);
		title_left_tv.setOnClickListener(this);
		
		if(save)
		{
			title_right_tv.setVisibility(View.VISIBLE);
			title_right_tv.setText(R.string.save);
			title_right_tv.setOnClickListener(this);
		}
		title_tv.setText("\u56fe\u7247\u9884\u89c8");
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_tv:
			finish();
			break;
			
		case R.id.title_right_tv:
			int operation_type;
			// Null or empty paths go straight to code 4. http URLs, or any path when local is set,
			// use copyFile; other paths use copyFileLocal.
			if(image_big==null||image_big.equals(""))
				operation_type = 4;
			else if(image_big.startsWith("http")||local)
				operation_type = FileUtil.copyFile(this, image_big, "picturefile");
			else
				operation_type = FileUtil.copyFileLocal(this, image_big, "picturefile");
				// Codes 2 and 5 show the same success text. Any code outside 1 to 5 falls to the
				// default toast.
				switch (operation_type) {
				case 1:
					XiehouApplication.getInstance().showToast("\u56fe\u7247\u66f4\u5728\u4e0b\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u64cd\u4f5c");
					break;
				case 2:
					XiehouApplication.getInstance().showToast("\u56fe\u7247\u5df2\u6210\u529f\u4fdd\u5b58\u5230picturefile\u76ee\u5f55");
					break;
					
				case 3:
					XiehouApplication.getInstance().showToast("SD\u5361\u4e0d\u5b58\u5728\uff0c\u4e0d\u80fd\u4fdd\u5b58");
					break;
					
				case 4:
					XiehouApplication.getInstance().showToast("\u4fdd\u5b58\u56fe\u7247\u5931\u8d25");
					break;
				case 5:	
					XiehouApplication.getInstance().showToast("\u56fe\u7247\u5df2\u6210\u529f\u4fdd\u5b58\u5230picturefile\u76ee\u5f55");
					break;
				default:
					XiehouApplication.getInstance().showToast("\u672a\u77e5\u9519\u8bef");
					break;
				
			}
			break;
			
		
		}
	}
}

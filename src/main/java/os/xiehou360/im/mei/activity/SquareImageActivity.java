/*
 * Shows one image full screen, with zooming provided by PhotoView. The intent supplies url, an
 * optional small_url and a local flag. Local images are decoded straight from the path with no
 * spinner, while remote ones load through the shared ImageLoaderProgress, which gets the spinner
 * and small_url. A tap on the image closes the page.
 */
package os.xiehou360.im.mei.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.ImageLoaderProgress;
import os.xiehou360.im.mei.widget.LoadingImageView;

import uk.co.senab.photoview.PhotoView;

public class SquareImageActivity extends BaseActivity {
	
	private PhotoView imageView;
	
	RelativeLayout gallery_rl;
	private boolean local;
	private ImageLoaderProgress imageLoaderProgress;
	private LoadingImageView loading_imageview;
	private String url, small_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 先隐藏statusBar
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.listitem_gallery);
		url = getIntent().getStringExtra("url");
		small_url = getIntent().getStringExtra("small_url");
		local = getIntent().getBooleanExtra("local", false);
		loading_imageview = (LoadingImageView) findViewById(R.id.loading_imageview);
		imageView = (PhotoView) findViewById(R.id.imageView);
		gallery_rl = (RelativeLayout) findViewById(R.id.gallery_rl);
		imageLoaderProgress = ImageLoaderProgress.getInstance(getApplicationContext());
		//本地图片不需要显示loading圈圈
		if(local){
			loading_imageview.setVisibility(View.GONE);
			Bitmap bitmap = Commtool.fitSizeImg(url);
			// If decoding fails, nothing is set and the view stays empty.
			if(bitmap != null){
				imageView.setImageBitmap(bitmap);
			}
		} else{
			imageLoaderProgress.download(url, imageView, loading_imageview, small_url,true);
		}
		imageView.setClickLinsen(new PhotoView.clickLinsen() {
			
			@Override
			public void click() {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

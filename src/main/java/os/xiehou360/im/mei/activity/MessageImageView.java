/*
 * Shows one image full screen from the "image" extra. A value containing "http" is downloaded by
 * the gallery downloader, which is given loading_ll to show while it loads. Any other value is
 * treated as a local path and decoded through Commtool.fitSizeImg.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranezo.imageviewloader.ImageDownloader_gallery;
import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 消息中的图片显示界面
 */
public class MessageImageView extends Activity{
	private TextView title_text;
	private ImageView imageView;
	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	private String image_name;
	private LinearLayout loading_ll;
	private ImageDownloader_gallery imageDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_imageview);
		MobclickAgent.updateOnlineConfig(this);
		// Created before the extra is read, because the download branch below needs it.
		imageDownloader = new ImageDownloader_gallery(MessageImageView.this);
		image_name=getIntent().getStringExtra("image");
		imageView=(ImageView) findViewById(R.id.message_imageview);
		title_right_btn=(Button) findViewById(R.id.title_right_btn);
		loading_ll=(LinearLayout) findViewById(R.id.loading_ll);
		title_text=(TextView) findViewById(R.id.title_text);
		title_text.setText("图片预览");
		title_right_btn.setVisibility(View.GONE);
		title_left_imgbtn=(ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
			}
		});
		// The braceless outer if means the else belongs to the inner contains check, so a null
		// name skips both branches and the view stays empty.
		if(image_name!=null)
		if(image_name.contains("http")){
			imageDownloader.download(image_name, imageView,  loading_ll);
		}else{
			//设置图片
			Bitmap bmpDefaultPics = Commtool.fitSizeImg(image_name);
			imageView.setImageBitmap(bmpDefaultPics);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent sees each visible session.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

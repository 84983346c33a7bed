/*
 * Pager preview of a list of images in which the user can delete the image currently shown after
 * confirming in a dialog. It reuses the selection preview layout but turns the choose button into
 * a delete button and hides the bottom bar. The remaining list, which is the adapter's own list,
 * is returned with RESULT_OK under "talk_image_select_with_delete" on back, on the back title, or
 * once the last image is deleted.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.widget.CommDialog;

public class TalkImageViewWithDeleteActivity extends BaseActivity implements
		 View.OnClickListener {

	private ViewPager mViewPager;
	private TalkImageViewAdapter mAdapter;
	private TextView mTvTitle;
	private ImageView mIvChoose;
	private List<String> mImgInfos;
	private int mPosition = 0;
	private int mIndex = 0;
	private CommDialog mCommDialog;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_talk_image_view);
		mImgInfos = (List<String>) getIntent().getSerializableExtra(
				"talk_image_show_list");
		mIndex = getIntent().getIntExtra("talk_image_show_index", 0);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText((mIndex + 1) + "/" + mImgInfos.size());
		findViewById(R.id.tv_sct_img_finish).setOnClickListener(this);
		findViewById(R.id.tv_title_left).setOnClickListener(this);
		mIvChoose = (ImageView) findViewById(R.id.iv_title_choose);
		mIvChoose.setOnClickListener(this);
		// The choose button becomes a delete button, and the bottom selection bar is hidden
		// because this screen has no selection.
		mIvChoose.setImageResource(R.drawable.icon_talk_delete);
		findViewById(R.id.id_bottom_ly).setVisibility(View.GONE);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mTvTitle.setText((position + 1) + "/" + mAdapter.getCount());
				// Keeps mPosition on the page shown so that deleteImage removes that page.
				mPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mAdapter = new TalkImageViewAdapter(this);
		mViewPager.setAdapter(mAdapter);
		mAdapter.addData(mImgInfos);
		mViewPager.setCurrentItem(mIndex);

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("talk_image_select_with_delete",
				(Serializable) mAdapter.getAllData());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_title_left:
			Intent intent = new Intent();
			intent.putExtra("talk_image_select_with_delete",
					(Serializable) mAdapter.getAllData());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.iv_title_choose:
			showDeleteDialog();
			break;
		}
	}
	
	/**
	 * The dialog is created once and reused. Confirm dismisses it and then deletes, while cancel
	 * only dismisses it.
	 */
	private void showDeleteDialog(){
		if (mCommDialog == null) {
			mCommDialog = new CommDialog(this);
		}
		mCommDialog.showDialogComm(new View.OnClickListener() {
					public void onClick(View v) {
						mCommDialog.dismiss();
						deleteImage();
					}
				}, null, getString(R.string.delete_picture_tip),
				getString(R.string.delete), new View.OnClickListener() {

					public void onClick(View v) {
						mCommDialog.dismiss();
					}
				}, getString(R.string.cancel));
	}
	
	/**
	 * Removes the image at mPosition and redraws the title from the new count. For example,
	 * deleting the first of 3 images shows "1/2".
	 */
	private void deleteImage(){
		mAdapter.deleteOne(mPosition);
		mTvTitle.setText((mPosition + 1) + "/" + mAdapter.getCount());
		// With nothing left to show, the screen returns the now empty list with RESULT_OK and
		// closes itself.
		if (mAdapter.getCount()==0) {
			findViewById(R.id.iv_title_choose).setEnabled(true);
			Intent intent = new Intent();
			intent.putExtra("talk_image_select_with_delete",
					(Serializable) mAdapter.getAllData());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}

/*
 * Full-screen pager preview of the images passed in, letting the user toggle each image in or out
 * of a selection. The selection can't grow past 6 images, counting those already chosen before
 * opening. The pager adapter reports the current page's path, the choose button adds or removes
 * it, and the counter text follows the selection size. Every exit returns the selection list under
 * the same extra: finish with RESULT_OK, and the back title or back key with RESULT_CANCELED.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.talk.img.utils.SelectImage4ViewInterface;
import os.xiehou360.im.mei.app.XiehouApplication;

public class TalkImageViewActivity extends BaseActivity implements
		SelectImage4ViewInterface, View.OnClickListener {

	private ViewPager mViewPager;
	private TalkImageViewAdapter mAdapter;
	private TextView mTvTitle;
	private TextView mTvSelectCount;
	private ImageView mIvChoose;
	private List<String> mImgInfos;
	/**
	 * The selected paths, taken from the intent and changed in place. The same list is put back
	 * into the result.
	 */
	private List<String> mImgInfosSelect;
	private int mPosition = 0;
	private int mIndex = 0;
	/**
	 * The number of images chosen elsewhere before this screen opened. It counts against the limit
	 * of 6 but is not part of mImgInfosSelect.
	 */
	private int mHadSelected=0;
	@Override
	public void select(String imgFile, int select) {
		mTvSelectCount.setText("" + select);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_talk_image_view);
		mImgInfos = (List<String>) getIntent().getSerializableExtra(
				"talk_image_show_list");
		mImgInfosSelect = (List<String>) getIntent().getSerializableExtra(
				"talk_image_show_list_select");
		mIndex = getIntent().getIntExtra("talk_image_show_index", 0);
		mHadSelected = getIntent().getIntExtra("talk_image_show_had_select", 0);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		// The title is one-based. For example, index 0 of 5 images shows "1/5".
		mTvTitle.setText((mIndex + 1) + "/" + mImgInfos.size());
		findViewById(R.id.tv_sct_img_finish).setOnClickListener(this);
		mTvSelectCount = (TextView) findViewById(R.id.tv_sct_total_count);
		mTvSelectCount.setText(mImgInfosSelect.size() + "");

		findViewById(R.id.tv_title_left).setOnClickListener(this);
		mIvChoose = (ImageView) findViewById(R.id.iv_title_choose);
		mIvChoose.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mTvTitle.setText((position + 1) + "/" + mAdapter.getCount());
				mPosition = position;
				mTvSelectCount.setText(mImgInfosSelect.size() + "");
				// A selected image shows icon_talk_choose_58, and an unselected one shows
				// icon_talk_choose_press_58. The same mapping is used below and in onClick.
				if (mImgInfosSelect.contains(mImgInfos.get(position))) {
					mIvChoose.setImageResource(R.drawable.icon_talk_choose_58);
				} else {
					mIvChoose
							.setImageResource(R.drawable.icon_talk_choose_press_58);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The listener is set before the adapter, and data is added before setCurrentItem, so the
		// pager has pages to move to when jumping to mIndex.
		mAdapter = new TalkImageViewAdapter(this);
		mViewPager.setAdapter(mAdapter);
		mAdapter.addData(mImgInfos);
		mViewPager.setCurrentItem(mIndex);

		// The icon is also set here because the page listener reacts only to selection changes,
		// and opening at index 0 doesn't change the current page.
		if (mImgInfosSelect.contains(mImgInfos.get(mIndex))) {
			mIvChoose.setImageResource(R.drawable.icon_talk_choose_58);
		} else {
			mIvChoose.setImageResource(R.drawable.icon_talk_choose_press_58);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_sct_img_finish:
			Intent intentFinish = new Intent();
			// Done returns the selection with RESULT_OK.
			intentFinish.putExtra("talk_image_select_from_preview",
					(Serializable) mImgInfosSelect);
			setResult(RESULT_OK, intentFinish);
			finish();
			break;
		case R.id.tv_title_left:
			Intent intent = new Intent();
			intent.putExtra("talk_image_select_from_preview",
					(Serializable) mImgInfosSelect);
			// The back title returns the same selection but with RESULT_CANCELED, leaving it to
			// the caller to decide whether to use it.
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.iv_title_choose:
			// getCurrentPath comes from the adapter's setPrimaryItem, so it follows the page
			// actually shown.
			if (mImgInfosSelect.contains(mAdapter.getCurrentPath())) {
				mImgInfosSelect.remove(mAdapter.getCurrentPath());
				mIvChoose.setImageResource(R.drawable.icon_talk_choose_press_58);
			} else {
				// The limit counts both sets. For example, with mHadSelected = 2 and 4 images
				// already picked, 4 + 2 >= 6, so the toast says 6 - 2 = 4 is the most allowed.
				// With mHadSelected = 0 it gives the plain limit of 6.
				if(mImgInfosSelect.size()+mHadSelected >= 6){
					if (mHadSelected == 0) {
						XiehouApplication.getInstance().showToast("最多选择6张");
					}else{
						XiehouApplication.getInstance().showToast("最多选择"+(6-mHadSelected)+"张");
					}
					
					// This break leaves the switch and skips the counter update, since nothing
					// changed.
					break;
				}else{
					mImgInfosSelect.add(mAdapter.getCurrentPath());
					mIvChoose.setImageResource(R.drawable.icon_talk_choose_58);
				}
			}
			mTvSelectCount.setText(mImgInfosSelect.size() + "");
			break;
		}
	}

	/**
	 * 键盘事件分发
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key returns the selection with RESULT_CANCELED, matching the back title.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("talk_image_select_from_preview",
					(Serializable) mImgInfosSelect);
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
}

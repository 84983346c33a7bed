/*
 * Lets the user reorder sticker packages by dragging, then stores the new order. The list arrives
 * as the faceInfos intent extra and feeds a DragListAdapter. On finish, if the adapter reports a
 * change, a worker thread writes the adapter's list through FaceInfoDao. The handler then
 * broadcasts face_change type 3, which makes the package screen reload, and closes this screen.
 */
package os.xiehou360.im.mei.activity.face;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cn.nortenex.andengine.model.FaceInfo;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.adapter.DragListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.FaceInfoDao;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.activity.talk.img.DragListView;

public class FaceSortActivity extends BaseActivity implements View.OnClickListener{
	private List<FaceInfo> faceInfos;
	private DragListView my_listview;
	private DragListAdapter dragListAdapter;
	private FaceInfoDao faceInfoDao;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_sort);
		faceInfos=(List<FaceInfo>) getIntent().getExtras().get("faceInfos");
		faceInfoDao=new FaceInfoDao(XiehouApplication.getInstance().getSqliteInstance());
		initWidget();
	}
	
	private void initWidget() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_right_tv.setText(R.string.finish);
		my_listview=(DragListView) findViewById(R.id.my_listview);
		title_tv.setText("我的表情");
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		
		// The drag list gets the screen width less 38 dp, converted to pixels for this device.
		my_listview.setScreenWidth(screenWidth-Commtool.dip2px(this, 38));
		dragListAdapter=new DragListAdapter(this,faceInfos );
		my_listview.setAdapter(dragListAdapter);
	}
	
	/**
	 * Any message means the save has finished; the what value is not checked.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			setUnloading();
			//告诉表情列表要刷新
			Intent it=new Intent("com.xiehou.face_change");
			it.putExtra("type", 3);
			sendBroadcast(it);
			finish();
		};
	};

	private void change(){
		setLoading(R.string.operation_ing,null);
		new Thread(){
			public void run() {
				super.run();
				// Reads the adapter's current order rather than the faceInfos field, so the
				// dragged order is what gets saved.
				List<FaceInfo> faceInfos= dragListAdapter.getmDataList();
				faceInfoDao.insertFacePackageList(faceInfos);
				handler.sendEmptyMessage(1);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			// With no change the screen just closes, and neither the write nor the broadcast
			// happens.
			if(dragListAdapter.isChanged()){
				change();
			}else{
				finish();
			}
			break;
		}
	}
}

/*
 * Shows the user's installed sticker packages and lets them remove one, open its details, reorder
 * the set or open the purchase records. A background thread reads packages from FaceInfoDao and
 * keeps only those whose files exist according to FaceFileUtil. It posts the list to a Handler,
 * which swaps faceInfos and rebuilds FaceAdapter on the main thread. faceInfos is the shared list
 * that the adapter, the click handlers and the sort screen all read. Broadcasts on the face_change
 * and face_load actions trigger a reload, and the receiver is unregistered in onDestroy.
 */
package os.xiehou360.im.mei.activity.face;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.FaceInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.FaceInfoDao;
import os.xiehou360.im.mei.utils.FaceFileUtil;
import os.xiehou360.im.mei.widget.MyListview;

public class FaceSetActivity extends BaseActivity implements View.OnClickListener, IBroadcastReceiveListener{
	private List<FaceInfo> faceInfos = new ArrayList<FaceInfo>();
	private MyListview my_listview;
	private LinearLayout content_ll,face_record_ll;
	private FaceAdapter faceAdapter;
	private ImageLoader imageLoader;
	private FaceFileUtil faceFileUtil;
	private FaceInfoDao faceInfoDao;
	private BaseReceiver baseReceiver;//消息接收器
	/**
	 * Message codes for the handler: FACE_SELECT carries a new list in msg.obj, while FACE_REMOVE
	 * only re-checks visibility for the current list.
	 */
	private final int FACE_SELECT=1;
	private final int FACE_REMOVE=2;
	private View devide_view;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(baseReceiver!=null){
			unregisterReceiver(baseReceiver);
		}
	}
	boolean change;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_set);
		faceFileUtil=new FaceFileUtil(getMyUid());
		imageLoader =ImageLoader.getInstance(this);
		faceInfoDao=new FaceInfoDao(XiehouApplication.getInstance().getSqliteInstance());
		baseReceiver= new BaseReceiver(this, this);
		// Registers for both actions handled in onReceive; removals on this screen also send
		// face_change, so this receiver hears its own broadcasts.
		String[] fiter={"com.xiehou.face_change","com.xiehou.face_load"};
		baseReceiver.register(fiter);
		// initWidget and initHandler must run before getData, because the worker thread posts to
		// handler and the handler touches the views found in initWidget.
		initWidget();
		initHandler();
		setLoading(R.string.loading_data,null);
		getData();
	}
	/**
	 * Runs the database read and file checks off the main thread, and leaves out any package row
	 * whose files are missing on disk. The filtered list reaches faceInfos only through the
	 * handler message, never from this thread.
	 */
	private void getData(){
		new Thread(){
			public void run() {
				super.run();
				List<FaceInfo> newFaceInfos=new ArrayList<FaceInfo>();
				List<FaceInfo> tmpFaceInfos=faceInfoDao.getFacePackage();
				for(int i=0;i<tmpFaceInfos.size();i++){
					if(faceFileUtil.isFacePackageExist(tmpFaceInfos.get(i).getFacePackageId()+"")){
						newFaceInfos.add(tmpFaceInfos.get(i));
					}
				}
				handler.obtainMessage(FACE_SELECT, newFaceInfos).sendToTarget();
			};
		}.start();
	}
	@Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			// Back is handled on the down event by finishing and returning false without calling
			// the superclass; other keys and every non-down event go to the default dispatch.
			case KeyEvent.KEYCODE_BACK://返回键的id
				backAction();
				result=false;
				break;
			default:
				result=super.dispatchKeyEvent(event);
				break;
			}
		} else {
			result=super.dispatchKeyEvent(event);
		}
		return result;
	}
	private void backAction(){
		finish();
	}
	
	private Handler handler;

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message clears the loading indicator, whatever its code.
				setUnloading();
				switch (msg.what) {
				case FACE_SELECT:
					// Replaces the shared list and builds a fresh adapter over it; dividers and
					// the list container are hidden when no package remains.
					faceInfos=(List<FaceInfo>) msg.obj;
					if(faceInfos.size()>0){
						devide_view.setVisibility(View.VISIBLE);
						content_ll.setVisibility(View.VISIBLE);
					}else{
						devide_view.setVisibility(View.GONE);
						content_ll.setVisibility(View.GONE);
					}
					faceAdapter=new FaceAdapter();
					my_listview.setAdapter(faceAdapter);
					break;
				case FACE_REMOVE:
					if(faceInfos.size()>0){
						devide_view.setVisibility(View.VISIBLE);
						content_ll.setVisibility(View.VISIBLE);
					}else{
						devide_view.setVisibility(View.GONE);
						content_ll.setVisibility(View.GONE);
					}
					break;
				}
			}
		};

	}
	private void initWidget() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText(R.string.sort);
		title_tv.setText("我的表情");
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		
		
		content_ll=(LinearLayout) findViewById(R.id.content_ll);
		my_listview=(MyListview) findViewById(R.id.my_listview);
		face_record_ll=(LinearLayout) findViewById(R.id.face_record_ll);
		devide_view=findViewById(R.id.devide_view);
		
		face_record_ll.setOnClickListener(this);
		
		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// FaceAdapter returns the position as the row id, so id indexes faceInfos
				// directly; tapping the third row gives id 2 and opens faceInfos.get(2).
				if(id>=0){
					int postion=(int) id;
					Intent itIntent=new Intent(FaceSetActivity.this,FaceDetailActivity.class);
					itIntent.putExtra("faceInfo",(Serializable)faceInfos.get(postion));
					startActivity(itIntent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			backAction();
			break;
		case R.id.title_right_tv://排序
			// Sorting needs at least two packages, so zero or one shows a toast instead. The list
			// travels as an intent extra, so the sort screen edits a copy, and this screen picks
			// up the new order through the type 3 broadcast.
			if(faceInfos.size()<2){
				XiehouApplication.getInstance().showToast("当前没有可排序的表情");
			}else{
				Intent it=new Intent(FaceSetActivity.this,FaceSortActivity.class);
				it.putExtra("faceInfos",(Serializable)faceInfos);
				startActivity(it);
			}
			break;
		case R.id.face_record_ll:
			Intent it=new Intent(FaceSetActivity.this,FaceBuyRecordActivity.class);
			startActivity(it);
			break;
		}
	}

	@Override
	public void onReceive(Intent intent) {// 表情变化或下载完成时刷新
		if(intent.getAction().equals("com.xiehou.face_change")){
			int type=intent.getIntExtra("type", 0);
			// face_change type 2 or 3 triggers a reload, and type 3 is what FaceSortActivity sends
			// after saving an order. Type 1, which this screen sends on removal, is ignored
			// because the row was already removed locally.
			if(type==2 || type==3){
				if(!loading)
				getData();
				return;
			}
		}else if(intent.getAction().equals("com.xiehou.face_load")){
			int type=intent.getIntExtra("type", 0);
			// face_load type 1 is sent by LoadFaceUtil after a package is downloaded and stored,
			// so the reload makes the new package appear; other types do nothing here.
			if(type==1){
				if(!loading)
				getData();
				return;
			}
		}
	}
	/**
	 * Builds the remove action for the row whose position getView captured when binding it. The
	 * action deletes the package row, its faces and its files, and broadcasts face_change type 1
	 * with the package id. It then drops the list entry and refreshes the adapter; the id is read
	 * before remove, because position would afterwards point at the next package.
	 */
	private View.OnClickListener getRemoveClickListener(final int position){
		View.OnClickListener listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setLoading(R.string.operation_ing,null);
				faceInfoDao.deleteFacePackage(faceInfos.get(position).getFacePackageId());
				faceInfoDao.deleteFaceByid(faceInfos.get(position).getFacePackageId());
				faceFileUtil.deleteFacePackage(faceInfos.get(position).getFacePackageId()+"");
				Intent it=new Intent("com.xiehou.face_change");
				it.putExtra("type", 1);
				it.putExtra("id",faceInfos.get(position).getFacePackageId());
				sendBroadcast(it);
				faceInfos.remove(position);
				faceAdapter.notifyDataSetChanged();
				setUnloading();
				change=true;
				if(faceInfos.size()>0){
					devide_view.setVisibility(View.VISIBLE);
					content_ll.setVisibility(View.VISIBLE);
				}else{
					devide_view.setVisibility(View.GONE);
					content_ll.setVisibility(View.GONE);
				}
			}
		};
		return listener;
	}
	
	// ListView中item中的控件
		static final class ViewHolder {
			ImageView head_img;
			Button btn_operation;
			View line_view1,line_view2;
			TextView face_name_tv;
		}
	class FaceAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		Resources resources = getResources();
		
		public FaceAdapter(){
			layoutInflater = LayoutInflater.from(FaceSetActivity.this);
		}

		@Override
		public int getCount() {
			return faceInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_item_face, null);
				holder = new ViewHolder();
				holder.head_img=(ImageView) convertView.findViewById(R.id.head_img);
				holder.btn_operation=(Button)convertView.findViewById(R.id.btn_operation);;
				holder.face_name_tv=(TextView)convertView.findViewById(R.id.face_name_tv);
				holder.line_view1=convertView.findViewById(R.id.line_view1);
				holder.line_view2=convertView.findViewById(R.id.line_view2);
				// The remove button looks the same on every row, so its styling is applied once at
				// inflation and kept on recycled views.
				holder.btn_operation.setVisibility(View.VISIBLE);
				holder.btn_operation.setBackgroundResource(R.drawable.btn_face_remove);
				holder.btn_operation.setTextColor(resources.getColor(R.color.auxi_text_color));
				holder.btn_operation.setText("移除");
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			FaceInfo faceInfo=faceInfos.get(position);
			imageLoader.download(faceInfo.getFacePackageIcon(), holder.head_img, R.drawable.img_default);
			holder.face_name_tv.setText(faceInfo.getFacePackageName());
			// A fresh listener is set on each bind; otherwise a recycled view would keep the
			// position of the row it showed before.
			holder.btn_operation.setOnClickListener(getRemoveClickListener(position));
			// The last row gets the deep line color on both dividers, and other rows reset both,
			// since a recycled view may have been the last row before.
			if(position==faceInfos.size()-1){
				holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			}else{
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
				holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
			}
			
			return convertView;
		}
	}
}

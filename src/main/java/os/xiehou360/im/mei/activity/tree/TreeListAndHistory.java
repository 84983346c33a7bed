/*
 * Shows one of two scrollable lists for the tree feature, chosen by the "type" extra: a history of
 * entries, or a ranking that can switch between a world tab and a friends tab. getData shows a
 * loading dialog and asks TreeHandler for one page. The reply comes back through treeOperation or
 * treeError, which check it against tempType and forward it as a Message to the Handler built in
 * initHandler. That Handler closes the dialog, then either shows a toast or appends the page to
 * listData, which the inner adapter reads directly. Scrolling to the end of a full page of 20 rows
 * raises the active tab's page counter and calls getData again.
 */
package os.xiehou360.im.mei.activity.tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TreeHandler;
import com.cn.nortenex.andengine.factory.HttpMsg_Treeoperation;
import com.cn.nortenex.andengine.model.TreeListAndHistoryModel;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.data.TipDataModeType;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.TreeLoadingDialog;

/**
 * Acts as its own request listener, click listener, scroll listener and broadcast listener, so
 * onClick dispatches on view id and the request callbacks filter on tempType.
 */
public class TreeListAndHistory extends BaseActivity implements HttpMsg_Treeoperation ,View.OnClickListener,AbsListView.OnScrollListener,IBroadcastReceiveListener{

	private  ListView listView;
	private  Button backButton;
	/**
	 * Shared by the handler, which appends pages, the tab switches, which clear it, and the
	 * adapter, which renders it; initData creates it before any request is made.
	 */
	public  List<TreeListAndHistoryModel> listData;

	public  ImageLoader imageLoader;
	private  BaseReceiver baseReceiver;
	private  TreeListAndHistoryAdapter adapter;
	Handler handler;
	
	/**
	 * Values for Message.what sent from the request callbacks to the handler; EMPTY_MSG and
	 * WRONG_MSG lead to the same toast.
	 */
	public static int RIGHT_MSG = 1;
	public static int EMPTY_MSG = 2;
	public static int WRONG_MSG = 3;
	
	/**
	 * Result code set when the activity is started without extras and finishes at once.
	 */
	public final int ResultCrashCode=100;
	
	private ViewHolder viewHolder;
	TipDataModeType type;
	/**
	 * Page counters for the world tab and the friends tab, both starting at 1; getData sends
	 * whichever one matches isAllList.
	 */
	private int pageNum; 
	private int pageNumBack;
	/**
	 * True for the world tab; history mode never changes it, so history pages use pageNum.
	 */
	private boolean isAllList;
	
	/**
	 * Operation code given to TreeHandler and compared in both callbacks so that only replies for
	 * this screen are handled; it starts at 31, and getData sets it to 34 in ranking mode before
	 * the request is built.
	 */
	int tempType=31;
	
	/**
	 * The only text shown for any failure, whatever info the callback passed.
	 */
	public String errorMsg="没有信息了。";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tree_history);
		
		Bundle bundle=getIntent().getExtras();
		// Without extras there is no mode to show, so the activity returns ResultCrashCode and
		// finishes without setting anything up.
		if(bundle==null){
			setResult(ResultCrashCode);
			finish();
		}else{
			type=(TipDataModeType) bundle.get("type");
			// initData must run before initView, because changeAllList, which initView calls in
			// ranking mode, uses listData and the adapter; getData runs last because its reply
			// needs the handler and the image loader.
			initRecive();
			initData();
			initView();
			initHandler();
			initImageLoader();
			getData();
		}
		
	}

	private void initRecive() {
		// Registers for the finish action; onReceive reacts to it and onDestroy unregisters it.
		baseReceiver=new BaseReceiver(this, "com.xiehou.tree.list.finish", this);
		
	}

	private void initData() {
		listData=new ArrayList<TreeListAndHistoryModel>();
		pageNum=1;
		pageNumBack=1;
		isAllList=true;
		adapter=new TreeListAndHistoryAdapter(this);
		
	}

	private void initView() {
		backButton=(Button)findViewById(R.id.treetip_btn_back);
		backButton.setOnClickListener(this);
		backButton.setBackgroundResource(R.drawable.tree_close_btn);
		listView=(ListView) findViewById(R.id.treetip_lv_history);
		listView.setBackgroundResource(R.drawable.bg_pop_up);
		
		listView.setOnScrollListener(this);
		// Top padding in dp: 37 leaves room for the tab bar in ranking mode, and 10 is used in
		// history mode, where the bar is hidden.
		int heigth=37;
		
		LinearLayout middleLayout=(LinearLayout)findViewById(R.id.treetip_middle);
		if(TipDataModeType.TREE_HISTORY==type){
			middleLayout.setVisibility(View.GONE);
			heigth=10;
		}else if(TipDataModeType.TREE_LIST==type){
			viewHolder=new ViewHolder();
			viewHolder.alltv=(TextView)findViewById(R.id.treetip_middle_tv_all);
			viewHolder.alltv.setText("世界");
			viewHolder.alltv.setOnClickListener(this);
			viewHolder.listtv=(TextView)findViewById(R.id.treetip_middle_tv_self);
			viewHolder.listtv.setText("好友");
			viewHolder.listtv.setOnClickListener(this);
			viewHolder.allll=(LinearLayout)findViewById(R.id.treetip_middle_ll_one);
			viewHolder.alliv=(ImageView)findViewById(R.id.treetip_middle_iv_one);
			viewHolder.listll=(LinearLayout)findViewById(R.id.treetip_middle_ll_two);
			viewHolder.listiv=(ImageView)findViewById(R.id.treetip_middle_iv_two);
			
			((ImageView)findViewById(R.id.tipdg_list)).setVisibility(View.VISIBLE);
			// Starts ranking mode on the world tab, matching the isAllList value set in initData.
			changeAllList();
		}
		LinearLayout tmp=(LinearLayout)findViewById(R.id.treetip_ll_history);
		tmp.setPadding(TreeListAndHistory.this.dip2px(TreeListAndHistory.this, 13), TreeListAndHistory.this.dip2px(TreeListAndHistory.this, heigth), TreeListAndHistory.this.dip2px(TreeListAndHistory.this, 13), TreeListAndHistory.this.dip2px(TreeListAndHistory.this, 5));
	}

	private void changeAllList() {
		viewHolder.alltv.setTextColor(getResources().getColor(R.color.tree_middle_hover));
		viewHolder.allll.setBackgroundResource(R.drawable.bg_hover_tab);
		viewHolder.alliv.setImageDrawable(getResources().getDrawable(R.drawable.icon_earth_hover));
		
		viewHolder.listtv.setTextColor(getResources().getColor(R.color.tree_middle));
		viewHolder.listll.setBackgroundColor(getResources().getColor(R.color.transparent));
		viewHolder.listiv.setImageDrawable(getResources().getDrawable(R.drawable.icon_reiend));
		
		// Clears loaded rows so the next page 1 starts a fresh list. Like changeFriendList, it
		// notifies the adapter here.
		if(listData!=null){
			listData.clear();
			adapter.notifyDataSetChanged();
		}
		// Only the world tab's counter is reset; the friends counter keeps its value until
		// changeFriendList runs.
		pageNum=1;
	}
	
	/**
	 * Converts dp to pixels using the screen density and rounds to the nearest value by adding 0.5
	 * before truncating; for example, 13 dp at density 1.5 gives 19.5 + 0.5 = 20 px.
	 */
	public int dip2px(Context context, float dpValue) {   
        final float scale = context.getResources().getDisplayMetrics().density;   
        return (int) (dpValue * scale + 0.5f);   
}
	private void changeFriendList() {
		viewHolder.alltv.setTextColor(getResources().getColor(R.color.tree_middle));
		viewHolder.allll.setBackgroundColor(getResources().getColor(R.color.transparent));
		viewHolder.alliv.setImageDrawable(getResources().getDrawable(R.drawable.icon_earth));
		
		viewHolder.listtv.setTextColor(getResources().getColor(R.color.tree_middle_hover));
		viewHolder.listll.setBackgroundResource(R.drawable.bg_hover_tab);
		viewHolder.listiv.setImageDrawable(getResources().getDrawable(R.drawable.icon_reiend_hover));
		
		if(listData!=null){
			listData.clear();
			adapter.notifyDataSetChanged();
		}
		// Mirrors changeAllList for the friends tab and resets only pageNumBack.
		pageNumBack=1;
	}
	
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies that arrive after the screen is closing are dropped.
				if(isFinishing()){  
				   return;
				 }
				// The dialog is closed for every reply, success or failure, before the toast or
				// the list update.
				dismissLoadingDlg();
				if(msg.what==EMPTY_MSG||msg.what==WRONG_MSG){
					TreeListAndHistory.this.showToast(errorMsg);
					return;
				}
				Bundle bundle=msg.getData();
				if(bundle==null){
					TreeListAndHistory.this.showToast(errorMsg);
					return;
				}
				try{
					// msg.obj holds the page from treeOperation. Rows are appended, not replaced,
					// so earlier pages stay above them. Selecting listviewPos, the size before the
					// append, scrolls to the first new row: with 20 rows loaded, page 2 lands on
					// position 20.
					ArrayList<TreeListAndHistoryModel> data=(ArrayList<TreeListAndHistoryModel>) msg.obj;
					for(TreeListAndHistoryModel model:data){
						listData.add(model);
					}
					listView.setAdapter(adapter);
					adapter.refresh();
					listView.setSelection(listviewPos);
				}catch(Exception e){
				}
			}
		};
	}
	/**
	 * The request type depends on the mode: 1 for history, 5 for the world ranking and 4 for the
	 * friends ranking. The title is set here too, and the page number comes from the active tab's
	 * counter.
	 */
	public void getData(){

		showLoadingDlg();
		String uid=SharedPreEditor.getUserInfo(TreeListAndHistory.this, "Uid");
		int treeId=XiehouApplication.getInstance().getTreeId();
		int type=0;
		TextView t1=(TextView)findViewById(R.id.tipdg_tv_title);
		if(this.type==TipDataModeType.TREE_HISTORY){
			type=1;
			t1.setText("记录");
		}else if(this.type==TipDataModeType.TREE_LIST){
			t1.setText("排行榜");
			tempType=34;
			if(isAllList){
				type=5;
			}else{
				type=4;
			}
		}
		int num=isAllList?pageNum:pageNumBack;
		// A new TreeHandler is built for each request, with this activity as listener and the
		// current tempType, which the callbacks compare against.
		TreeHandler treeHandler=new TreeHandler(this, this, tempType);
		treeHandler.getTreeList(uid, treeId,num, type,SharedPreEditor.getUserInfo(this, "loginCode"));
	}

	
	/**
	 * Holds no rows of its own; every method reads the outer listData, so the list changes when
	 * that list is cleared or appended to and notifyDataSetChanged is called.
	 */
	public class TreeListAndHistoryAdapter extends BaseAdapter{


		private LayoutInflater mInflater;
		Context mContext=null;
		public  TreeListAndHistoryAdapter(Context context){
			mInflater = LayoutInflater.from(context);
			mContext=context;
		}
		
		public void refresh(){
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return TreeListAndHistory.this.listData==null?0:TreeListAndHistory.this.listData.size();
		}

		@Override
		public Object getItem(int position) {
			return TreeListAndHistory.this.listData==null?null:TreeListAndHistory.this.listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The row layout and click behavior are chosen by the activity's mode; each branch
			// reuses convertView through a holder stored in its tag.
			if(TreeListAndHistory.this.type==TipDataModeType.TREE_HISTORY){
				
				HistoryViewHolder viewhHolder;
				if(convertView==null){
					convertView=mInflater.inflate(R.layout.item_history, null);
					convertView.setFocusable(true);
					viewhHolder=new HistoryViewHolder();
					viewhHolder.headImage = (ImageView) convertView.findViewById(R.id.treetip_item_iv);
					viewhHolder.info = (TextView) convertView.findViewById(R.id.treetip_item_tv_info);
					viewhHolder.date = (TextView) convertView.findViewById(R.id.treetip_item_tv_date);
					viewhHolder.allView = (LinearLayout) convertView.findViewById(R.id.item_ll_history_all);
					
					convertView.setTag(viewhHolder);
				}else{
					viewhHolder=(HistoryViewHolder)convertView.getTag();
				}
				
				TreeListAndHistoryModel entity=TreeListAndHistory.this.listData.get(position);
				TreeListAndHistory.this.imageLoader.loadWidthoutResource(entity.getImageUrlA(), viewhHolder.headImage);		
				
				viewhHolder.info.setText(entity.getInfo());
				viewhHolder.date.setText(entity.getDate());
				// The click looks up the row again by the captured position. The user's own id
				// opens TreeLoadingActivity with type 1; any other id except 10000 opens it with
				// type 2 and that uid; id 10000 opens nothing.
				viewhHolder.allView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int idA=TreeListAndHistory.this.listData.get(position).getIdA();
						
						String selfId=SharedPreEditor.getUserInfo(mContext, "Uid");
						if(String.valueOf(idA).equals(selfId)){
							Intent itIntent=new Intent(mContext,TreeLoadingActivity.class);
							itIntent.putExtra("type", 1);
							startActivity(itIntent);
						}else if(idA!=10000){
							Intent itIntent=new Intent(mContext,TreeLoadingActivity.class);
							itIntent.putExtra("type", 2);
							itIntent.putExtra("uid", ""+idA);
							startActivity(itIntent);
						}
						
					}
				
				});
				
				
				return convertView;
			}else if(TreeListAndHistory.this.type==TipDataModeType.TREE_LIST){
				
				
				ListViewHolder listViewHolder;
				if(convertView==null){
					convertView=mInflater.inflate(R.layout.item_list, null);
					convertView.setFocusable(true);
					listViewHolder=new ListViewHolder();
					listViewHolder.headImageA=(ImageView) convertView.findViewById(R.id.item_iv_list_a);
					listViewHolder.headImageB=(ImageView) convertView.findViewById(R.id.item_iv_list_b);
					listViewHolder.nameA=(TextView) convertView.findViewById(R.id.treetip_tv_namea);
					listViewHolder.nameB=(TextView) convertView.findViewById(R.id.treetip_tv_nameb);
					listViewHolder.nameYu=(TextView) convertView.findViewById(R.id.treetip_tv_nameyu);
					listViewHolder.growLvl=(TextView) convertView.findViewById(R.id.treetip_tv_growth);
					listViewHolder.indexNum=(TextView) convertView.findViewById(R.id.item_tv_list_index);
					
					listViewHolder.imageLayoutB=(FrameLayout) convertView.findViewById(R.id.item_fl_list_b);
					listViewHolder.allView=(LinearLayout) convertView.findViewById(R.id.item_ll_list);
					
					convertView.setTag(listViewHolder);
				
				}else{
					listViewHolder=(ListViewHolder)convertView.getTag();
				}
				// Ranks count from 1: the first three rows get cup images and no text, and from
				// the fourth row on the number is shown, so position 3 shows 4.
				if(position>2){
					listViewHolder.indexNum.setText(""+(position+1));
					listViewHolder.indexNum.setBackgroundResource(R.drawable.icon_4_100);
				}else{
					switch(position){
					case 0:
						listViewHolder.indexNum.setBackgroundResource(R.drawable.icon_cup1);
						break;
					case 1:
						listViewHolder.indexNum.setBackgroundResource(R.drawable.icon_cup2);
						break;
					case 2:
						listViewHolder.indexNum.setBackgroundResource(R.drawable.icon_cup3);
						break;
					}
					listViewHolder.indexNum.setText("");
				}
				
				if(TreeListAndHistory.this.listData.isEmpty())return convertView;
				TreeListAndHistoryModel entity=TreeListAndHistory.this.listData.get(position);
				
				TreeListAndHistory.this.imageLoader.loadWidthoutResource(entity.getImageUrlA(), listViewHolder.headImageA);
				listViewHolder.nameA.setText(entity.getNameA());
				
				
				// For a single-person row, the second name is blanked and the second image frame
				// and nameYu are hidden, because a reused view may still show them from a
				// two-person row.
				if(entity.getIsTwoPeople()){
					listViewHolder.nameB.setText(entity.getNameB());
					TreeListAndHistory.this.imageLoader.loadWidthoutResource(entity.getImageUrlB(), listViewHolder.headImageB);
					listViewHolder.nameYu.setVisibility(View.VISIBLE);
					listViewHolder.imageLayoutB.setVisibility(View.VISIBLE);
				}else{
					listViewHolder.nameB.setText("");
					listViewHolder.nameYu.setVisibility(View.GONE);
					listViewHolder.imageLayoutB.setVisibility(View.GONE);
				}
				
				listViewHolder.allView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int idA=TreeListAndHistory.this.listData.get(position).getIdA();
						int idB=TreeListAndHistory.this.listData.get(position).getIdB();
						
						String selfId=SharedPreEditor.getUserInfo(mContext, "Uid");
						// If the user is neither person in the row, the first person's tree opens
						// with type 2; if the user is either one, their own tree opens with type
						// 1.
						if(!String.valueOf(idA).equals(selfId)&&!String.valueOf(idB).equals(selfId)){
							Intent itIntent=new Intent(mContext,TreeLoadingActivity.class);
							itIntent.putExtra("type", 2);
							itIntent.putExtra("uid", ""+idA);
							startActivity(itIntent);
						}else{
							Intent itIntent=new Intent(mContext,TreeLoadingActivity.class);
							itIntent.putExtra("type", 1);
							startActivity(itIntent);
						}
					}
				});
				listViewHolder.growLvl.setText(" "+entity.getGrowth());
				
				return convertView;
			}
			
			return null;
		}
		public class HistoryViewHolder{
			ImageView headImage;
			TextView info;
			TextView date;
			LinearLayout allView;
			
		}
		public class ListViewHolder{
			
			ImageView headImageA;
			ImageView headImageB;
			TextView nameA;
			TextView nameB;
			TextView nameYu;
			TextView growLvl;
			TextView indexNum;
			FrameLayout imageLayoutB;
			LinearLayout allView;
		}
		
		
	}
	
	
	/**
	 * Views of the world and friends tabs, filled only in ranking mode; changeAllList and
	 * changeFriendList swap their highlight.
	 */
	class ViewHolder{
		ImageView alliv;
		LinearLayout allll;
		TextView alltv;
		ImageView listiv;
		LinearLayout listll;
		TextView listtv;

	}

	@Override
	public void onClick(View v) {
		// Switching tabs sets isAllList first, so that getData picks the right request type and
		// page counter; the change method clears the old rows before the new page arrives.
		switch(v.getId()){
		case R.id.treetip_btn_back:
			finish();
			break;
		case R.id.treetip_middle_tv_all:
			isAllList=true;
			changeAllList();
			getData();
			break;
		case R.id.treetip_middle_tv_self:
			isAllList=false;
			changeFriendList();
			getData();
			break;
		}
	}
	
	private  void showLoadingDlg() {
		TreeLoadingDialog.showDialog(this);
	}
	
	/**
	 * Keeps one loader per activity from ImageLoader.getInstance; getView uses it for every row
	 * image.
	 */
	private ImageLoader initImageLoader(){
		if(null == imageLoader){
			imageLoader = ImageLoader.getInstance(getApplicationContext());
			
		}
		return imageLoader;
	}
	
	
	private  void dismissLoadingDlg(){
		TreeLoadingDialog.closeDialog();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a loading dialog that is still open when the screen goes away, then unregisters
		// the receiver registered in initRecive.
		dismissLoadingDlg();
		if(baseReceiver!=null){
			unregisterReceiver(baseReceiver);
		}
	}
	public void showToast(String info){
		Commtool.treeMessageBox(this, info);
	}
	@Override
	public void treeError(String info, int operationType) {
		// Replies for other operation types are ignored. The text 格式错误 maps to WRONG_MSG and
		// anything else maps to EMPTY_MSG; the text is also put in the bundle, while the handler
		// shows errorMsg.
		if(operationType==tempType){
			Message msg=new Message();
			
			if(info.equals("格式错误")){
				msg.what=WRONG_MSG;
			}else{
				msg.what=EMPTY_MSG;
			}
			Bundle bundle=new Bundle();
			bundle.putString("info", info);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	/**
	 * Row count before the latest page is appended; treeOperation sets it and the handler uses it
	 * to scroll to the first new row.
	 */
	int listviewPos=0;
	@Override
	public void treeOperation(Object data, Object other, int operationType,
			int requstType) {
		// Passes the page to the handler as msg.obj so the list and view work runs there; an empty
		// bundle is attached so that the handler's null check passes.
		if(operationType==tempType){
			Message msg=new Message();
			msg.what=RIGHT_MSG;
			Bundle bundle=new Bundle();
			listviewPos=listData.size();
			msg.obj=data;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Index of the last visible row, refreshed on every scroll callback and read when scrolling
	 * stops.
	 */
	int lastItem;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem=listView.getLastVisiblePosition();
	}
	/**
	 * Rows per full page; a loaded count that is not a multiple of this means the last page was
	 * short, so no more pages are requested.
	 */
	private int itemNum=20;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once scrolling stops at the end of a full page
		if(scrollState == SCROLL_STATE_IDLE && (lastItem+1) ==listData.size() && (lastItem+1)%itemNum==0){
			// With 40 rows and row 39 visible, 40 % 20 == 0, so the active counter goes to 3 and
			// getData appends the next page; with 35 rows nothing is requested.
			if(!isAllList){
				pageNumBack++;
			}else{
				pageNum++;
			}
			getData();
		}
	}
	@Override
	public void onReceive(Intent intent) {
		String action=intent.getAction();
		// The finish action closes the screen; any other action is ignored.
		if(action.equals("com.xiehou.tree.list.finish")){
			finish();
		}
	}
	
	
}

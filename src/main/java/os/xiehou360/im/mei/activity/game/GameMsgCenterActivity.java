/*
 * Lists the stored notification messages for one game, whose code arrives as the "id" int extra,
 * and lets the user open, mark read or clear them. initData must run before sendFirstData, which
 * starts a worker thread that reads the messages through MessageDao and posts them as message
 * 1052, which handleMsg appends to mData. The adapter, the row click handler and the clear dialog
 * all share mData, so every change to it is followed by notifyDataSetChanged. Each message body is
 * a JSON string whose fields drive both the row display and what a tap opens.
 */
package os.xiehou360.im.mei.activity.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class GameMsgCenterActivity extends AlinBaseActivity{

    private PullToRefreshListView mListView;
    private GameMsgCenterAdapter mAdapter;
    private List<NotificationIQ> mData;
    private MessageDao mMessageDao;
    /**
     * Game code taken from the launching intent; defaults to 0 when the extra is absent, and keys
     * every DAO query, update and delete here.
     */
    private int mGameCode;
    private ImageLoader mImageLoader;

    @Override
    protected void setContView() {
        setContentView(R.layout.activity_comm_freshlistview);
    }

    @Override
    protected void initData() {
        mGameCode = getIntent().getIntExtra("id",0);

        mData = new ArrayList<NotificationIQ>();
        mAdapter = new GameMsgCenterAdapter();
        mImageLoader = ImageLoader.getInstance(this);

        mMessageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
    }

    
    
    @Override
	protected void sendFirstData() {
    	super.sendFirstData();
    	
    	getMsgData();
	}

    
    /**
     * Reads run off the main thread; only the finished list is handed back, so list and title
     * changes happen in handleMsg rather than on this thread.
     */
    private void getMsgData(){

    	
    	new Thread(){

			@Override
			public void run() {
				super.run();
				
				List<NotificationIQ> message = mMessageDao.getGameMessageByCode(mGameCode);

				for(NotificationIQ iq:message){
					Log.i("---",iq.getBody());
				}
				
				// The list travels in msg.obj, and 1052 is the code that handleMsg matches.
				Message msg = mHandler.obtainMessage();
				msg.what = 1052;
				msg.obj = message;
				mHandler.sendMessage(msg);
			}
    		
    	}.start();
    	
    }
    
    
	@Override
	protected void initView() {
		
		 findTitleView();
	     title_left_tv.setText(R.string.back);
	     title_left_tv.setOnClickListener(this);
	     title_tv.setText("消息中心");
	     title_right_tv.setText("清空");
	     title_right_tv.setOnClickListener(this);
	     // Stays disabled until handleMsg sees at least one message, so clearing cannot be offered
	     // for an empty list.
	     title_right_tv.setEnabled(false);
		
	    mListView = (PullToRefreshListView) findViewById(R.id.listview);
	    mListView.setAdapter(mAdapter);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The id comes from getItemId, which returns the adapter index, so it indexes
				// mData even if the list adds header rows that would shift position.
				int pos = (int)id;
				// Marks the row read in the database, then mirrors that on the in-memory item so
				// the redraw shows the read colour without a reload.
				mMessageDao.updateGameMessageReceived(mGameCode, mData.get(pos).getId());
				
				Intent it = new Intent("com.xiehou.game_system_message");
				sendBroadcast(it);	
				
				mData.get(pos).setMy_read(1);
				mAdapter.notifyDataSetChanged();
				
				try {
					JSONObject jsonObject = new JSONObject(mData.get(pos).getBody());
					// A missing or zero "target" means the game itself should open; any other
					// value, with the body's url and name, goes to activityJump.
					int type = jsonObject.optInt("target", 0);
					if (type == 0) {
						//自主打开游戏
						startGame(pos);
					} else {
						activityJump(type,jsonObject.optString("url", ""),jsonObject.optString("name", ""),0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
	    });
	    
	  
	}
	
    /**
     * Compares package names ignoring case, scanning every installed package, and is false when
     * none matches.
     */
    private  boolean isAvilible(Context context, String packageName){
    	 final PackageManager packageManager = context.getPackageManager();//获取packagemanager
    	 List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
    	 for ( int i = 0; i < pinfo.size(); i++ ) {
    	 if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))
    	 return true;
    	 }
    	 return false;
    }
	
	
    
    private void startGame(int pos){
    	try {
			
			
			// With no "gameAndroidStart" package name in the body, the tap opens nothing.
			String gameOpen=new JSONObject(mData.get(pos).getBody()).optString("gameAndroidStart", "");
			
			if(StringUtils.isNotEmpty(gameOpen)) {
				if (isAvilible(GameMsgCenterActivity.this,gameOpen)) {
					Intent intent = new Intent();
					PackageManager packageManager = getPackageManager();
  					Intent i = packageManager.getLaunchIntentForPackage(gameOpen); 
					if (i != null) {
						// A negative request code means no result comes back, so this acts like a
						// plain start of the game's launcher activity.
						startActivityForResult(i, -1);
					}
				} else {
					// The game is not installed, so its info screen opens, given the game code as
					// a string extra.
					Intent intent = new Intent(GameMsgCenterActivity.this,
							GameInfoActivity.class);
					intent.putExtra("id", mGameCode + "");
					startActivity(intent);
				}
			}
		} catch (JSONException e) {}
    }
    
    
    
	@Override
	protected void handleMsg(Message msg) {
		
		if(msg.what == 1052){
			
			List<NotificationIQ> messageList = (List<NotificationIQ>) msg.obj;
			
			// The clear button follows whether this batch holds anything; for example an empty
			// batch disables it again.
			if(!messageList.isEmpty()){
				title_right_tv.setEnabled(true);
			}else{
				title_right_tv.setEnabled(false);
			}
			
			for(NotificationIQ iq:messageList){
				System.out.println(iq.getBody()+" ----------");
			}
			
			// Appends rather than replaces, so items already in mData stay ahead of the new batch.
			mData.addAll(messageList);
			mAdapter.notifyDataSetChanged();
			
			// The same broadcast follows loading, marking a row read and clearing, each time the
			// message state has been touched.
			Intent it = new Intent("com.xiehou.game_system_message");
			sendBroadcast(it);

		}
	}

	@Override
	protected void clickHandle(View view) {
		
		switch (view.getId()) {
         
		  case R.id.title_left_tv:
			  finish();
		   break;
		  case R.id.title_right_tv:
			  showDeleteConfirm();
		   break;
		}
	}
	
	class GameMsgCenterAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the position itself, which the row click handler relies on to index mData.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// Rows are recycled: a new view is inflated once and its child views cached in a
			// ViewHolder tag, so later calls only rebind data.
			if(convertView == null){
				convertView = LayoutInflater.from(GameMsgCenterActivity.this).inflate(R.layout.listitem_game_msg_center, null);
				holder = new ViewHolder();
				holder.ivGameIcon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
				holder.tvGameName = (TextView) convertView.findViewById(R.id.tv_game_name);
				holder.tvMsgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			NotificationIQ iq = mData.get(position);
			
			try {
				
				JSONObject jsonObject = new JSONObject(iq.getBody());
				
				mImageLoader.download(jsonObject.optString("gameIcon", ""), holder.ivGameIcon, R.drawable.img_default);
				holder.tvGameName.setText(jsonObject.optString("msgTitle", ""));
				
				
				// Read messages (my_read 1) show their content in a lighter grey than unread ones.
				if(iq.getMy_read() == 1){
					holder.tvMsgContent.setTextColor(Color.parseColor("#878377"));
				}else{
					holder.tvMsgContent.setTextColor(Color.parseColor("#333333"));
				}
				
				
				holder.tvMsgContent.setText(jsonObject.optString("msgContent", ""));
				
				holder.tvTime.setText(Commtool.getDaysBetween3(iq.getSendTime()));
				
				
				
			} catch (JSONException e) {
				
			}

			return convertView;
		}
		
	}
	
	class ViewHolder{
		ImageView ivGameIcon;
		TextView tvGameName;
		TextView tvMsgContent;
		TextView tvTime;
	}
	
	
	private void showDeleteConfirm(){
		
		CommDialog dialog = new CommDialog(GameMsgCenterActivity.this);
		dialog.showDialogComm(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Deletes every stored message for this game, then empties the list and disables
				// the clear button to match the now-empty data.
				mMessageDao.deleteGameMsgByGameCode(mGameCode);
				mData.clear();
				mAdapter.notifyDataSetChanged();

				title_right_tv.setEnabled(false);
				
				Intent it = new Intent("com.xiehou.game_system_message");
				sendBroadcast(it);	
				
				dialog.dismiss();
			}
		}, "清空提醒", "确定删除所有提醒消息？", getString(R.string.confirm), 
		new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, getString(R.string.cancel));
	}
}

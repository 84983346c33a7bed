/*
 * Shows a paged, pull-to-refresh list of users fetched through GetNearbyUserInfo.visitor and opens
 * a profile screen when a row is tapped. Pull-to-refresh, the first load in onCreate and the
 * footer's load-more tap all send the same request and differ only in page number and in the step
 * field. The HttpMsg callbacks despatch and handleErrorInfo turn results into Messages for
 * mHandler, which was created in onCreate and so updates views on the main thread. Based on step,
 * mHandler either replaces the list or appends to it. The loading flag stops a second load-more
 * while a request is outstanding.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.GetNearbyUserInfo;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.NearUserAdapter;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener;

public class Visitor extends Activity implements OnClickListener,HttpMsg{
	private TextView title_text;
    private Button title_right_btn;
	private ImageButton framebtn_back;
	double _latit,_longit;
	/**
	 * Set true before every request and cleared in each handler branch; the footer tap is ignored
	 * while it is true.
	 */
	private boolean loading;
	private final int MORE=2;
    private final int FRESH=1;
    private final int ERROR=3;
    List<UserInfo> userInfos = new ArrayList<UserInfo>();
    NearUserAdapter tAdapter;
    PullToRefreshListView pullToRefreshListView;
    UserconfigShareprefence userconfigShareprefence;
    private View foot;
    private TextView more_tv;
    /**
     * 1 means the next result replaces the list (FRESH), 2 means it is appended (MORE); despatch
     * and the ERROR branch both read it.
     */
    private int step = 1;
	private int pageIndex=1;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pull_to_refresh_list);
		MobclickAgent.updateOnlineConfig(this);
		Commtool.addActivity(this);
		userconfigShareprefence = new UserconfigShareprefence(this);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("来访者");
		title_right_btn = (Button)findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
		
		framebtn_back = (ImageButton) findViewById(R.id.title_left_imgbtn);
		framebtn_back.setVisibility(View.VISIBLE);
		framebtn_back.setOnClickListener(this);
		
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		foot = inflater.inflate(R.layout.list_footer, null ,false);
		// The footer is not selectable and stays hidden until a full page arrives.
		pullToRefreshListView.addFooterView(foot, null ,false);
		more_tv = (TextView) foot.findViewById(R.id.more_tv);
		
		 
		pullToRefreshListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				 loading = true;
				 // Routes the coming result through despatch as FRESH.
				 step = 1;
				 pullToRefreshListView.setLastUpdatetime(Commtool.getCurrentdate());
				 GetNearbyUserInfo getNearbyUserInfo = new GetNearbyUserInfo(Visitor.this,Visitor.this,2);
				 // Pull-to-refresh always asks for page 1 and resets pageIndex, so a later
				 // load-more continues from page 2.
				 pageIndex = 1;
				 getNearbyUserInfo.visitor(_longit,_latit,1);
			}
		});
		
		pullToRefreshListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The row's UserInfo is read from the view tag stored under
					// R.string.near_user.
					UserInfo userVO = (UserInfo)view.getTag(R.string.near_user);
					// If the row is the signed-in user (same Uid), the user's own profile screen
					// opens; any other user opens PersonalInfoActivity with the UserInfo and type
					// 1.
					if(userVO.getUid().equals(SharedPreEditor.getUserInfo(Visitor.this, "Uid"))){
						Intent intent = new Intent(Visitor.this,MyInformationActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(Visitor.this,PersonalInfoActivity.class);
						intent.putExtra("userVO", userVO);
						intent.putExtra("type",  1);
						startActivity(intent);
					}
			}
			
		});
		
		
	    final ProgressBar progressBar=(ProgressBar)foot.findViewById(R.id.progressbar);
	    
		View foot_ll =foot.findViewById(R.id.foot_ll);
		foot_ll.setOnClickListener(new OnClickListener(){
		  @Override
		  public void onClick(View v) {
               // Example: after a refresh pageIndex is 1, so the first tap requests page 2; if
               // that request fails, ERROR brings it back to 1.
               if(!loading){
            	   step=2;
            	   // The page number advances before the request is sent. A failed request steps
            	   // it back in the error handler, so the next tap asks for the same page again.
            	   pageIndex=pageIndex+1;
            	   more_tv.setText("正在载入...");
            	   progressBar.setVisibility(View.VISIBLE);
            	   loading = true;
            	   GetNearbyUserInfo getNearbyUserInfo = new GetNearbyUserInfo(Visitor.this,Visitor.this,2);
            	   getNearbyUserInfo.visitor(_longit,_latit,pageIndex);
               }
		   }

		});
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Called for every message, errors included, so the pull header is reset whatever
				// the outcome.
				pullToRefreshListView.onRefreshComplete();
				switch (msg.what) {
				case FRESH:
					loading = false;
				    // A null or empty result leaves the adapter already on screen in place.
				    userInfos = (List<UserInfo>)msg.obj;
				    if(userInfos!=null&&userInfos.size()>0){
				    	 tAdapter = new NearUserAdapter(userInfos, Visitor.this ,R.layout.listitem_user, false,false);
				    	 pullToRefreshListView.setAdapter(tAdapter);
				    	 pullToRefreshListView.setSelection(0);
				    	 // A page of fewer than 20 entries is taken as the last one: 19 rows hide
				    	 // the footer, 20 rows show it.
				    	 if(userInfos.size()<20){
			        	   foot.setVisibility(View.GONE);
			        	   }else{
			        		   foot.setVisibility(View.VISIBLE);  
			        	   }
				    }
					break;
				case MORE:
					loading = false;
					more_tv.setText("点击加载更多");
	      	        progressBar.setVisibility(View.INVISIBLE);
	      	        List<UserInfo> moreInfos= (List<UserInfo>)msg.obj;
	      	        boolean isList = (moreInfos!=null)&&(moreInfos.size()>0);
	      	        if(isList){
	      	        	// Appends to the adapter's own list, then points userInfos at that same
	      	        	// list.
	      	        	tAdapter.getUserVOs().addAll(moreInfos);
					    userInfos = tAdapter.getUserVOs();
					    tAdapter.notifyDataSetChanged();
					    // An empty MORE result changes nothing, so the footer stays visible.
					    if(moreInfos.size()<20){
					        foot.setVisibility(View.GONE);
					    }
	      	        }
	      	        break;
				case ERROR:
					loading = false;
					// Only a failed load-more rolls back the page; a failed refresh leaves
					// pageIndex unchanged.
					if(step==2){
						pageIndex=pageIndex-1;
					}
					progressBar.setVisibility(View.GONE);
					Commtool.messageBox(Visitor.this,msg.obj.toString());
					break;
				default:
					break;
				}
			}
		};
		// Shows the saved "lasttime_near" time, or the current date if none is stored.
		pullToRefreshListView.setLastUpdatetime(userconfigShareprefence.getConfig("lasttime_near", Commtool.getCurrentdate()));
        step = 1;
        foot.setVisibility(View.GONE);
        // An empty adapter is set so the list has one before the first response arrives.
        pullToRefreshListView.setAdapter(new NearUserAdapter(new ArrayList<UserInfo>(),this,R.layout.listitem_user,false,false));
        pullToRefreshListView.fresh();
        // The first load matches a pull-to-refresh: step 1, page 1.
        loading = true;
		GetNearbyUserInfo getNearbyUserInfo = new GetNearbyUserInfo(Visitor.this,Visitor.this,2);
		getNearbyUserInfo.visitor(_longit,_latit,1);
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imgbtn:
			finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void despatch(Object data) {
		Message msg = new Message();
		if(step==1){
			msg.what=FRESH;
			msg.obj=data;
			mHandler.sendMessage(msg);
		}else if(step==2){
			msg.what=MORE;
			msg.obj=data;
			mHandler.sendMessage(msg);
		}		
	}
	@Override
	public void handleErrorInfo(String err) {
		Message msg = new Message();
		msg.what=ERROR;
		msg.obj=err;
		mHandler.sendMessage(msg);		
	}
}

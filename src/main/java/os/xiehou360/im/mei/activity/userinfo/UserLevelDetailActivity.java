/*
 * Shows the two level tracks, rich and glamour, for the user whose UserInfo arrives in the
 * launching intent, and lets the owner switch which track supplies the active title. onCreate
 * reads the extras, builds the handler and views, then getData requests level detail through
 * UserinfoOperation. Results come back through despatch and handleErrorInfo, which post Messages
 * to the handler so all view updates run on the thread that created it. The handler keeps the
 * returned UserInfo and calls setContent to fill both blocks. Tapping a "use" view calls setTitle;
 * on success the handler flips titleType, saves it, broadcasts a change and redraws.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.masterlist.RankListActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyProgressViewNew;

public class UserLevelDetailActivity extends BaseActivity implements View.OnClickListener, HttpMsg{

	/**
	 * 1 puts rich data in the upper block and glamour data in the lower one; any other value swaps
	 * them. It defaults to 1 when the extra is missing.
	 */
	private int	titleType;
	
	/**
	 * The rich_* views form the upper block and the glamour_* views the lower block, whatever data
	 * they hold; the prefixes match the data only when titleType is 1.
	 */
	private TextView rich_name_tv,rich_using_tv,rich_use_tv,rich_rank_tv,rich_level_tv,rich_title_tv,
	glamour_name_tv,glamour_using_tv,glamour_use_tv,glamour_rank_tv,glamour_level_tv,glamour_title_tv,
	rich_rank_change_tv,glamour_rank_change_tv;
	private LinearLayout rich_level_ll,rich_rank_ll,glamour_level_ll,glamour_rank_ll;
	private MyProgressViewNew progress_view_rich,progress_view_glamour;
	
	/**
	 * Set only by the handler's 1339 case, so it stays null until the first level-detail response;
	 * setContent and the 1340 case both read it.
	 */
	private UserInfo userinfo;
	
	private String uid;
	
	/**
	 * The arrows, rank-change labels, use/using views and rank-list taps are active only when both
	 * self and edit are true.
	 */
	private boolean self;
	
	private boolean edit;
	
	private Handler handler;
	
	/**
	 * Reused by each onClick branch to hold the intent being started.
	 */
	Intent it;
	
	private UserconfigShareprefence userconfigShareprefence;
	
	private Resources resources;
	
	private ImageView ic_next_glamour,ic_next_rich;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_detail);
		titleType = getIntent().getIntExtra("titleType",1);
		// This UserInfo is a local variable used only for uid, so the userinfo field stays null
		// until the server replies.
		UserInfo userinfo = (UserInfo) getIntent().getExtras().get("userInfo");
		uid = userinfo.getUid();
		self = getIntent().getExtras().getBoolean("self", false);
		edit = getIntent().getExtras().getBoolean("edit", false);
		resources = getResources();
		userconfigShareprefence = new UserconfigShareprefence(getApplicationContext());
		// The handler must exist before getData, because the request's callbacks post messages to
		// it.
		initHandler();
		initWidget();
		getData();
	}

	private void getData() {
		// Every message the handler receives calls setUnloading, so the indicator clears on
		// success and on error alike.
		setLoading();
		// The handler's case 1339 expects the level-detail result tagged with this code.
		UserinfoOperation operation = new UserinfoOperation(getApplicationContext(), this, 1339);
		operation.getLevelDetail(uid, getMyUid(), 7, getLoginKey());
	}

	private void initWidget() {
		
		findTitleView();
		
		rich_name_tv = (TextView) findViewById(R.id.rich_name_tv);
		rich_using_tv = (TextView) findViewById(R.id.rich_using_tv);
		rich_use_tv = (TextView) findViewById(R.id.rich_use_tv);
		rich_rank_tv = (TextView) findViewById(R.id.rich_rank_tv);
		rich_level_tv = (TextView) findViewById(R.id.rich_level_tv);
		rich_level_ll = (LinearLayout) findViewById(R.id.rich_level_ll);
		rich_title_tv = (TextView) findViewById(R.id.rich_title_tv);
		progress_view_rich = (MyProgressViewNew) findViewById(R.id.progress_view_rich);
		rich_rank_ll = (LinearLayout) findViewById(R.id.rich_rank_ll);

		glamour_name_tv = (TextView) findViewById(R.id.glamour_name_tv);
		glamour_using_tv = (TextView) findViewById(R.id.glamour_using_tv);
		glamour_use_tv = (TextView) findViewById(R.id.glamour_use_tv);
		glamour_rank_tv = (TextView) findViewById(R.id.glamour_rank_tv);
		glamour_level_tv = (TextView) findViewById(R.id.glamour_level_tv);
		glamour_level_ll = (LinearLayout) findViewById(R.id.glamour_level_ll);
		glamour_title_tv = (TextView) findViewById(R.id.glamour_title_tv);
		progress_view_glamour = (MyProgressViewNew) findViewById(R.id.progress_view_glamour);
		glamour_rank_ll = (LinearLayout) findViewById(R.id.glamour_rank_ll);
		ic_next_glamour = (ImageView) findViewById(R.id.ic_next_glamour);
		ic_next_rich = (ImageView) findViewById(R.id.ic_next_rich);
		
		glamour_rank_change_tv = (TextView) findViewById(R.id.glamour_rank_change_tv);
		rich_rank_change_tv = (TextView) findViewById(R.id.rich_rank_change_tv);
		
		
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText("等级详情");
		title_left_tv.setOnClickListener(this);
		rich_use_tv.setOnClickListener(this);
		rich_level_ll.setOnClickListener(this);
		glamour_use_tv.setOnClickListener(this);
		glamour_level_ll.setOnClickListener(this);
		rich_rank_ll.setOnClickListener(this);
		glamour_rank_ll.setOnClickListener(this);

		// Labels are set now so both blocks are named while loading; setContent sets them again
		// from titleType.
		if(titleType == 1){
			rich_name_tv.setText(R.string.rich_level);
			glamour_name_tv.setText(R.string.meili_level);
		}else{
			rich_name_tv.setText(R.string.meili_level);
			glamour_name_tv.setText(R.string.rich_level);
		}
		
		// This runs after the setOnClickListener calls because setting a listener makes a view
		// clickable; setting clickable false afterwards stops rank-list taps for anyone not
		// editing their own profile.
		if(!self||!edit){
			ic_next_glamour.setVisibility(View.GONE);
			ic_next_rich.setVisibility(View.GONE);
			glamour_rank_change_tv.setVisibility(View.GONE);
			rich_rank_change_tv.setVisibility(View.GONE);
			rich_rank_ll.setClickable(false);
			glamour_rank_ll.setClickable(false);
		}

	}
	/**
	 * 设置界面内容
	 */
	private void setContent() {
		
		// The upper block always shows "using" and the lower block the "use" button, so the active
		// track is whichever one titleType places on top.
		if(titleType == 1){
			rich_name_tv.setText(R.string.rich_level);
			rich_using_tv.setVisibility(View.VISIBLE);
			rich_use_tv.setVisibility(View.GONE);
			rich_rank_tv.setText(userinfo.getRichRank());
			rich_level_tv.setText("Lv."+userinfo.getRichLevel());
			rich_title_tv.setText(Commtool.getRichTitle(userinfo.getRichLevel()));
			rich_title_tv.setBackgroundResource(R.drawable.bg_title03);
			// Arguments are current level, next level (level + 1), current value and value needed
			// for the next level; for example, rich level 5 draws a bar from Lv.5 to Lv.6.
			progress_view_rich.setContent(userinfo.getRichLevel(), userinfo.getRichLevel()+1, userinfo.getRichCurrent(), userinfo.getRichNext(),R.drawable.bg_progress_rich);
			
			glamour_name_tv.setText(R.string.meili_level);
			glamour_using_tv.setVisibility(View.GONE);
			glamour_use_tv.setVisibility(View.VISIBLE);
			glamour_rank_tv.setText(userinfo.getGlamourRank());
			glamour_level_tv.setText("Lv."+userinfo.getGlamourLevel());
			glamour_title_tv.setText(Commtool.getGlamourTitle(userinfo.getGlamourLevel()));
			glamour_title_tv.setBackgroundResource(R.drawable.bg_title13);
			progress_view_glamour.setContent(userinfo.getGlamourLevel(), userinfo.getGlamourLevel()+1, userinfo.getGlamourValueCurrent(), userinfo.getGlamourValueNext(),R.drawable.bg_progress_glamour);
			
			// Both change labels are visible only in self-edit mode, so rank changes are written
			// only then.
			if((rich_rank_change_tv.getVisibility()==View.VISIBLE)&&
					glamour_rank_change_tv.getVisibility()== View.VISIBLE){
				// Here getValueNext drives the rich rank change and getValueCurrent the glamour
				// one: positive shows "↑n" in red, negative shows "↓|n|" in green, zero clears the
				// text; a value of -3 shows "↓3".
				if(userinfo.getValueNext()==0){
					rich_rank_change_tv.setText("");
				}else if(userinfo.getValueNext() > 0){
					rich_rank_change_tv.setText("↑"+userinfo.getValueNext());
					rich_rank_change_tv.setTextColor(resources.getColor(R.color.red_text_color));
				}else{
					rich_rank_change_tv.setText("↓"+Math.abs(userinfo.getValueNext()));
					rich_rank_change_tv.setTextColor(resources.getColor(R.color.green_text_color));
				}
				if(userinfo.getValueCurrent()==0){
					glamour_rank_change_tv.setText("");
				}else if(userinfo.getValueCurrent()>0){
					glamour_rank_change_tv.setText("↑"+userinfo.getValueCurrent());
					glamour_rank_change_tv.setTextColor(resources.getColor(R.color.red_text_color));
				}else{
					glamour_rank_change_tv.setText("↓"+Math.abs(userinfo.getValueCurrent()));
					glamour_rank_change_tv.setTextColor(resources.getColor(R.color.green_text_color));
				}
			}
			
		}else{
			rich_name_tv.setText(R.string.meili_level);
			rich_using_tv.setVisibility(View.VISIBLE);
			rich_use_tv.setVisibility(View.GONE);
			rich_rank_tv.setText(userinfo.getGlamourRank());
			rich_level_tv.setText("Lv."+userinfo.getGlamourLevel());
			rich_title_tv.setText(Commtool.getGlamourTitle(userinfo.getGlamourLevel()));
			rich_title_tv.setBackgroundResource(R.drawable.bg_title13);
			progress_view_rich.setContent(userinfo.getGlamourLevel(), userinfo.getGlamourLevel()+1, userinfo.getGlamourValueCurrent(), userinfo.getGlamourValueNext(),R.drawable.bg_progress_glamour);
			
			glamour_name_tv.setText(R.string.rich_level);
			glamour_using_tv.setVisibility(View.GONE);
			glamour_use_tv.setVisibility(View.VISIBLE);
			glamour_rank_tv.setText(userinfo.getRichRank());
			glamour_level_tv.setText("Lv."+userinfo.getRichLevel());
			glamour_title_tv.setText(Commtool.getRichTitle(userinfo.getRichLevel()));
			glamour_title_tv.setBackgroundResource(R.drawable.bg_title03);
			progress_view_glamour.setContent(userinfo.getRichLevel(), userinfo.getRichLevel()+1, userinfo.getRichCurrent(), userinfo.getRichNext(),R.drawable.bg_progress_rich);
			
			// With the blocks swapped, the same two values go to the opposite labels, so each
			// change still sits beside its own track.
			if((rich_rank_change_tv.getVisibility()==View.VISIBLE)&&
					glamour_rank_change_tv.getVisibility()== View.VISIBLE){
				if(userinfo.getValueNext()==0){
					glamour_rank_change_tv.setText("");
				}else if(userinfo.getValueNext() > 0){
					glamour_rank_change_tv.setText("↑"+userinfo.getValueNext());
					glamour_rank_change_tv.setTextColor(resources.getColor(R.color.red_text_color));
				}else{
					glamour_rank_change_tv.setText("↓"+Math.abs(userinfo.getValueNext()));
					glamour_rank_change_tv.setTextColor(resources.getColor(R.color.green_text_color));
				}
				if(userinfo.getValueCurrent()==0){
					rich_rank_change_tv.setText("");
				}else if(userinfo.getValueCurrent()>0){
					rich_rank_change_tv.setText("↑"+userinfo.getValueCurrent());
					rich_rank_change_tv.setTextColor(resources.getColor(R.color.red_text_color));
				}else{
					rich_rank_change_tv.setText("↓"+Math.abs(userinfo.getValueCurrent()));
					rich_rank_change_tv.setTextColor(resources.getColor(R.color.green_text_color));
				}
			}
			
		}
		
		// Applied last so it overrides the branch settings above, hiding both use/using views when
		// the viewer is not editing their own profile.
		if(!self||!edit){
			rich_using_tv.setVisibility(View.GONE);
			rich_use_tv.setVisibility(View.GONE);
			glamour_using_tv.setVisibility(View.GONE);
			glamour_use_tv.setVisibility(View.GONE);
		}
		
	}

	private void initHandler() {
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				setUnloading();
				switch(msg.what){
				case 1339:
					if((msg.obj!=null)&&(msg.obj instanceof UserInfo)){
						userinfo = (UserInfo) msg.obj;
						// Only the user's own levels are cached, so viewing someone else never
						// overwrites the stored values.
						if(self){
							userconfigShareprefence.setValue_int("richLevel", userinfo.getRichLevel());
							userconfigShareprefence.setValue_int("richValueCurrent", userinfo.getRichCurrent());
							userconfigShareprefence.setValue_int("richValueNext", userinfo.getRichNext());
							userconfigShareprefence.setValue_int("glamourLevel", userinfo.getGlamourLevel());
							userconfigShareprefence.setValue_int("glamourValueCurrent", userinfo.getGlamourValueCurrent());
							userconfigShareprefence.setValue_int("glamourValueNext", userinfo.getGlamourValueNext());
						}
						setContent();
					}
					break;
				case 1340:
					XiehouApplication.getInstance().showToast("启用成功");
					// Decides below whether a title string is stored or cleared.
					boolean cantitle = (Boolean) msg.obj;
					// Flips 1 to 2 and any other value to 1, matching the value setTitle sent to
					// the server.
					titleType = titleType==1?2:1;
					userconfigShareprefence.setValue_int("titleType", titleType);
					if(cantitle){
						// The stored string uses the newly active track, for example "Lv.5" plus
						// the rich title and ";3", or the glamour level and title plus ";13".
						userconfigShareprefence.setValue_string("title", titleType==1?"Lv."+userinfo.getRichLevel()+Commtool.getRichTitle(userinfo.getRichLevel())+";3":"Lv."+userinfo.getGlamourLevel()+Commtool.getGlamourTitle(userinfo.getGlamourLevel())+";13");
					}else{
						userconfigShareprefence.setValue_string("title", "");
					}
					// Receivers registered for this action get type 12, so other screens can
					// refresh the user's data.
					Intent it = new Intent("com.xiehou.action.me.change_data");
					it.putExtra("type", 12);
					sendBroadcast(it);
					// Redraws with the flipped titleType, which swaps the two blocks.
					setContent();
					break;
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				}
			};
		};
	}
	
	private void setTitle() {
		// The loading flag blocks a second request while one is pending; the value sent is the
		// opposite of the current titleType.
		if(!loading){
			setLoading(R.string.about, "启用中...");
			UserinfoOperation operation = new UserinfoOperation(getApplicationContext(), this, 1340);
			operation.setLevelTitle(titleType==1?2:1, uid, getLoginKey());
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_tv:
			finish();
			break;
		// Both use views call setTitle; setContent makes at most one of them visible.
		case R.id.rich_use_tv:
			setTitle();
			break;
		// The rank list id follows the data in this block: id 2 when titleType is 1, otherwise id
		// 1. The lower block uses the reverse mapping.
		case R.id.rich_rank_ll:
			if(titleType == 1){
				it = new Intent(this, RankListActivity.class);
				it.putExtra("id", 2);
				it.putExtra("total", true);
				startActivity(it);
			}else{
				it = new Intent(this, RankListActivity.class);
				it.putExtra("id", 1);
				it.putExtra("total", true);
				startActivity(it);
			}
			break;
		// The help page opened matches the track shown in this block, so it also swaps with
		// titleType.
		case R.id.rich_level_ll:
			if(titleType == 1){
				it = new Intent(this, GeneralWebViewActivity.class);
				it.putExtra("name", "财富等级说明");
				it.putExtra("url", "http://mob.app.example/mobile/helper/fortuneLevel/fortuneLevel4.html");
			}else{
				it = new Intent(this, GeneralWebViewActivity.class);
				it.putExtra("name", "魅力等级说明");
				it.putExtra("url", "http://mob.app.example/mobile/helper/meiliLevel/meiliLevel4.html");
			}
			startActivity(it);
			break;
		case R.id.glamour_use_tv:
			setTitle();
			break;
		case R.id.glamour_rank_ll:
			if(titleType == 1){
				it = new Intent(this, RankListActivity.class);
				it.putExtra("id", 1);
				it.putExtra("total", true);
				startActivity(it);
			}else{
				it = new Intent(this, RankListActivity.class);
				it.putExtra("id", 2);
				it.putExtra("total", true);
				startActivity(it);
			}
			break;
		case R.id.glamour_level_ll:
			if(titleType == 1){
				it = new Intent(this, GeneralWebViewActivity.class);
				it.putExtra("name", "魅力等级说明");
				it.putExtra("url", "http://mob.app.example/mobile/helper/meiliLevel/meiliLevel4.html");
			}else{
				it = new Intent(this, GeneralWebViewActivity.class);
				it.putExtra("name", "财富等级说明");
				it.putExtra("url", "http://mob.app.example/mobile/helper/fortuneLevel/fortuneLevel4.html");
			}
			startActivity(it);
			break;
		}
	}

	@Override
	public void despatch(Object biz, Object operation, Object obj, int type,
			int flag, int position) {
		// Only biz and type are passed on, as obj and what; the other callback arguments are
		// ignored. The handler was created in onCreate, so handleMessage runs on the main thread.
		Message message = new Message();
		message.obj = biz;
		message.what = type;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String info, int type, int flag) {
		// Every error is sent under code 100000 with its text, which the handler shows as a toast.
		Message message =  new Message();
		message.obj = info;
		message.what = 100000;
		handler.sendMessage(message);
	}

}

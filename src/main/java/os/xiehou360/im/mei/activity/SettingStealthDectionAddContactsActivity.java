/*
 * Picks friends or followed users to add to the stealth list. The "list" extra brings contacts
 * already chosen, and their uids are copied into selectedIds. A new LoadDataThread loads the
 * contacts, starting with argument 3. The tab group, search box, list clicks and pull-to-refresh
 * each delegate to a listener class built on this activity. selectedMap holds the current picks
 * and updateConfirmButton reflects its size. Confirming sends addStealth with their uids as
 * request 1318, and the results go to ContactsHandler.
 */
package os.xiehou360.im.mei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import com.app.net.core.callback.ResultCallback;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.cn.nortenex.andengine.model.UserEntity;
import com.cn.nortenex.andengine.entity.UserRequest;
import com.nineoldandroids.view.ViewPropertyAnimator;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;
import os.xiehou360.im.mei.widget.ResizeLayout;

public class SettingStealthDectionAddContactsActivity extends BaseActivity implements View.OnClickListener,ResultCallback {
    private RadioGroup tabGroup;
    MyEditText searchEdit;
	PullToRefreshListViewHead listView;
    private LinearLayout parentLayout;
    private ResizeLayout resizeLayout;
    private TextView emptyText;
    Handler handler; 
    HashMap selectedMap=new HashMap(); 
    List friends=new ArrayList();
    List follows=new ArrayList();
    private ViewPropertyAnimator animator;
    FriendDao contactStore;
    View shadowView;
    private View headView;
	ContactAdapter contactAdapter;
	List selectedContacts=new ArrayList();
	List selectedIds=new ArrayList();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_recent_contacts_stealth);
		if(this.getIntent().getExtras()!=null&&this.getIntent().getExtras().get("list")!=null) selectedContacts=(List) this.getIntent().getExtras().get("list");
		// The cast is unchecked, so each element must be a UserEntity or the loop throws
		// ClassCastException.
		for(UserEntity contact:(List<UserEntity>)selectedContacts){
			selectedIds.add(contact.getUid());
		}
		findViews();
		initHandler();
		// parentLayout is only set in findViews, so the animator is created after it. The 500 ms
		// duration applies to every later animateHeader call.
		animator=ViewPropertyAnimator.animate(parentLayout);
		animator.setDuration(500L);
        contactStore=new FriendDao(XiehouApplication.getInstance().getDatabase());
		
		// setupViews builds the adapter on the friends list before loadData starts the thread.
		setupViews();
		// 初始更新
		loadData(3);
	}
  
	private void initHandler(){
		handler=new ContactsHandler(this);
		
	}
	private void loadData(int titleNum){
		// Each call starts a separate thread, so calls in quick succession run their loads side by
		// side.
		new LoadDataThread(this, titleNum).start();
	}
	
    private void animateHeader(boolean out){
    	// When out is true, the layout moves up by 90 dp, converted to pixels for this device, and
    	// SlideInEndListener is set. When it is false, the shadow is hidden at once, the layout
    	// returns to 0 and SlideOutEndListener is set.
    	if(out){
    		animator.translationX(0.0F).translationY(-StringUtils.dip2px(getApplicationContext(), 90.0F));
    		animator.setListener(new SlideInEndListener(this));
    	}else{
    		shadowView.setVisibility(View.GONE);
    		animator.translationX(0.0F).translationY(0.0F);
    		animator.setListener(new SlideOutEndListener(this));
    	}
    }
    
	private void findViews() { 
		initTitleBar();
		resizeLayout=(ResizeLayout) findViewById(R.id.resizelayout);
		tabGroup = (RadioGroup) findViewById(R.id.contracts_rg);
    	listView = (PullToRefreshListViewHead) findViewById(R.id.listview);
    	emptyText=(TextView) findViewById(R.id.empty_tv);
        shadowView=findViewById(R.id.shadow_view);
        parentLayout=(LinearLayout) findViewById(R.id.parent_ll);
        // The head view is inflated without a parent and handed to the list, so searchEdit must be
        // looked up in headView, not in the activity layout.
        headView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.pull_to_refresh_head_recent_contacts, null);
    	searchEdit = (MyEditText) headView.findViewById(R.id.search_edittext);
    	listView.setHeadView(headView);
	}

	private void setupViews() {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.sure);
		leftButton.setText(R.string.cancel);
		leftButton.setCompoundDrawables(null, null, null, null);
		titleText.setText(R.string.me_stealth_dection_choose_contacts);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Starts disabled; updateConfirmButton turns it on once something is selected.
        rightButton.setEnabled(false);
        shadowView.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(new TabCheckedListener(this));
        resizeLayout.setOnResizeListener(new ResizeListener(this));
        searchEdit.addTextChangedListener(new SearchWatcher(this));
        listView.setOnItemClickListener(new ContactClickListener(this));
        listView.setonRefreshListener(new RefreshListener(this));
        // The adapter starts on the friends list; the empty view text depends on its type.
        contactAdapter=new ContactAdapter(this, friends);
        listView.setAdapter(contactAdapter);
	}
	final void updateEmptyView(){
    	// Adapter type 1 shows the no-friends text, and any other type shows the no-follows text.
    	if(contactAdapter.getItems().size()==0){ 
    		emptyText.setVisibility(View.VISIBLE);
    		if(contactAdapter.getType()==1)emptyText.setText("没有好友");
    		else emptyText.setText("没有关注的人");
    		
    	}else{
    		emptyText.setVisibility(View.GONE);
    	}
    }
	final void updateConfirmButton(){
		// With two picks the button is enabled and reads 确定(2). With none it goes back to the
		// plain label and is disabled.
		if(selectedMap.size()>0){
			rightButton.setEnabled(true);
			rightButton.setText("确定("+selectedMap.size()+")");
		}else{
			rightButton.setText(R.string.sure);
			rightButton.setEnabled(false);
		}
	}

	@Override
	public void onResult(Object request, Object retCode, Object extra,
			int requestType, int flag, int id) {
    	// Only the request type reaches the handler; the result object, flag and id are dropped.
    	handler.sendEmptyMessage(requestType);
	}

	@Override
	public void onFailure(String strMsg, int flag, int id) {
		Message message = new Message();
		message.what = 100000;
		message.obj = strMsg;
		handler.sendMessage(message);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_tv:
			StringUtils.hideKeyboard(this, searchEdit);
			finish();
			break;
		case R.id.title_right_tv:
			// Ignored while a request is running or when nothing is picked. Keys are cast to
			// String and values to UserEntity. Null values are skipped, and each uid is converted
			// with Long.valueOf.
			if(!loading&&selectedMap.size()>0){
				List uids=new ArrayList();
				for(String key:(Set<String>)selectedMap.keySet()){
					UserEntity item=(UserEntity) selectedMap.get(key);
					if(item!=null)uids.add(Long.valueOf(item.getUid()));
				}
				showProgress(R.string.operation, "正在加载数据，请稍后...");
				UserRequest api=new UserRequest(getApplicationContext(), this, 1318);
				api.addStealth(UserconfigShareprefence.getString(getApplicationContext(), "Uid"), UserconfigShareprefence.getString(getApplicationContext(), "loginCode"), uids);
			}
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Queued messages are removed before teardown.
		if(handler!=null)handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}

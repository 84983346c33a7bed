/*
 * Shows one photo's comments in a pull-to-refresh list and lets the user add comments, replies and
 * @-mentions, or delete and report comments. Every request goes through UserPhotoOperation or
 * ReportOperation with a request code. Their callbacks, despatch and handleErrorInfo, turn each
 * result into a Message whose what is that code, and the Handler's switch then updates
 * userPhotoReplies, the adapter, the title count and the empty view. The fields loading, page and
 * hasMore are shared between the handler and the scroll and footer listeners, which only ask for
 * page + 1 once the previous load has finished. Leaving the screen returns the final comment count
 * and the caller's row position as a result.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ReportOperation;
import com.cn.nortenex.andengine.entity.UserPhotoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.RecentContactsActivity;
import os.xiehou360.im.mei.adapter.MyURLSpan;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.MessageTextWatcher;
import os.xiehou360.im.mei.widget.ScrollFaceOperation;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * @ClassName: UserPhotoCommentActivity
 * @Description: 图片评论 点赞列表
 */
public class UserPhotoCommentActivity extends BaseActivity 
						implements HttpMsg, View.OnClickListener, AbsListView.OnScrollListener{
	
	/**
	 * Created on first use by showCommentDeleteReportDialog and reused for both the delete and the
	 * report confirmation; the confirm listener dismisses it.
	 */
	private CommDialog commDialog;
	/**
	 * Long-press menu dialog, created on the first long press and reused afterwards.
	 */
	private CommListviewDialog commListviewDialog;
	private EmptyView empty_view;
	
	/**
	 * Turns face picks into text and face text into image spans, both in the editor and in every
	 * list row.
	 */
	private FaceUtil faceUtil;
	
	/**
	 * Created in initHandler during onCreate; every network result and the delayed face-panel
	 * message pass through it, so list and view changes happen on the thread that created it.
	 */
	private Handler handler;
	/**
	 * Last page number accepted by the handler, taken from msg.arg1 of a comment-list result;
	 * load-more requests page + 1.
	 */
	private int page;
	/**
	 * True when the last loaded batch had more than 10 entries; both load-more paths require it.
	 */
	private boolean hasMore;
	
	/**
	 * Adapter backing list: replaced on page 1, appended for later pages, grown by sends and
	 * shrunk by deletes; each row's adapter id is its index here.
	 */
	private List<UserPhotoReply> userPhotoReplies = new ArrayList<UserPhotoReply>();
	private PhotoCommentAdapter photoCommentAdapter;
	private LinearLayout edit_ll;
	private ImageView img_chat_face;
	private EditText message_et;
	private Button btn_send_msg;
	
	/**
	 * Comment being replied to, set by replyComment; cleared when a plain comment is sent or a
	 * reply/mention result arrives.
	 */
	private UserPhotoReply contactuserPhotoReply;
	private String uid;
	private ImageView img_chat_contact;
	private List<UserInfo> contactUserInfos = new ArrayList<UserInfo>();
	private PullToRefreshListView listview;
	private UserPhoto userPhoto;
	/**
	 * Intent flag for a photo owned by the current user; it adds delete to the long-press menu for
	 * other users' comments.
	 */
	private boolean self;
	/**
	 * Row index from the caller, sent back unchanged by backAction; defaults to -1.
	 */
	private int position;
	private ScrollFaceOperation scrollface_operation;
	
	@Override
	protected void onDestroy() {
		// Drops pending messages, including the delayed face-panel one, so no handler code touches
		// views after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void sendOperation(){
		// Whitespace-only input sends nothing; the stored content is the untrimmed text.
		if(!message_et.getText().toString().trim().equals("")){
			Commtool.closeKeybord(this, message_et);
			
			UserPhotoReply userPhotoReply = new UserPhotoReply();
			userPhotoReply.setAlbumId(userPhoto.getImageID());
			userPhotoReply.setUid(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
			userPhotoReply.setHead(SharedPreEditor.getUserInfo(getApplicationContext(), "Head"));
			userPhotoReply.setTime(Commtool.getCurrentdate());
			userPhotoReply.setContent(message_et.getText().toString());
			userPhotoReply.setName(SharedPreEditor.getUserInfo(getApplicationContext(), "username"));
			
			// buildUids returns the mention string and also prunes contactUserInfos; with A (uid
			// 7) and B (uid 9) both still in the text it yields "@A^#7^@#@B^#9".
			String uids = buildUids();
			userPhotoReply.setUids(buildUids());
			// Reply mode applies only if the text still starts with "回复 " plus the target's name.
			// Replies and mentions both use type 3 and request 1313; plain comments use type 2 and
			// request 1312.
			if(contactuserPhotoReply!=null&&message_et.getText().toString().startsWith("回复 "+contactuserPhotoReply.getName())){
				userPhotoReply.setTid(contactuserPhotoReply.getUid());
				userPhotoReply.setTname(contactuserPhotoReply.getName());
				UserPhotoOperation userPhotoOperation = new UserPhotoOperation(getApplicationContext(), this, 1313);
				userPhotoReply.setContent(message_et.getText().toString());
				userPhotoOperation.addComment(3, SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), uid, userPhotoReply);
			}else if(Commtool.stringValid(uids)){
				UserPhotoOperation userPhotoOperation = new UserPhotoOperation(getApplicationContext(), this, 1313);
				userPhotoReply.setContent(message_et.getText().toString());
				userPhotoOperation.addComment(3, SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), uid, userPhotoReply);
			}else{
				// The reply prefix was edited away, so the stale reply target is dropped.
				contactuserPhotoReply = null;
				UserPhotoOperation userPhotoOperation = new UserPhotoOperation(getApplicationContext(), this, 1312);
				userPhotoOperation.addComment(2, SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), uid, userPhotoReply);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_photo_comment);
		// Expects extras carrying a "userPhoto"; "self" defaults to false and "position" to -1.
		userPhoto = (UserPhoto)getIntent().getExtras().get("userPhoto");
		self = getIntent().getBooleanExtra("self", false);
		uid = getIntent().getStringExtra("uid");
		position = getIntent().getIntExtra("position", -1);
		
		faceUtil = new FaceUtil(this);
		findWidget();
		initWidget();
		initHandler();
		//请求数据
		listview.fresh();
		// The handler calls onRefreshComplete for every message, so the refresh indicator opened
		// just above ends when this first page arrives or fails.
		getData(1);
	}
	
	private void findWidget(){
		findTitleView();
		
		listview = (PullToRefreshListView)findViewById(R.id.listview);
		empty_view = (EmptyView)findViewById(R.id.empty_view);
		
		edit_ll = (LinearLayout)findViewById(R.id.edit_ll);
		img_chat_face = (ImageView)findViewById(R.id.img_chat_face);
		message_et = (EditText)findViewById(R.id.message_et);
		btn_send_msg = (Button)findViewById(R.id.btn_send_msg);
		scrollface_operation = (ScrollFaceOperation)findViewById(R.id.scrollface_operation);
		// The comment box is always shown here.
		edit_ll.setVisibility(View.VISIBLE);//评论框 根据需要是否隐藏
		img_chat_contact = (ImageView)findViewById(R.id.img_chat_contact);
	}
	
	private void setTitleCount(){
		// Shows the photo's comment count, which the handler adjusts locally after each add or
		// delete.
		title_tv.setText(userPhoto.getCommentCount()+"条评论");
	}
	
	private void getData(int page){//评论
		// Set before the request and cleared only by a comment-list result or an error for that
		// request; while true, pull-to-refresh and load-more send nothing.
		loading = true;
		
		UserPhotoOperation userPhotoOperation = new UserPhotoOperation(getApplicationContext(), this, 1315);
		// Request code 1315 sends the reply to the handler's comment-list case; the current user's
		// Uid and the page number go with it.
		userPhotoOperation.getCommentPraiseList(5, userPhoto.getImageID(), SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), page);
	}
	
	//根据评论数量显示空内容提示
	private void isEmpty(int size){
		// A non-empty list hides the placeholder; an empty one hides the right title button and
		// shows the placeholder, setting it up only on first use.
		if(size>0){
			empty_view.setVisibility(View.GONE);
		}else{
			title_right_tv.setVisibility(View.GONE);
			
			if(empty_view.isInit() == false){//初始化
				empty_view.init();
				
				empty_view.setContent(11, null);
				empty_view.setEmpty_img(7);//设置图片空内容图片
			}
			empty_view.setVisibility(View.VISIBLE);
		}
	}
	
	private void initWidget(){
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		setTitleCount();
		title_left_tv.setOnClickListener(this);
		img_chat_face.setOnClickListener(this);
		btn_send_msg.setOnClickListener(this);
		
		//添加 底部加载更多提示
		listview.addFootView();
		listview.setOnScrollListener(this);
		img_chat_contact.setOnClickListener(this);
		
		//自定义监听
		listview.setFootClick(loadMoreClickListener);
		//自定义下拉刷新事件
		listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// While a load is in flight, a second pull sends no request; the indicator is
				// closed unless the list reports state 2.
				if(loading){
					if(listview.getState()!=2){
						listview.onRefreshComplete();
					}
				}else{
					getData(1);
				}
			}
		});
		
		//设置点击
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns each row's index as its id, so the id rather than the
				// position indexes userPhotoReplies; negative ids are ignored.
				if(id>=0){
					int index = (int)id;
					UserPhotoReply userPhotoReply = userPhotoReplies.get(index);
					if(commListviewDialog==null){
						commListviewDialog = new CommListviewDialog(UserPhotoCommentActivity.this);
					}
					String[] content;
					int type;
					// Menu choice: own comment gives delete (type 1); photo owner on another
					// user's comment gets delete or report (type 2); otherwise report only (type
					// 3).
					if(self){//该照片为该用户本人上传
						if(userPhotoReply.getUid().equals(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"))){
							//删除自己的评论
							content = new String[]{"删除"};
							type = 1;
						}else{//删除他人的评论 或 举报
		        			content = new String[]{"删除", "举报"};
		        			type = 2;
		        		}
					}else{//该照片为他人上传
						if(userPhotoReply.getUid().equals(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"))){
							//删除自己的评论
		        			content = new String[]{"删除"};
		        			type = 1;
		        		}else{//举报他人的评论
		        			content = new String[]{"举报"};
		        			type = 3;
		        		}
					}
					commListviewDialog.showDialogList(content, R.string.operation);
					// The chosen action is later read from the tapped row's tag text, not from the
					// type passed here.
					commListviewDialog.setOnitemClick(getDeleteOnItemClickListener(userPhotoReply, index, type));//点击删除、举报
				}

				return true;
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击回复
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a comment starts a reply through replyComment, which ignores the user's
				// own comments.
				if(id>=0){
					int index = (int)id;
					UserPhotoReply userPhotoReply = userPhotoReplies.get(index);
					replyComment(userPhotoReply);
				}
			}
		});
		
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the keyboard and face panel; returning false lets
				// scrolling and item clicks go on.
				Commtool.closeKeybord(UserPhotoCommentActivity.this, message_et);
				scrollface_operation.setVisibility(View.GONE);
				return false;
			}
		});
		
		message_et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press-down hides the face panel; returning false lets the EditText take
				// focus and bring up the keyboard.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					scrollface_operation.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		// The watcher links the editor's text to the send button.
		message_et.addTextChangedListener(new MessageTextWatcher(message_et, btn_send_msg).textWatcher);
		
		photoCommentAdapter = new PhotoCommentAdapter();
		listview.setAdapter(photoCommentAdapter);
	}
	
	private void showCommentDeleteReportDialog(String content, String tip, View.OnClickListener onClickListener){
		if(commDialog == null){
			commDialog = new CommDialog(this);
		}
		// Passes the message, the cancel and confirm labels, the title and the confirm listener to
		// the shared dialog.
		commDialog.showDialogComm2(onClickListener, content, null, "取消", "确定", tip);
	}
	
	private View.OnClickListener getCommentClickListener(final UserPhotoReply userPhotoReply, final int index, final int type){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here type 1 deletes and type 2 reports; any other value just closes the dialog.
				if(commDialog!=null){
					commDialog.dismiss();
				}
				if(type==1){//删除
					deleteComment(userPhotoReply, index);
					
				}else if(type==2){//举报
					reportComment(userPhotoReply);
				}
			}
		};
	}
	
	private AdapterView.OnItemClickListener getDeleteOnItemClickListener(final UserPhotoReply userPhotoReply, final int index, final int type){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(commListviewDialog!=null){
					commListviewDialog.dismiss();
				}
				// The menu row's tag holds its label text, so the action matches the label
				// whatever order the menu items have.
				Object object = view.getTag(R.string.app_name);
				if(object!=null){
					String tag = (String)object;
					if(tag.equals("举报")){
						showCommentDeleteReportDialog("确定要举报该评论？", "举报", getCommentClickListener(userPhotoReply, index, 2));
						
					}else if (tag.equals("删除")){
						showCommentDeleteReportDialog("确定要删除该评论？", "删除评论", getCommentClickListener(userPhotoReply, index, 1));
					}
				}
			}
		};
	}
	
	private void deleteComment(UserPhotoReply userPhotoReply, int index){
		// The progress state is cleared by setUnloading in the delete case or the error case.
		setLoading(R.string.operation_ing, "正在操作,请稍后...");
		
		UserPhotoOperation userPhotoOperation = new UserPhotoOperation(getApplicationContext(), this, 1314);
		// The row index travels with the request; the delete case removes the row at msg.arg1.
		userPhotoOperation.deleteComment(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), userPhotoReply.getId(), 
				SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), index);
	}
	
	private void replyComment(UserPhotoReply userPhotoReply){
		// Your own comment cannot be replied to. Otherwise the editor is filled with "回复 name "
		// and the cursor goes to the end; sendOperation checks for that prefix.
		if(!userPhotoReply.getUid().equals(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"))){
			contactuserPhotoReply = userPhotoReply;
			message_et.setText("回复 "+userPhotoReply.getName()+" ");
			Editable ea=message_et.getText();
			Selection.setSelection(ea, ea.length());
			//弹出键盘
			Commtool.openKeybord(this, message_et);
		}
	}
	
	private void reportComment(UserPhotoReply userPhotoReply){//举报
		setLoading(R.string.operation_ing, "正在操作,请稍后...");
		
		// A successful report only shows a toast; the list is left unchanged.
		ReportOperation reportOperation = new ReportOperation(getApplicationContext(), this, 1405);
		reportOperation.reportPhotoComment(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),
				userPhotoReply.getId(), 
				SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"),
				userPhotoReply.getUid(), 
				userPhotoReply.getContent());
	}
	
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// Runs for every message, so any result or error ends the pull-to-refresh state.
				listview.onRefreshComplete();
				switch(msg.what){
				// Posted 100 ms after the face button so the keyboard can close first; the panel
				// is built once using the screen width.
				case 1://显示表情
					if(scrollface_operation.isInit()==false){
						scrollface_operation.init(UserPhotoCommentActivity.this, screenWidth);
					}
					scrollface_operation.setVisibility(View.VISIBLE);
					break;
				case 1315://评论列表
					loading = false;
					// despatch copies the operation's `what` into arg1, which for this request is
					// the page number.
					page = msg.arg1;
					if(page==1){
						if(msg.obj!=null){
							// Page 1 replaces the list. For example 15 rows show the footer and
							// set hasMore; exactly 10 rows hide it and clear hasMore.
							userPhotoReplies = (List<UserPhotoReply>) msg.obj;
							listview.setFootViewVisit(userPhotoReplies.size()>10?View.VISIBLE:View.GONE);
							photoCommentAdapter.notifyDataSetChanged();
							hasMore = userPhotoReplies.size()>10?true:false;
						}
						
					}else{
						if(msg.obj!=null){
							@SuppressWarnings("unchecked")
							List<UserPhotoReply> morInfos = (List<UserPhotoReply>) msg.obj;
							// Later pages are appended, and the footer and hasMore depend only on
							// the size of the new batch.
							userPhotoReplies.addAll(morInfos);
							photoCommentAdapter.notifyDataSetChanged();
							hasMore = morInfos.size()>10?true:false;
							
							listview.setFootViewVisit(morInfos.size()>10?View.VISIBLE:View.GONE);
						}
					}
					// A null page leaves the list as it was, but loading is still cleared and the
					// footer reset.
					isEmpty(userPhotoReplies.size());
					
					listview.setFootUnLoading();//清除 加载更多
					break;
					
				// Plain comment sent: the count goes up, the returned reply is appended, the
				// editor and mention list are cleared, the list scrolls to the last row, and any
				// server text is shown as a toast.
				case 1312://添加评论
					setUnloading();
					if(msg.obj!=null&&msg.obj instanceof UserPhotoReply){
						userPhoto.setCommentCount(userPhoto.getCommentCount()+1);
						setTitleCount();
						
						userPhotoReplies.add((UserPhotoReply) msg.obj);
						photoCommentAdapter.notifyDataSetChanged();
						
						message_et.setText("");
						
						contactUserInfos.clear();
						isEmpty(userPhotoReplies.size());
						listview.setSelection(userPhotoReplies.size() - 1);
						//显示提示
						String comment = msg.getData().getString("comment");
						if(Commtool.stringValid(comment)){
							XiehouApplication.getInstance().showToast(comment);
						}
					}
					break;
					
				// Reply or mention sent: same steps as the plain case, but the reply target is
				// cleared and the mention list is kept.
				case 1313:
					setUnloading();
					contactuserPhotoReply = null;
					if(msg.obj!=null&&msg.obj instanceof UserPhotoReply){
						userPhoto.setCommentCount(userPhoto.getCommentCount()+1);
						setTitleCount();
						
						userPhotoReplies.add((UserPhotoReply) msg.obj);
						photoCommentAdapter.notifyDataSetChanged();
						
						message_et.setText("");
						
						isEmpty(userPhotoReplies.size());
						listview.setSelection(userPhotoReplies.size() - 1);
						//显示提示
						String comment = msg.getData().getString("comment");
						if(Commtool.stringValid(comment)){
							XiehouApplication.getInstance().showToast(comment);
						}
					}
					break;
					
				case 1314://删除评论	
					setUnloading();
					// The count is lowered but never below zero: 1 becomes 0, and 0 stays 0.
					userPhoto.setCommentCount((userPhoto.getCommentCount()-1)>0?(userPhoto.getCommentCount()-1):0);
					setTitleCount();
					
					// arg1 is an int, so this removes by index rather than by object.
					userPhotoReplies.remove(msg.arg1);
					photoCommentAdapter.notifyDataSetChanged();
					
					isEmpty(userPhotoReplies.size());
					
					break;
					
				case 1405://举报
					setUnloading();
					XiehouApplication.getInstance().showToast("举报成功，我们将尽快核实处理。");
					break;
					
				// Errors carry the original request code in arg1; only a failed comment-list load
				// resets loading and the footer.
				case 100000:
					setUnloading();
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					if(msg.arg1==1315){//获取评论、点赞
						loading = false;
						listview.setFootUnLoading();//清除 加载更多
					}
					isEmpty(userPhotoReplies.size());
					break;
				}
			}	
		};
	}
	
	/**
	 * Footer tap: the same checks as the idle-scroll path. The last visible position reaching the
	 * comment count means the view has scrolled past the final comment row.
	 */
	View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				//监听 加载更多的点击
				if(loading==false&&hasMore&&userPhotoReplies.size()>0&&listview.getLastVisiblePosition()>=userPhotoReplies.size()){
					//滑动到底部有 "加载更多"按钮
					listview.setFootLoading();
					
					getData(page + 1);
				}
			}
	};
	
	@Override
	public void deleteFaceImage() {
		super.deleteFaceImage();
		// A simulated delete key-down removes whatever sits before the cursor in the editor.
		message_et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}
	
	@Override
	public void setFace(int position, int imgid) {
		super.setFace(position, imgid);
		// faceUtil turns the chosen face into its text form, which setFaceContent then inserts.
		setFaceContent(faceUtil.getFaceText(position, imgid));
	}
	
    @Override
	public void setFaceContent(String replayText) {
    	// An empty editor is replaced outright. Otherwise the face text goes in at the cursor, or
    	// at the end, and the whole text is re-spanned, which is why the selection is restored
    	// afterwards.
    	if(message_et.getText().toString().trim().equals("")){
    		
			message_et.setText(faceUtil.addSmileySpans(replayText));
			Editable ea=message_et.getText();
			Selection.setSelection(ea, ea.length());
    	}else{
	    	int selectionStart = message_et.getSelectionStart();
	        Editable ea=message_et.getEditableText();
	        // A cursor equal to the length counts as the end. Inserting text of length 4 at cursor
	        // 3 leaves the cursor at 7.
	        if(selectionStart>=0&&selectionStart < ea.length()){
	        	//插入
	        	ea.insert(selectionStart, replayText);
	        	
	    		message_et.setText(faceUtil.addSmileySpans(message_et.getText()));
	    		ea=message_et.getText();
	    		Selection.setSelection(ea, replayText.length()+selectionStart);
	        }else{//末尾
	    		message_et.setText(faceUtil.addSmileySpans(message_et.getText().toString()+replayText));
	    		ea=message_et.getText();
	    		Selection.setSelection(ea, ea.length());
	        }
    	} 
    }
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滚动停止 并且滚动到最后显示  加载更多显示重置 
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&loading==false&&hasMore
				&&userPhotoReplies.size()>0&&listview.getLastVisiblePosition()>=userPhotoReplies.size()){
			listview.setFootLoading();
			//获取数据
			getData(page + 1);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible row to PullToRefreshListView.
		listview.setFistitemIndex(firstVisibleItem);
	}
	
	private void backAction(){
		// Used by both the title back button and the back key; result code 1309 carries the
		// current count and the caller's position.
		Intent itIntent = new Intent();
		itIntent.putExtra("count", userPhoto.getCommentCount());
		itIntent.putExtra("position", position);
		setResult(1309, itIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.title_left_tv:
				backAction();
				break;
			case R.id.img_chat_face:
				// The face button toggles the panel; showing it waits for the delayed handler
				// message so the keyboard closes first.
				if(scrollface_operation.getVisibility()==View.GONE){
					Commtool.closeKeybord(this, message_et);
					message_et.setVisibility(View.VISIBLE);
					
					handler.sendEmptyMessageDelayed(1, 100);
				}else{
					scrollface_operation.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_send_msg:
				sendOperation();
				break;
			case R.id.img_chat_contact:
				// Called only to prune contactUserInfos to the mentions still in the text before
				// handing the list to the picker; the return value is unused.
				buildUids();
				
				Intent it = new Intent(this, RecentContactsActivity.class);
				it.putExtra("list", (Serializable)contactUserInfos);
				// onActivityResult checks the result code 1307, not this request code.
				startActivityForResult(it, 1307);
				break;
		}
	}
	
	private String buildUids(){
		// Returns null when there are no contacts or the single contact is gone; with several
		// contacts it returns the joined entries that remain.
		String uids=null;
		if(contactUserInfos!=null&&contactUserInfos.size()>0){
			StringBuffer stringBuffer = new StringBuffer();
			
			List<UserInfo> myuInfos = new ArrayList<UserInfo>();
			myuInfos.addAll(contactUserInfos);
			
			int size = contactUserInfos.size();
			// A single contact adds "@name^#uid" only if "@name" is still in the text; otherwise
			// the list is emptied and null returned.
			if(size==1){//@Name
				if(message_et.getText().toString().contains("@"+contactUserInfos.get(0).getName())){
					stringBuffer.append("@");
					stringBuffer.append(contactUserInfos.get(0).getName());
					stringBuffer.append("^#");
					stringBuffer.append(contactUserInfos.get(0).getUid());
				}else{
					contactUserInfos = new ArrayList<UserInfo>();//去除对象
					return uids;
				}
			}else{//@name^#uid^@#   @name^#uid
				// Every contact except the last gets a "^@#" after its entry. With A, B and C
				// where only "@A" and "@C" remain, the result is "@A^#uidA^@#@C^#uidC".
				for (int i = 0; i < size-1; i++) {
					if(message_et.getText().toString().contains("@"+contactUserInfos.get(i).getName())){
						stringBuffer.append("@");
						stringBuffer.append(contactUserInfos.get(i).getName());
						stringBuffer.append("^#");
						stringBuffer.append(contactUserInfos.get(i).getUid());
						stringBuffer.append("^@#");
					}else{
						// Removes from the copy by object equality, leaving the loop's list
						// unchanged during iteration.
						myuInfos.remove(contactUserInfos.get(i));
					}
				}
				if(message_et.getText().toString().contains("@"+contactUserInfos.get(size-1).getName())){
					stringBuffer.append("@");
					stringBuffer.append(contactUserInfos.get(size-1).getName());
					stringBuffer.append("^#");
					stringBuffer.append(contactUserInfos.get(size-1).getUid());
				}else{
					myuInfos.remove(contactUserInfos.get(size-1));
				}
			}
			
			// The pruned copy replaces the field only when at least one contact was dropped.
			if(myuInfos.size()!=contactUserInfos.size()){
				contactUserInfos = myuInfos;
			}
			uids = stringBuffer.toString();
		}
		return uids;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {//点击返回事件处理
		// Back first closes an open face panel and only then leaves; the event is not passed to
		// super, so default back handling never runs.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(scrollface_operation.getVisibility()==View.VISIBLE){
				scrollface_operation.setVisibility(View.GONE);
			}else{
				backAction();
			}
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void despatch(Object object, Object result, Object result2, int requestCode,
			int what, int what2) {
		// Maps the callback onto a Message: requestCode becomes what, `what` becomes arg1 (a page
		// or row index), and object becomes obj.
		Message message = new Message();
		message.obj  = object;
		message.what = requestCode;
		message.arg1 = what;
		if(requestCode == 1313||requestCode == 1312){//发送评论成功
			// For send results the server text is stored under "comment", or an empty string when
			// the result is null.
			message.getData().putString("comment", result==null?"":String.valueOf(result));
		}
		handler.sendMessage(message);
	}
	@Override
	public void handleErrorInfo(String str, int ERRORCODE, int requestCode) {
		// Every error uses what 100000, and arg1 keeps the failed request code so the handler can
		// tell which request failed.
		Message message = new Message();
		message.what = 100000;
		message.obj = str;
		message.arg1 = requestCode;
		handler.sendMessage(message);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on result code 1307 when the extras hold a "userInfos" list.
		if(resultCode == 1307&&data.getExtras()!=null&&data.getExtras().get("userInfos")!=null){
			@SuppressWarnings("unchecked")
			List<UserInfo> userInfos = (List<UserInfo>) data.getExtras().get("userInfos");
			addContact(userInfos);
		}
	}
	
	public void addContact(List<UserInfo> list){
		// Each picked user is added to contactUserInfos and "@name" is inserted at the cursor or
		// appended. The cursor is read again on each pass, so several names follow one another.
		for (int i = 0; i < list.size(); i++) {
			int selectionStart = message_et.getSelectionStart();
			Editable ea=message_et.getEditableText();
			
			UserInfo userInfo = list.get(i);
			contactUserInfos.add(userInfo);
			if(selectionStart>=0&&selectionStart < ea.length()){
	        	//插入
	        	ea.insert(selectionStart, "@"+userInfo.getName());
	        	
	        	message_et.setText(faceUtil.addSmileySpans(message_et.getText()));
	        	ea=message_et.getText();
	        	Selection.setSelection(ea, ("@"+userInfo.getName()).length()+selectionStart);
	        }else{//末尾
	        	message_et.setText(faceUtil.addSmileySpans(message_et.getText().toString()+"@"+userInfo.getName()));
	        	ea=message_et.getText();
	        	Selection.setSelection(ea, ea.length());
	        }
		}
	}
	
	
	/******************************************************************************/
	class PhotoCommentAdapter extends BaseAdapter{
		LayoutInflater mLayoutInflater ;
		Resources resources;
		ImageLoader imageLoader;
		
		/**
		 * The image loader, inflater and resources are fetched once here and reused by every
		 * getView call.
		 */
		public PhotoCommentAdapter(){
			imageLoader = ImageLoader.getInstance(getApplicationContext());
			mLayoutInflater = LayoutInflater.from(getApplicationContext());
			resources = getResources();
		}
		
		@Override
		public int getCount() {
			return userPhotoReplies.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the reply; getItemId returns the same index, which the
			// click listeners use to look up userPhotoReplies.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates and caches the row's child views only for new rows; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_photo_comment, null);
				
				holder = new ViewHolder();
				holder.head_img = (ImageView)convertView.findViewById(R.id.head_img);
				holder.username_tv = (UserNameTextView)convertView.findViewById(R.id.username_tv);
				holder.lasttime_tv = (TextView)convertView.findViewById(R.id.lasttime_tv);
				holder.content_tv = (TextView)convertView.findViewById(R.id.content_tv);
				holder.line_view1 = convertView.findViewById(R.id.line_view1);
				holder.line_view2 = convertView.findViewById(R.id.line_view2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The last row gets the deep line colour on both separators; other rows get the normal
			// line colour and item background.
			if(position==userPhotoReplies.size()-1){
				holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			}else{
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
				holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
			}
			
			final UserPhotoReply userPhotoReply = userPhotoReplies.get(position);
			holder.username_tv.setText(userPhotoReply.getName());
			holder.lasttime_tv.setText(Commtool.getDaysBetween3(userPhotoReply.getTime()));
			imageLoader.download(userPhotoReply.getHead(), holder.head_img, R.drawable.commhead);
			
			// Commtool.buildHtml adds the mention markup. For a reply, the first "回复 N" becomes
			// "回复 <a href='42' ><u>N</u></a>" when tid is 42, so the name becomes a link.
			String content = Commtool.buildHtml(userPhotoReply.getContent(), userPhotoReply.getUids());
			if(Commtool.stringValid(userPhotoReply.getTid())&&Commtool.stringValid(userPhotoReply.getTname())
					&&content.startsWith("回复 "+userPhotoReply.getTname())){
				content = content.replace("回复 "+userPhotoReply.getTname(), "回复 <a href='"+userPhotoReply.getTid()+"' ><u>"
						+userPhotoReply.getTname()+"</u></a>");
			}
			// fromHtml turns the anchors into URLSpans, and LinkMovementMethod makes them
			// clickable.
			holder.content_tv.setText(Html.fromHtml(content));
			holder.content_tv.setMovementMethod(LinkMovementMethod.getInstance());
			
			CharSequence text = holder.content_tv.getText();
	        // Each URLSpan is rebuilt as a MyURLSpan with the same URL and range on a span-free
	        // copy, and face images are then added.
	        if (text instanceof Spannable) {
	            int end = text.length();
	            Spannable sp = (Spannable) holder.content_tv.getText();
	            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
	            SpannableStringBuilder style = new SpannableStringBuilder(text);
	            style.clearSpans();// should clear old spans
	            for (URLSpan url : urls) {
	            	MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), UserPhotoCommentActivity.this);
	                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            }
	            holder.content_tv.setText(faceUtil.addSmileySpans(style));
	        }else{
	        	// If the text is not spannable, the raw content is shown with faces only, without
	        	// the HTML processing.
	        	holder.content_tv.setText(faceUtil.addSmileySpans(userPhotoReply.getContent()));
	        }
			
			holder.head_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping your own avatar opens your profile; any other avatar opens that
					// user's profile with a UserInfo built from the comment's uid, name and head.
					if(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid").equals(userPhotoReply.getUid())){
						Intent it = new Intent(UserPhotoCommentActivity.this, UserInfoSelfActivity.class);
						startActivity(it);
					}else{
						Intent it = new Intent(UserPhotoCommentActivity.this, UserInfoOtherActivity.class);
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(userPhotoReply.getUid());
						userInfo.setName(userPhotoReply.getName());
						userInfo.setHead(userPhotoReply.getHead());
						it.putExtra("userInfo", userInfo);
						startActivity(it);
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Holds one row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static final class ViewHolder{
		ImageView head_img;
		UserNameTextView username_tv;
		TextView lasttime_tv;
		TextView content_tv;
		View line_view1;
		View line_view2;
	}
}

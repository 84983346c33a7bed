/*
 * Shows one posted talk with its comment list and lets the user like it, comment or reply, mention
 * contacts, insert faces, send gifts and report or delete. initData builds the shared state and
 * initViews wires the views. Each request goes out through PublishTalkRequest, and its result
 * comes back via onRequestSuccess, which packs it into a message with what 52101 for
 * handleMessage. handleMessage dispatches on arg1 (request type) and arg2 (data type). The
 * inherited isRequesting flag is set by loadTalks and cleared at the start of every handled
 * message; loads, deletes, reports and likes check it before sending.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.cn.nortenex.andengine.entity.PublishTalkRequest;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.TalkItem;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.TalkAdapter;
import os.xiehou360.im.mei.activity.marry.MarryDiaryImageActivity;
import os.xiehou360.im.mei.activity.topic.TopicActDetailActivity;
import os.xiehou360.im.mei.activity.topic.TopicDetailActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.enums.TalkAction;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastListener;
import os.xiehou360.im.mei.db.RecentContactsDao;
import os.xiehou360.im.mei.listener.FaceInsertListener;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;
import os.xiehou360.im.mei.widget.ScrollFaceOperation;
import os.xiehou360.im.mei.widget.TextViewFixTouchConsume;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class TalkDetailActivity extends AlinBaseActivity implements BroadcastListener,FaceInsertListener{
	PullToRefreshListViewHead listView;
	/**
	 * talk is the post drawn in the header and is replaced when a detail load arrives with data
	 * type 1. replyTo is the comment being answered; it is null when commenting on the post itself
	 * and is cleared after every send.
	 */
	private TalkItem talk,replyTo;
	private TalkAdapter adapter;
	/**
	 * Comment rows backing the adapter. TalkAdapter holds this same list, so it is only cleared or
	 * filled in place and then followed by notifyDataSetChanged.
	 */
	List talks;
	ScrollFaceOperation faceOperation;
	private int talkId;
	private LinearLayout detailLayout;
	private LinearLayout bottomLayout;
	private ImageView faceButton,atButton;
	CommDialog commDialog;
	CommListviewDialog listDialog;
	private List atUsers;
	private ImageLoader imageLoader;
	/**
	 * Number of loads since the last reset. At 0 the next load starts from the top with cursor 0.
	 */
	int page;
    /**
     * Option arrays for listDialog; showItemMenu and showReplyMenu choose one by who owns the post
     * or comment.
     */
    private final String[] bothOptions = {"举报","删除"};
    private final String[]   reportOnlyOptions = {"举报"};
    private final String[]   deleteOnlyOptions = {"删除"};
    private final String[]   commentReportOptions = {"举报"};
    
    
    private RecentContactsDao recentContactDao;
    TextView sendButton;
	EditText inputEdit;
	FaceUtil faceHelper;
	private int vipLevel;
	private LinearLayout.LayoutParams bigParams,smallParams;
	
	/**
	 * requestSeq is incremented on each send and keys pendingItems, which stores the locally built
	 * TalkItem for that send.
	 */
	private int requestSeq;
	private SparseArray pendingItems;
	private BaseReceiver receiver;
	private String username;
	private String title;
	private TalkHeadHolder headHolder;
	/**
	 * Comma-separated gift ids with the newest first, taken from the detail load's "type" value
	 * and prepended when a gift broadcast arrives.
	 */
	private String giftIds;
	/**
	 * Lets the first onResume pass without reloading; later resumes reload from the top.
	 */
	private boolean firstResume = true;
	private View headView;
	private View footView;
	private final FaceInsertListener faceListener = this;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == 1307 && 1307 == resultCode){
			List users =  (List) data.getSerializableExtra("userInfos");
			if(users!=null){
				for(Iterator iterator = users.iterator();iterator.hasNext();){
					UserInfo user = (UserInfo) iterator.next();
					String s = inputEdit.getText().toString();
					if((s.length()+1+user.getNickname().length())>=141){
						showToast("限制输入字数为140字");
						return;
					}
					inputEdit.setText(faceHelper.convert(s+"@"+user.getNickname()));
					Editable editable = inputEdit.getText();
					Selection.setSelection(editable, editable.length());
					atUsers.add(user);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("id", -1);
		i.putExtra("info", talk);
		i.putExtra("type", true);
		setResult(1211, i);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.title_right_imagebutton){
			if(talk!=null){
				showReplyMenu(talk);
			}
		}else if(view.getId() == R.id.title_left_tv){
			Intent i = new Intent();
			i.putExtra("id", -1);
			i.putExtra("info", talk);
			i.putExtra("type", true);
			setResult(1211, i);
			finish();
		}else{
			switch(view.getId()){
			case R.id.talk_iv_face:
				StringUtils.hideSoftInput(this, inputEdit);
				// The face panel is shown by handleMessage case -300 after a 200 ms delay, so the
				// keyboard hide is issued before the panel appears.
				handler.sendEmptyMessageDelayed(-300, 200L);
				break;
				
			case R.id.talk_iv_at:
				String s = inputEdit.getText().toString();
				// Pruning before the picker opens means it receives only users whose nickname is
				// still in the text; its answer returns to onActivityResult.
				for(Iterator iterator = atUsers.iterator();iterator.hasNext();){
					UserInfo user = (UserInfo) iterator.next();
					if(!s.contains(user.getNickname())){
						iterator.remove();
					}
				}
               	Intent i = new Intent(TalkDetailActivity.this, RecentContactsActivity.class);
               	i.putExtra("list", (Serializable) atUsers);
               	startActivityForResult(i, 1307);
				break;
				
			case R.id.talk_ll_detail:
				StringUtils.hideSoftInput(this, inputEdit);
				faceOperation.setVisibility(View.GONE);
				faceButton.setBackgroundResource(R.drawable.btn_icon_face);
				faceButton.setTag(Boolean.valueOf(true));
				break;
				
			case R.id.talk_tv_send:
				publishTalk();
				break;
			default:
				break;
			}
		}
	}

	private void publishTalk(){
		showProgress();
		String content = inputEdit.getText().toString();
		// drop mentioned users whose name is no longer in the text
		for(Iterator iterator = atUsers.iterator();iterator.hasNext();){
			UserInfo user = (UserInfo) iterator.next();
			if(!content.contains(user.getNickname())){
				iterator.remove();
			}
		}
		// The type passed to the request comes back as arg1, so 5 routes the reply to case 5 in
		// handleMessage.
		requestType = 5;
		PublishTalkRequest request = new PublishTalkRequest(this, this,requestType);
		StringBuffer buffer = new StringBuffer();
		for(Iterator iterator = atUsers.iterator();iterator.hasNext();){
			UserInfo user = (UserInfo) iterator.next();
			buffer.append("@");
			buffer.append(user.getNickname());
			buffer.append("^#");
			buffer.append(user.getUid());
			buffer.append("^@#");
			// Each mentioned user is saved as a recent contact while the string is built, whether
			// or not the send later succeeds.
			recentContactDao.saveContact(user);
		}
		String attached = "";
		if(buffer.length()>1){
			attached = buffer.substring(0, buffer.lastIndexOf("^@#"));
		}
		requestSeq++;
          request.sendComment(uid, token, "adpl", new StringBuilder(String.valueOf(talkId)).toString(), 
          inputEdit.getText().toString(), attached, replyTo==null?"":new StringBuilder(String.valueOf(replyTo.getCommentName())).append("^#").append(replyTo.getCommentUid()).toString(), requestSeq);
		// Local copy of the comment built from stored profile values; it is kept in pendingItems
		// under this send's sequence number.
		TalkItem set = new TalkItem();
		set.setHead(UserconfigShareprefence.getString(this, "Head"));
		set.setAtUsers(attached);
		set.setContent(new StringBuilder(String.valueOf(replyTo == null?"":"回复 "+replyTo.getCommentName()+"："))
				.append(inputEdit.getText().toString()).toString());
		set.setTime(StringUtils.getCurrentTime());
		set.setCommentUid(uid);
		set.setCommentName(username);
		set.setReplyUser(replyTo == null?"":new StringBuilder(String.valueOf(replyTo.getCommentName())).append("^#").append(replyTo.getCommentUid()).toString());
		set.setVipLevel(vipLevel);
		pendingItems.put(requestSeq, set);
        adapter.notifyDataSetChanged();
        // The comment count is raised locally so the header text changes immediately.
        talk.setCommentCount(talk.getCommentCount() + 1);
        headHolder.reviewText.setText(new StringBuilder(String.valueOf(talk.getCommentCount())).append("条评论").toString());
		// The reply target, mentions, text, keyboard and face panel are all reset so the next send
		// starts as a plain comment.
		replyTo = null;
		atUsers.clear();
		inputEdit.setText("");
		inputEdit.setHint("说点什么吧...");
		StringUtils.hideSoftInput(this, inputEdit);
		faceOperation.setVisibility(View.GONE);
		faceButton.setBackgroundResource(R.drawable.btn_icon_face);
		faceButton.setTag(Boolean.valueOf(true));
	}

	
	private View.OnClickListener replyClickListener(TalkItem item,int type){
		return new ReplyClickListener(this, type, item);
	}

	private View.OnClickListener commentClickListener(TalkItem item,int type){
		return new CommentClickListener(this, type);
	}

	@Override
	public void onFaceDelete() {
		super.onFaceDelete();
		// Deletion goes through a synthetic DEL key press, so the EditText removes text before the
		// cursor as the normal backspace does.
		inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	@Override
	public void insertFace(String emotionName) {
		// Input that is empty or only whitespace is replaced by the face. A cursor outside [0,
		// length) appends to the end, which includes a cursor at the very end. Otherwise the name
		// is inserted at the cursor, the whole text is converted again, and the cursor goes after
		// the inserted name. For example, cursor 2 with a 4-character name ends at 6.
		if (inputEdit.getText().toString().trim().equals("")) {
			inputEdit.setText(faceHelper.convert(emotionName));
			Editable editable = inputEdit.getText();
			Selection.setSelection(editable, editable.length());
		} else {
			int index = inputEdit.getSelectionStart();
			Editable edit = inputEdit.getEditableText();
			if(index < 0||index>=edit.length()){
				inputEdit.setText(faceHelper.convert(new  StringBuilder(String.valueOf(inputEdit.getText().toString())).append(emotionName).toString()));
				Editable editable = inputEdit.getText();
				Selection.setSelection(editable, editable.length());
			}else{
				edit.insert(index, emotionName);
				inputEdit.setText(faceHelper.convert(inputEdit.getText()));
				Selection.setSelection(inputEdit.getText(), index + emotionName.length());
			}
		}
	}

    /**
     * Replies to one's own comments are ignored. Otherwise the target is stored, the hint changes,
     * and focus and keyboard go to the input.
     */
    void setReplyTarget(TalkItem item){
    	if(!item.getCommentUid().equals(uid)){
    	  replyTo = item;
          inputEdit.setHint("回复 "+item.getCommentName()+":");
          inputEdit.setSelection(0);
          inputEdit.setFocusable(true);
          inputEdit.setFocusableInTouchMode(true);
          inputEdit.requestFocus();
          StringUtils.showSoftInput(this, inputEdit);
    	}
	}
    
    private View.OnClickListener actionClickListener(TalkAction action,Object first,Object second){
    	return new ActionClickListener(this, action, first, second);
    }

    /**
     * Inflates the post header once and caches its views in headHolder. The six frame and image
     * slots, filled in the same order, are what updateHeadView indexes by image position.
     */
    private void initHeadView(){
    	headHolder = new TalkHeadHolder(this);
    	headView = LayoutInflater.from(this).inflate(R.layout.include_talk_head, null);
    	headHolder.split = headView.findViewById(R.id.talk_item_split);
		headHolder.allLayout =(LinearLayout) headView.findViewById(R.id.talk_item_all);
		headHolder.headImage = (ImageView) headView.findViewById(R.id.talk_item_iv_head);
		headHolder.nameText = (UserNameTextView) headView.findViewById(R.id.talk_item_tv_name);
		headHolder.ageText = (TextView) headView.findViewById(R.id.age_tv);
    	headHolder.authImage = (ImageView) headView.findViewById(R.id.auth_img);
    	headHolder.vipImage = (ImageView) headView.findViewById(R.id.ic_viptype);
    	headHolder.titleText = (TextView) headView.findViewById(R.id.title_tv);
		headHolder.timeText = (TextView) headView.findViewById(R.id.talk_item_tv_time);
		headHolder.contentText =  (TextViewFixTouchConsume) headView.findViewById(R.id.talk_item_tv_info);
		headHolder.reviewText = (TextView) headView.findViewById(R.id.talk_item_tv_review);
		headHolder.loveText = (TextView) headView.findViewById(R.id.talk_item_tv_love);
		headHolder.imageLayout = (LinearLayout) headView.findViewById(R.id.talk_item_ll);
		headHolder.imageRow1 = (LinearLayout) headView.findViewById(R.id.talk_item_ll1);
		headHolder.imageRow2 = (LinearLayout) headView.findViewById(R.id.talk_item_ll2);
		headHolder.imageFrames = new FrameLayout[6];
		headHolder.images = new ImageView[6];
		int[] frameIds = {
			R.id.talk_item_fl1,
			R.id.talk_item_fl2,
			R.id.talk_item_fl3,
			R.id.talk_item_fl4,
			R.id.talk_item_fl5,
			R.id.talk_item_fl6
		};
		int[] imageIds = {
				R.id.talk_item_iv1,
				R.id.talk_item_iv2,
				R.id.talk_item_iv3,
				R.id.talk_item_iv4,
				R.id.talk_item_iv5,
				R.id.talk_item_iv6
			};
		for(int i=0; i<6;i++){
			headHolder.imageFrames[i] = (FrameLayout) headView.findViewById(frameIds[i]);
			headHolder.images[i] = ((ImageView) headView.findViewById(imageIds[i]));
		}
		
	}
    
    /**
     * Redraws the header from talk. The image area is hidden first and shown only when the small
     * and big URL lists are both non-empty and hold the same count after one trailing comma is
     * trimmed. For example, "a,b,c," becomes three images in the first row. A single image uses
     * the 100dp params and more gets 74dp. The second row appears only above three images, and
     * unused frames are hidden.
     */
    private void updateHeadView(){
    	TalkItem item = talk;
		headHolder.imageLayout.setVisibility(View.GONE);
		headHolder.imageRow1.setVisibility(View.GONE);
		headHolder.imageRow2.setVisibility(View.GONE);
		imageLoader.displayImage(item.getHead(), headHolder.headImage,R.drawable.commhead);
		String smalls = item.getImageSmall();
		String bigs = item.getImageBig();
		if(!StringUtils.isNotEmpty(smalls)||!StringUtils.isNotEmpty(bigs)){
			smalls = null;
			bigs = null;
		}
		if(smalls!=null&&bigs!=null){
			if(smalls.endsWith(",")&&smalls.length()>0){
				smalls = smalls.substring(0, smalls.length()-1);
			}
			if(bigs.endsWith(",")&bigs.length()>0){
				bigs = bigs.substring(0, bigs.length()-1);
			}
			String[] smallimgs = smalls.split(",");
			String[] bigimgs = bigs.split(",");
			
			if(smallimgs!=null&bigimgs!=null&&smallimgs.length==bigimgs.length&&smallimgs.length>0){
				int yang = smallimgs.length;
				headHolder.imageLayout.setVisibility(View.VISIBLE);
				headHolder.imageRow1.setVisibility(View.VISIBLE);
				if(yang==1){
					headHolder.imageFrames[0].setLayoutParams(bigParams);
				}else{
					headHolder.imageFrames[0].setLayoutParams(smallParams);
				}
				
				if(yang>3){
					headHolder.imageRow2.setVisibility(View.VISIBLE);
				}
				// Each frame's click passes its position as the start index for the full-size
				// viewer in onAction.
				int[] imgIds = {0,1,2,3,4,5};
				for(int i=0;i<yang;i++){
					headHolder.imageFrames[i].setVisibility(View.VISIBLE);
					headHolder.imageFrames[i].setOnClickListener(actionClickListener(TalkAction.toBigPicPage, item, imgIds[i]));
					imageLoader.displayImage(smallimgs[i], headHolder.images[i],R.drawable.img_default);
				}
				for(int i=yang;i<6;i++){
					headHolder.imageFrames[i].setVisibility(View.GONE);
				}
			}
		}
		
		headHolder.loveText.setText(new StringBuilder(String.valueOf(item.getLikeCount())).append("人喜欢").toString());
		if(item.isLiked()){
			Drawable loved = getResources().getDrawable(R.drawable.icon_love_ticked);
			loved.setBounds(0, 0,loved.getMinimumWidth(),loved.getMinimumHeight());
			headHolder.loveText.setCompoundDrawables(loved, null, null, null);
		}else{
			Drawable normal = getResources().getDrawable(R.drawable.icon_love_untick);
			normal.setBounds(0, 0,normal.getMinimumWidth(),normal.getMinimumHeight());
			headHolder.loveText.setCompoundDrawables(normal, null, null, null);
		}
		// An unliked post gets the addLove action when it has no likes or belongs to someone else.
		// Any other case gets lovePerson, which onAction leaves without effect.
		if((item.isLiked() == false)&&((item.getLikeCount()<=0)||(!item.getUid().equals(UserconfigShareprefence.getString(this, "Uid"))))){
			headHolder.loveText.setOnClickListener(actionClickListener(TalkAction.addLove,item,null));
		}else{
			headHolder.loveText.setOnClickListener(actionClickListener(TalkAction.lovePerson,item.getLikeCount(),item));
		}
		
		headHolder.nameText.setUserName(item.getName(), item.getVipLevel(),item.getUid(), true);
		headHolder.ageText.setText(String.valueOf(item.getAge()));
		headHolder.ageText.setBackgroundResource(item.getGender() == 1?R.drawable.bg_tag_age_boy:R.drawable.bg_tag_age_girl);	
        headHolder.authImage.setVisibility( item.getAuth()>0 ?View.VISIBLE:View.GONE);
    	StringUtils.setVipIcon(item.getVipLevel(), headHolder.vipImage);
    	StringUtils.setTitle(headHolder.titleText,item.getTitle());
		headHolder.timeText.setText(StringUtils.formatTime(item.getTime()));
		// Content is first built from the text, mentions and reply target relative to the current
		// uid, then converted for faces. LinkMovementMethod makes its links clickable.
		headHolder.contentText.setText(faceHelper.convert(StringUtils.buildContent(item.getContent(),item.getAtUsers(), item.getReplyUser(),UserconfigShareprefence.getString(this, "Uid"),this)));
		headHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
		headHolder.reviewText.setText(new StringBuilder(String.valueOf(item.getCommentCount())).append("条评论").toString());
		headHolder.nameText.setOnClickListener(actionClickListener(TalkAction.toPersonPage,item.getUid(),null));
		headHolder.headImage.setOnClickListener(actionClickListener(TalkAction.toPersonPage,item.getUid(),null));
    }
    
	/**
	 * showDialog and showDialog2 share one CommDialog, created on first use.
	 */
	private void showDialog(String tipInfo,String picUrl,View.OnClickListener onClickListener){
		if(commDialog == null){
			commDialog = new CommDialog(this);
		}
		commDialog.show(onClickListener,tipInfo,null,"取消","确定",picUrl);
	}
	
	/**
	 * Own comments offer delete only. On one's own post, others' comments offer report and delete;
	 * elsewhere they offer report only.
	 */
	void showItemMenu(final TalkItem item){
		boolean flags = item.getCommentUid().equals(uid);
		
		String[] options = null;
		if(talk.getUid().equals(uid)){
		   options = flags? deleteOnlyOptions:bothOptions;
		}else{
		   options = flags?deleteOnlyOptions:reportOnlyOptions;
		}
		listDialog.setItemListener(new ItemMenuListener(this, item));
		listDialog.show(options,R.string.operation);
	}
	
	

   /**
    * An argument of 0 deletes the post with "deldt"; any other value is taken as a comment id and
    * sent with "deldtpl". Both replies arrive as request type 4.
    */
   final void deleteTalk(int i){
	    if(isRequesting){
			showBusyTip(1);
		}else{
			showProgress();
		 requestType = 4;
		 if(i==0){
		   new PublishTalkRequest(this, this,requestType).delete(uid,token,"deldt", new StringBuilder(String.valueOf(talk.getId())).toString(),new StringBuilder(String.valueOf(i)).toString());
		 }else{
			   new PublishTalkRequest(this, this,requestType).delete(uid,token,"deldtpl", new StringBuilder(String.valueOf(talk.getId())).toString(),new StringBuilder(String.valueOf(i)).toString());
		 }
		}
	}
   
   

	/**
	 * Menu for the post from the title button: its author gets delete only and others get report
	 * only.
	 */
	private void showReplyMenu(final TalkItem item){
		boolean flag = item.getUid().equals(uid);
		String[] options = flag?deleteOnlyOptions:commentReportOptions;
		listDialog.setItemListener(new ReplyMenuListener(this, item));
		listDialog.show(options,R.string.operation);
	}
	
	final void refresh(){
		loadTalks(false);
	}
	
	/**
	 * The cursor is 0 on a fresh load or an empty list, otherwise the last comment's commentId.
	 * page is raised before sending, so after a reset the request carries cursor 0 and page 1. The
	 * next load-more with last id 57 sends cursor 57 and page 2.
	 */
	private void loadTalks(boolean flag){
		if(isRequesting){
			showBusyTip(1);
		}else{
	    	isRequesting = true;
	    	int page_t = 0;
	    	if(page!=0&&talks.size()>0){
	    		page_t = ((TalkItem)talks.get(talks.size()-1)).getCommentId();
	    	}
	    	page++;
	    	requestType = 3;
	    	new PublishTalkRequest(this, this,requestType).loadDetail(uid, "dtdtail", new StringBuilder(String.valueOf(talkId)).toString(), null, page_t,page);
		}
	}
	   private void stopLoading(){
		  listView.stopLoadMore();
	   }
	   final void onLoadFinished(){
		  hideFooter();
		  listView.resetHeadView();
		  listView.resetFootView();
		  listView.resetState();
		  listView.setFootViewVisit(View.VISIBLE);
	   }
	   
	    private void showFooter(){
	    	// The list's Boolean tag records whether footView is attached, so the footer is never
	    	// added or removed twice. initViews must set the tag before the first call.
	    	if(!(Boolean) listView.getTag()){
	    		listView.setTag(Boolean.valueOf(true));
	    		listView.stopLoadMore();
	    		listView.addFooterView(footView);
	    	}
	    }
	   
	    private void hideFooter(){
	    	if((Boolean) listView.getTag()){
	    		listView.setTag(Boolean.valueOf(false));
	    		listView.removeFooterView(footView);
	    	}
	    }
	   
	    private void likeTalk(int talkId1){
	    	showProgress();
	    	requestType = 6;
	    	new PublishTalkRequest(this, this,requestType).like(uid, "like", token, new StringBuilder(String.valueOf(talkId1)).toString());
	    }
	/**
	 * A param of 0 reports the post with its author's uid and type "9". Any other param is a
	 * comment id and is sent with the given reason and type "10".
	 */
	void loadData(int param,String reason){
		if(isRequesting){
			showBusyTip(1);
		}else{
			showProgress();
			PublishTalkRequest request = new PublishTalkRequest(this, this, 8);
			if(param == 0){
				request.report(uid, talk.getUid(), token, new StringBuilder(String.valueOf(talk.getId())).toString(), "9");
			}else{
				request.report(uid, reason, token, new StringBuilder(String.valueOf(param)).toString(), "10");
			}
		}
	}
	    
	private void showDialog2(String tipInfo,String reportId,View.OnClickListener onClickListener){
		if(commDialog == null){
			commDialog = new CommDialog(this);
		}
		commDialog.show(onClickListener,tipInfo,null,"取消","确定",reportId);
	}

	@Override
	protected void setLayout(){
		setContentView(R.layout.activity_talk_detail);
	}

	@Override
	public void onFaceClick(int i, int j){
		super.onFaceClick(i, j);
		insertFace(faceHelper.getFace(i,j));
	}

	@Override
	public void onReceive(Intent intent){
		// Only gift broadcasts for the post on screen count. The gift count is raised and the id
		// prepended: "3,1" plus 5 becomes "5,3,1".
		if(intent!=null&&"com.xiehou.gift_send".equals(intent.getAction())){
			TalkItem source_item = (TalkItem) intent.getSerializableExtra("other_msg");
			if(source_item!=null&&(source_item.getId()==talk.getId())){
				GiftInfo giftInfo = (GiftInfo) intent.getSerializableExtra("info");
				if(giftInfo!=null){
					talk.setGiftCount(talk.getGiftCount()+1);
					if(StringUtils.isNotEmpty(giftIds)){
						giftIds = giftInfo.getGiftId() + ","+giftIds;
					}else{
						giftIds = giftInfo.getGiftId();
					}
					updateHeadView();
				}
			}
		}
	}

	@Override
	protected void handleMessage(Message msg){
		// Every message, including the local -300 and -301, closes progress, ends refresh and
		// load-more, and clears isRequesting.
		dismissProgress();
		listView.onRefreshComplete();
		stopLoading();
		isRequesting = false;
		Bundle data = msg.getData();
		switch(msg.what){
		case -301:
			listView.setSelection(talks.size());
			break;
			
		case -300:
			if(!faceOperation.isInited()){
				faceOperation.init(this, faceListener);
				faceOperation.loadFaces();
			}
			faceOperation.setVisibility(View.VISIBLE);
			break;
			
		case 52101:
			if(data==null){
        		showToast("请求失败，请稍后再试...");
        		break;
        	}
			switch(msg.arg1){
			case 3:
			case 46:
				String type = data.getString("type");
				if(StringUtils.isNotEmpty(type)){
					giftIds = type;
				}
				TalkItem t_info = (TalkItem) data.getSerializable("info");
				List<TalkItem> list = (List<TalkItem>) data
						.getSerializable("other_msg");
				// Data type 1 replaces the post and clears the list, type 2 leaves the list
				// unchanged, and other types append. A type 1 with no post aborts with a toast.
				if(msg.arg2 == 1){
					if(t_info!=null){
						talk = t_info;
						title = talk.getSubject() == null?"":title;
						updateHeadView();
						headView.setVisibility(View.VISIBLE);
						bottomLayout.setVisibility(View.VISIBLE);
					}else{
						showToast("请求失败，请稍后再试...");
						break;
					}
				}
				if(list!=null){
					if(msg.arg2 == 1){
						talks.clear();
					}
					if(msg.arg2!=2){
						talks.addAll(list);
					}
				}
				// The empty-list footer appears only when no comments remain after the update.
				if(talks.size()>0){
					hideFooter();
				}else{
					showFooter();
				}
				adapter.notifyDataSetChanged();
				break;
				
			case 5:
				// After a successful send the list reloads from the top, which replaces the
				// locally added state with server data.
				page = 0;
				refresh();
				break;
					
			case 4:
				String idString = data.getString("other_msg");
				// Only an all-digit id is used. A type of -1 means the post itself was removed, so
				// the id goes back with code 1211 and the screen closes. Otherwise the first
				// comment with that id is removed and the count is lowered.
				if(idString!=null&&idString.matches("\\d*")){
					int id_t = Integer.parseInt(idString);
					// -1: the talk itself was deleted
					if(data.getInt("type")  == -1){
						Intent intent = new Intent();
						intent.putExtra("id", id_t);
						intent.putExtra("info",talk);
						setResult(1211, intent);
						finish();
	                	break;
					}
					for(int i=0;i<talks.size();i++){
						if(((TalkItem)talks.get(i)).getCommentId() == id_t){
							talks.remove(i);
							talk.setCommentCount(talk.getCommentCount()-1);
							headHolder.reviewText.setText(new StringBuilder(String.valueOf(talk.getCommentCount())).append("条评论").toString());
	                		break;
	                	}
					}
					if(talks.size()>0){
						hideFooter();
					}else{
						showFooter();
					}
					adapter.notifyDataSetChanged();
				}
				break;

			case 7:
			case 8:
				showToast("举报成功");
				break;

			case 34:
				// onRequestSuccess stores info in msg.obj, so these cases read their message text
				// from there.
				showToast((String) msg.obj);
				break;
			case 22:
				showToast((String) msg.obj);
				finish();
				break;
			}
			break;
			
		case 52102:
			  if(data==null){
	        		showToast("请求失败，请稍后再试...");
	        		break;
	        	}
			  showToast(data.getString("error_msg"));
			  break;
		
		default:
			break;
		}
		
	}

	@Override
	protected void onViewClick(View view){}

	@Override
	public void onAction(final TalkAction action, final Object first,final Object second) {
		Intent i = null;
		switch(action){
		//进入小礼物首页
		case gift:
			i = new Intent(this, GiftReceiveActivity.class);
			i.putExtra("uid", ((TalkItem)first).getUid());
			break;
			
		case addLove:  
			// Likes on one's own post are ignored. Otherwise the like is sent and talk is marked
			// liked with the count raised, before any reply, so the header updates at once.
			TalkItem target = (TalkItem) first;
			if(!target.getUid().equals(uid)){
				if(!target.isLiked()){
					if(isRequesting){
						showBusyTip(1);
					}else{
						likeTalk(target.getId());
						target.setLiked(true);
						target.setLikeCount(target.getLikeCount()+1);
						this.talk = target;
						updateHeadView();
					}
				}else{
					showToast("你已经赞过了");
				}
			}
			break;
		
		case lovePerson:			
			break;
		case toPersonPage:
			i = new Intent(this, UserInfoOtherActivity.class);
			UserInfo info = new UserInfo();
			info.setUid((String)first);
			i.putExtra("userInfo", info);
			i.putExtra("greet_from",7);
			break;
			
		case toBigPicPage:
			if(first instanceof TalkItem&&(second instanceof Integer)){
				i = new Intent(this,MarryDiaryImageActivity.class);
				int pos = (Integer) second;
				TalkItem t = (TalkItem) first;
				i.putExtra("index", pos);
			    i.putExtra("imageBig", t.getImageBig());
				i.putExtra("save", true);
				i.putExtra("imageSmall", t.getImageSmall());
		    	i.putExtra("talk", true);
			}
			break;
			
		case topicFrom:
			if(first!=null&&first instanceof TalkItem){
				int flag = ((TalkItem)first).getTopicType();
				String name = ((TalkItem)first).getTopicId();
				// Topic type 0 opens the topic page with a built TopicInfo, type 1 opens the
				// activity page with the id, and other types open nothing.
				if(flag == 0){
					TopicInfo item = new TopicInfo();
					item.setTopicId(name);
					item.setTopicName(((TalkItem)first).getTopicName());
					i = new Intent(this, TopicDetailActivity.class);
					i.putExtra("info",item);
				}else{
					if(flag == 1){
						i = new Intent(this, TopicActDetailActivity.class);
						i.putExtra("info",name);
					}
				}
			}
			break;
		case sendGift:
			if(first!=null&&first instanceof TalkItem){
				TalkItem other = (TalkItem) first;
				if(other.getUid().equals(uid)){
					showToast("自己不能送自己礼物");
				}else{
					i = new Intent(this, GiftSendActivity.class);
					i.putExtra("type", true);
					i.putExtra("info", (TalkItem) first);
					i.putExtra("head", other.getHead());
					i.putExtra("uid", other.getUid());
					i.putExtra("name", other.getName());
				}
			}
			break;
		default:
			break;
		}
		if(i!=null){
			startActivity(i);
		}
	
		
	}

	@Override
	protected void onRequestSuccess(Object info, Object otherMsg, Object type,
			int reqType, int dataType, int what){
		// Packs any result into one message: arg1 holds the request type, arg2 the data type, and
		// the three payloads go under "info", "other_msg" and "type" for handleMessage to read.
		Message msg = new Message();
		msg.arg1 = reqType;
		msg.arg2 = dataType;
		Bundle data = new Bundle();
		data.putSerializable("info", (Serializable) info);
		data.putSerializable("other_msg", (Serializable) otherMsg);
		data.putSerializable("type", (Serializable) type);
		data.putSerializable("id", what);
		msg.obj = info;
		msg.setData(data);
		msg.what = 52101;
		handler.sendMessage(msg);
		
	}
	
	@Override
	protected void onRefresh(){
	   // Pull-to-refresh loads through loadTalks, so it is refused with the busy tip while another
	   // load runs.
	   listView.prepareRefresh();
	   loadTalks(true);
	}
	
	@Override
	protected void initData(){
		// The post id comes from the "info" extra, defaulting to 0. The gift receiver registered
		// here is released in onDestroy.
		talkId = getIntent().getIntExtra("info", 0);
		talks = new ArrayList();
		atUsers = new  ArrayList();
		imageLoader = ImageLoader.getInstance(this);
		page = 0;
	    listDialog = new CommListviewDialog(this);
	    adapter = new TalkAdapter(this,this,talks);
	    faceHelper = new FaceUtil(this);
	    requestSeq = 0;
	    pendingItems = new SparseArray();
	    username = UserconfigShareprefence.getString(this, "username");
	    recentContactDao = new RecentContactsDao(XiehouApplication.getInstance().getDbHelper());
		title = "";
	    receiver = new BaseReceiver(this, this);
		receiver.register(new  String[]{"com.xiehou.gift_send"});
		vipLevel = getSharedPreferences("user", MODE_PRIVATE).getInt("vipLevel", 0);
		// The 100dp size is for a lone header image and 74dp for each of several.
		bigParams = new LinearLayout.LayoutParams(StringUtils.dip2px(this, 100.0F),StringUtils.dip2px(this, 100.0F));
		smallParams = new LinearLayout.LayoutParams(StringUtils.dip2px(this, 74.0F),StringUtils.dip2px(this, 74.0F));
	}
	
	@Override
	protected void initViews(){
		this.initHeadView();
		titleLeftText.setText(R.string.back);
		titleText.setText("详情");
		titleRightText.setVisibility(View.GONE);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setOnClickListener(this);
		this.footView = LayoutInflater.from(this).inflate(R.layout.include_talk_foot, null);
		
		bottomLayout = (LinearLayout) findViewById(R.id.talk_ll_bottom);
		// The header and input bar stay hidden until a detail load with data type 1 supplies the
		// post.
		headView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		faceButton = (ImageView) findViewById(R.id.talk_iv_face);
		faceButton.setTag(Boolean.valueOf(true));
		atButton = (ImageView) findViewById(R.id.talk_iv_at);
		inputEdit = (EditText) findViewById(R.id.talk_et);
		// Caps typed text at 140 characters, the same limit the mention check in onActivityResult
		// keeps.
		inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
		sendButton = (TextView)  findViewById(R.id.talk_tv_send);
		faceOperation = (ScrollFaceOperation) findViewById(R.id.talk_sfo_detail);
		
		faceButton.setOnClickListener(this);
		atButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		listView = (PullToRefreshListViewHead) findViewById(R.id.talk_lv_multitype);
		listView.setHeadView(headView);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		listView.setonRefreshListener(new RefreshListener(this));
		listView.setOnScrollListener(new ScrollListener(this));
		listView.setAdapter(adapter);
		// Starts the footer flag at false, as showFooter and hideFooter require.
		listView.setTag(Boolean.valueOf(false));
		inputEdit.setOnTouchListener(new InputTouchListener(this));
		inputEdit.addTextChangedListener(new InputWatcher(this));
		sendButton.setEnabled(false);
		detailLayout = (LinearLayout) findViewById(R.id.talk_ll_detail);
		detailLayout.setOnClickListener(this);
		
	}
	
	@Override
	protected void onDestroy() {
		if(receiver!=null){
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Later resumes, such as returning from a gift or profile screen, reset page and reload
		// from the top.
		if(firstResume){
			firstResume = false;
		}else{
			page = 0;
			loadTalks(true);
		}
		super.onResume();
		
	}
	
}

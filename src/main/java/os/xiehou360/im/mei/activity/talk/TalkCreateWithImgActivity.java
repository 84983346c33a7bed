/*
 * Lets the user compose a post from text, emoji, @-mentioned contacts and selected images, then
 * hands the result off as a broadcast. Intent extras set the tag, the creation source and the
 * broadcast action, and may carry a prefilled TalkPublishInfo. On submit, with no images the info
 * is sent at once. Otherwise each image is scaled, compressed and saved on the UI thread, and the
 * handler publishes once the saved count matches the adapter's real size. The picker, image viewer
 * and contact screen report back through onActivityResult, which updates the grid, the image hint
 * and the mention list.
 */
package os.xiehou360.im.mei.activity.talk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.RecentContactsActivity;
import os.xiehou360.im.mei.activity.talk.img.bean.TalkPublishInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.RecentContactsDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.filter.ImageData;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.ScrollFaceOperation;

public class TalkCreateWithImgActivity extends BaseActivity implements View.OnClickListener{

	private EditText mEtContent;
	private int mTagId;
	private String mTagName;
	private TextView mTvTxtCount;
	private TextView mTvImgNotice;
	private MyGridView mGvSctImg;
	private TalkCreate4PicAdapter mAdapter;
	private TalkPublishInfo mPublishInfo;
	private FaceUtil mFaceUtil;
	private List<UserInfo> mAtMsg;
	private String mAtMsgStr;
	private RecentContactsDao mDao;
	private Handler mHandler;

	private ScrollFaceOperation mScrollFaceOperation;
	
	/**
	 * Sent as the anonymity flag in decodeTalkInfo.
	 */
	private boolean isNoname=false;
	
	/**
	 * Filled by decodeBitmap with local paths of the compressed copies and reset at each publish;
	 * it becomes the image list of the published info.
	 */
	private List<String> mSavedImgPaths;
	/**
	 * Compared with the adapter's real size after each successful save to tell when every image is
	 * stored.
	 */
	private int mSaveSuccessCount=0;
	/**
	 * Broadcast action for the finished post; onCreate replaces it by creation source and then by
	 * an explicit extra.
	 */
	private String mAction="com.xiehou.publish.talk.success";
    /**
     * Scratch list of mentioned users whose names no longer appear in the text, refilled on each @
     * tap.
     */
    private List<UserInfo> mTmpList = new ArrayList<UserInfo>();

    private static final int AT_MSG_REQUEST_CODE = 1307;
    
    private UserconfigShareprefence userconfigShareprefence;
    /**
     * 话题创建来源  0：首页，1：话题，2：我的话题
     */
    private int mTalkCreateFrom=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_with_pic_create);
        
        userconfigShareprefence = new UserconfigShareprefence(this);
        mTalkCreateFrom=getIntent().getIntExtra("talk_create_from", 0);
        mTagId = getIntent().getIntExtra("talk_select_tag_id", 0);
        mTagName = getIntent().getStringExtra("talk_select_tag");
        
        mDao = new RecentContactsDao(XiehouApplication.getInstance().getSqliteInstance());
        // Source 1 selects the topic action, 2 the mine action, and anything else the default.
        if(mTalkCreateFrom==1){
        	mAction="com.xiehou.publish.talk.success.topic";
        }else if(mTalkCreateFrom==2){
        	mAction="com.xiehou.publish.talk.success.mine";
        }else{
        	mAction="com.xiehou.publish.talk.success";
        }
        
        
        initHandler();
        // Must run before initHaveData, which writes into mEtContent and mAdapter created here.
        initUI();
        //带着已有内容过来时，填充数据
        if(getIntent().hasExtra("info")){
        	mPublishInfo=(TalkPublishInfo) getIntent().getSerializableExtra("info");
        	initHaveData();
        }
        // Checked last so an explicit action name wins over the source-based choice.
        if (getIntent().hasExtra("publish_action_name")) {
            mAction=getIntent().getStringExtra("publish_action_name");
        }
    }
    
    
    @Override
   	protected void onDestroy() {
   		
   		mTmpList.clear();
   		mTmpList = null;
   		super.onDestroy();
   	}

	private void initHaveData(){
		if(mTagId==0){//发动态
    		title_tv.setText(R.string.txt_send_dynatic);
    	}else{
    		title_tv.setText("#"+mTagName);
    	}
		// A search origin forces the tag title even when the tag id is 0.
		if(getIntent().getBooleanExtra("talk_create_from_search", false)){
    		title_tv.setText("#"+mTagName);
    	}
		mEtContent.setText(mPublishInfo.getContext());
		// The prefilled info must carry a non-null image list, since isEmpty is called on it.
		List<String> imgurls=mPublishInfo.getImgurls();
		
		mAdapter.addImgs(imgurls, true);
		if(!imgurls.isEmpty()){
			mTvImgNotice.setVisibility(View.GONE);
		}else{
			mTvImgNotice.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void setFace(int faceTitle, int type) {
		super.setFace(faceTitle, type);
		setFaceContent(mFaceUtil.getFaceText(faceTitle, type));
	}

	@Override
	public void setFaceContent(String content) {
		// With empty or blank text, the face replaces the content and the cursor moves to the end.
		if(mEtContent.getText().toString().trim().equals("")){
			mEtContent.setText(mFaceUtil.addSmileySpans(content));
			Editable ea = mEtContent.getText();
			Selection.setSelection(ea, ea.length());
		}else{
			/**
			 * 有光标处添加表情
			 */
			int index=mEtContent.getSelectionStart();
			Editable edit=mEtContent.getEditableText();//获取EditText的文字 
			// A cursor outside the text or at its end appends instead; for text "abc" with the
			// cursor at 3, index equals the length, so this path runs.
			if(index < 0 || index >= edit.length()){ 
				mEtContent.setText(mFaceUtil.addSmileySpans(mEtContent.getText().toString() + content));
				Editable ea = mEtContent.getText();
				Selection.setSelection(ea, ea.length());
				return;
			}
			// Inserts at the cursor, re-renders smiley spans over the whole text, then puts the
			// cursor after the insert: index 1 plus a 4-character face gives 5.
			edit.insert(index, content);
			mEtContent.setText(mFaceUtil.addSmileySpans(mEtContent.getText()));
			Editable ea = mEtContent.getText();
			Selection.setSelection(ea, index+content.length());
		}
	}

	@Override
	public void deleteFaceImage() {
		super.deleteFaceImage();
		// A synthetic DEL key removes the character before the cursor, as the keyboard would.
		mEtContent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	    //处理通知
		@SuppressLint("HandlerLeak")
		private void initHandler() {
			mFaceUtil = new FaceUtil(this);
			mAtMsg = new ArrayList<UserInfo>();
	        // Message codes: all images saved triggers publishing, a save failure shows a toast,
	        // and -300 shows the face panel.
	        mHandler = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	                super.handleMessage(msg);
	                switch (msg.what) {
					case 100077://图片全部保存完成
						decodeTalkInfo();
						break;
					case 100088://失败提示
						showToast("图片保存失败，请重试");
						break;
					case -300://显示表情面板
						// The face panel is initialised only on its first showing, in no-send
						// mode.
						if (!mScrollFaceOperation.isInit()) {
	                        mScrollFaceOperation.init(TalkCreateWithImgActivity.this, screenWidth);
	                        mScrollFaceOperation.needNoSend();
	                    }
	                    mScrollFaceOperation.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
	            }
	        };
		}

	
	private void initUI(){
		findTitleView();
		
		title_left_tv.setText(R.string.cancel);
		title_left_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mEtContent = (EditText) findViewById(R.id.et_talk_msg);
		//如果是标签就设置标签的名字
		if(mTagId==0){
    		title_tv.setText("发动态");
    	}else{
    		title_tv.setText("#"+mTagName);
    		if(mTagName.equals("征男友")){
    			mEtContent.setHint(R.string.talk_msg_hint_boy);
    		}else if(mTagName.equals("征女友")){
    			mEtContent.setHint(R.string.talk_msg_hint_girl);
    		}
    	}
		//如果是从搜索过来的话
		if(getIntent().getBooleanExtra("talk_create_from_search", false)){
			title_tv.setText("#"+mTagName);
		}
		
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText(R.string.commit);
		title_right_tv.setEnabled(false);
		
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		mTvTxtCount = (TextView) findViewById(R.id.tv_talk_count);
		
		mTvImgNotice = (TextView) findViewById(R.id.tv_talk_img_notice);
		
		//算出总的宽度
		int w = screenWidth - Commtool.dip2px(this, 32.0F);
		FrameLayout.LayoutParams fParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fParams.gravity=Gravity.CENTER_VERTICAL;
		fParams.leftMargin=w/6+Commtool.dip2px(this, 32);
		//marginleft为w/6+32
		mTvImgNotice.setLayoutParams(fParams);
		
		findViewById(R.id.talk_iv_face).setOnClickListener(this);
		findViewById(R.id.talk_iv_at).setOnClickListener(this);
		mGvSctImg = (MyGridView) findViewById(R.id.gv_talk_publish_img);
		mAdapter = new TalkCreate4PicAdapter(this, screenWidth);
		
		mScrollFaceOperation = (ScrollFaceOperation) findViewById(R.id.talk_sfo_detail);
		mSavedImgPaths=new ArrayList<String>();
		//添加adapter
		mGvSctImg.setAdapter(mAdapter);
		mGvSctImg.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While the grid is below capacity, its last cell is the add button, which opens
				// the picker with the current count. Every other cell, and every cell when full,
				// opens the viewer at that position.
				if(mAdapter.getRealSize()<mAdapter.getCount()){
					if(position==mAdapter.getCount()-1){
						Intent intent = new Intent(TalkCreateWithImgActivity.this, SelectImageActivity.class);
						intent.putExtra("has_selected_count", mAdapter.getRealSize());
						startActivityForResult(intent, SELECT_IMG_REQUEST_CODE);
					}else{
						Intent intent = new Intent(TalkCreateWithImgActivity.this, TalkImageViewWithDeleteActivity.class);
						intent.putExtra("talk_image_show_list", (Serializable) mAdapter.getSelectImages());
						intent.putExtra("talk_image_show_index", position);
						startActivityForResult(intent, SELECT_IMG_VIEWF_WITH_DELETE);
					}
				}else{
					Intent intent = new Intent(TalkCreateWithImgActivity.this, TalkImageViewWithDeleteActivity.class);
					intent.putExtra("talk_image_show_list", (Serializable) mAdapter.getSelectImages());
					intent.putExtra("talk_image_show_index", position);
					startActivityForResult(intent, SELECT_IMG_VIEWF_WITH_DELETE);
				}
			}
	
		});
		
		mEtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the length out of 1000. Submit is enabled only by non-empty
				// text, so images alone cannot enable it.
				mTvTxtCount.setText(s.length() + "/1000");
				if (s.length() > 0) {
					title_right_tv.setEnabled(true);
				} else {
					title_right_tv.setEnabled(false);
				}
			}
		});
		
		// Touching the text hides the face panel and refreshes the counter. Returning false lets
		// the EditText still take focus and place the cursor.
		mEtContent.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						mTvTxtCount.setText(mEtContent.getText().toString()
								.length()
								+ "/1000");
					} catch (Exception e) {
					}
				}
				if (mScrollFaceOperation.getVisibility() == View.VISIBLE) {
					mScrollFaceOperation.setVisibility(View.GONE);
				}
				
				mTvTxtCount.setText(mEtContent.getText().toString()
						.length()
						+ "/1000");
				return false;
			}
			
		});
	}
	
	//图片库
	private static final int SELECT_IMG_REQUEST_CODE = 10009;
	//图片查看器
	private static final int SELECT_IMG_VIEWF_WITH_DELETE = 10010;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv://取消
			showConfirm();
			break;
		case R.id.title_right_tv://提交
			// When the base check requires binding, the bind dialog opens instead of publishing.
			if(checkNeedBind()){
	    		showBindDialog();
	    	}else{
				publishTalk();
	    	}
			
			break;
		case R.id.talk_iv_face:
			Commtool.closeKeybord(this, mEtContent);
        	// Waits 200 ms after closing the keyboard, then posts -300 so the handler shows the
        	// face panel.
        	mHandler.sendEmptyMessageDelayed(-300, 200);
			break;
		case R.id.talk_iv_at:
			String all=mEtContent.getText().toString();
			Commtool.closeKeybord(this, mEtContent);
			// Prunes mentions whose names were edited out: with mentions A and B but only "@A"
			// left in the text, B is dropped before the list goes to the contact screen.
			mTmpList.clear();
			//去掉内容里已经删除的@用户
			for (UserInfo info:mAtMsg) {
				String name=info.getName();
				if(!all.contains(name)){
					mTmpList.add(info);
				}
			}
			mAtMsg.removeAll(mTmpList);
			Intent it = new Intent(this, RecentContactsActivity.class);
	        it.putExtra("list", (Serializable) mAtMsg);
	        it.putExtra("type", -1);
	        startActivityForResult(it, AT_MSG_REQUEST_CODE);
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * 解码图片,并且压缩再保存在本地，在取到当前的地址，
	 */
	private void decodeBitmap(String pathName, int postion) {
		// The copy is named after the source file inside xiehou/image_cache on external storage.
		String savepath = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ File.separator + "xiehou" + File.separator
					+ "image_cache" + File.separator
					+ FileUtil.getFilename(pathName);
		Bitmap bitmap=Commtool.fitSizeImg(pathName);
		Bitmap mp=Compress(bitmap);
		// decodeBitmap runs synchronously inside publishTalk's loop. The completion message is
		// only queued, so decodeTalkInfo runs after the loop ends. After a failure the count never
		// reaches the target, so nothing is published.
		boolean saveSuccess=FileUtil.saveImageInlocal(mp, savepath);
		if(saveSuccess){
			mSavedImgPaths.add(savepath);
			mSaveSuccessCount++;
			if(mSaveSuccessCount==mAdapter.getRealSize()){
				mHandler.sendEmptyMessage(100077);
			}
		}else{
			mHandler.sendEmptyMessage(100088);
		}
		
		// Both bitmaps are recycled after saving to free their pixel memory.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if (mp != null && !mp.isRecycled()) {
			mp.recycle();
		}
	}
	
	/**
	 * 压缩图片，
	 * @param bitmap
	 * @return
	 */
	public Bitmap Compress(Bitmap bitmap) {
		// Keeps the aspect ratio and caps the width at ImageData.minWidth. With a cap of 640, a
		// 1600×1200 image has scale 0.75 and becomes 640×480. A null or recycled input, or a
		// scaling exception, yields null.
		Bitmap scaled=null;
		if (bitmap != null && !bitmap.isRecycled()) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			float scale = (float) height / (float) width;
			if(width>=ImageData.minWidth){
				width=ImageData.minWidth;
			}
			int scaledHeight = (int) (scale * width);
			try {
				scaled = Bitmap.createScaledBitmap(bitmap, width, scaledHeight, true);
			} catch (Exception e) {
				 System.gc(); 
			}
		}
		return scaled;
	}
	
	/**
	 * 组装@用户、文字、图片、是否匿名、标签等发布信息，通过广播发出
	 */
	private void decodeTalkInfo(){
		// Joins mentions as "@name^#uid" with "^@#" between them; users A/1 and B/2 give
		// "@A^#1^@#@B^#2" once the trailing separator is cut. Each mentioned user is also stored
		// in recent contacts.
		StringBuffer buffer=new StringBuffer();
		for (UserInfo userInfo : mAtMsg) {
			buffer.append("@");
			buffer.append(userInfo.getName());
			buffer.append("^#");
			buffer.append(userInfo.getUid());
			buffer.append("^@#");
			//保存到本地
			mDao.insertData(userInfo);
		}
		if(buffer.length()>1){
			mAtMsgStr=buffer.substring(0, buffer.lastIndexOf("^@#"));
		}
		// The info travels under "talk_object_publish" on the chosen action, and the screen closes
		// right after sending.
		Intent intent = new Intent(mAction);
		TalkPublishInfo info = new TalkPublishInfo();
		info.setTagId(mTagId);
		info.setContext(mEtContent.getText().toString());
		info.setAnonymoused(isNoname);
		info.setImgurls(mSavedImgPaths);
		info.setTagName(mTagName);
		info.setAtMsg(mAtMsgStr);
		intent.putExtra("talk_object_publish", info);
		sendBroadcast(intent);
		finish();
	}
	
	/**
	 * 发布动态，有图片时先压缩保存
	 */
	private void publishTalk(){
		// Without images the info is sent at once. Otherwise the counter and path list are reset
		// so an earlier attempt's results are not mixed in.
		if(mAdapter.getSelectImages().size()==0){
			decodeTalkInfo();
		}else{
			mSaveSuccessCount=0;
			mSavedImgPaths.clear();
			for (int i=0;i<mAdapter.getSelectImages().size();i++) {
				decodeBitmap(mAdapter.getSelectImages().get(i),i);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker results are added to the grid, and the hint hides.
		if (requestCode == SELECT_IMG_REQUEST_CODE && resultCode == RESULT_OK) {// 图片库选择
			List<String> imgurls = (List<String>) data.getSerializableExtra("select_img_for_talk");
			// 显示已选择的图片
			mTvImgNotice.setVisibility(View.GONE);
			mAdapter.addImgs(imgurls,false);
		}
		
		// The viewer returns the images left after deletions; the hint reappears when none remain.
		if (requestCode == SELECT_IMG_VIEWF_WITH_DELETE && resultCode == RESULT_OK) {// 图片查看器返回
			List<String> imgurls = (List<String>) data.getSerializableExtra("talk_image_select_with_delete");
			// 显示已选择的图片
			mAdapter.addImgs(imgurls,true);
			if(mAdapter.getRealSize()==0){
				//不显示的时候，加上提示
				mTvImgNotice.setVisibility(View.VISIBLE);
			}else{
				mTvImgNotice.setVisibility(View.GONE);
			}
		}
		
		// Each returned name is appended as "@name" only while the text stays under 501
		// characters. For example, 495 characters plus "@" and a 6-letter name is 502, so a toast
		// shows and later names are skipped.
		if(requestCode == AT_MSG_REQUEST_CODE && 1307==resultCode){
            List<UserInfo> infos = (List<UserInfo>) data.getSerializableExtra("userInfos");
            if(infos != null){
            	for (UserInfo userInfo : infos) {
            		String info=mEtContent.getText().toString();
            		if((info.length() + 1 + userInfo.getName().length())<501){
            			mEtContent.setText(mFaceUtil.addSmileySpans(info + "@" + userInfo.getName()));
            			Editable ea = mEtContent.getText();
            			Selection.setSelection(ea, ea.length());
            			mAtMsg.add(userInfo);
            		}else{
            			showToast("限制输入字数为500字");
            			break;
            		}
				}
            }
		}
		
		// Any returning screen closes an open face panel.
		if(mScrollFaceOperation.getVisibility()==View.VISIBLE){
			mScrollFaceOperation.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same discard confirmation as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			showConfirm();
			return false;
		}else{
            return super.onKeyDown(keyCode, event);
        }
		
	}
	
	private void showConfirm(){
		// Empty text with no images closes at once. Otherwise a dialog asks for confirmation: the
		// first button discards and closes, and the second keeps editing.
		if(StringUtils.isEmpty(mEtContent.getText().toString())&&mAdapter.getRealSize()==0){
			finish();
		}else{
			final CommDialog dialog = new CommDialog(this);
			dialog.showDialogComm(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TalkCreateWithImgActivity.this.finish();
					dialog.dismiss();
				}
			}, null, "所编辑内容将丢失，确定取消吗？", getString(R.string.cancel),new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}, "继续编辑");
		}
	}
	
	private void showToast(String ms){
		XiehouApplication.getInstance().showToast(ms);
	}
}

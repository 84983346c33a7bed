/*
 * Lets the user write a text entry of up to 140 characters, optionally with face emoticons, pick
 * one of four types with a radio group, and send it with request code 2260. Each edit updates a
 * remaining-character counter and enables the commit button only while the box holds text. Face
 * picks and face text go through insertText, which reparses the whole text into face spans.
 * Network callbacks become Messages for a handler created on the UI thread, which closes the
 * screen on success or shows a toast on failure. Leaving with unsent text asks for confirmation
 * first.
 */
package os.xiehou360.im.mei.activity.marry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.base.net.api.request.MarriageRequest;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.ScrollFaceOperation;

public class MarriageTreeAddActivity extends BaseActivity implements View.OnClickListener ,RequestCallback{

	private ImageButton faceButton;// 添加表情
	private RadioGroup radioGroup;
	ScrollFaceOperation faceOperation;//扩展表情栏
	EditText nameEdit;
	/**
	 * Type sent with the entry: the radio group maps rb0..rb3 to 0..3, and the value stays 0 if no
	 * button is ever checked.
	 */
	int requestType;
	private Handler handler;
	TextView limitCountView;
	private UserconfigShareprefence textFilter;
	/**
	 * Created on the first confirmExit that finds unsent text, then reused.
	 */
	CommDialog dialog;
	
	private void initViews(){
		initTitleBar();
		nameEdit = (EditText)findViewById(R.id.name_et);
		faceButton = (ImageButton) findViewById(R.id.img_chat_face);
		radioGroup = (RadioGroup) findViewById(R.id.rg);
		faceOperation = (ScrollFaceOperation) findViewById(R.id.scrollface_operation);
		limitCountView = (TextView)findViewById(R.id.limit_count_tv);
		leftTitleView.setText(R.string.back);
		titleView.setText(R.string.marriage_tree_send);
		rightTitleView.setText(R.string.commit);
		// Commit starts disabled; the text watcher enables it once the box holds at least one
		// character.
		rightTitleView.setEnabled(false);
		leftTitleView.setOnClickListener(this);
		rightTitleView.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		// Value for an empty box; the watcher rewrites it as 140 minus the current length.
		limitCountView.setText("140字");
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rb0){
                	requestType = 0;
                }else if(checkedId==R.id.rb2){
                	requestType = 2;
                }else if(checkedId==R.id.rb1){
                	requestType = 1;
                }else if(checkedId==R.id.rb3){
                	requestType = 3;
                }
            }
        });
		nameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts raw characters, so a 5-character text shows 135字; whitespace counts here,
				// unlike the trimmed check in submit.
				limitCountView.setText( (140 - s.length()) + "字");
				if(s.length() == 0){
					rightTitleView.setEnabled(false);
				}else {
					rightTitleView.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		nameEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger-up the face panel is hidden; returning false lets the EditText still
				// handle the touch and place the cursor.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					faceOperation.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		StringUtils.showKeyboard(getApplicationContext(),nameEdit);
		
		
	}
	
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				// Success of the send request, whose code onSuccess copies into what: the progress
				// dialog closes and so does the screen.
				case 2260:
					dismissProgressDialog();
					finish();
					break;
				// Failure: obj holds the error text passed to onFailure.
				case 100000:
					dismissProgressDialog();
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;
				// Posted 200 ms after onClick asks for the keyboard to hide, then shows the face
				// panel; it falls into the empty default.
				case 1:
					faceOperation.setVisibility(View.VISIBLE);
					StringUtils.hideKeyboard(MarriageTreeAddActivity.this, nameEdit);
				default:
					break;
				}				
			}
		};

		
	}
	
	/**
	 * Confirm in the discard dialog closes the screen; refuse leaves the draft open.
	 */
	private View.OnClickListener discardListener = new CommDialog.DialogClickListener() {
		
		@Override
		public void refuse() {
			
		}
		
		@Override
		public void comfirm() {
			finish();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marry_send_marriage);
		// Created before initViews; insertText and onFaceSelected use it to look up and parse face
		// text.
		textFilter = new UserconfigShareprefence(getApplicationContext());
		initHandler();
		initViews();
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Drops pending messages, such as a delayed panel message or a late response, so none runs
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onFaceSelected(int group, int position) {
		super.onFaceSelected(group, position);
		String content = textFilter.getFaceText(group,position);
		// Example: 138 characters plus a 4-character face text gives 142, over the 140 limit, so
		// the face is refused with a toast.
		if(nameEdit.getText().length()+content.length() > 140){
			XiehouApplication.getInstance().showToast("已超出字数");
			return;
		}else {
			insertText(content);
		}
	}
	
	@Override
	public void onSuccess(Object operator, Object oper, Object result, int requestType, int requestResult, int loadType) {
		// Posts to the handler instead of touching views here; what takes the request code (2260
		// for submit) and obj the operator object.
		Message message = new Message();
		message.what = requestType;
		message.obj = operator;
		handler.sendMessage(message);
	}
	
	@Override
	public void onFailure(String msg, int requestType, int loadType) {
		Message message = new Message();
		message.what=100000;
		message.obj = msg;
		handler.sendMessage(message);
	}

	@Override
	public void onFaceText(String content) {
		insertText(content);
	}
	
	private void insertText(String content){
		// A blank or whitespace-only box is replaced entirely by the parsed content, with the
		// cursor at the end.
		if(nameEdit.getText().toString().trim().equals("")){
			nameEdit.setText(textFilter.parseFaces(content));
			Editable edittable = nameEdit.getText();
			Selection.setSelection(edittable, edittable.length());
		}else{
			int editResId = nameEdit.getSelectionStart();
			Editable edittable = nameEdit.getEditableText();
			// Cursor strictly inside the text: insert there. For example, cursor 1 in "abc" with 4
			// inserted characters ends at 5. A cursor at the end (3 for "abc") or -1 takes the
			// append branch.
			if (editResId >=0 && editResId<edittable.length()) {
				edittable.insert(editResId,content);
				// setText replaces the Editable, so the cursor is set again on the new text.
				nameEdit.setText(textFilter.parseFaces(nameEdit.getText()));
				Selection.setSelection(nameEdit.getText(), editResId + content.length());
			}else {
				nameEdit.setText(textFilter.parseFaces(nameEdit.getText().toString()+ content));
				Editable edittable2 = nameEdit.getText();
				Selection.setSelection(edittable2,edittable2.length());
			}
		}
	}
	
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
		 boolean result = false;
	     // Back key-down is consumed here: it closes an open face panel, otherwise it runs
	     // confirmExit, and result stays false. Every other event, back key-up included, goes to
	     // the default dispatch.
	     if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	    	 
	    	 if(faceOperation.getVisibility() == View.VISIBLE){
	    		 faceOperation.setVisibility(View.GONE);
	    	 }else {
	    		 confirmExit();
			 }
		 }else{
			 result = super.dispatchKeyEvent(event);
		 }    
		 return result;     
	  }

	private void confirmExit() {
		// Text that is empty after trimming closes the screen at once; otherwise the discard
		// dialog asks first.
		if(!nameEdit.getText().toString().trim().equals("")){
			if(dialog == null)
				dialog = new CommDialog(this);
			dialog.showDialog(discardListener, -4, "荷包未发布，是否放弃？", null);
		}else {
			finish();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_chat_face:
			// Toggle: with the panel gone, hide the keyboard and show the panel 200 ms later via
			// message 1; with it shown, hide it and bring the keyboard back.
			if (faceOperation.getVisibility() == View.GONE) {
				StringUtils.hideKeyboard(this, nameEdit);
				handler.sendEmptyMessageDelayed(1, 200);
			} else {
				faceOperation.setVisibility(View.GONE);
				StringUtils.showKeyboard(this, nameEdit);
			}
			break;
		case R.id.title_left_tv:
			StringUtils.hideKeyboard(this, nameEdit);
			confirmExit();
			break;
		case R.id.title_right_tv:
			submit();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onFaceDelete() {
		super.onFaceDelete();
		// Sends a delete key-down to the box, so the character before the cursor is removed as
		// with the keyboard's delete key.
		nameEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	@Override
	public void submit() {
		// Blank text sends nothing, and while the inherited requesting flag is set no new request
		// starts.
		if(nameEdit.getText().toString().trim().equals(""))
			return;
		if(!requesting){
			showProgressDialog(R.string.app_name, "正在操作,请稍后...");
			// Request code 2260 comes back as requestType in onSuccess and selects the handler's
			// success case.
			new MarriageRequest(getApplicationContext(), this, 2260)
							.sendMarriage(getUid(),getLoginCode(), nameEdit.getText().toString(), requestType);
		}
	}

}

/*
 * Shows one memorial day or birthday record so it can be added, viewed, edited or deleted, with
 * the mode taken from the "type" intent extra. onCreate reads the record and copies its content,
 * repeat and time into a separate snapshot object. initWidth then binds the views, and setContent
 * picks which controls work for the mode and for whether the record's uid matches the signed-in
 * user. Saving or deleting builds a MarryOperation with a what-code; its despatch or
 * handleErrorInfo callback posts a Message to the handler, which hands the result back with result
 * code 1315 and finishes. backAction compares the edited fields with the snapshot to decide
 * whether to ask before discarding.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MemorialDayInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.MemorildayTip;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.DatePickDialog;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.MyTextWatcher;

/**
 * 添加和编辑纪念日，生日；
 */
public class MarryMemorialdayEditActivity extends BaseActivity implements
		HttpMsg, View.OnClickListener {
	private MyEditText memoryday_content_edittext;
	private LinearLayout memoryday_time_ll, memoryday_repeat_ll;
	private Handler handler;
	private DatePickDialog datePickDialog;
	private TextView memoryday_time_tv, memoryday_repeat_tv;
	/** 重复，0:不重复;1:每周重复;2:每月重复;3:每年重复 */
	private String repeats[] = { "不重复", "每周重复", "每月重复", "每年重复" };
	/**
	 * memorialDayInfo is the working record, changed by the date picker, the repeat result and the
	 * save methods; memorialDayInfoTemp keeps the values from opening and is read only by
	 * backAction.
	 */
	private MemorialDayInfo memorialDayInfo, memorialDayInfoTemp;
	Intent it;
	private CommDialog commDialog;
	private Button operation_btn;
	private ImageView ic_arrow;
	/**
	 * Taken from the "timeNow" extra, or from Commtool.getCurrentdate when absent; it is the
	 * picker's fallback start date and the reference date for reminder calculation.
	 */
	private String currentDate;//获取当前时间
	/**
	 * Value 6 never arrives here; it is only written into the edit-success result and expected
	 * from the repeat screen's result.
	 */
	private int type;//1添加，2详情，3、4生日，5编辑
	/**
	 * Echoed back in edit and delete results so the caller can locate the entry it listed.
	 */
	private int index;
	@Override
	protected void onDestroy() {
		// Drops any queued result so the handler cannot call setResult or finish after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_marry_edit_memorialday);
		type = getIntent().getIntExtra("type", 0);
		if (getIntent().getExtras().get("memorialDayInfo") != null) {
			memorialDayInfo = (MemorialDayInfo) getIntent().getExtras().get(
					"memorialDayInfo");
		}
		// A separate object, so later setters on memorialDayInfo leave these original values
		// intact for backAction's comparison.
		memorialDayInfoTemp = new MemorialDayInfo();
		memorialDayInfoTemp.setCotnent(memorialDayInfo.getCotnent());
		memorialDayInfoTemp.setRepeat(memorialDayInfo.getRepeat());
		memorialDayInfoTemp.setTime(memorialDayInfo.getTime());
		datePickDialog = new DatePickDialog(this);
		currentDate = getIntent().getStringExtra("timeNow");
		if (currentDate==null) {
			currentDate = Commtool.getCurrentdate();
		}
		// The first two arguments are 1965 and either 1996 for birthday types 3 and 4 or 2065
		// otherwise; the start date is the record's time when valid, else currentDate.
		datePickDialog.resetDate(1965, type == 3 || type == 4 ? 1996 : 2065 ,memorialDayInfo != null
				&& Commtool.stringValid(memorialDayInfo.getTime()) ? memorialDayInfo
				.getTime() : currentDate);
		// The default is the field's own value, 0, when the extra is missing.
		index = getIntent().getIntExtra("index", index);
		// The handler must exist before any request can call despatch, so it is built before the
		// views and listeners.
		initHandler();
		initWidth();
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for every message, failures included, clearing the loading state set before
				// each request.
				setUnloading();
				switch (msg.what) {
				case 2270:
					// 添加成功
					memorialDayInfo = (MemorialDayInfo) msg.obj;
					it = new Intent();
					it.putExtra("type", type);
					memorialDayInfo.setUid(getMyUid());
					it.putExtra("memorialDayInfo", memorialDayInfo);
					setResult(1315, it);
					XiehouApplication.getInstance().showToast("添加成功");
					finish();
					break;
				case 2271:
					// 编辑成功
					it = new Intent();
					// Edit success reports type 6 instead of the screen's type, and returns the
					// locally edited record rather than msg.obj.
					it.putExtra("type", 6);
					it.putExtra("index", index);
					it.putExtra("memorialDayInfo", memorialDayInfo);
					setResult(1315, it);
					XiehouApplication.getInstance().showToast("修改成功");
					finish();
					break;
				case 2272:
					// 生日修改成功
					it = new Intent();
					it.putExtra("type", type);
					it.putExtra("memorialDayInfo", memorialDayInfo);
					setResult(1315, it);
					XiehouApplication.getInstance().showToast("修改成功");
					finish();
					break;
				case 2273:
					// 删除成功
					it = new Intent();
					// Delete returns only type and index; the caller removes the entry by index.
					it.putExtra("type", type);
					it.putExtra("index", index);
					setResult(1315, it);
					XiehouApplication.getInstance().showToast("删除成功");
					finish();
					break;
				case 100000:
					// 请求失败
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				default:
					break;
				}
			}

		};
	}

	private void initWidth() {
		findTitleView();
		ic_arrow = (ImageView) findViewById(R.id.ic_arrow);
		memoryday_content_edittext = (MyEditText) findViewById(R.id.memoryday_content_edittext);
		memoryday_time_ll = (LinearLayout) findViewById(R.id.memoryday_time_ll);
		memoryday_time_tv = (TextView) findViewById(R.id.memoryday_time_tv);
		memoryday_repeat_ll = (LinearLayout) findViewById(R.id.memoryday_repeat_ll);
		memoryday_repeat_tv = (TextView) findViewById(R.id.memoryday_repeat_tv);
		operation_btn = (Button) findViewById(R.id.btn_delete);
		operation_btn.setOnClickListener(this);
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		// The watcher is attached before setContent, so filling the text from the record already
		// passes through it.
		MyTextWatcher myTextWatcher = new MyTextWatcher(
				memoryday_content_edittext, null, title_right_tv);
		memoryday_content_edittext.addTextChangedListener(myTextWatcher.textWatcher);
		setContent();
		Editable ea = memoryday_content_edittext.getText();
		// Puts the cursor after the existing text.
		Selection.setSelection(ea, ea.length());
		// Runs after setContent so the finish button starts disabled whatever the text fill did;
		// the date and repeat callbacks enable it again when content is non-blank.
		title_right_tv.setEnabled(false);
		memoryday_content_edittext.setEditTextDrawableGone();
	}

	/**
	 * isGregorian is ignored; an invalid date leaves the label unchanged.
	 */
	private void setDateText(String date,boolean isGregorian) {
		if (Commtool.stringValid(date)) {
			memoryday_time_tv.setText(formatDate_1(date));
		}
	}
	/**
	 * Converts "yyyy-MM-dd" to "yyyy年M月d日", dropping leading zeros from month and day; null or
	 * empty gives "", and text that fails to parse is returned unchanged because the exception
	 * skips the reformat.
	 */
	public static String formatDate_1(String time) {
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        if(time != null && !time.equals("")){
        	Date date = null;
        	try {
        		date = sDateFormat.parse(time);
        		sDateFormat.applyPattern("yyyy年M月d日");
        		time = sDateFormat.format(date);
        	} catch (Exception e) {
        	}
        } else {
        	time = "";
        }
        return time;
	}
	private void setRepeat(int repeat) {
		// Any value outside 0..3 shows "不重复".
		if (repeat > -1 && repeat < 4) {
			memoryday_repeat_tv.setText(repeats[repeat]);
		} else {
			memoryday_repeat_tv.setText(repeats[0]);
		}
	}

	/**
	 * A missing record is replaced by a fresh one so the rest of the screen can call its methods;
	 * its default repeat is shown and the date label is blank.
	 */
	private void setContent() {
		if (memorialDayInfo != null) {
			memoryday_content_edittext.setText(memorialDayInfo.getCotnent());
			setDateText(memorialDayInfo.getTime(), memorialDayInfo.isGregorian());
			setRepeat(memorialDayInfo.getRepeat());
		} else {
			memorialDayInfo = new MemorialDayInfo();
			memoryday_time_tv.setText("");
			setRepeat(memorialDayInfo.getRepeat()); 
		}
		// Modes: 1 add, 2 read-only detail, 3 and 4 birthday, 5 owned entry with edit and delete;
		// any other type leaves the layout defaults.
		switch (type) {
		case 1://添加
			//直接添加
			title_right_tv.setText(R.string.finish);
			title_right_tv.setVisibility(View.VISIBLE);
			title_right_tv.setOnClickListener(this);
			memoryday_time_ll.setOnClickListener(this);
			memoryday_repeat_ll.setOnClickListener(this);
			operation_btn.setVisibility(View.GONE);
			title_tv.setText(R.string.add_memoryday);
			break;
		case 2://详情
			title_right_tv.setVisibility(View.GONE);//隐藏完成按钮
			title_tv.setText(R.string.detail_memoryday);//显示详情
			memoryday_content_edittext.setEnabled(false);//编辑框无法编辑
			memoryday_content_edittext.setEmpty_content(false);
			memoryday_content_edittext.setEditTextDrawableGone();
			memoryday_time_ll.setClickable(false);
			memoryday_repeat_ll.setClickable(false);
			ic_arrow.setVisibility(View.GONE);
			operation_btn.setVisibility(View.GONE);
			break;
		case 3://历史生日，与生日一样；只有编辑按钮，无其他任何事件，不过可以个人编辑
		case 4://生日
			memoryday_content_edittext.setEnabled(false);//编辑框无法编辑
			memoryday_content_edittext.setEditTextDrawableGone();
			memoryday_content_edittext.setEmpty_content(false);
			memoryday_repeat_ll.setClickable(false);
			operation_btn.setVisibility(View.GONE);
			ic_arrow.setVisibility(View.GONE);
			// Ownership requires a numeric uid equal to getMyUid; a birthday owner may change only
			// the date, since content and repeat stay locked.
			if (Commtool.isNumeric(memorialDayInfo.getUid()) && memorialDayInfo.getUid().equals(getMyUid())) {
				title_right_tv.setText(R.string.finish);
				title_right_tv.setVisibility(View.VISIBLE);
				title_right_tv.setOnClickListener(this);
				title_tv.setText(R.string.edit_memoryday);
				memoryday_time_ll.setClickable(true);
				memoryday_time_ll.setOnClickListener(this);
			} else {
				title_right_tv.setVisibility(View.GONE);//隐藏完成按钮
				title_tv.setText(R.string.detail_memoryday);//显示详情
				memoryday_time_ll.setClickable(false);
			}
			break;
		case 5://一般,编辑,删除
			// An owner gets the finish button, the delete button and both pickers; anyone else
			// gets the same locked view as detail mode.
			if (Commtool.isNumeric(memorialDayInfo.getUid()) && memorialDayInfo.getUid().equals(getMyUid())) {
				title_right_tv.setText(R.string.finish);
				title_right_tv.setVisibility(View.VISIBLE);
				title_right_tv.setOnClickListener(this);
				operation_btn.setVisibility(View.VISIBLE);
				title_tv.setText(R.string.edit_memoryday);
				memoryday_time_ll.setOnClickListener(this);
				memoryday_repeat_ll.setOnClickListener(this);
			} else {
				title_right_tv.setVisibility(View.GONE);//隐藏完成按钮
				title_tv.setText(R.string.detail_memoryday);//显示详情
				memoryday_content_edittext.setEnabled(false);//编辑框无法编辑
				memoryday_content_edittext.setEditTextDrawableGone();
				memoryday_content_edittext.setEmpty_content(false);//编辑框无法编辑
				memoryday_time_ll.setClickable(false);
				memoryday_repeat_ll.setClickable(false);
				ic_arrow.setVisibility(View.GONE);
				operation_btn.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加
	 */
	private void addMemorialDay() {
		// Checks run in order: content, then the displayed date label, then binding, and loading
		// starts only after all pass.
		if (memoryday_content_edittext.getText().toString().trim().equals("")) {
			XiehouApplication.getInstance().showToast("内容不能为空");
			return;
		}
		if (memoryday_time_tv.getText().toString().trim().equals("")) {
			XiehouApplication.getInstance().showToast("请先选择日期");
			return;
		}
		if (checkNeedBind()) {
			showBindDialog();
			return;
		}
		setLoading(R.string.loading_data, "正在操作,请稍后...");
		memorialDayInfo.setCotnent(memoryday_content_edittext.getText().toString());
		// remindDay is set before the tip because getMemorialTip reads it back from the record.
		memorialDayInfo.setRemindDay(MemorildayTip.getData(memorialDayInfo.getRepeat(), currentDate, memorialDayInfo.getTime()));
		memorialDayInfo.setContent_tip(MemorildayTip.getMemorialTip(memorialDayInfo.getCotnent(), memorialDayInfo.getRepeat(), currentDate, memorialDayInfo.getTime(), memorialDayInfo.getRemindDay()));
		MarryOperation marryOperation = new MarryOperation(getApplicationContext(), this, 2270);
		marryOperation.memorialAddUpdate(memorialDayInfo, 11, getMyUid(), getLoginKey());
	}

	/**
	 * 删除
	 */
	private void deleteMemoriaDay() {
		setLoading(R.string.loading_data, "正在操作,请稍后...");
		// Deletes by the record's id; the handler returns index to the caller.
		MarryOperation marryOperation = new MarryOperation(getApplicationContext(), this, 2273);
		marryOperation.memorialDelete(getMyUid(), getLoginKey(), memorialDayInfo.getId());
	}

	/**
	 * 编辑
	 */
	private void editMemoriaDay() {
		// Unlike add, edit sends without checking for empty content or date.
		memorialDayInfo.setCotnent(memoryday_content_edittext.getText().toString());
		memorialDayInfo.setRemindDay(MemorildayTip.getData(memorialDayInfo.getRepeat(), currentDate, memorialDayInfo.getTime()));
		memorialDayInfo.setContent_tip(MemorildayTip.getMemorialTip(memorialDayInfo.getCotnent(), memorialDayInfo.getRepeat(), currentDate, memorialDayInfo.getTime(), memorialDayInfo.getRemindDay()));
		setLoading(R.string.loading_data, "正在操作,请稍后...");
		MarryOperation marryOperation = new MarryOperation(getApplicationContext(), this, 2271);
		marryOperation.memorialAddUpdate(memorialDayInfo, 12, getMyUid(), getLoginKey());
	}

	/**
	 * 编辑生日;
	 */
	private void editBirthday() {

		setLoading(R.string.loading_data, "正在操作,请稍后...");
		// remindDay is updated locally, but the request carries only id, uid, login key and time.
		memorialDayInfo.setRemindDay(MemorildayTip.getData(memorialDayInfo.getRepeat(), currentDate, memorialDayInfo.getTime()));
		MarryOperation marryOperation = new MarryOperation(getApplicationContext(), this, 2272);
		marryOperation.memorialBirthdayUpdate(memorialDayInfo.getId(), getMyUid(), getLoginKey(), memorialDayInfo.getTime());

	}



	/**
	 * 返回键处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is caught on ACTION_DOWN and returns false so only backAction decides whether to
		// close.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				backAction();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	private void backAction() {
		if (type == 2) {
			finish();
			return;
		} else if (type == 1 || type == 3 || type == 4 || type == 5) {
			// A null stored content counts as "" so an untouched empty box compares equal.
			String content = "";
			if (memorialDayInfo.getCotnent() != null) {
				content= memorialDayInfo.getCotnent();
			}
			// Closes at once only when the text box matches the stored content and repeat and time
			// match the snapshot; otherwise it asks before discarding.
			if (memoryday_content_edittext.getText().toString().equals(content) && memorialDayInfo.getRepeat() == memorialDayInfoTemp.getRepeat() && memorialDayInfo.getTime().equals(memorialDayInfoTemp.getTime())) {
				finish();
			} else {
				if (commDialog == null) {
					commDialog = new CommDialog(this);
				}
				// Confirming runs finishClickListener, which closes without saving.
				commDialog.showDialogComm(finishClickListener,
						-4, "纪念日未保存，是否放弃？", null);
			}
			return;
		}
		finish();
	}
	/**
	 * Confirm action of the delete dialog started from btn_delete.
	 */
	private View.OnClickListener onClickListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// One lazily created commDialog serves both the delete and discard confirmations.
			MarryMemorialdayEditActivity.this.commDialog.dismiss();
			deleteMemoriaDay();
		}
	};
	private View.OnClickListener finishClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			commDialog.dismiss();
			finish();
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			backAction();
			break;
		case R.id.title_right_tv:
			// Type 2 and other values do nothing here.
			if (type == 1) {
				addMemorialDay();
			} else if (type == 4 || type == 3) {
				editBirthday();
			} else if (type == 5) {
				editMemoriaDay();
			}
			break;
		case R.id.memoryday_time_ll:
			// 日期
			datePickDialog.showDialog(onClickListener, "选择日期");
			break;
		case R.id.memoryday_repeat_ll:// 重复
			// Opens the repeat chooser with the current value; its answer arrives in
			// onActivityResult.
			Intent it = new Intent(this, MarryMemorialdayRepeatActivity.class);
			it.putExtra("repeat",
					memorialDayInfo == null ? 0 : memorialDayInfo.getRepeat());
			startActivityForResult(it, 1315);
			break;
		case R.id.btn_delete:
			if (commDialog == null) {
				commDialog = new CommDialog(this);
			}
			commDialog.showDialogComm(onClickListener2,
					53, null, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Date confirm: stores the picked date, refreshes the label and enables finish only when
	 * content is non-blank.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			memorialDayInfo.setTime(datePickDialog.getDate());
			setDateText(memorialDayInfo.getTime(), memorialDayInfo.isGregorian());
			title_right_tv.setEnabled(!memoryday_content_edittext.getText().toString().trim().equals(""));
			datePickDialog.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with code 1315 and type 6 are used; a missing repeat extra reads as -1 and
		// is ignored.
		if (resultCode == 1315 && data.getIntExtra("type", 0)==6) {
			int repeat = data.getIntExtra("repeat", -1);
			if (repeat >= 0) {
				memorialDayInfo.setRepeat(repeat);
				setRepeat(repeat);
				title_right_tv.setEnabled(!memoryday_content_edittext.getText().toString().trim().equals(""));
			}
		}
	}

	@Override
	public void despatch(Object obj, Object arg, Object token, int what,
			int size, int currentsize) {
		// Handler() was created in onCreate, so posting here moves the UI work onto that thread's
		// looper.
		Message message = new Message();
		message.obj = obj;
		message.what = what;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String info, int loadedsize, int totalsize) {
		Message message = new Message();
		message.obj = info;
		// Tagged 100000 so the handler shows info as a toast.
		message.what = 100000;
		handler.sendMessage(message);
	}

}

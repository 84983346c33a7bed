/*
 * Base activity whose onCreate runs a fixed sequence of overridable hooks; subclasses fill in the
 * empty ones they need. Network replies arrive through HttpMsg. Successes pass through a chain of
 * hooks into a Message with what 52101, and errors become a Message with what 52102. Both go to
 * mHandler, which hands them to handleMsg on the main thread. A subclass may set needCloseActivity
 * in initData to stop setup and close the screen with a toast. The remaining methods are
 * shorthands for toasts, logging and the loading view.
 */
package os.xiehou360.im.mei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.io.Serializable;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * Baseactivity
 * 
 */

public abstract class AlinBaseActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg {

	/**
	 * init fills TAG with the concrete class name and the two credential fields from stored user
	 * info before initData runs, so all three are usable from initData onward.
	 */
	protected String TAG;
	protected String selfUid;
	protected String selfPassword;
	protected boolean needCloseActivity;
	protected Handler mHandler;
	protected int pageIndex,urlType;
	
	/*
	 * 子类按两套命名覆盖这些步骤：setContView/initView/clickHandle/handleMsg/sendFirstData，
	 * 或 setLayout(getLayoutId,setContentLayout,initLayout,initContentView)/initViews(initComponents,onViewInit)/
	 * onViewClick(handleClick,onHeaderClick)/handleMessage(handleUiMessage,onHandleMessage)/loadData(...,onRefresh)。
	 * 前一套的默认实现调用后一套。
	 */
	protected void initData() {
	}

	/**
	 * Runs after findTitleView and initHandler, so these hooks may use the title views and
	 * mHandler; onViewInit gets null if the layout has no base_layout view.
	 */
	protected void initView() {
		initComponents();
		initViews();
		onViewInit(findViewById(R.id.base_layout));
	}

	/**
	 * Every one of these hooks runs, in this order, so a subclass that overrides two of them gets
	 * both calls on first load.
	 */
	protected void sendFirstData() {
		loadData();
		onLoadData();
		initLayoutData();
		startLoad();
		startLoading();
		refreshData();
		refreshList();
		onRefresh();
	};

	protected void changeView(int point) {
	};

	/**
	 * Reached only for views other than the title back button, which onClick handles itself.
	 */
	protected void clickHandle(View v) {
		onViewClick(v);
		handleClick(v);
		onHeaderClick(v);
	}

	/**
	 * All three message hooks see every message, results and errors alike, and must tell them
	 * apart by msg.what.
	 */
	protected void handleMsg(Message msg) {
		handleMessage(msg);
		handleUiMessage(msg);
		onHandleMessage(msg);
	}

	protected void setContView() {
		setLayout();
		getLayoutId();
		setContentLayout();
		initLayout();
		initContentView();
	}

	protected void setLayout() {
	}

	protected void getLayoutId() {
	}

	protected void setContentLayout() {
	}

	protected void initLayout() {
	}

	protected void initContentView() {
	}

	protected void initViews() {
	}

	protected void initComponents() {
	}

	protected void onViewInit(View parent) {
	}

	protected void onViewClick(View v) {
	}

	protected void handleClick(View v) {
	}

	protected void onHeaderClick(View v) {
	}

	protected void handleMessage(Message msg) {
	}

	protected void handleUiMessage(Message msg) {
	}

	protected void onHandleMessage(Message msg) {
	}

	protected void initLayoutData() {
	}

	protected void startLoad() {
	}

	protected void startLoading() {
	}

	protected void refreshData() {
	}

	protected void refreshList() {
	}

	/** 首次加载与下拉刷新 */
	protected void onRefresh() {
	}

	/** 请求成功的回调依次经过onRequestSuccess、onRequestResult、sendResultMessage，子类覆盖其一即可 */
	protected void onRequestSuccess(Object result, Object other, Object other2, int arg1,
			int arg2, int type) {
		onRequestResult(result, other, other2, arg1, arg2, type);
	}

	protected void onRequestResult(Object result, Object other, Object other2, int arg1,
			int arg2, int type) {
		sendResultMessage(result, other, other2, arg1, arg2, type);
	}

	protected void sendResultMessage(Object result, Object other, Object other2, int arg1,
			int arg2, int type) {
		despathMsg(result, other, other2, arg1, arg2, type);
	}

	/**
	 * 重载的初始化方法：进行了一些初始化
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset before setContView and init, so only a hook run during this onCreate can close the
		// screen.
		needCloseActivity = false;
		setContView();
		init();
		// Checked after init, so the toast and finish also happen if a hook after initData sets
		// the flag.
		if (needCloseActivity) {

			this.showToastNomal();
			finish();
		}
	}

	/**
	 * 初始化操作
	 */
	protected void init() {
		// 获得界面名称，方便日志的输出
		TAG = this.getClass().getName();
		// 从用户配置文件获得用户uid和密码
		selfUid = SharedPreEditor.getUserInfo(this, "Uid");
		selfPassword = SharedPreEditor.getUserInfo(this, "loginCode");
		initData();
		// 方便在initdata中根据逻辑决定是否退出该界面，以在initview初始化之前结束，否则由于initview之后出现无意义的view对象从而影响用户体验
		if (!this.needCloseActivity) {
			findTitleView();
			title_left_tv.setOnClickListener(this);
			initHandler();
			initView();
			sendFirstData();

		}
	}

	/**
	 * result, other and other2 must each be Serializable or null, or the casts below throw
	 * ClassCastException. With no mHandler, as when initData closed the screen before initHandler
	 * ran, the reply is dropped. result also goes into msg.obj, so handlers need not read the
	 * bundle.
	 */
	protected void despathMsg(Object result, Object other, Object other2, int arg1,
			int arg2, int type) {
		if (this.mHandler != null) {

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", (Serializable) result);
			bundle.putSerializable("other_msg", (Serializable) other);
			bundle.putSerializable("other2_msg", (Serializable) other2);
			bundle.putInt("type", type);
			msg.what = 52101;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = result;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	protected void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				AlinBaseActivity.this.handleMsg(msg);
			}

		};
		// The inherited handler and uiHandler fields point to the same instance, so a message sent
		// through any of the three ends in handleMsg.
		handler = uiHandler = mHandler;
	}

	@Override
	public void despatch(Object result, Object other, Object other2, int arg1,
			int arg2, int type) {
		onRequestSuccess(result, other, other2, arg1, arg2, type);
	}

	/**
	 * Error details go into the bundle under error_msg and error_code, and also into obj, arg1 and
	 * arg2, where showToast(Message) and showToast(Bundle) read them back.
	 */
	@Override
	public void handleErrorInfo(String err, int code, int type) {
		if (this.mHandler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error_msg", err);
			bundle.putInt("error_code", code);
			msg.what = 52102;
			msg.obj = err;
			msg.arg1 = code;
			msg.arg2 = type;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_tv) {
			finish();
		} else
			clickHandle(v);
	}

	public void showToast(int id) {
		XiehouApplication.getInstance().showToast(id);
	}

	public void showToast(String content) {
		XiehouApplication.getInstance().showToast(content);
	}

	public void showToast() {
		XiehouApplication.getInstance().showToast("请求失败，请稍后再试...");

	}

	/**
	 * Assumes obj holds a String, as it does for the 52102 error messages.
	 */
	public void showToast(Message msg) {
		if (msg != null)
			XiehouApplication.getInstance().showToast((String) msg.obj);
	}

	public void showToastNomal() {
		XiehouApplication.getInstance().showToast("数据格式错误");

	}

	public void showToast(Bundle bundle) {

		XiehouApplication.getInstance().showToast(bundle.getString("error_msg"));

	}

	public void showLog(String content) {
		Log.v(TAG, content);
	}

	/**
	 * Only codes 1 to 3 log anything; other values are ignored.
	 */
	public void showLog(int index) {
		switch (index) {
		case 1:
			showLog("send request can't excute because the last request don't return!");
			break;
		case 2:
			showLog("the new result doesn't match this activity ,so throw it!");
			break;
		case 3:
			showLog("the animation doesn't stop, please wait a moment!ps:this interaction will be throwed.");
			break;
		}
	}

	/**
	 * 显示加载view
	 */

	protected void showLoading() {
		setLoading(0, "正在加载中，请稍候...");
	}

	/**
	 * 显示加载view，传入提示文字
	 */
	protected void showLoading(String str) {
		setLoading(0, str);
	}

	/** 同 showLoading(str) */
	protected void showLoadingDialog(String str) {
		showLoading(str);
	}

	/**
	 * 取消加载view
	 */

	protected void hideLoading() {
		setUnloading();
	}

	protected void loadData() {
	}

	public void dismissLoading() {
		setUnloading();
	}

	public void dismissProgress() {
		setUnloading();
	}

	public void showMessage(String content) {
		XiehouApplication.getInstance().showToast(content);
	}

	public void showEmptyState() {
		XiehouApplication.getInstance().showToast("暂无数据");
	}

	public void insertText(String text) {
		setFaceContent(text);
	}

}

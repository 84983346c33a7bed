/*
 * Inflates a subclass's layout, runs a fixed chain of overridable setup hooks ending with the
 * first loadData, and turns network callbacks into Handler messages. Request results arrive
 * through despatch and handleErrorInfo, which wrap them in Messages (what 52101 and 52102) and
 * post them to mHandler. The handler clears the loading flag and passes each message to
 * handlerMsg, then handleMessage. The loading flag is shared by sendData, showLoading, hideLoading
 * and the handler, and tracks whether a request or the loading dialog is open. Several helpers
 * only forward to another name.
 */
package os.xiehou360.im.mei.activity.topic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.RequestTypeCode;

import java.io.Serializable;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.CommLoadingDialog;

public abstract class TopicBaseFragment extends Fragment implements
		RequestTypeCode,HttpMsg{
	
	protected View view;
	/** 与 view 同一个根视图 */
	protected View rootView, contentView;
	/** 当前用户（同 selfUid、selfPwd） */
	protected String uid, userId, userKey;
	protected int page, category, sortType;
	protected String TAG;
	protected String selfUid;
	protected String selfPwd;
	protected Handler mHandler;
	protected int screenWidth;
	protected int screenHeight;
	
	/**
	 * Reset to 0 by parentData and reloadFirstPage; nothing in this class advances it, so paging
	 * is left to subclasses.
	 */
	protected int pageIndex;
	/**
	 * True while a request or the loading dialog is pending: set by sendData and showLoading,
	 * cleared by hideLoading and by every message the handler receives.
	 */
	protected boolean loading;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view; a subclass
		// must override layoutId or getLayoutId, since the default id is 0.
		view = inflater.inflate(layoutId(), container,false);
		rootView = contentView = view;
		// parentData runs first so TAG and the user fields are set before any hook; mHandler
		// exists only after initView, so a result reported earlier is dropped by the null checks
		// in despatch and handleErrorInfo.
		parentData();
		initAdapters();
		initAdapter();
		initData();
		initView();
		initHandler();
		others();
		loadData();
		return view;
	}
	
	protected void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Cleared before the subclass sees the message, so handling code can call sendData
				// again without it being logged as pending.
				loading = false;
				handlerMsg(msg);
			}
		};
	}
	protected void parentData(){
		pageIndex = 0;
		loading = false;
		TAG = getClass().getName();
		// The stored user id and login code are copied into uid/userId and userKey, so each pair
		// of identity fields holds the same values.
		selfUid = SharedPreEditor.getUserInfo(getActivity(), "Uid");
		selfPwd = SharedPreEditor.getUserInfo(getActivity(), "loginCode");
		uid = userId = selfUid;
		userKey = selfPwd;
	}
	
	/**获取屏幕的高度和宽度 */
	protected void getScreenSize(Activity activity){
		// Measures only once: after screenHeight is positive, later calls keep the cached size,
		// and a null activity leaves both at 0.
		if(screenHeight <= 0 && activity != null){
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight= dm.heightPixels;
		}
	}
	
	/*
	 * 子类按两套命名覆盖：layoutId/initData/initView/handlerMsg，或 getLayoutId/initAdapters(initAdapter)/initViews/
	 * handleMessage 与首次加载 loadData（默认为 refresh 与 onRefresh）、翻页 loadMore。前一套的默认实现调用后一套。
	 */
	protected int layoutId() {
		return getLayoutId();
	}
	protected void initView() {
		initViews();
	}
	protected void initData() {
	}
	protected void handlerMsg(Message msg) {
		handleMessage(msg);
	}
	protected int getLayoutId() {
		return 0;
	}
	protected void initAdapters() {
	}
	protected void initAdapter() {
	}
	protected void initViews() {
	}
	protected void handleMessage(Message msg) {
	}
	private boolean refreshing;
	/**
	 * 首次加载，在视图建好后调用。子类的 refresh 又调 loadData（其中再调 super.loadData）时不再进 refresh，免得无限递归
	 */
	protected void loadData() {
		// Example: loadData sets refreshing and calls a subclass refresh, which calls loadData
		// again; that inner call returns here.
		if (refreshing) {
			return;
		}
		refreshing = true;
		try {
			refresh();
			onRefresh();
		} finally {
			// Reset in finally so an exception from refresh or onRefresh does not block every
			// later load.
			refreshing = false;
		}
	}
	protected void refresh() {
	}
	protected void onRefresh() {
	}
	protected void onRefreshData() {
	}
	protected void loadMore() {
	}
	protected void sendData(){
		// A second call while a request is pending only logs and leaves the flag set.
		if(loading){
			showLog();
		}else{
			loading = true;
		}
	}
	protected void others(){};
	
	protected void showToast(String str){
		if(str != null){
			XiehouApplication.getInstance().showToast(str);
		}
	}
	protected void showToast(Message msg){
		if(msg != null){
			// msg.obj must be a String or null; other types fail the cast.
			XiehouApplication.getInstance().showToast((String)msg.obj);
		}
	}
	
	protected void showLog(){
		Log.v(TAG, "request has not return");
	}
	protected void showLog(String str){
		if(str != null){
			Log.v(TAG, str);
		}
	}
	protected void showLoading(String msg){
		loading = true;
		CommLoadingDialog.showDialog(getActivity(), msg, 0);
	}
	
	protected void hideLoading(){
		if(loading){
			loading = false;
		}
		// The dialog is closed even when loading was already false.
		CommLoadingDialog.closeDialog();
	}
	
	@Override
	public void despatch(Object sentObj, Object reciveObj, Object oth_msg,
			int requestType, int cnRequestCodeAdd, int warnid) {
		if(mHandler != null){
			Message message = new Message();
			// arg1 and arg2 carry the request type and add code; the bundle holds the received
			// object under other_msg, the extra message under other2_msg and warnid under id.
			message.what = 52101;
			message.arg1 = requestType;
			message.arg2 = cnRequestCodeAdd;
			message.obj	 = sentObj;
			Bundle bundle = new Bundle();
			// Both objects must be Serializable or null, otherwise the cast throws before anything
			// is posted.
			bundle.putSerializable("other_msg", (Serializable)reciveObj);
			bundle.putSerializable("other2_msg", (Serializable)oth_msg);
			bundle.putInt("id", warnid);
			message.setData(bundle);
			// The Handler was created in onCreateView with the thread's default Looper, so
			// handling runs on the main thread whichever thread called back.
			mHandler.sendMessage(message);
		}
	}

	@Override
	public void handleErrorInfo(String errInfo, int requestType,
			int cnRequestCodeAdd) {
		if(mHandler != null){
			Message message = new Message();
			message.what = 52102;
			message.arg1 = requestType;
			message.arg2 = cnRequestCodeAdd;
			message.obj	 = errInfo;
			mHandler.sendMessage(message);
		}
	}

	protected void initScreenSize(Activity activity) {
		getScreenSize(activity);
	}
	protected void showProgress(String msg) {
		showLoading(msg);
	}
	protected void hideProgress() {
		hideLoading();
	}
	protected void dismissLoading() {
		hideLoading();
	}
	public void showError(String error) {
		showToast(error);
	}
	/** 失败的消息（52102）：关闭加载框，提示 msg.obj 中的错误 */
	protected void handleError(Message msg) {
		hideLoading();
		// instanceof also rejects null, so a non-text obj just closes the dialog without a toast.
		if (msg != null && msg.obj instanceof String) {
			showError((String) msg.obj);
		}
	}
	protected void handleErrorMessage(Message msg) {
		handleError(msg);
	}
	protected void handleFailure(Message msg) {
		handleError(msg);
	}
	/** 操作的结果：关闭加载框，提示 msg.obj 中的文字 */
	protected void showResult(Message msg) {
		// Identical to handleError: the result text is shown through showError.
		handleError(msg);
	}
	/** 从第一页重新加载（列表的下拉刷新用） */
	public void reloadFirstPage() {
		// When called while loadData is already running, only the page reset takes effect because
		// the guard returns early.
		pageIndex = 0;
		loadData();
	}
	public boolean isLoading() {
		return loading;
	}
}

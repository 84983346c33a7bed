/*
 * Shows a master's level screen: a header with the avatar, the level title and three progress
 * bars, above a paged pull-to-refresh list of students. getData sends a request through
 * MasterOperation with this activity as the HttpMsgMaster callback, and despatch and
 * handleErrorInfo repost each result as a Message to the handler built in initHandler. On page 1
 * the handler clears the list and fills the header, then posts a delayed 1001 message that draws
 * the progress bars. An idle scroll to the bottom requests the next page, and pull-to-refresh goes
 * back to page 1. The "teacher" intent extra switches the data and avatar from the current user to
 * that teacher.
 */
package os.xiehou360.im.mei.activity.master;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MasterOperation;
import com.cn.nortenex.andengine.factory.HttpMsgMaster;
import com.cn.nortenex.andengine.model.MasterLevelInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyProgressView;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead2;

public class MasterLevelActivity extends BaseActivity implements View.OnClickListener, HttpMsgMaster,AbsListView.OnScrollListener{
	private ImageLoader imageLoader;
	private PullToRefreshListViewHead2 mListView;
    /**
     * 1-based page to request next; pull-to-refresh resets it to 1 and onScrollStateChanged
     * increments it before loading more.
     */
    private int mPageIndex = 1;
    /**
     * Cleared when a page comes back with no students, which stops further paging until a later
     * page has students again.
     */
    private boolean mNeedGetNextPage = true;
    /** listview adapter*/
    private MasterRecommendAdapter mAdapter;
    
    /**
     * Created in initHandler, which onCreate runs before getData, because every network callback
     * posts into it.
     */
    private Handler handler;
    
    /**
     * Bar 1 shows the sum of both count pairs in green, bar 2 the first pair in blue and bar 3 the
     * second pair in gold.
     */
    private MyProgressView myprogressview1,myprogressview2,myprogressview3;
    
    private UserNameTextView username_tv;
    private ImageView head_img;
    private TextView stuNotice;
    private View mHead;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		imageLoader = ImageLoader.getInstance(XiehouApplication.getInstance());
		
		setContentView(R.layout.activity_master_level);
		initWidget();
		initHandler();
		getData(true);
	}
	
	private void initHandler(){
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message, errors included, ends the loading state and the pull-to-refresh
                // animation before it is dispatched.
                setUnloading();
                mListView.onRefreshComplete();
                // MasterOperation is built with the same number 2122 in getData, and despatch
                // copies its httpCode into what, so this branch handles a student page.
                if (msg.what == 2122) {
                	MasterLevelInfo info = (MasterLevelInfo) msg.obj;
                	// arg1 carries the page index from despatch; page 1 is a first load or a
                	// refresh, so the old rows are dropped and the header is rebuilt.
                	if(msg.arg1 == 1){
                		mAdapter.clearInfo();
                		setHeadViewContent(info,msg.arg1);
                	}
                	// An empty page hides the footer and stops paging, and a non-empty page turns
                	// paging back on and appends its rows.
                	if(info.getStudents().isEmpty()){
                		mNeedGetNextPage = false;
            			mListView.setFootViewVisit(View.GONE);
            		}else {
                		mNeedGetNextPage = true;
            			mAdapter.addDataList(info.getStudents());
            		}
                }
            	// Posted by handleErrorInfo; the error text is shown as a toast.
            	if(msg.what == 100000){    	
            		XiehouApplication.getInstance().showToast(((String)msg.obj));
                }
            	
            	// Posted by setHeadViewContent one second after page 1 arrives.
            	if(msg.what == 1001){
            		MasterLevelInfo info = (MasterLevelInfo) msg.obj;
            		setApprenticeProgress(info.getTeacherLevel(), info.getStudentOutNow(), info.getStudentOutNext(), info.getTeacherValeNow(), info.getTeacherValeNext());
            	}
            }
        };
	}
	
	/**
	 * The title is "Lv." plus the level plus Commtool.getMasterTitle for that level, so level 3
	 * gives "Lv.3" followed by its title. The avatar is the teacher head from the response when a
	 * teacher is given, otherwise the stored "Head" value of the current user.
	 */
	private void setHeadViewContent(MasterLevelInfo info,int page){
		username_tv.setText(new StringBuilder().append("Lv.").append(info.getTeacherLevel()).append(Commtool.getMasterTitle(info.getTeacherLevel())).toString());
		
		if(getIntent().hasExtra("teacher")){
			imageLoader.download(info.getTeacherHead(), head_img, R.drawable.commhead);
		}else{
			imageLoader.download(SharedPreEditor.getUserInfo(XiehouApplication.getInstance(), "Head"), head_img, R.drawable.commhead);
		}
		
		// The only caller passes page 1, so this branch runs on every call.
		if(page==1){
			if(info.getStudents().isEmpty()){
        		stuNotice.setVisibility(View.GONE);
        	}

			// The progress bars are drawn one second later through message 1001 instead of
			// directly here.
			Message msg = this.handler.obtainMessage();
			msg.what = 1001;
			msg.obj  = info;
			this.handler.sendMessageDelayed(msg, 1000);
		}
	}
	
	//设置进度条

	private void setApprenticeProgress(int teacherLevel,int progresscurrent1,int progressnext1,int progresscurrent2,int progressnext2){
		
		// The first label names the next level, so level 3 shows "Lv.4"; the other two are
		// current/needed pairs.
		String t1 = "Lv." + (teacherLevel+1);
		String t2 = progresscurrent1 + "/" + progressnext1;
		String t3 = progresscurrent2 + "/" + progressnext2;

		// In every branch each label shorter than the longest is padded using its length gap to
		// the longest, and labels as long as the longest stay unchanged. For example, "Lv.4" (4),
		// "12/100" (6) and "3/50" (4) pad both 4-character labels with 5 spaces.
		if (t2.length() > t3.length()) {
			if (t2.length() > t1.length()) {
				t1 = buildEmptyText(t1, t2.length() - t1.length());
				t3 = buildEmptyText(t3, t2.length() - t3.length());
			} else if (t2.length() < t1.length()) {
				t2 = buildEmptyText(t2, t1.length() - t2.length());
				t3 = buildEmptyText(t3, t1.length() - t3.length());
			} else {
				t3 = buildEmptyText(t3, t1.length() - t3.length());
			}
		} else if (t2.length() < t3.length()) {
			if (t2.length() >= t1.length()) {
				t1 = buildEmptyText(t1, t3.length() - t1.length());
				t2 = buildEmptyText(t2, t3.length() - t2.length());
			} else if (t1.length() > t3.length()) {
				t2 = buildEmptyText(t2, t1.length() - t2.length());
				t3 = buildEmptyText(t3, t1.length() - t3.length());
			} else if (t1.length() < t3.length()) {
				t1 = buildEmptyText(t1, t3.length() - t1.length());
				t2 = buildEmptyText(t2, t3.length() - t2.length());
			} else {
				t2 = buildEmptyText(t2, t1.length() - t2.length());
			}
		} else {
			if (t2.length() > t1.length()) {
				t1 = buildEmptyText(t1, t3.length() - t1.length());
			} else if (t2.length() < t1.length()) {
				t2 = buildEmptyText(t2, t1.length() - t2.length());
				t3 = buildEmptyText(t3, t1.length() - t3.length());
			}
		}

		myprogressview1.setTextViewContent(t1);
		myprogressview2.setTextViewContent(t2);
		myprogressview3.setTextViewContent(t3);
		// The first bar adds both pairs, so 12/100 and 3/50 give 15 of 150.
		myprogressview1.setContent(progresscurrent1+progresscurrent2, progressnext1+progressnext2,R.drawable.bg_progress_green);
		myprogressview2.setContent(progresscurrent1, progressnext1,R.drawable.bg_progress_blue);
		myprogressview3.setContent(progresscurrent2, progressnext2,R.drawable.bg_progress_gold);
	}
	
	/**
	 * Appends count*2+1 spaces, so a gap of 2 adds 5 spaces and a gap of 0 still adds one.
	 */
	private String buildEmptyText(String t2, int count) {
		StringBuffer sb = new StringBuffer();
		sb.append(t2);
		for (int i = 0; i < count * 2 + 1; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}

	private void initWidget(){
		findTitleView();
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);
		title_tv.setText(R.string.level);
		
		title_left_tv.setText(R.string.back);
		title_right_imagebutton.setVisibility(View.GONE);
		
		title_right_tv.setOnClickListener(this);
		title_right_tv.setText(R.string.level_dec);
		title_right_tv.setVisibility(View.VISIBLE);
		
		mAdapter = new MasterRecommendAdapter(this,3);
		mListView = (PullToRefreshListViewHead2) findViewById(R.id.listview);
		mListView.setonRefreshListener(new PullToRefreshListViewHead2.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Page 1 makes the handler clear the adapter when the data returns; false skips
				// the loading indicator because the pull header is already showing.
				mPageIndex = 1;
				getData(false);
			}
		});
		
		// The header becomes row 0 of the list, which is why the item click handler subtracts one
		// from the position.
		mHead = LayoutInflater.from(this).inflate(R.layout.include_master_view_level, null);
		head_img = (ImageView) mHead.findViewById(R.id.head_img);
		head_img.setOnClickListener(this);
		username_tv = (UserNameTextView) mHead.findViewById(R.id.username_tv);
		myprogressview1 = (MyProgressView) mHead.findViewById(R.id.myprogressview1);
		myprogressview2 = (MyProgressView) mHead.findViewById(R.id.myprogressview2);
		myprogressview3 = (MyProgressView) mHead.findViewById(R.id.myprogressview3);
		stuNotice = (TextView) mHead.findViewById(R.id.tv_studends_notice);
		mListView.setHeadView(mHead);
		
		mListView.setAdapter(mAdapter);
		mListView.addFootView();
		mListView.setFootLoading();
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MasterLevelActivity.this,UserInfoOtherActivity.class);
				// Shifts past the header row so the adapter gets its own index.
				intent.putExtra("userInfo", mAdapter.getItem(position-1));
				startActivity(intent);
			}
        });
		title_tv.setFocusable(true);  
		title_tv.setFocusableInTouchMode(true);  
		title_tv.requestFocus();  
	}
	
	/**
	 * The request asks for type 7 with the own uid and the current page, and adds tid only when a
	 * teacher extra is present. mPageIndex is also passed on its own and comes back as pageIndex
	 * in despatch, then as msg.arg1.
	 */
	private void getData(boolean showPro){
		if(showPro){
			setLoading();
		}
		MasterOperation operation = new MasterOperation(this, this, 2122);
		Map<String, Object> iq = new HashMap<String, Object>();
		iq.put("type", 7);
		iq.put("uid", getMyUid());
		iq.put("page", mPageIndex);
		if(getIntent().hasExtra("teacher")){
			iq.put("tid", getIntent().getStringExtra("teacher"));
		}
		operation.sendMasterData(iq,mPageIndex);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_left_tv:// 返回
				finish();
				break;
			case R.id.title_right_tv:
				Intent it = new Intent(this,GeneralWebViewActivity.class);
				it.putExtra("name", "等级说明");
				it.putExtra("url", "http://mob.example/mobile/helper/teacher/teacher5.html");
				startActivity(it);
				break;
			case R.id.head_img:
				// With a teacher extra, the avatar opens that teacher's profile with a UserInfo
				// holding only the uid; otherwise it opens the own profile.
				if(getIntent().hasExtra("teacher")){
					Intent intent = new Intent(this,UserInfoOtherActivity.class);
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(getIntent().getStringExtra("teacher"));
					intent.putExtra("userInfo",userInfo);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this,UserInfoSelfActivity.class);
					startActivity(intent);
				}
				break;
		}
	}
	
	/**
	 * Empty; results for this screen arrive through despatch.
	 */
	public void despatchMaster(Object obj, Object apiCode, Object iq, String ioException, List<Long> urls, int httpCode, int pageIndex, int totalPage) {
		
	}
	
	@Override
	public void despatch(Object obj, Object apiCode, Object iq, int httpCode, int what, int pageIndex) {
		// what carries httpCode and arg1 the page; the handler does not read arg2.
		Message msg = new Message();
		msg.what = httpCode;
		msg.obj  = obj;
		msg.arg1 = pageIndex;
		msg.arg2 = what;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String errorInfo, int apiCode, int pageIndex) {
		// The fixed what value 100000 routes this to the toast branch of the handler.
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = errorInfo;
		msg.arg1 = pageIndex;
		msg.arg2 = apiCode;
		handler.sendMessage(msg);
	}
	
	//-----------------------------List View OnScrollListener------------------------
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		mListView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling stops, no request is pending, the last row (getCount
        // includes header and footer) is visible and the last page was not empty. The inherited
        // loading flag is set before the request so another idle event at the bottom does not send
        // a second one.
        if (scrollState == SCROLL_STATE_IDLE && !loading && mListView.getLastVisiblePosition() == view.getCount()-1 && mNeedGetNextPage){
        	mListView.setFootViewVisit(View.VISIBLE);
        	mListView.setFootLoading();
            mPageIndex++;
            loading = true;
            getData(false);
        }
	}

}

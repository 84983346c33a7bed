/*
 * Shows one feedback thread: a header with the original feedback and a paged list of replies that
 * the user can rate, copy and extend. onCreate fills the header from the intent's FeedBackInfo,
 * then requests page 1 through FeedbackOperation with request code 1504. Network results reach
 * despatch or handleErrorInfo, which wrap them in Messages for the handler; the handler replaces
 * or extends feedBackInfos, the list FeedbackAdapter reads. Scrolling to the bottom or tapping the
 * footer asks for the next page. Rating a reply sends request code 1505, whose result updates that
 * row in place.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.FeedbackOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.FeedBackInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.ScrollBottomScrollView;
import os.xiehou360.im.mei.widget.ScrollBottomScrollView.OnScrollToBottomListener;

public class FeedbackDetailActivity extends BaseActivity implements OnClickListener,HttpMsg{
	private TextView username_tv,lasttime_tv,content_tv,more_tv;
	private ImageView imageview;
	private MyListview my_listview;
	private LinearLayout additional_reply,foot_ll,content_ll;
	private ScrollBottomScrollView scrollview;
	private FeedbackAdapter feedbackAdapter;
	/**
	 * id comes from the intent (default -1) and is sent with every request; pageNum is the page
	 * number of the last successful load, and the next page asks for pageNum+1.
	 */
	private int id,pageNum;
	private Resources resources;
	private View footView;
	private ProgressBar progressbar;
	private Handler handler;
	private FeedBackInfo feedBackInfo;
	/**
	 * Shared by the handler, which fills it, and the adapter, which reads it; a page-1 result
	 * replaces the whole list object.
	 */
	List<FeedBackInfo> feedBackInfos = new ArrayList<FeedBackInfo>();
	private ImageLoader imageLoader;
	private boolean hasMore;
	/**
	 * A page with fewer than this many rows is taken as the last one.
	 */
	private final int PAGESIZE = 20;

	@Override
	protected void onDestroy() {
		// Drops queued result messages so none reaches the views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		id=getIntent().getIntExtra("id", -1);
		if(getIntent().getExtras().get("feedback")!=null){
			feedBackInfo= (FeedBackInfo) getIntent().getExtras().get("feedback");
		}
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		// The adapter must exist before initWidget attaches it to the list.
		feedbackAdapter=new FeedbackAdapter();
		resources=getResources();
		// findWidget must come before initWidget, which uses the views it looks up, and
		// initHandler must come before getData, because results are posted to the handler.
		findWidget();
		initWidget();
		initHandler();
		feedbackAdapter.notifyDataSetChanged();
		// Shows the header from intent data at once; the header is refreshed again when page 1
		// arrives.
		setFeedbackInfo();
		setLoading(R.string.loading_data, "正在加载数据，请稍后...");
		getData(1);
	}
	private void setFeedbackInfo() {
		if(feedBackInfo!=null){
			// Types 1 to 7 map to array index type-1 and any other type falls back to index 0. For
			// example, type 3 reads index 2 and type 9 reads index 0.
			username_tv.setText("反馈#"+feedBackInfo.getFeedbackId()+
					" ("+resources.getStringArray(R.array.feedback_type)[
					feedBackInfo.getType()<=7&&feedBackInfo.getType()>=1?feedBackInfo.getType()-1:0
					]+")");
			lasttime_tv.setText(Commtool.formatDateFeedback(feedBackInfo.getTime()));
			content_tv.setText(feedBackInfo.getContent());
			if(Commtool.stringValid(feedBackInfo.getImage())){
				imageview.setVisibility(View.VISIBLE);
				imageLoader.download(feedBackInfo.getImage(), imageview,R.drawable.img_default);
				// The viewer gets both URLs: the header's large image is taken from the model, not
				// derived from the thumbnail.
				imageview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FeedbackDetailActivity.this,PhotoViewActivity.class);
						intent.putExtra("local", false);
						intent.putExtra("save", false);
						intent.putExtra("image_big",feedBackInfo.getImage_large());
						intent.putExtra("image_small",feedBackInfo.getImage());
						startActivity(intent);
					}
				});
			}else{
				imageview.setVisibility(View.GONE);
			}
		}
	}
	private void getData(int page) {
		// Set before the request so loadingMore won't start a second one while this one is
		// pending.
		loading = true;
		// Code 1504 tags the request, so its result comes back through despatch with what=1504 and
		// its error through handleErrorInfo with self_defined 1504.
		FeedbackOperation feedbackOperation = new FeedbackOperation(getApplicationContext(),FeedbackDetailActivity.this, 1504);
		feedbackOperation.getFeedbackDetail(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),id,page);
		
	}
	private void initHandler() {
		handler=new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message, success or error, ends the loading state first.
				setUnloading();
				// 1504: detail page loaded, 1505: satisfaction updated, 100000: request error
				switch (msg.what) {
				case 1504:
					// arg1 carries the page that was loaded. Page 1 replaces the list and
					// refreshes the header; any later page is appended.
					pageNum = msg.arg1;
					List<FeedBackInfo> morefBackInfos = (List<FeedBackInfo>) msg.obj;
					if(pageNum == 1){
						feedBackInfos = morefBackInfos;
						setFeedbackInfo();
					}else{
						feedBackInfos.addAll(morefBackInfos);
					}
					
					feedbackAdapter.notifyDataSetChanged();
					// With PAGESIZE 20, a page of 20 rows keeps hasMore true and shows the footer,
					// while a page of 7 rows hides the footer and stops further paging.
					hasMore = morefBackInfos.size()<PAGESIZE?false:true;
					footView.setVisibility(morefBackInfos.size() < PAGESIZE?View.GONE:View.VISIBLE);
					progressbar.setVisibility(View.GONE);
					more_tv.setText(R.string.click_loading_more);
					break;

				case 1505:
					// arg1 is the row position and arg2 the new rating, as passed to
					// getSatisfyClick. Any exception, such as a position no longer in a reloaded
					// list, is ignored.
					int position = msg.arg1;
					int satify = msg.arg2;
					try {
						feedBackInfos.get(position).setSatisfied(satify);
						feedbackAdapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
					
					break;
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					// Only an error from a page request (code 1504) restores the footer and clears
					// loading; rating errors just show the toast.
					if(msg.arg1==1504){
						loading = false;
						progressbar.setVisibility(View.GONE);
						more_tv.setText(R.string.click_loading_more);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	private void findWidget() {
		findTitleView();
		username_tv = (TextView) findViewById(R.id.username_tv);
		lasttime_tv = (TextView) findViewById(R.id.lasttime_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		imageview = (ImageView) findViewById(R.id.imageview);
		my_listview = (MyListview) findViewById(R.id.my_listview);
		additional_reply = (LinearLayout) findViewById(R.id.additional_reply);
		scrollview=(ScrollBottomScrollView) findViewById(R.id.scrollview);
		content_ll=(LinearLayout) findViewById(R.id.content_ll);
		// Reaching the bottom of the scroll view triggers paging, the same as tapping the footer.
		scrollview.setOnScrollToBottomLintener(new OnScrollToBottomListener() {
			
			@Override
			public void onScrollBottomListener(boolean isBottom) {
				if(isBottom){
					loadingMore();
				}
			}
		});
	}

	private void initWidget() {
		title_tv.setText(R.string.my_feedback);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_right_tv.setText(R.string.submit_feedback);
		title_left_tv.setText(R.string.back);
		additional_reply.setOnClickListener(this);
		my_listview.setAdapter(feedbackAdapter);
		// The footer starts hidden and only appears once a full page has arrived.
		footView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footView.setVisibility(View.GONE);
		my_listview.addFooterView(footView);
		foot_ll = (LinearLayout) footView.findViewById(R.id.foot_ll);
		progressbar = (ProgressBar) footView.findViewById(R.id.progressbar);
		more_tv = (TextView) footView.findViewById(R.id.more_tv);
		
		// Giving the scroll view focus keeps it in charge of scrolling rather than the embedded
		// list.
		scrollview.setFocusable(true);
		scrollview.setFocusableInTouchMode(true);
		scrollview.requestFocus();

		foot_ll.setOnClickListener(this);
		// Long-pressing the header copies the original feedback text, but only when that text is
		// valid.
		content_ll.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (feedBackInfo != null
						&& Commtool.stringValid(feedBackInfo.getContent())) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

					clipboard.setText(feedBackInfo.getContent());
					XiehouApplication.getInstance().showToast("已经复制到剪贴板");
				}
				return true;
			}
		});
	}
	private void loadingMore() {
		// A next page is requested only when the last page was full, no request is running and at
		// least one row is loaded.
		if(hasMore&&!loading&&feedBackInfos.size()>0){
			more_tv.setText(R.string.loading_more);
			progressbar.setVisibility(View.VISIBLE);
			getData(pageNum+1);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.additional_reply:
			Intent it = new Intent(this,FeedbackAddActivity.class);
			it.putExtra("id", id);
			// The type is passed zero-based, as type-1, or 0 when no header info exists.
			it.putExtra("type", feedBackInfo==null?0:feedBackInfo.getType()-1);
			// The result code 1305 checked in onActivityResult is what makes the thread reload
			// from page 1.
			startActivityForResult(it, 1305);
			break;
		case R.id.foot_ll:
			loadingMore();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1305){
			getData(1);
		}
	}
	@Override
	public void despatch(Object data, Object info, Object extra, int what,
			int arg1, int arg2) {
		// When a response carries a FeedBackInfo, it replaces the header model; the page-1 handler
		// branch then redraws the header from it.
		if(info!=null&&info instanceof FeedBackInfo){
			feedBackInfo=(FeedBackInfo) info;
		}
		
		// Results are posted to the handler, so all view updates run on the thread that created
		// it.
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = data;
		handler.sendMessage(message);
	}
	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int self_defined) {
		Message message = new Message();
		message.what = 100000;
		message.obj = errorMsg;
		// self_defined is the request code, letting the handler tell a paging error from a rating
		// error.
		message.arg1 = self_defined;
		handler.sendMessage(message);
	}
	
	
	/**
	 * Binds each FeedBackInfo in feedBackInfos to a reply row and rebuilds every listener on each
	 * bind, because row views are recycled.
	 */
	class FeedbackAdapter extends BaseAdapter{

		LayoutInflater mLayoutInflater;		
		ImageLoader imageLoader;
		FaceUtil faceUtil;
		public FeedbackAdapter() {
			mLayoutInflater=LayoutInflater.from(FeedbackDetailActivity.this);
			imageLoader = ImageLoader.getInstance(getApplicationContext());
			faceUtil=new FaceUtil(FeedbackDetailActivity.this);
		}
		
		@Override
		public int getCount() {
			return feedBackInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the FeedBackInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder=null;
			// A new row caches its child views in a ViewHolder stored as the tag, and recycled
			// rows read them back.
			if(convertView==null){
				convertView=mLayoutInflater.inflate(R.layout.list_item_feedback_reply, null);
				viewholder=new ViewHolder();
				viewholder.content_tv=(TextView) convertView.findViewById(R.id.content_tv);
				viewholder.lasttime_tv=(TextView) convertView.findViewById(R.id.lasttime_tv);
				viewholder.imageview=(ImageView) convertView.findViewById(R.id.imageview);
				viewholder.username_tv=(TextView) convertView.findViewById(R.id.username_tv);
				viewholder.satisfied_tv=(TextView) convertView.findViewById(R.id.satisfied_tv);
				viewholder.disatisfied_tv=(TextView) convertView.findViewById(R.id.disatisfied_tv);
				viewholder.head_img=(ImageView) convertView.findViewById(R.id.head_img);
				viewholder.feedback_ll=(LinearLayout) convertView.findViewById(R.id.feedback_ll);
				
				convertView.setTag(viewholder);
			}
			else {
				viewholder= (ViewHolder) convertView.getTag();
			}
			// This local shadows the activity's header field, so the listeners below act on this
			// row's reply.
			final FeedBackInfo feedBackInfo = feedBackInfos.get(position);
			viewholder.content_tv.setText(faceUtil.addSmileySpans(feedBackInfo.getContent()));
			viewholder.lasttime_tv.setText(Commtool.formatDateFeedback(feedBackInfo.getTime()));
			if(Commtool.stringValid(feedBackInfo.getImage())){
				viewholder.imageview.setVisibility(View.VISIBLE);
				imageLoader.download(feedBackInfo.getImage(), viewholder.imageview,R.drawable.img_default);
				viewholder.imageview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FeedbackDetailActivity.this,PhotoViewActivity.class);
						intent.putExtra("local", false);
						intent.putExtra("save", false);
						// ask the image service for the larger variant of the thumbnail
						intent.putExtra("image_big",feedBackInfo.getImage().replace("?imageView2/1/w/96/h/96", "?imageView2/1/w/640/h/640"));
						intent.putExtra("image_small",feedBackInfo.getImage());
						startActivity(intent);
					}
				});
			}else{
				viewholder.imageview.setVisibility(View.GONE);
				// The listener is cleared so a recycled row without an image doesn't open an
				// earlier row's picture.
				viewholder.imageview.setOnClickListener(null);
			}
			// Reply type 1 is drawn as a staff reply with rating buttons; other replies are drawn
			// as the current user's own, with their stored name and head image and no rating
			// buttons.
			if(feedBackInfo.getReplyType()==1){
				imageLoader.download("http://image-host.example/180.png",viewholder.head_img,  R.drawable.commhead);
				viewholder.username_tv.setText("恋恋客服");
				viewholder.satisfied_tv.setVisibility(View.VISIBLE);
				viewholder.disatisfied_tv.setVisibility(View.VISIBLE);
				viewholder.username_tv.setTextColor(resources.getColor(R.color.red_text_color));
				
				Drawable drawable1 =null;
				Drawable drawable2 =null;
				// Rating 1 highlights "satisfied" and leaves only "dissatisfied" clickable,
				// sending 2. Rating 2 is the mirror image. Any other value leaves both clickable.
				// Each branch sets both listeners, so a recycled row never keeps a stale one.
				if(feedBackInfo.getIsSatisfied()==1){
					drawable1=resources.getDrawable(
							R.drawable.ic_satisfied_press
							);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					drawable2=resources.getDrawable(
							R.drawable.ic_disatisfied_normal
							);
					// Both icons take drawable1's minimum size.
					drawable2.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					viewholder.satisfied_tv.setOnClickListener(null);
					viewholder.disatisfied_tv.setOnClickListener(getSatisfyClick(feedBackInfo.getId(),2,position));
					viewholder.satisfied_tv.setTextColor(resources.getColor(R.color.discovery_view_text_color_blue));
					viewholder.disatisfied_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
				}else if(feedBackInfo.getIsSatisfied()==2){
					drawable1=resources.getDrawable(
							R.drawable.ic_satisfied_normal
							);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					drawable2=resources.getDrawable(
							R.drawable.ic_disatisfied_press 
							);
					drawable2.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					viewholder.satisfied_tv.setOnClickListener(getSatisfyClick(feedBackInfo.getId(),1,position));
					viewholder.disatisfied_tv.setOnClickListener(null);
					viewholder.disatisfied_tv.setTextColor(resources.getColor(R.color.discovery_view_text_color_blue));
					viewholder.satisfied_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
				}else{
					viewholder.satisfied_tv.setOnClickListener(null);
					viewholder.disatisfied_tv.setOnClickListener(null);
					drawable1=resources.getDrawable(
							R.drawable.ic_satisfied_normal
							);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					drawable2=resources.getDrawable(
							R.drawable.ic_disatisfied_normal
							);
					drawable2.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					viewholder.satisfied_tv.setOnClickListener(getSatisfyClick(feedBackInfo.getId(),1,position));
					viewholder.disatisfied_tv.setOnClickListener(getSatisfyClick(feedBackInfo.getId(),2,position));
					viewholder.disatisfied_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
					viewholder.satisfied_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
				}
				// setCompoundDrawables uses the bounds set above, so the icons must be sized
				// before this call.
				viewholder.satisfied_tv.setCompoundDrawables(drawable1, null, null, null);
				viewholder.disatisfied_tv.setCompoundDrawables(drawable2, null, null, null);
			}else {
				viewholder.username_tv.setText(SharedPreEditor.getUserInfo(getApplicationContext(), "username"));
				imageLoader.download(SharedPreEditor.getUserInfo(getApplicationContext(), "Head"),viewholder.head_img,  R.drawable.commhead);
				viewholder.satisfied_tv.setVisibility(View.GONE);
				viewholder.disatisfied_tv.setVisibility(View.GONE);
				viewholder.username_tv.setTextColor(resources.getColor(R.color.main_text_color));
			}
			viewholder.feedback_ll.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
	                ClipboardManager clipboard =  (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	                // A null content is copied as an empty string.
	                clipboard.setText(feedBackInfo.getContent()==null?"":feedBackInfo.getContent());
	                XiehouApplication.getInstance().showToast("已经复制到剪贴板");
					return true;
				}
			});
			return convertView;
		}
		
		/**
		 * The row position travels with the request and comes back as arg1 of the 1505 message, so
		 * the handler can update that row without reloading.
		 */
		private OnClickListener getSatisfyClick(final int id, final int satisfy,final int position){
			
			return new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FeedbackOperation feedbackOperation = new FeedbackOperation(getApplicationContext(),FeedbackDetailActivity.this, 1505);
					feedbackOperation.updateFeedbackReply(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"),satisfy,id,position);
				}
			};
		}
		
	}

	/**
	 * Holds one reply row's child views so getView can skip repeated findViewById lookups.
	 */
	static final class ViewHolder {
		TextView username_tv,lasttime_tv,content_tv,satisfied_tv,disatisfied_tv;
		ImageView imageview,head_img;
		LinearLayout feedback_ll;
	}
}

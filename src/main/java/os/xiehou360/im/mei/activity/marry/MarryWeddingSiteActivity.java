/*
 * Shows a wedding page for a couple: two profile heads and names, a wallpaper with the wedding
 * gift, four gift thumbnails, and a paged list of blessings. The data comes from the launching
 * intent, or else from MarryOperation requests. Each request reports back through despatch or
 * handleErrorInfo, which repackage the result into a Message. The Handler then applies it on the
 * UI thread, switching on the request code given to each MarryOperation (2202 site info, 2250 next
 * bless page, 2264 add blessing, 2265 delete, 2210 finish marriage). A face-symbol panel and a
 * text box let a visitor post a blessing. When self is true, the input is hidden and the page
 * instead offers a finish-marriage action and long-press deletion of blessings.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.MarryInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.MarryChooseGiftDialog;
import os.xiehou360.im.mei.widget.MessageTextWatcher;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.ScrollFaceOperation;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * Acts as its own click listener, as the HttpMsg callback target for every MarryOperation it
 * creates, and as the listener for the get_married broadcast.
 */
public class MarryWeddingSiteActivity extends BaseActivity implements View.OnClickListener,HttpMsg,IBroadcastReceiveListener{

	/**
	 * Created lazily on the first get_married broadcast and reused after that; onClickListener
	 * dismisses it.
	 */
	CommDialog  commDialog;
	
	/**
	 * Backing list for BlessAdapter; a 2202 response may replace the whole object, so the adapter
	 * always reads the field rather than a cached reference.
	 */
	private List<UserPhotoReply> blessList;
	private MyListview  my_listview;
	private LinearLayout finish_marry_ll,edit_ll;
	private ImageView  head_img1, head_img2,img_chat_face,wedding_img,
	imageview1,imageview2,imageview3,imageview4;
	private TextView  name_tv1,name_tv2,bless_count_tv;
	private EditText message_et;
	private Button  btn_send_msg;
	/**
	 * self switches the page into the couple's own mode (see initWidget); hasMore is true when the
	 * last batch held more than 10 entries.
	 */
	private boolean self,hasMore;
	private MarryInfo  marryInfo;
	private RelativeLayout  wallpaper_rl;
	private View view;
	
	private PullToFreshScrollView ptf_listview;
	
	private ScrollFaceOperation scrollface_operation;
	
	private ImageLoader  imageLoader;
	private BlessAdapter blessAdapter;
	 
	/**
	 * Last bless page loaded; only changed by handler responses (reset to 1 on 2202, set from arg1
	 * on 2250), never when a request is sent.
	 */
	private int pageNum=1;
	private FaceUtil faceUtil;
	private CommListviewDialog  commListviewDialog;
	
	/**
	 * Option list shown in the long-press dialog; its single entry triggers deletion.
	 */
	private String[] operation= new String[]{"删除"};
	/**
	 * All network results and the delayed face-panel show are funnelled through this handler so
	 * views are only touched on the UI thread.
	 */
	private Handler handler;
	private MarryChooseGiftDialog  marryChooseGiftDialog;
	
	private BaseReceiver baseReceiver;
	
	/**
	 * Drops pending handler messages, such as the delayed message 2, so no view work runs after
	 * the activity is destroyed, then unregisters the broadcast receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if(baseReceiver!=null)
			unregisterReceiver(baseReceiver);
	}



	/**
	 * Expects extras carrying "marryInfo", and optionally "self" and "blessList"; getExtras() must
	 * be non-null, and marryInfo must be present because getWeddingData reads its uids.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marry_wedding_site);
		self=getIntent().getBooleanExtra("self", false);
		imageLoader=ImageLoader.getInstance(getApplicationContext());
		faceUtil=new FaceUtil(getApplicationContext()); 
		// A bless list passed in by the caller skips the initial network fetch below.
		if(getIntent().getExtras().get("blessList")!=null)
		blessList=(List<UserPhotoReply>) getIntent().getExtras().get("blessList");
		baseReceiver=new BaseReceiver(this, this);
		String[]  fiter=new String[]{"com.xiehou.marry.get_married"};
		baseReceiver.register(fiter);
		// marryInfo is read before initHandler and findWidget, but setcontent is only called at
		// the end, once the views exist.
		marryInfo=(MarryInfo) getIntent().getExtras().get("marryInfo");
		initHandler();
		findWidget();
		initWidget();
		// With no preloaded list, start with an empty one and fetch the site info; the 2202 reply
		// supplies the first page of blessings.
		if(blessList==null)
		{
			blessList=new ArrayList<UserPhotoReply>();
			getWeddingData();
		}
		blessAdapter=new BlessAdapter();
		my_listview.setAdapter(blessAdapter);
		// Paging rule: more than 10 entries means another page is assumed to exist. For example,
		// 11 entries shows the footer and sets hasMore, while exactly 10 hides it.
		my_listview.setFootViewVisit(blessList.size()>10?View.VISIBLE:View.GONE);
		hasMore=blessList.size()>10?true:false;
		setcontent();
	}
	/**
	 * 获取婚礼现场信息
	 */
	private void getWeddingData()
	{
		// Request code 2202 comes back as msg.what, so the handler's 2202 branch refreshes both
		// the couple info and the bless list.
		MarryOperation marryOperation=new MarryOperation(getApplicationContext(), this, 2202);
		marryOperation.getWeddingSideInfo(4, marryInfo.getUid(), marryInfo.getUidOther(), 1);
	}
	/**
	 * 获取婚礼祝福列表
	 */
	private void getData(int pageNumTemp,boolean animiFinish)
	{
		// Marks a request in flight so scroll-to-bottom and footer clicks don't fire duplicate
		// page loads; the handler clears it via setUnloading.
		loading=true;
		MarryOperation  marryOperation=new MarryOperation(getApplicationContext(), this, 2250);
		// The requested page number is echoed back as arg1 and only then stored in pageNum.
		marryOperation.getMarrylistOther(1, marryInfo.getUid(), marryInfo.getUidOther(), pageNumTemp, getLoginKey());
	}
	private void findWidget() {
		findTitleView();
		ptf_listview=(PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
		finish_marry_ll=(LinearLayout) findViewById(R.id.finish_marry_ll);
		edit_ll=(LinearLayout) findViewById(R.id.edit_ll);
		img_chat_face=(ImageView) findViewById(R.id.img_chat_face);
		message_et=(EditText) findViewById(R.id.message_et);
		btn_send_msg=(Button) findViewById(R.id.btn_send_msg);
		scrollface_operation=(ScrollFaceOperation) findViewById(R.id.scrollface_operation);
		
		// The header view holding the couple, gifts and bless list is inflated and placed inside
		// the pull-to-refresh scroll view. That is why all its children are looked up on view, not
		// on the activity.
		view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.marry_view_wedding_side, null);
		ptf_listview.addChild(view, 1);
		wallpaper_rl=(RelativeLayout) view.findViewById(R.id.wallpaper_rl);
		head_img1=(ImageView) view.findViewById(R.id.head_img1);
		head_img2=(ImageView)view. findViewById(R.id.head_img2);
		name_tv1=(TextView) view.findViewById(R.id.name_tv1);
		name_tv2=(TextView) view.findViewById(R.id.name_tv2);
		imageview1=(ImageView) view.findViewById(R.id.imageview1);
		imageview2=(ImageView) view.findViewById(R.id.imageview2);
		imageview3=(ImageView) view.findViewById(R.id.imageview3);
		imageview4=(ImageView) view.findViewById(R.id.imageview4);
		wedding_img=(ImageView)view.findViewById(R.id.wedding_img);
		bless_count_tv=(TextView) view.findViewById(R.id.bless_count_tv);
		my_listview=(MyListview) view.findViewById(R.id.my_listview);
	}
	/**
	 * Builds the handler for the delete dialog, capturing the long-pressed blessing and its list
	 * index for the 2265 request.
	 */
	private AdapterView.OnItemClickListener getOnItemClickListener(final UserPhotoReply blessInfo,final int index)
	{
		AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				commListviewDialog.dismiss();
				// Ignores the choice while another request is running; the dialog is already
				// dismissed either way.
				if(!loading)
				{
					setLoading(R.string.loading_data, "正在操作,请稍后...");
					MarryOperation  marryOperation=new MarryOperation(getApplicationContext(), MarryWeddingSiteActivity.this, 2265);
					// The index is sent with the request; the 2265 handler branch removes the row
					// at msg.arg2.
					marryOperation.blessDelete(6, getLoginKey(), getMyUid(), blessInfo.getUid(), index);
				}
						
			}
			
		};
		return itemClickListener;
		
	}
	private void initWidget() {
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.wedding_site);
		// Wallpaper keeps a 4:3 ratio, for example 720 px wide gives 540 px tall.
		LinearLayout.LayoutParams   layoutParams1=new LinearLayout.LayoutParams(screenWidth,3*screenWidth/4 );
		// Four square thumbnails share the width minus 24 dp. If dip2px returns 48, a 720 px
		// screen gives (720-48)/4 = 168 px each; three of them also get a 4 dp left margin.
		int  item_width=(screenWidth-Commtool.dip2px(getApplicationContext(), 24))/4;
		LinearLayout.LayoutParams   layoutParams2=new LinearLayout.LayoutParams(item_width, item_width);
		LinearLayout.LayoutParams   layoutParams3=new LinearLayout.LayoutParams(item_width, item_width);
		layoutParams3.setMargins(Commtool.dip2px(getApplicationContext(), 4), 0, 0, 0);
		wallpaper_rl.setLayoutParams(layoutParams1);
		imageview1.setLayoutParams(layoutParams2);
		imageview2.setLayoutParams(layoutParams3);
		imageview3.setLayoutParams(layoutParams3);
		imageview4.setLayoutParams(layoutParams3);
		title_left_tv.setOnClickListener(this);
		head_img1.setOnClickListener(this);
		head_img2.setOnClickListener(this);
		imageview1.setOnClickListener(this);
		imageview2.setOnClickListener(this);
		imageview3.setOnClickListener(this);
		imageview4.setOnClickListener(this);
		finish_marry_ll.setOnClickListener(this);
		wallpaper_rl.setOnClickListener(this);
		img_chat_face.setOnClickListener(this);
		btn_send_msg.setOnClickListener(this);
		// Couple's own view: no blessing input, but a finish-marriage button and long-press delete
		// on list rows.
		if(self)
		{
			edit_ll.setVisibility(View.GONE);
			finish_marry_ll.setVisibility(View.VISIBLE);
			
			my_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only non-negative ids are used as indexes into blessList; getItemId returns
					// the row position.
					if(id>=0)
					{ 
						final UserPhotoReply   blessInfo=blessList.get((int) id);
						
						if(commListviewDialog==null)
			   			  {
			   				  commListviewDialog = new CommListviewDialog(MarryWeddingSiteActivity.this);
			   			  }
			   			  commListviewDialog.showDialogList(operation, R.string.operation);
			   			  // The dialog instance is reused, so a fresh listener carrying this row's
			   			  // blessing and index is installed on every long press.
			   			  commListviewDialog.setOnitemClick(getOnItemClickListener(blessInfo, (int)id));
					}
					
					
					return true;
				}
			});
			
		}
		else
		{
			edit_ll.setVisibility(View.VISIBLE);
			finish_marry_ll.setVisibility(View.GONE);
		}
		// Touching the text box hides the face panel and opens the keyboard; returning false lets
		// the EditText still handle the touch normally.
		message_et.setOnTouchListener(new  View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					scrollface_operation.setVisibility(View.GONE);
					Commtool.openKeybord(MarryWeddingSiteActivity.this, message_et);
				}
				
				return false;
			}
		});
		// MessageTextWatcher is given both the text box and the send button.
		message_et.addTextChangedListener(new MessageTextWatcher(message_et,btn_send_msg).textWatcher);
		my_listview.addFootView();
		my_listview.setFootClick(moreDataClickListener);
		// Pull-to-refresh reloads the whole site (code 2202), which resets pageNum to 1 and
		// replaces blessList.
		ptf_listview.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getWeddingData();
			};
		});
		// Scrolling to the bottom and tapping the footer use the same guard. A next page is
		// requested only when no request is running, the last batch suggested more, and the list
		// is not empty.
		ptf_listview.setOnScrollToBottomLintener(new PullToFreshScrollView.OnScrollToBottomListener() {

			@Override
			public void onScrollBottomListener(boolean isBottom) {
				if(isBottom&&!loading&&hasMore&&blessList.size()>0)
				{
						my_listview.setFootLoading();
						getData(pageNum + 1, false);
				}
			}
		});
		// Gives focus to the title so the EditText doesn't take focus and open the keyboard when
		// the page opens.
		title_tv.setFocusable(true);
		title_tv.setFocusableInTouchMode(true);
		title_tv.requestFocus();
	}
	/**
	 * Footer "load more" click; it has the same conditions and request as the scroll-to-bottom
	 * listener.
	 */
	View.OnClickListener  moreDataClickListener =new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			if(!loading&&hasMore&&blessList.size()>0)
			{
				my_listview.setFootLoading();
				 getData(pageNum+1, false);
			}
		}
	};
	/**
	 * Every message first ends the loading state and the footer spinner, then dispatches on the
	 * request code placed in msg.what by despatch or handleErrorInfo.
	 */
	private void initHandler()
	{
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				setUnloading();
				my_listview.setFootUnLoading();
				switch(msg.what)
				{
				// Site info response: the list is reset to page 1 and the pull-to-refresh spinner
				// is stopped.
				case 2202:
					pageNum=1;
					ptf_listview.onRefreshComplete();
					if(msg.getData().get("other_msg")!=null)  
					{
						// Replaces the list object outright when the response carried one (packed
						// as "other_msg" in despatch).
						blessList =(List<UserPhotoReply>) msg.getData().get("other_msg");
					}
					if(msg.obj!=null)
					{
						// Only non-null gifts overwrite the current ones, so a gift missing from
						// the response keeps its old value; the bless count is always taken from
						// the response.
						MarryInfo  myMarryInfo=(MarryInfo) msg.obj;
						if(myMarryInfo.getGiftDowryGirl()!=null)
						{
							marryInfo.setGiftDowryGirl(myMarryInfo.getGiftDowryGirl());
						}
						if(myMarryInfo.getGiftDowryBoy()!=null)
						{
							marryInfo.setGiftDowryBoy(myMarryInfo.getGiftDowryBoy());
						}
						if(myMarryInfo.getGiftRing()!=null)
						{
							marryInfo.setGiftRing(myMarryInfo.getGiftRing());
						}
						if(myMarryInfo.getGiftWedding()!=null)
						{
							marryInfo.setGiftWedding(myMarryInfo.getGiftWedding());
						}
						if(myMarryInfo.getGiftInvitations()!=null)
						{
							marryInfo.setGiftInvitations(myMarryInfo.getGiftInvitations());
						}
						marryInfo.setBlessCount(myMarryInfo.getBlessCount());
						setcontent();
						blessAdapter.notifyDataSetChanged();
							// The footer and hasMore are only recomputed when msg.obj is present,
							// using the same more-than-10 rule as onCreate.
							my_listview.setFootViewVisit(blessList.size()>10?View.VISIBLE:View.GONE);
							hasMore=blessList.size()>10?true:false;
						
					}
					break;
				// Delayed message from the face button: builds the face panel on first use, then
				// shows it after the keyboard has had 200 ms to close.
				case 2:
					if(!scrollface_operation.isInit())
					{
						scrollface_operation.init(MarryWeddingSiteActivity.this, screenWidth);
					}
					scrollface_operation.setVisibility(View.VISIBLE);
					break;
				// Finish-marriage succeeded: the stored "bless_count" setting is set to 0,
				// bless_count and data_change broadcasts are sent, and the page closes.
				case 2210:
					UserconfigShareprefence userconfigShareprefence=new UserconfigShareprefence(getApplicationContext());	
					userconfigShareprefence.setIntConfig("bless_count", 0);
					Intent  it1=new Intent("com.xiehou.marry.bless_count");
					sendBroadcast(it1);
					Intent  it=new Intent("com.xiehou.marry.data_change");
					sendBroadcast(it);
					finish();
					break;
				// Next bless page: pageNum takes the echoed page number, and the new batch size
				// alone decides whether more pages remain before it is appended.
				case 2250:
					pageNum=msg.arg1;
					List<UserPhotoReply>  listTemp=(List<UserPhotoReply>) msg.obj;;
					my_listview.setFootViewVisit(listTemp.size()>10?View.VISIBLE:View.GONE);
					hasMore=listTemp.size()>10?true:false;
					blessList.addAll(listTemp);
					blessAdapter.notifyDataSetChanged();
					break;
				// New blessing returned by the server goes to the top of the list. The input is
				// cleared, and the count shown is raised locally by one instead of being
				// refetched.
				case 2264:
					UserPhotoReply  userPhotoReply=(UserPhotoReply) msg.obj;
					blessList.add(0, userPhotoReply);
					blessAdapter.notifyDataSetChanged();
					message_et.setText("");
				XiehouApplication.getInstance().showToast(msg.getData().getString("bless"));
				marryInfo.setBlessCount(marryInfo.getBlessCount()+1);
				bless_count_tv.setText("共"+marryInfo.getBlessCount()+"个祝福");
				break;
				// Removes the row by the index carried in arg2; blessList is not reloaded.
				case 2265:
					XiehouApplication.getInstance().showToast("删除成功");
					blessList.remove(msg.arg2);
					blessAdapter.notifyDataSetChanged();
					break;
				// Errors: arg2 holds the original request type, so only a failed site refresh
				// needs its pull-to-refresh spinner stopped.
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					if(msg.arg2==2202)
					{
						ptf_listview.onRefreshComplete();
					}
					break;
				}
			}
		};
	}

	/**
	 * Fills the header from marryInfo. Gift slots with a null gift are left as they are, so a
	 * refresh never clears an image already shown.
	 */
	private void setcontent()
	{
		if(marryInfo!=null)
		{
			imageLoader.download(marryInfo.getHead(), head_img1);
			imageLoader.download(marryInfo.getHeadOther(), head_img2);
			
			name_tv1.setText(marryInfo.getName());
			name_tv2.setText(marryInfo.getNameOther());
			
			// Same text format as the count update in the 2264 handler branch.
			bless_count_tv.setText("共"+marryInfo.getBlessCount()+"个祝福");
			
			if(marryInfo.getGiftWedding()!=null)
			imageLoader.loadWidthoutResource(marryInfo.getGiftWedding().getGiftImageLarge(), wedding_img);
			
			if(marryInfo.getGiftDowryBoy()!=null)
			imageLoader.loadWidthoutResource(marryInfo.getGiftDowryBoy().getGiftImage(), imageview1);
			
			if(marryInfo.getGiftDowryGirl()!=null)
			imageLoader.loadWidthoutResource(marryInfo.getGiftDowryGirl().getGiftImage(), imageview3);
			if(marryInfo.getGiftRing()!=null)
			imageLoader.loadWidthoutResource(marryInfo.getGiftRing().getGiftImage(), imageview2);
			
			if(marryInfo.getGiftInvitations()!=null)
			imageLoader.loadWidthoutResource(marryInfo.getGiftInvitations().getGiftImage(), imageview4);
		}
	}
	/**
	 * Network callback: it packs the result into a Message and posts it, so all UI changes happen
	 * in handleMessage on the UI thread.
	 */
	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		Message  message=new Message();
		// For bless-add types, object1 carries the toast text; when it is absent, a default
		// success message is used instead.
		if(type==2263||type==2264)
		{
			if(object1!=null)
			{
				message.getData().putString("bless", String.valueOf(object1));
			}
			else 
			{
				message.getData().putString("bless", "祝福成功");
			}
		}
		// For site info, object1 is the bless list; it travels in the Bundle as a Serializable,
		// while the MarryInfo goes in msg.obj.
		if(type==2202&&object1!=null)
		{
			message.getData().putSerializable("other_msg",  (Serializable) object1);
		}
		message.obj=object;
		message.what=type;
		message.arg1=arg1;
		message.arg2=arg2;
		handler.sendMessage(message);
	}

	/**
	 * Errors use code 100000 with the failing request type in arg2; the numeric code argument is
	 * not forwarded.
	 */
	@Override
	public void handleErrorInfo(String err, int code, int type) {
		Message  message=new Message();
		message.obj=err;
		message.what=100000;
		message.arg2=type;
		handler.sendMessage(message);
	}
	/**
	 * Cached child views of one bless row, stored as the row view's tag.
	 */
	static final class ViewHolder
	{
		public UserNameTextView username_tv;
		public TextView  content_tv,lasttime_tv;
		public ImageView head_img;
		public View  line_view1,line_view2;
		
	}
	/**
	 * Reads blessList from the enclosing activity on every call, so replacing or changing that
	 * field followed by notifyDataSetChanged is enough to refresh.
	 */
	class BlessAdapter extends BaseAdapter
	{
		
		LayoutInflater mLayoutInflater;
		Resources  resources;
		public BlessAdapter()
		{
			mLayoutInflater=LayoutInflater.from(getApplicationContext());
			resources=getResources();
		}
		@Override
		public int getCount() {
			return blessList.size();
		}

		/**
		 * Returns the position itself instead of the item; the long-press listener indexes
		 * blessList by id for the same reason.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Standard view recycling: it inflates and tags a holder only when convertView is null,
		 * otherwise reuses the tagged holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder  viewHolder=null;
			if(convertView==null)
			{
				convertView=mLayoutInflater.inflate(R.layout.list_item_photo_comment, null);
				viewHolder=new ViewHolder();
				viewHolder.head_img=(ImageView) convertView.findViewById(R.id.head_img);
				viewHolder.username_tv=(UserNameTextView) convertView.findViewById(R.id.username_tv);
				viewHolder.lasttime_tv=(TextView) convertView.findViewById(R.id.lasttime_tv);
				viewHolder.content_tv=(TextView) convertView.findViewById(R.id.content_tv);
				viewHolder.line_view1=convertView.findViewById(R.id.line_view1);
				viewHolder.line_view2=convertView.findViewById(R.id.line_view2);
				convertView.setTag(viewHolder);
			}
			else 
			{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// The last row draws both divider lines in the deeper colour, while other rows get the
			// normal line colour and the item background.
			if(position==blessList.size()-1)
			{
				viewHolder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			}
			else 
			{
				viewHolder. line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
				viewHolder. line_view1.setBackgroundResource(R.drawable.bg_item_comm);;
			}
			final UserPhotoReply   userPhotoReply=blessList.get(position);
			viewHolder.username_tv.setText(userPhotoReply.getName());
			viewHolder.lasttime_tv.setText(Commtool.getDaysBetween3(userPhotoReply.getTime()));
			imageLoader.download(userPhotoReply.getHead(), viewHolder.head_img, R.drawable.img_default);
			viewHolder.content_tv.setText(faceUtil.addSmileySpans(userPhotoReply.getContent()));
			viewHolder.head_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping a head opens the user's own profile page when the row's uid matches
					// the stored login uid, otherwise the other-user page with uid, name and head
					// passed in a UserInfo.
					if(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid").equals(userPhotoReply.getUid()))
					{
						Intent  it=new Intent(MarryWeddingSiteActivity.this,UserInfoSelfActivity.class);
						startActivity(it);
					}
					else 
					{
						Intent  it=new Intent(MarryWeddingSiteActivity.this,UserInfoOtherActivity.class);
						UserInfo  userInfo=new UserInfo();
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
	 * Sends a blessing only if the trimmed text is non-empty and no request is running. The full
	 * untrimmed text is posted together with the current user's head, name, uid and time.
	 */
	@Override
	public void sendOperation() {
		if(!message_et.getText().toString().trim().equals("")&&!loading)
		{
			setLoading(R.string.loading_data, "正在操作,请稍后...");
			UserPhotoReply  blessInfo=new UserPhotoReply();
			blessInfo.setContent(message_et.getText().toString());
			blessInfo.setHead(SharedPreEditor.getUserInfo(getApplicationContext(), "Head"));
			blessInfo.setName(SharedPreEditor.getUserInfo(getApplicationContext(), "username"));
			blessInfo.setUid(getMyUid());
			blessInfo.setTime(Commtool.getCurrentdate());
			MarryOperation  marryOperation=new MarryOperation(getApplicationContext(), this, 2264);
			// Request code 2264 sends the reply to the handler branch that inserts the returned
			// blessing at the top.
			marryOperation.blessAdd(marryInfo.getUid(), marryInfo.getUidOther(), blessInfo, 5,getLoginKey());
		}
	}
	/**
	 * Simulates a delete key press so one character, or one face symbol span, before the cursor is
	 * removed just as the keyboard would do it.
	 */
	@Override
	public void deleteFaceImage() {
		super.deleteFaceImage();
		message_et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));
	}
	@Override
	public void setFace(int faceTitle, int index) {
		super.setFace(faceTitle, index);
		setFaceContent(faceUtil.getFaceText(faceTitle, index));
	}
	/**
	 * Inserts face text and re-runs addSmileySpans over the whole text so the symbols render as
	 * images.
	 */
	@Override
	public void setFaceContent(String string) {
		// Whitespace-only text counts as empty and is replaced, with the cursor moved to the end.
		if(message_et.getText().toString().trim().equals(""))
		{
			message_et.setText(faceUtil.addSmileySpans(string));
			Editable  ea=message_et.getText();
			Selection.setSelection(ea, ea.length());
		}
		else 
		{
			int  index=message_et.getSelectionStart();
			Editable edit = message_et.getEditableText();//获取EditText的文字
			// A missing cursor or one at the very end appends the text; inserting in the middle is
			// only done for a cursor strictly inside the text.
			if (index < 0||index>=edit.length()){
				message_et.setText(faceUtil.addSmileySpans(message_et.getText()+string));
				Editable  ea=message_et.getText();
				Selection.setSelection(ea, ea.length());
			}else{
				edit.insert(index, string);//光标所在位置插入文字
				message_et.setText(faceUtil.addSmileySpans(message_et.getText()));
				Editable  ea=message_et.getText();
				// The cursor lands right after the inserted text. For example, cursor 1 with a
				// 4-character face code puts it at 5.
				Selection.setSelection(ea, string.length()+index);
			}
		}
	}
	/**
	 * Any click other than the face or send button first hides the face panel and the keyboard,
	 * then the switch handles the specific view.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()!=R.id.img_chat_face&&v.getId()!=R.id.btn_send_msg)
		{
			scrollface_operation.setVisibility(View.GONE);
			Commtool.closeKeybord(MarryWeddingSiteActivity.this, message_et);
		}
		switch(v.getId())
		{
		case R.id.title_left_tv:
			finish();
			break;
		// Toggles the face panel; showing is delayed 200 ms through message 2 so the keyboard
		// closes first.
		case R.id.img_chat_face:
			if(scrollface_operation.getVisibility()==View.GONE)
			{
				Commtool.closeKeybord(MarryWeddingSiteActivity.this, message_et);
				handler.sendEmptyMessageDelayed(2, 200);
			}
			else 
			{
				scrollface_operation.setVisibility(View.GONE);
			}
			
			break;
		case R.id.btn_send_msg:
			sendOperation();
			break;
		case R.id.head_img1:
			if(marryInfo!=null)
			{
				if(marryInfo.getUid().equals(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid")))
				{
					Intent  it=new Intent(MarryWeddingSiteActivity.this,UserInfoSelfActivity.class);
					startActivity(it);
				}
				else 
				{
					UserInfo  userInfo=new UserInfo();
					userInfo.setUid(marryInfo.getUid());
					userInfo.setName(marryInfo.getName());
					userInfo.setHead(marryInfo.getHead());
					Intent  it=new Intent(MarryWeddingSiteActivity.this,UserInfoOtherActivity.class);
					it.putExtra("userInfo", userInfo);
					startActivity(it);
				}
			}
			break;
		case R.id.head_img2:
			if(marryInfo!=null)
			{
				if(marryInfo.getUidOther().equals(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid")))
				{
					Intent  it=new Intent(MarryWeddingSiteActivity.this,UserInfoSelfActivity.class);
					startActivity(it);
				}
				else 
				{
					UserInfo  userInfo=new UserInfo();
					userInfo.setUid(marryInfo.getUidOther());
					userInfo.setName(marryInfo.getNameOther());
					userInfo.setHead(marryInfo.getHeadOther());
					Intent  it=new Intent(MarryWeddingSiteActivity.this,UserInfoOtherActivity.class);
					it.putExtra("userInfo", userInfo);
					startActivity(it);
				}
			}
			break;
			// The target of the marriage action is the partner: uidOther if the current user is
			// uid, otherwise uid. Code 2210 routes the reply to the handler branch that closes the
			// page.
			case R.id.finish_marry_ll:	
				if(marryInfo!=null&&!loading)
						{
							    setLoading(R.string.loading_data, "正在操作,请稍后...");
								MarryOperation  marryOperation=new MarryOperation(getApplicationContext(), MarryWeddingSiteActivity.this, 2210);
								marryOperation.marryAction(getMyUid(), marryInfo.getUid().equals(getMyUid())?marryInfo.getUidOther():marryInfo.getUid(), 8, getLoginKey(), -1, 0, null, -1);
						}
				break;
			case R.id.wallpaper_rl:
				scrollface_operation.setVisibility(View.GONE);
				Commtool.closeKeybord(MarryWeddingSiteActivity.this, message_et);
				break;
			// Thumbnails map to gifts the same way setcontent loads them: 1 dowry boy, 2 ring, 3
			// dowry girl, 4 invitations.
			case R.id.imageview1:
				showGiftDialog(marryInfo.getGiftDowryBoy());
				break;
			case R.id.imageview2:
				
				showGiftDialog(marryInfo.getGiftRing());
				break;	
			case R.id.imageview3:
				showGiftDialog(marryInfo.getGiftDowryGirl());
				break;	
			case R.id.imageview4:
				showGiftDialog(marryInfo.getGiftInvitations());
				break;	
		}
	}
	/**
	 * Does nothing for an empty gift slot; the dialog is created once and reused.
	 */
	private void showGiftDialog(GiftInfo  giftInfo)
	{
		if(giftInfo!=null)
		{
			if(marryChooseGiftDialog==null)
			{
				marryChooseGiftDialog=new MarryChooseGiftDialog(this);
			}
			marryChooseGiftDialog.showGiftDialog(giftInfo);
		}
	}
	/**
	 * The back key first closes an open face panel; only when the panel is hidden does back get
	 * its normal handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		{
			if(scrollface_operation.getVisibility()==View.VISIBLE)
			{
				scrollface_operation.setVisibility(View.GONE);
				// The event is not passed to super, so the activity stays open.
				return false;
			}
			else 
			{
				return super.dispatchKeyEvent(event);
			}
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
	}
	/**
	 * Reacts to the get_married broadcast registered in onCreate by showing a dialog that closes
	 * this page when confirmed.
	 */
	@Override
	public void onReceive(Intent intent) {
		if(intent.getAction().equals("com.xiehou.marry.get_married"))
		{
			if(commDialog==null)
			{
				commDialog=new CommDialog(this);
			}
			commDialog.showDialogComm(onClickListener, -9, marryInfo.getNameOther()+"恭喜，你们结婚了", null);
		}
	}
	/**
	 * Confirm button of the get_married dialog; it dismisses the dialog and then finishes the
	 * activity.
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			finish();
		}
	};
}

/*
 * Shows the comments on one user photo in a pull-to-refresh list, fetched twenty at a time through
 * PhotoReply, and lets the user add a comment, reply to one, or delete one of their own. Each
 * request first sets step and the loading flag, and every PhotoReply callback posts a message
 * whose what is the current step to a Handler made in onCreate. The handler then updates list and
 * the adapter on that handler's thread. The comment count from the launching intent is adjusted on
 * add and delete and returned by backAction with result code 4.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.PhotoReply;
import com.cn.nortenex.andengine.factory.PhotoReplyListener;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.branevia.imageview.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener;

public class CommentListActivity extends Activity implements OnClickListener,PhotoReplyListener
{
	private ImageButton title_left_imgbtn;
	private TextView title_tv;
	private ImageButton title_right_imgbtn;
	private Button title_right_btn;
	
	/**
	 * Backing data for CommentAdapter: replaced on SUCCESS, appended on MORE, trimmed by index on
	 * REMOVE and prepended in onActivityResult.
	 */
	List<UserPhotoReply> list = new ArrayList<UserPhotoReply>();
	private PullToRefreshListView commentListView;
	private CommentAdapter commentAdapter;
	private PopupWindow popWindow;
	/**
	 * A fresh PhotoReply is built for every request, so this always refers to the most recent one.
	 */
	PhotoReply photoReply;
	private View foot;
	ProgressBar progressBar;
	private TextView more_tv;
	private String username;
	private String uid;
	/**
	 * True while a request is pending; every click, refresh and delete path checks it, and the
	 * handler clears it for each message, errors included.
	 */
	boolean loading;
	/**
	 * Starts from the intent extra (default 0), goes up on each added reply and down on each
	 * delete, and is handed back in backAction.
	 */
	private int count;
	int type;
	/**
	 * Message code that onQuery posts; it is set just before each query so the handler knows
	 * whether to replace, append or remove.
	 */
	private int step;
	private UserPhoto userPhoto;
	private static final int SUCCESS = 1;
	private static final int ERROR=2;
	private static final int REMOVE =3;
	private static final int MORE =4;
	/**
	 * One-based page number; refresh resets it to 1 and the footer click moves it forward one
	 * page.
	 */
	private int page = 1;

   
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Window features must be requested before content is set, so this precedes
			// setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pull_to_refresh_list);
			MobclickAgent.updateOnlineConfig(this);
			username= this.getIntent().getStringExtra("username");
			uid= this.getIntent().getStringExtra("uid");
			type = this.getIntent().getIntExtra("type", 1);
			// The image id of this photo keys every query, delete and add-comment intent below.
			userPhoto = (UserPhoto) this.getIntent().getExtras().get("userphoto");
			count = this.getIntent().getIntExtra("count", 0);
			
			title_right_btn = (Button)findViewById(R.id.title_right_btn);
			title_right_imgbtn=(ImageButton)findViewById(R.id.title_right_imgbtn);
			title_tv=(TextView)findViewById(R.id.title_text);		
			title_left_imgbtn=(ImageButton)findViewById(R.id.title_left_imgbtn);		

			title_tv.setText("评论");
			title_tv.setVisibility(View.VISIBLE);
			title_left_imgbtn.setVisibility(View.VISIBLE);
			title_left_imgbtn.setOnClickListener(this);
			title_right_btn.setVisibility(View.GONE);
			title_right_imgbtn.setVisibility(View.VISIBLE);
			title_right_imgbtn.setImageResource(R.drawable.ic_add);
			title_right_imgbtn.setOnClickListener(this);

		commentListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		commentListView.setLastUpdatetime(Commtool.getCurrentdate());
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		foot = mInflater.inflate(R.layout.list_footer, null, false);
		// Added as a non-selectable footer and hidden until a page of exactly 20 comes back, so it
		// only appears when more may exist.
		commentListView.addFooterView(foot, null, false);
		foot.setVisibility(View.GONE);
		more_tv = (TextView) foot.findViewById(R.id.more_tv);
		progressBar = (ProgressBar) foot.findViewById(R.id.progressbar);
		
		
		
		View foot_ll = foot
				.findViewById(R.id.foot_ll);
		// Loads the next page: page is advanced before the query, and step MORE makes the handler
		// append instead of replace.
		foot_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!loading) {
					progressBar.setVisibility(View.VISIBLE);
					more_tv.setText("正在载入...");
					page ++;
					loading = true;
					step = MORE;
					photoReply = new PhotoReply(CommentListActivity.this,CommentListActivity.this,2);
					photoReply.queryComment(String.valueOf(userPhoto.getImageID()), page);
				}

			}
		});
		// Only the signed-in user's own comments open the delete popup; the id comes from
		// CommentAdapter.getItemId, which returns the adapter position, so it indexes list
		// directly.
		commentListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println(id);
				boolean result = false;
				// Negative ids are ignored, and the long press is consumed. Header or footer rows
				// of the pull-to-refresh list fall here, so they never reach list.get().
				if (id < 0)
					result = true;
				else
				{
					// result stays false on this path, so the long press is reported as unhandled
					// even when the popup opens.
					if (list.get((int)id).getFromUid().equals(SharedPreEditor.getUserInfo(CommentListActivity.this, "Uid")))
						showDeleteDiaog(list.get((int)id),view,(int)id);
				}
				return result;
			}
		});
		// Pull-down refresh reloads page 1 with step SUCCESS; while another request is pending it
		// is ignored, and the refresh header is closed only when that pending request's message
		// reaches the handler.
		commentListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!loading) {
					page = 1;
					loading = true;
					step = SUCCESS;
					photoReply = new PhotoReply(CommentListActivity.this,CommentListActivity.this,2);
					photoReply.queryComment(String.valueOf(userPhoto.getImageID()), page);
				}
			}
		});
		initHander();
		commentAdapter = new CommentAdapter();
		commentListView.setAdapter(commentAdapter);
		// The first load sets loading and shows the blocking dialog before querying; the handler
		// closes the dialog when any result or error arrives.
		loading = true;
		step = SUCCESS;
		CommLoadingDialog.showDialog(CommentListActivity.this,
				"正在加载数据", R.string.about);
		photoReply = new PhotoReply(CommentListActivity.this,CommentListActivity.this,2);
		photoReply.queryComment(String.valueOf(userPhoto.getImageID()), page);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Reuses the pick_picpute popup layout: the pick_pic_gallery row, labelled through pop_tv_1,
	 * confirms the delete, and the pick_pic_cameral row only closes the popup. The index is sent
	 * with deleteComment and comes back in onDelete for removal.
	 */
	public void showDeleteDiaog(final UserPhotoReply userPhotoReply,View parent,final int index)
	{
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopupWindow = mLayoutInflater.inflate(
				R.layout.pick_picpute, null);
		TextView pop_title = (TextView) vPopupWindow.findViewById(R.id.pop_title_tv);
		pop_title.setText("删除评论");
		LinearLayout pick_pic_cameral = (LinearLayout) vPopupWindow
				.findViewById(R.id.pick_pic_cameral);
		LinearLayout pick_pic_gallery = (LinearLayout) vPopupWindow
				.findViewById(R.id.pick_pic_gallery);
		pick_pic_gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// The popup closes first; if a request is still pending, the delete is dropped
				// without notice.
				if (loading)
					return;
				CommLoadingDialog.showDialog(CommentListActivity.this,
						"正在执行操作", R.string.about);
				loading = true;
				step = REMOVE;
				photoReply = new PhotoReply(CommentListActivity.this,CommentListActivity.this,3);
				photoReply.deleteComment(String.valueOf(userPhotoReply.getId()), index,String.valueOf(userPhoto.getImageID()));
			}
		});
		pick_pic_cameral.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		TextView pop_tv_1 = (TextView) vPopupWindow
				.findViewById(R.id.pop_tv_1);
		pop_tv_1.setText("删除评论");
		TextView pop_tv_2 = (TextView) vPopupWindow
				.findViewById(R.id.pop_tv_2);
		pop_tv_2.setText("取消");

		// Alpha 90 of 255 makes the popup's background mostly see-through over the list.
		vPopupWindow.getBackground().setAlpha(90);
		popWindow = new PopupWindow(vPopupWindow, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popWindow.setAnimationStyle(R.style.AnimationTop);
		// A background drawable is set so the outside-touch setting takes effect and a tap outside
		// closes the popup.
		popWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	@SuppressLint("HandlerLeak")
	private void initHander(){
	    // Every message first resets the shared loading UI (refresh header, dialog, footer spinner
	    // and text, loading flag) before acting on its code.
	    handler = new Handler(){        
            @Override         
            public void handleMessage(Message msg) 
            {            
            	super.handleMessage(msg);
            	commentListView.onRefreshComplete();
            	CommLoadingDialog.closeDialog();
            	progressBar.setVisibility(View.GONE);
				more_tv.setText("点击加载更多");
            	loading = false;
            	switch (msg.what) {
				case SUCCESS:
					// Replacing the field is enough because the adapter reads list on every call
					// rather than keeping its own copy.
					list = (List<UserPhotoReply>) msg.obj;
					commentAdapter.notifyDataSetChanged();
					// Twenty items is treated as a full page: 20 results show the "load more"
					// footer, while 13 hide it, and 0 hides it and shows a notice.
					if (list.size()==0) {
						Commtool.messageBox(CommentListActivity.this, "当前还没有评论");
						foot.setVisibility(View.GONE);
					}
					else if (list.size() == 20)
						foot.setVisibility(View.VISIBLE);
					else 
						foot.setVisibility(View.GONE);
					break;
				case ERROR:
					Commtool.messageBox(CommentListActivity.this, msg.obj
								.toString());
					break;
				case REMOVE:
					// arg1 carries the index given to deleteComment; count is decremented so the
					// caller gets the new total.
					count--;
					list.remove(msg.arg1);
					commentAdapter.notifyDataSetChanged();
					break;
				case MORE:
					// An empty page hides the footer for good; a page of 20 keeps it so the next
					// click asks for page + 1.
					List<UserPhotoReply> morelist = (List<UserPhotoReply>) msg.obj;
					if (morelist.size() !=0) {
						list.addAll(morelist);
						commentAdapter.notifyDataSetChanged();
						if (morelist.size() == 20)
							foot.setVisibility(View.VISIBLE);
						else 
							foot.setVisibility(View.GONE);
					}else {
						Commtool.messageBox(CommentListActivity.this, "没有更多数据");
						foot.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
            } 
	    };
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_imgbtn:
				backAction();
				break;
			case R.id.title_right_imgbtn:
				// type 0 opens the editor for a new top-level comment; request code 4 routes the
				// result to onActivityResult.
				Intent itIntent = new Intent(CommentListActivity.this,AddCommentActivity.class);
				itIntent.putExtra("username", username);
				itIntent.putExtra("uid", uid);
				itIntent.putExtra("type", 0);
				itIntent.putExtra("picId", String.valueOf(userPhoto.getImageID()));
				startActivityForResult(itIntent,4);
				break;

			default:
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 4 marks a posted reply; requestCode is not checked, so new comments and
		// replies are both added to the top of the list the same way.
		if (resultCode == 4 && data.getExtras() != null) {
			count++;
			UserPhotoReply userPhotoReply = (UserPhotoReply) data.getExtras().get("reply");
			list.add(0,userPhotoReply);
			commentAdapter.notifyDataSetChanged();
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back-key event, with repeat count 0, runs backAction and is consumed;
		// others fall through to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			backAction();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	   /**
	    * Returns the adjusted comment count with result code 4 before closing, for both the title
	    * back button and the back key.
	    */
	   public void backAction()
	   {
		   Intent it = new Intent();
		   it.putExtra("count", count);
		   this.setResult(4, it);
		   this.finish();
	    }
	private Handler handler;
	/**
	 * Reads the activity's list field on each call, so it follows replacements made by the
	 * handler.
	 */
	class CommentAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater = LayoutInflater.from(CommentListActivity.this);
		ImageLoader imageDownloader = ImageLoader.getInstance(CommentListActivity.this);

		public CommentAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the reply; the long-press handler relies on the
			// matching getItemId.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.comment_item, null);
				holder = new ViewHolder();
				holder.headImageView = (ImageView) convertView
						.findViewById(R.id.head_icon);
				holder.btn_reply = (ImageButton) convertView
				.findViewById(R.id.btn_reply);
				holder.comment_ll = (LinearLayout) convertView
				.findViewById(R.id.comment_ll);
				holder.content_tv = (TextView) convertView
						.findViewById(R.id.comment_content_tv);
				holder.date_tv = (TextView) convertView
						.findViewById(R.id.comment_date_tv);
				holder.nick_tv = (TextView) convertView
						.findViewById(R.id.nick_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Even and odd rows alternate between two background drawables.
			if (position%2 == 0) {
				holder.comment_ll.setBackgroundResource(R.drawable.comment_list_light_bg);
			}else {
				holder.comment_ll.setBackgroundResource(R.drawable.comment_list_bg);
			}
			// A new listener is set on every bind so it captures this row's position after
			// convertView reuse. type 1 opens a reply aimed at the commenter's uid, with the photo
			// owner's uid sent as xuid.
			holder.btn_reply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					list.get(position);
					Intent itIntent = new Intent(CommentListActivity.this,AddCommentActivity.class);
					itIntent.putExtra("username", list.get(position).getFromUsername());
					itIntent.putExtra("xuid", uid);
					itIntent.putExtra("uid", list.get(position).getFromUid());
					itIntent.putExtra("type", 1);
					itIntent.putExtra("picId", String.valueOf(userPhoto.getImageID()));
					startActivityForResult(itIntent,4);					
				}
			});
			// The signed-in user's own comments show the locally stored head URL instead of the
			// one in the reply; the null check guards comments without a sender uid.
			if (list.get(position).getFromUid() != null
					&& list.get(position).getFromUid().equals(SharedPreEditor.getUserInfo(CommentListActivity.this, "Uid"))) {
				imageDownloader.download(SharedPreEditor.getUserInfo(CommentListActivity.this, "Head"), holder.headImageView,R.drawable.commhead);
			}else {
				imageDownloader.download(list.get(position).getHeadUrl(), holder.headImageView,R.drawable.commhead);
			}
			holder.headImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (list.get(position).getFromUid().equals(SharedPreEditor.getUserInfo(CommentListActivity.this, "Uid"))) {
						Intent intent = new Intent(CommentListActivity.this,MyInformationActivity.class);
						startActivity(intent);					
					}else {
						Intent it = new Intent(CommentListActivity.this,PersonalInfoActivity.class);
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(list.get(position).getFromUid());
						userInfo.setImageUrl(list.get(position).getHeadUrl());
						userInfo.setDis("0.0");
						userInfo.setUserName(list.get(position).getFromUsername());
						it.putExtra("type", 1);
						it.putExtra("userVO",userInfo);
						startActivity(it);	
					}
				}
			});
			holder.content_tv.setText(list.get(position).getReplyContent());
			holder.date_tv.setText(list.get(position).getReplyTime());
			// Type 1 replies are shown as "from@to"; all other types show only the sender's name.
			if (list.get(position).getType() == 1) {
				holder.nick_tv.setText(list.get(position).getFromUsername() + "@"+list.get(position).getToUsername());
			}
			else {
				holder.nick_tv.setText(list.get(position).getFromUsername());
			}
			return convertView;
		}
	}
	/**
	 * Cached in each row view's tag so getView looks up the child views only when it inflates a
	 * new row.
	 */
	static final class ViewHolder {
		ImageView headImageView;
		ImageButton btn_reply;
		TextView nick_tv;
		TextView content_tv;
		TextView date_tv;
		LinearLayout comment_ll;
	}
	/**
	 * imgId is not used; what comes from step as it stands when the callback runs, which the
	 * loading guard keeps matched to the request that produced this result.
	 */
	@Override
	public void onQuery(Object result,String imgId) {
		Message msg = new Message();
		msg.what = step;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	
	@Override
	public void onError(String error) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;
		handler.sendMessage(msg);
	}
	@Override
	public void onAdd(int result) {
	}
	@Override
	public void onDelete(int result) {
		// The index is handed to the handler, which removes the item and tells the adapter
		// about it on the main thread.
		handler.sendMessage(handler.obtainMessage(REMOVE, result, 0));
	}
	
	/**
	 * Closes the loading dialog in case the activity is destroyed while a request is still
	 * pending.
	 */
	@Override
	protected void onDestroy() {
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}
}

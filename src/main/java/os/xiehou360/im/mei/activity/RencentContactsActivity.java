/*
 * Lets the user pick a contact from either the locally stored recent contacts or the followed
 * ("concern") list, filter it by user name while typing, and return the choice to the caller.
 * onCreate builds the two DAOs, the main-thread Handler and the views. initData then reads both
 * lists from SQLite on a worker thread and posts message 11 to show the recent list. The first
 * switch to the concern tab may start a FansConcernList request instead. despatch and
 * handleErrorInfo post CONCERN or ERROR to the same Handler. One ContactsAdaper serves both tabs,
 * and tapping a row returns result code 5 with the UserInfo under "data".
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.FansConcernList;
import com.cn.nortenex.andengine.factory.HttpMsg_Fan;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.db.RecentContactsDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 最近联系人
 */
public class RencentContactsActivity extends Activity implements HttpMsg_Fan{

	private TextView title_text;
	private Button title_right_btn,search_btn_clear;
	private EditText search_edittext;
	private ImageButton title_left_imgbtn;
	private ListView listView;
	/**
	 * Message codes for the Handler; the database load uses the separate code 11.
	 */
	private final int CONCERN=1;
	private final int ERROR=2;
	private RadioGroup contacts_rg;
	private ContactsAdaper contactsAdaper;
	private Handler handler;
	private FansConcernList friendsList;
	private RecentContactsDao recentContactsDao;
	private FriendDao concernsDao;
	/**
	 * Filled from the database by the worker thread in initData; concern_list is replaced again
	 * when a network reply or an error arrives.
	 */
	private List<UserInfo> recent_list;
	private List<UserInfo> concern_list;
	private UserconfigShareprefence userconfigShareprefence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recent_contacts);
		userconfigShareprefence=new UserconfigShareprefence(RencentContactsActivity.this);
		concernsDao=new FriendDao(XiehouApplication.getInstance().getSqliteInstance(),"concerns");
		recentContactsDao=new RecentContactsDao(XiehouApplication.getInstance().getSqliteInstance());
		
		// initHandler must come before initData, because the worker thread posts to handler as
		// soon as it finishes.
		initHandler();
		initWidget();
		initData();
	}
	private void initData() {
		// The Handler closes this dialog when it receives any message.
		CommLoadingDialog.showDialog(RencentContactsActivity.this, "正在加载数据", R.string.about);
		
		new Thread(){
			public void run() {
				super.run();
				// Both DAO reads run off the main thread. The lists are stored in fields and shown
				// only when message 11 is handled on the main thread.
				recent_list=recentContactsDao.getContactsList();
				concern_list=concernsDao.getfriendList();
				handler.sendEmptyMessage(11);
			};
		}.start();
		
		
	}
	private void initHandler() {
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				// Every message, errors included, dismisses the loading dialog first.
				CommLoadingDialog.closeDialog();
				super.handleMessage(msg);
				switch (msg.what) {

				case CONCERN:
					{
						// The network result replaces the cached list. The current date is stored
						// under "lasttime_concern" so later tab switches do not fetch again, even
						// if this list is empty.
						concern_list=(List<UserInfo>)msg.obj;						
						userconfigShareprefence.setConfig("lasttime_concern",Commtool.getCurrentdate());
						if (contactsAdaper==null) {
							contactsAdaper=new ContactsAdaper(concern_list);	
							listView.setAdapter(contactsAdaper);
						}else{
							contactsAdaper.setUserInfos(concern_list);
							contactsAdaper.notifyDataSetChanged();
						}
					}
					break;
				case ERROR:
					{
						Commtool.messageBox(RencentContactsActivity.this, String.valueOf(msg.obj));
						// After the list is reset, this case falls through into default and stops
						// there, so the list view is not redrawn.
						concern_list=new ArrayList<UserInfo>();
					}
				default:
					break;
				case 11:
					// contactsAdaper is already created in initWidget, so normally the else branch
					// runs. It swaps in the recent list as both the shown list and the filter
					// base.
					if (contactsAdaper==null) {
						contactsAdaper=new ContactsAdaper(recent_list);	
						listView.setAdapter(contactsAdaper);
					}else{
						contactsAdaper.setUserInfos(recent_list);
						contactsAdaper.notifyDataSetChanged();
					}
					break;
				}
			};
		};
	}
	private void initWidget() {
		listView=(ListView)findViewById(R.id.pullToRefreshListView);
		search_edittext=(EditText)findViewById(R.id.search_edittext);
		
		title_left_imgbtn=(ImageButton)findViewById(R.id.title_left_imgbtn);
		title_text=(TextView)findViewById(R.id.title_text);
		title_right_btn=(Button)findViewById(R.id.title_right_btn);
		contacts_rg=(RadioGroup)findViewById(R.id.contacts_rg);
		
		
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.GONE);
		title_text.setText(R.string.recent_contacts);
		
		setEdittextlis();
		// Starts with an empty list so getCount works before any data arrives; the database load
		// later swaps the real list in.
		contactsAdaper=new ContactsAdaper(new ArrayList<UserInfo>());	
		search_btn_clear=(Button)findViewById(R.id.search_btn_clear);
		search_btn_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_edittext.setText("");
				
			}
		});
		listView.setAdapter(contactsAdaper);
		title_left_imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contacts_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				
				case R.id.radiobutton_concern:
					// A null or empty cached list starts a network fetch only if
					// "lasttime_concern" has never been stored. Otherwise an empty list is shown
					// and no request is made.
					if (concern_list==null||concern_list.size()<=0) {
						if (userconfigShareprefence.getConfig("lasttime_concern", null)==null) {
							CommLoadingDialog.showDialog(RencentContactsActivity.this, "正在加载关注列表", R.string.about);
							// This activity is passed in, and it implements HttpMsg_Fan; the
							// loading dialog above stays up until the Handler gets a message.
							friendsList = new FansConcernList(RencentContactsActivity.this,RencentContactsActivity.this,false);
							friendsList.friendsInfoList(1, 1);
						}else {
							contactsAdaper.setUserInfos(new ArrayList<UserInfo>());
							contactsAdaper.notifyDataSetChanged();
						}
					}else {
						contactsAdaper.setUserInfos(concern_list);
						contactsAdaper.notifyDataSetChanged();
					}
					break;
				case R.id.radiobutton_rencent:
					// Until the worker thread finishes, recent_list is null and switching to this
					// tab leaves the list unchanged.
					if (recent_list!=null) {
						contactsAdaper.setUserInfos(recent_list);
						contactsAdaper.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row's UserInfo comes from the tag set in getView, because getItem returns
				// only the position.
				Object object=view.getTag(R.string.near_user);
				UserInfo userVO;
				if(object!=null)
				{
					
					userVO =(UserInfo) object;
					// Rows without a uid or user name are ignored: nothing is returned and the
					// screen stays open.
					if (userVO!=null&&userVO.getUid()!=null&&userVO.getUserName()!=null) {
						Intent itIntent=new Intent();
						itIntent.putExtra("data",userVO);
						// The caller receives result code 5 with the chosen UserInfo under the
						// "data" extra.
						setResult(5, itIntent);
						finish();
					} 
				}
			}
		});
		
	}
	 public void setEdittextlis()
	    {
		 search_edittext.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// The clear button shows only while there is text. Each edit reruns the filter
					// over the full current list, so clearing the text restores every row.
					if (search_edittext.getText().toString().equals("")) {
						search_btn_clear.setVisibility(View.GONE);
					} else {
						search_btn_clear.setVisibility(View.VISIBLE);
					}
					contactsAdaper.getFilterDemo().filter(search_edittext.getText().toString());
				}
			});
	    }
	class ContactsAdaper extends BaseAdapter{
		/**
		 * userInfos is the list on screen and org_userlist is the unfiltered base. Both refer to
		 * the same list until a filter result replaces userInfos.
		 */
		private List<UserInfo> userInfos,org_userlist;
		ImageLoader imageLoader;	
		private  ContactsAdaper.FilterDemo filterDemo;
		 /**
		  * The filter is created on first use and reused for every later query.
		  */
		 public FilterDemo getFilterDemo() {
			 if (filterDemo==null) {
				 filterDemo=new FilterDemo();
			 }
			return filterDemo;
		}
		public void setFilterDemo(FilterDemo filterDemo) {
			this.filterDemo = filterDemo;
		}
		public ContactsAdaper(List<UserInfo> userInfos) {
			this.userInfos=userInfos;
			org_userlist=userInfos;
			imageLoader=ImageLoader.getInstance(RencentContactsActivity.this);
		}
		public List<UserInfo> getUserInfos() {
			return userInfos;
		}
		/**
		 * Resets the filter base as well, so the current search text is not reapplied to the new
		 * list until the user edits it again.
		 */
		public void setUserInfos(List<UserInfo> userInfos) {
			this.userInfos = userInfos;
			org_userlist=userInfos;
		}
		@Override
		public int getCount() {
			return userInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the UserInfo; the click handler reads the user from the
			// view tag instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			final UserInfo userInfo =userInfos.get(position);
			ViewHolder holder;
			
			// Recycled rows reuse their ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if(convertView==null)
			{
				holder=new ViewHolder();
				convertView=LayoutInflater.from(RencentContactsActivity.this).inflate(R.layout.contacts_item, null);
				
				holder.head_icon=(ImageView)convertView.findViewById(R.id.head_icon);
				holder.uid=(TextView)convertView.findViewById(R.id.uid);
				holder.username=(TextView)convertView.findViewById(R.id.username);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			imageLoader.download(userInfo.getImageUrl(), holder.head_icon, R.drawable.commhead);	
			// A missing uid shows just "ID:" and a missing name shows blank text.
			holder.uid.setText(userInfo.getUid()==null?"ID:":"ID:"+userInfo.getUid());
			holder.username.setText(userInfo.getUserName()==null?"":userInfo.getUserName());
			// The near_user tag is set on every bind, so a recycled row always carries the user it
			// currently shows.
			convertView.setTag(R.string.near_user,userInfo);
			return convertView;
		}



		/**
		 * As with any android.widget.Filter, performFiltering runs on a worker thread and
		 * publishResults on the main thread.
		 */
		private class FilterDemo extends Filter {
	        @Override
	        protected FilterResults performFiltering(CharSequence prefix) {
	            FilterResults results = new FilterResults();
	            ArrayList<UserInfo> mData=new  ArrayList<UserInfo>();
	            // filter the full list so that shortening the search text widens the results again
	            for (int i = 0; i < org_userlist.size(); i++) {
	            	mData.add(org_userlist.get(i));
				}
	            // An empty or null query returns the base list itself rather than the copy.
	            if (prefix == null || prefix.length() == 0) {
	                results.values = org_userlist;
	                results.count = org_userlist.size();
	            } else {
	                String prefixString = prefix.toString().toLowerCase();
	                
	                final int count = mData.size();
	                
	                final ArrayList<UserInfo> newValues = new ArrayList<UserInfo>(count);
	                
	                for (int i = 0; i < count; i++) {
	                    final UserInfo value = mData.get(i);
	                    // Matching ignores case and looks only at the user name; a null name
	                    // counts as "". For example, the query "Ann" becomes "ann" and keeps
	                    // "Joanna Lee", because "joanna lee" contains it.
	                    final String valueText = value.getUserName() == null ? "" : value.getUserName().toLowerCase();
	                    if (valueText.contains(prefixString)) {
	                        newValues.add(value);
	                    } else {
	                        // Otherwise, a name word that starts with the query also counts as a
	                        // match.
	                        final String[] words = valueText.split(" ");
	                        final int wordCount = words.length;
	                        for (int k = 0; k < wordCount; k++) {
	                            if (words[k].startsWith(prefixString)) {
	                                System.out.println("acc");
	                                newValues.add(value);
	                                break;
	                            }
	                        }
	                    }
	                }
	                results.values = newValues;
	                results.count = newValues.size();
	            }
	            return results;
	        }

	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	        	// The shown list becomes the result. A zero count invalidates the data set instead
	        	// of only refreshing it.
	        	userInfos = (List<UserInfo>) results.values;
				if(results.count>0)
				{
					notifyDataSetChanged();
				}else{
					notifyDataSetInvalidated();
				}

	        }
	    }
		}
	/**
	 * Holds the three child views of one contacts_item row.
	 */
	static final class ViewHolder
	{
		public ImageView head_icon;
		public TextView uid;
		public TextView username;
	}
	@Override
	public void despatch(Object result, Object object1, Object object2) {
		Message msg=new Message();
		msg.what=CONCERN;
		msg.obj=result;
		handler.sendMessage(msg);
	}
	@Override
	public void handleErrorInfo(String errorInfo) {
		Message msg=new Message();
		msg.what=ERROR;
		msg.obj=errorInfo;
		handler.sendMessage(msg);
	}
}

/*
 * A paged ranking list for the guessing game whose first row is always the current user. initData
 * builds that row from Intent extras, and sendData requests pages from the server by raising
 * pageIndex. handleMsg takes each reply, refreshes the user's rank and record, and appends the
 * rows to mDatas, which MyAdapter shares and draws. pageIndex and the inherited loading flag are
 * shared by pull-to-refresh, scroll paging and sendData, so only one request is issued at a time.
 * A failed reply lowers pageIndex again.
 */
package os.xiehou360.im.mei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.GuessRequest;
import com.cn.nortenex.andengine.factory.HttpMsgTrade;
import com.cn.nortenex.andengine.model.MorraUserCommon;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 猜拳榜
 */
public class GuessTopListActivity extends AlinBaseActivity implements HttpMsgTrade{

    private PullToRefreshListView mListView;
    private MyAdapter mAdapter;
    /**
     * Same list object MyAdapter draws from, so changes show once notifyDataSetChanged is called.
     */
    private List<MorraUserCommon> mDatas;
    /**
     * The current user's row, put back at position 0 whenever the list is reset.
     */
    private MorraUserCommon mInData;
    /**
     * Rank text shown on the user's row; "100+" until a reply brings a valid value.
     */
    private String mSelfIndex;

    @Override
    protected void setContView() {
        setContentView(R.layout.activity_comm_freshlistview);
    }

    @Override
    protected void initData() {
    	mInData = new MorraUserCommon();
    	mInData.setHead(SharedPreEditor.getUserInfo(GuessTopListActivity.this, "Head"));
    	mInData.setName("我");
    	mInData.setUid(selfUid);
    	// Level defaults to 1 when the caller passes no "info" extra.
    	int level = getIntent().getIntExtra("info", 1);
    	mInData.setValue(level);
    	
    	String temp = getIntent().getStringExtra("other_msg");
    	mInData.setTemp(temp);
    	// The default keeps three slash-separated parts so getInfo can still render the record.
    	if(temp == null){
    		mInData.setTemp("0胜/0平/0负");
    	}
    	temp = getIntent().getStringExtra("other2_msg");
    	if(temp!=null)
    	{
    		mInData.setTitle(temp);
    	}
    	
    	urlType = 2102;
        mDatas = new ArrayList<MorraUserCommon>();
        // Starts at 0 because sendData increments before requesting, so the first request asks for
        // page 1.
        pageIndex = 0;
        mSelfIndex = "100+";
        mAdapter = new MyAdapter(GuessTopListActivity.this, mDatas, mSelfIndex);
    }

    @Override
    protected void initView() {
    	title_left_tv.setText(R.string.back);
    	title_tv.setText(R.string.guess_top);
        title_right_tv.setVisibility(View.GONE);
        
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener(){

            @Override
            public void onRefresh() {
            	// A refresh during a running request only closes the pull indicator, so requests
            	// never overlap.
            	if(loading){
            		mListView.onRefreshComplete();
            		showLog(1);
            	}else{
	                // Reset to 0 so sendData requests page 1 again.
	                pageIndex = 0;
	                sendData();
            	}
            }
            
        });
        
        mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止滚动时加载数据
                    // Asks for the next page once the list stops with the last visible position
                    // past size-2 and the top scrolled away. For example, with 20 rows the last
                    // visible position must be at least 19.
                    if (mListView.getLastVisiblePosition()>mDatas.size()-2 && mListView.getFirstVisiblePosition() > 0) {
                        if(!loading)sendData();
                    }
                }
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setFistitemIndex(firstVisibleItem);
			}

        });
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position < 0 || position > mDatas.size()-1){
                    return;
                }else{
					// The row is read by id, which MyAdapter.getItemId returns as the adapter
					// position.
					MorraUserCommon info = mDatas.get(Integer.parseInt(""+id));
                    // The user's own row has selfUid, so it opens the self profile instead of
                    // another user's.
                    if(info.getUid().equals(selfUid)){
                        Intent it = new Intent(GuessTopListActivity.this, UserInfoSelfActivity.class);
						startActivity(it);
                    }else{
                        Intent it = new Intent(GuessTopListActivity.this, UserInfoOtherActivity.class);
                        UserInfo userinfo = new UserInfo();
                        userinfo.setUid(info.getUid());
                        it.putExtra("userInfo", userinfo);
                        it.putExtra("greet_from",4);
                        startActivity(it);
                    }
                }
            }

        });
        
        mListView.setAdapter(mAdapter);
        // The footer is attached before the first load so handleMsg can show or hide it.
        mListView.addFootView();
        mListView.setFootLoading();
    }

    @Override
    protected void handleMsg(Message msg) {
        // Every reply, success or failure, ends the refresh indicator, hides the footer and hides
        // loading.
        mListView.onRefreshComplete();
        mListView.setFootViewVisit(View.GONE);
        hideLoading();
        Bundle bundle = msg.getData();
        switch (msg.what) {
        case 52101:    //查询成功
        	if(bundle == null){
        		showToastNomal();
        		return;
        	}
        	
        	String temp = bundle.getString("other_msg");
        	// An empty or invalid rank keeps the previous text.
        	if(Commtool.stringValid(temp))
        	{
        		mSelfIndex = temp;
        	}
        	
        	String info = bundle.getString("other2_msg");
        	if(Commtool.stringValid(info))
        	{
        		String[] split = info.split("~");
        		// Only accepts "N胜/N平/N负~L~..." (counts and level of any length); any other shape
        		// keeps the values from the Intent.
        		if(split != null && split.length > 2
        				&& split[0].matches("^\\d+胜/\\d+平/\\d+负$") && split[1].matches("\\d+"))
        		{
        			// For "12胜/3平/4负~7~x" the level becomes 7 and the record becomes "12胜/3平/4负".
        			mInData.setValue(Integer.parseInt(split[1]));
        			mInData.setTemp(split[0]);
        		}
        	}
        	
        	// When arg2 is 1 the list is rebuilt with the user's row first, which getView relies
        	// on for position 0.
        	if(msg.arg2==1){ mDatas.clear(); mDatas.add(mInData);}
        	List<MorraUserCommon> list = null;
        	Serializable obj = bundle.getSerializable("info");
        	if(obj!=null && obj instanceof List) list = (List<MorraUserCommon>)obj;
        	if(list!=null){
        		mDatas.addAll(list);
        		// The footer stays hidden when a page brings 15 rows or fewer.
        		if(list.size() > 15) mListView.setFootViewVisit(View.VISIBLE);
        	}
        	
        	mAdapter.setIndex(mSelfIndex);
        	mAdapter.notifyDataSetChanged();
        	break;
        case 52102:
        	// Undoes the increment from sendData, so the next attempt asks for the same page.
        	pageIndex--;
        	if(bundle == null){
        		showToast();
            }else{
            	showToast(bundle);
            }
        	break;
        }
        
    }

    @Override
    protected void clickHandle(View v) {
    }
    
    @Override
	protected void sendFirstData() {
		// Issues the first page request and shows the list's refresh state.
		sendData(); mListView.fresh();
	}

    private void sendData(){
    	// Skipped entirely while a request is running, so pageIndex is not raised twice.
    	if(!loading){
			pageIndex++;
			loading = true;
			GuessRequest request = new GuessRequest(GuessTopListActivity.this, this, urlType);
			request.requestGuessTopList(selfUid, pageIndex);
    	}
    }

	@Override
	public void handlerTradeError(Object difObj, int resultCode, int reason,
			int request, int reqCode) {
	}

	/**
	 * Draws mDatas with a separate layout for position 0, the user's own row.
	 */
	class MyAdapter extends BaseAdapter {

        private ImageLoader mImageLoader;
        private LayoutInflater mInflater;
        private List<MorraUserCommon> mData;
        /**
         * The single cached view for position 0; it gets no tag and is never reused for other
         * rows.
         */
        private View mFirstView;
        private String mIndex;

        MyAdapter(Context c, List<MorraUserCommon> data, String selfIndex){
        	mData = data;
            mImageLoader = ImageLoader.getInstance(c);
            mInflater = LayoutInflater.from(c);
            mIndex = selfIndex;
        }
        
        public void setIndex(String index)
        {
        	mIndex = index;
        }

        @Override
        public int getCount() {
            return mData!=null?mData.size():0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row, so callers read mDatas themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            
            // Position 0 always uses the cached self view, with a new holder each time since that
            // view carries no tag.
            if(position == 0){
            	if(mFirstView == null){
            		mFirstView = mInflater.inflate(R.layout.list_item_guess_top_self, null);
            	}
            	convertView = mFirstView;
                holder = new ViewHolder();
                holder.index = (TextView)convertView.findViewById(R.id.item_guess_top_index);
                holder.img = (ImageView)convertView.findViewById(R.id.item_guess_top_iv);
                holder.name = (TextView)convertView.findViewById(R.id.item_guess_top_name);
                holder.info = (TextView)convertView.findViewById(R.id.item_guess_top_info);
                holder.line = convertView.findViewById(R.id.item_guess_top_light_line);
                holder.title = (TextView)convertView.findViewById(R.id.item_guess_top_title);
            }else if ((convertView == null) || (convertView == mFirstView)) {
                convertView = mInflater.inflate(R.layout.list_item_guess_toplist, null);
                holder = new ViewHolder();
                holder.index = (TextView)convertView.findViewById(R.id.item_guess_top_index);
                holder.img = (ImageView)convertView.findViewById(R.id.item_guess_top_iv);
                holder.name = (TextView)convertView.findViewById(R.id.item_guess_top_name);
                holder.info = (TextView)convertView.findViewById(R.id.item_guess_top_info);
                holder.line = convertView.findViewById(R.id.item_guess_top_light_line);
                holder.title = (TextView)convertView.findViewById(R.id.item_guess_top_title);
                convertView.setTag(holder);
            } else{
                holder = (ViewHolder) convertView.getTag();
            } 
            
            if(position<=mData.size()-1){
            	holder.line.setVisibility(View.VISIBLE);
            	// The divider is hidden under the self row and the last row.
            	if(position == 0 || position == mData.size() - 1)
            	{
					holder.line.setVisibility(View.INVISIBLE);
				}
            	
                MorraUserCommon mInfo = mData.get(position);
                if(mInfo == null)return convertView;
                
                // Ranks match positions because the self row occupies 0, so other players start at
                // 1.
                holder.index.setText(""+position);
                if(position == 0)
                {
                	holder.index.setText(mIndex);
                }
                
				mImageLoader.download(mInfo.getHead(), holder.img, R.drawable.commhead);
                holder.name.setText(mInfo.getName());
                holder.info.setText(getInfo(mInfo));
                // The title badge is shown only when the title is valid and hidden otherwise,
                // since recycled rows keep old visibility.
                if(mInfo.getTitle()!=null && Commtool.stringValid(mInfo.getTitle()))
                {
					Commtool.setTitleBg(holder.title, mInfo.getTitle());
                	holder.title.setVisibility(View.VISIBLE);
                }else{
                	holder.title.setVisibility(View.GONE);
                }
            }
            
            return convertView;
        }
        
        
		class ViewHolder {
			ImageView img;
			TextView name;
			TextView index;
			TextView info;
			TextView title;
			View line;
		}
		
		/**
		 * Builds "LV.<level>", followed by the record when it splits into at least three slash
		 * parts. For level 7 and "12胜/3平/4负" it returns "LV.7 [12胜:3平:4负]", and for an invalid
		 * record just "LV.7".
		 */
		private String getInfo(MorraUserCommon userCommon)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("LV.");
			sb.append(userCommon.getValue());
			String temp = userCommon.getTemp();
			if(Commtool.stringValid(temp))
			{
				String[] split = temp.split("/");
				if(split.length>2)
				{
					sb.append(" [");
					sb.append(split[0]);
					sb.append(":");
					sb.append(split[1]);
					sb.append(":");
					sb.append(split[2]);
					sb.append("]");
				}
			}
			
			return sb.toString();
		}
    }

}

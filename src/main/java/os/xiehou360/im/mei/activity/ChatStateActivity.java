/*
 * Lists the user's saved quick chat states from the server and lets one be picked and returned to
 * the caller, added through ChatStateAddActivity, or deleted. Requests go through
 * MainPageOperation with this activity as the HttpMsg callback; despatch and handleErrorInfo turn
 * each reply into a Message for the handler, tagged 1215 for a page of states, 1217 for a delete
 * and 100000 for an error. The handler owns chatQuickInfos: it replaces the list on page 1,
 * appends on later pages, removes deleted rows, and writes the list to cache slot 6 each time,
 * which initWidget reads on the next start to skip the first request. Paging is driven either by
 * scrolling to an idle bottom or by tapping the footer, both of which call getData with pageNum +
 * 1.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChatQuickInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class ChatStateActivity extends BaseActivity implements HttpMsg, View.OnClickListener,
        AbsListView.OnScrollListener {

    /**
     * Created in initHandler after initWidget; every server reply reaches the list only through
     * it.
     */
    private Handler handler;
    /**
     * Replaced as a whole on page 1 and edited in place otherwise; the adapter reads this field on
     * every call, so a swapped list shows after notifyDataSetChanged.
     */
    private List<ChatQuickInfo> chatQuickInfos = new ArrayList<ChatQuickInfo>();
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Last page number the server answered, taken from arg1 of a 1215 message; the next request
     * asks for pageNum + 1.
     */
    private int pageNum;
    private ChatStateAdapter chatStateAdapter;
    /**
     * True when the last page held more than 15 entries; gates further paging and the footer's
     * visibility.
     */
    private boolean hasMore;
    private FileCacheUtil fileCacheUtil;
    private CommListviewDialog mCommListviewDialog;
    private CommDialog commDialog;

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comm_freshlistview);

        fileCacheUtil = XiehouApplication.getInstance().getFileCacheUtil();
        initWidget();
        initHandler();

    }

    private void initWidget() {
        findTitleView();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);

        pullToRefreshListView.addFootView();
        pullToRefreshListView.setFootClick(loadMoreClickListener);

        title_left_tv.setOnClickListener(this);
        title_left_tv.setText(R.string.back);

        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("添加");
        title_right_tv.setOnClickListener(this);

        title_tv.setText("状态");

        pullToRefreshListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getData(1);
            }
        });

        pullToRefreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows report id -1 through the list's wrapping adapter, so only
                // data rows pass; since getItemId returns the data position, id is the index into
                // chatQuickInfos.
                if (id >= 0) {
                    int index = (int) id;
                    ChatQuickInfo chatQuickInfo = chatQuickInfos.get(index);

                    // Delete is offered only when the owner uid is numeric and not 10000; other
                    // rows ignore the long press, which is still consumed by returning true.
                    if (Commtool.isNumeric(chatQuickInfo.getUid())
                            && !chatQuickInfo.getUid().equals("10000")) {
                        if (mCommListviewDialog == null) {
                            mCommListviewDialog = new CommListviewDialog(ChatStateActivity.this);
                        }
                        mCommListviewDialog.showDialogList(getResources().getStringArray(
                                R.array.delete_message), R.string.delete_state);
                        mCommListviewDialog.setOnitemClick(getDeleteOnItemClickListener(
                                index,
                                chatQuickInfo.getId() + ""));
                    }

                }

                return true;
            }
        });

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id >= 0) {
                    int index = (int) id;
                    String body = chatQuickInfos.get(index).getBody();
                    Intent it = new Intent();
                    it.putExtra("body", body);
                    // Result code 1321 carries the chosen body back to the activity that started
                    // this screen.
                    setResult(1321, it);
                    finish();
                }
            }
        });

        pullToRefreshListView.setOnScrollListener(this);
        // Cache slot 6 holds the list the handler saved; when present it is shown as is and no
        // request is sent until the user refreshes.
        Object object = fileCacheUtil.readObjectFromFile(6);

        if (object != null) {
            chatQuickInfos = (List<ChatQuickInfo>) object;
            chatStateAdapter = new ChatStateAdapter();
            pullToRefreshListView.setAdapter(chatStateAdapter);
        } else {
            chatStateAdapter = new ChatStateAdapter();
            pullToRefreshListView.setAdapter(chatStateAdapter);
            // With no cache the list shows its refreshing state while page 1 is fetched.
            pullToRefreshListView.fresh();
            getData(1);
        }

    }

    private AdapterView.OnItemClickListener getDeleteOnItemClickListener(final int index, final String chatid) {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCommListviewDialog.dismiss();
                // Any exception from opening the confirm dialog is caught and dropped, so the list
                // dialog's click cannot end the activity.
                try {
                    showDeleteDialog(index, chatid);
                } catch (Exception e) {
                }
            }
        };
    }

    View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Fetches the next page only when nothing is pending, the last page was full, the list
            // is not empty and the last visible position has reached the row count, e.g. 16 for 16
            // rows, which only the footer or later rows do.
            if (!loading && hasMore && chatQuickInfos.size() > 0
                    && pullToRefreshListView.getLastVisiblePosition() >= chatQuickInfos.size()) {
                pullToRefreshListView.setFootLoading();
                getData(pageNum + 1);
            }
        }
    };

    private void getData(int pagenum) {
        // Set before the request so the paging and delete guards refuse to start another one while
        // this one is pending.
        loading = true;

        HashMap<String, Object> map = new HashMap<String, Object>();
        // Type 17 asks for one page of states; the handler reads the answered page number back
        // from arg1 of the 1215 message.
        map.put("type", 17);
        map.put("loginKey", getLoginKey());
        map.put("uid", getMyUid());
        map.put("pageNum", pagenum);

        MainPageOperation mainPageOperation = new MainPageOperation(this, this, 1215);
        mainPageOperation.chatStateOperation(map, pagenum, 0);
    }

    private void deleteItem(int position, String id) {
        setLoading(R.string.operation_ing, null);

        HashMap<String, Object> map = new HashMap<String, Object>();
        // Type 16 deletes the state with this id; the row position is passed along, and the
        // handler reads it back from arg2 of the 1217 reply to know which row to remove.
        map.put("type", 16);
        map.put("loginKey", getLoginKey());
        map.put("uid", getMyUid());
        map.put("id", id);

        MainPageOperation mainPageOperation = new MainPageOperation(this, this, 1217);
        mainPageOperation.chatStateOperation(map, 1, position);
    }

    private void showDeleteDialog(int position, String id) {
        // No confirm dialog opens while a request is pending; the button listener checks loading
        // again because a request may start while the dialog is open.
        if (!loading) {
            if (commDialog == null) {
                commDialog = new CommDialog(this);
            }
            commDialog.showDialogComm2(getDeleteOnClickListener(position, id),
                    "确定要删除该条状态吗？", null, null, null, "删除状态");
        }

    }

    private View.OnClickListener getDeleteOnClickListener(final int position, final String id) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                if (!loading) {
                    deleteItem(position, id);
                }

            }
        };
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Every reply, errors included, first clears the loading UI, the pull-to-refresh
                // state and the footer spinner, so a failed request does not leave them showing.
                setUnloading();
                pullToRefreshListView.onRefreshComplete();
                pullToRefreshListView.setFootUnLoading();

                switch (msg.what) {

                    case 1215:
                        pageNum = msg.arg1;
                        // Page 1 comes from a refresh or first load and replaces the whole list,
                        // dropping any pages loaded before it.
                        if (pageNum == 1) {
                            chatQuickInfos = (List<ChatQuickInfo>) msg.obj;

                            fileCacheUtil.writeObjectToFile(chatQuickInfos, 6);

                            chatStateAdapter.notifyDataSetChanged();
                            // A page of 16 or more entries counts as full, so paging continues; 15
                            // or fewer ends it and hides the footer.
                            hasMore = chatQuickInfos.size() > 15 ? true
                                    : false;

                            pullToRefreshListView
                                    .setFootViewVisit(!hasMore ? View.GONE : View.VISIBLE);

                        } else {
                            List<ChatQuickInfo> morInfos = (List<ChatQuickInfo>) msg.obj;
                            // Later pages append to the current list, and the cache is rewritten
                            // with everything loaded so far.
                            chatQuickInfos.addAll(morInfos);
                            chatStateAdapter.notifyDataSetChanged();

                            hasMore = morInfos.size() > 15 ? true : false;
                            pullToRefreshListView
                                    .setFootViewVisit(!hasMore ? View.GONE : View.VISIBLE);
                            fileCacheUtil.writeObjectToFile(chatQuickInfos, 6);
                        }
                        break;
                    case 1217:
                        int position = msg.arg2;
                        XiehouApplication.getInstance().showToast("删除成功");
                        // The list may have shrunk or been replaced by a refresh since the delete
                        // began, so an out-of-range position removes nothing.
                        if (position < chatQuickInfos.size()) {
                            chatQuickInfos.remove(position);
                            chatStateAdapter.notifyDataSetChanged();
                            fileCacheUtil.writeObjectToFile(chatQuickInfos, 6);
                        }
                        break;
                    case 100000:
                        // The error text from handleErrorInfo is shown as a toast.
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        break;
                    default:
                        break;
                }
            }

        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_tv) {
            finish();
        } else if (v.getId() == R.id.title_right_tv) {
            Intent it = new Intent(this, ChatStateAddActivity.class);
            // Request code 1322; onActivityResult reloads page 1 when the returned result code is
            // 1322.
            this.startActivityForResult(it, 1322);

        }
    }

    @Override
    public void despatch(Object obj, Object object1, Object extra, int what, int arg1, int arg2) {
        Message message = new Message();
        message.obj = obj;
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        handler.sendMessage(message);
    }

    @Override
    public void handleErrorInfo(String e, int what, int type) {
        Message msg = new Message();
        msg.obj = e;
        msg.what = 100000;
        handler.sendMessage(msg);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Same paging rule as the footer click, checked only when scrolling comes to rest.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            if (!loading && hasMore && chatQuickInfos.size() > 0
                    && pullToRefreshListView.getLastVisiblePosition() >= chatQuickInfos.size()) {
                pullToRefreshListView.setFootLoading();
                getData(pageNum + 1);
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        // Hands the first visible row index to the list view on every scroll event.
        pullToRefreshListView.setFistitemIndex(firstVisibleItem);

    }

    class ChatStateAdapter extends BaseAdapter {
        ImageLoader imageLoader = ImageLoader.getInstance(XiehouApplication.getInstance());
        private LayoutInflater layoutInflater;
        private Resources resources;

        public ChatStateAdapter() {

            layoutInflater = LayoutInflater.from(ChatStateActivity.this);
            resources = getResources();
        }

        @Override
        public int getCount() {

            return chatQuickInfos.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position, not the ChatQuickInfo; callers look entries up in
            // chatQuickInfos themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {

            // The id equals the data position, which the click listeners use as the list index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_chatstate, null);
                holder = new ViewHolder();

                holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
                holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
                holder.delete_btn = (Button) convertView.findViewById(R.id.delete_btn);
                holder.line_view1 = convertView.findViewById(R.id.line_view1);
                holder.line_view2 = convertView.findViewById(R.id.line_view2);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChatQuickInfo chatQuickInfo = chatQuickInfos.get(position);
            if (Commtool.stringValid(chatQuickInfo.getBody())) {
                // body may carry "text^@#imageUrl"
                String[] bodys = chatQuickInfo.getBody().split("\\^@#");
                if (bodys.length > 1) {
                    holder.content_tv.setText(bodys[0]);
                    imageLoader.download(bodys[1], holder.head_img, R.drawable.commhead);
                } else {
                    holder.content_tv.setText(chatQuickInfo.getBody());
                    holder.head_img.setImageResource(R.drawable.ic_chatstate);
                }

            } else {
                holder.content_tv.setText("");
                holder.head_img.setImageResource(R.drawable.ic_chatstate);
            }

            // The last row gets the deep line color on both dividers; every other row uses the
            // item background and the normal line color.
            if (position == chatQuickInfos.size() - 1) {
                holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
                holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
            } else {
                holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
                holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
            }

            return convertView;
        }

    }

    /**
     * Caches a row's child views in the row's tag so getView skips the lookups on recycled rows.
     */
    static final class ViewHolder {

        ImageView head_img;
        TextView content_tv;
        Button delete_btn;
        View line_view1;
        View line_view2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code, not the request code, before reloading page 1.
        if (resultCode == 1322) {
            pullToRefreshListView.fresh();
            getData(1);
        }
    }

}

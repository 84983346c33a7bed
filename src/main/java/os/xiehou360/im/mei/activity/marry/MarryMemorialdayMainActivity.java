/*
 * Shows a couple's memorial days as a paged list fetched from the server through MarryOperation,
 * whose HttpMsg callbacks (despatch, handleErrorInfo) post messages to a Handler made in onCreate,
 * so results are applied on the main thread. The first three list entries fill fixed header views
 * (the marriage day and two birthdays) through setContent. Each later entry is a row in
 * MemorialAdapter, which offsets positions by three. Page 1 replaces the shared memorialDayInfos
 * list and later pages, triggered by scrolling to the bottom or tapping the footer, are appended.
 * Taps open MarryMemorialdayEditActivity with a type code, and onActivityResult applies the
 * returned type to the shared list in place.
 */
package os.xiehou360.im.mei.activity.marry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MemorialDayInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.MemorildayTip;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.ScrollToBottomScrollView;

/***
 * 结婚纪念日 list_item_marry_memoryday
 *
 */
@SuppressLint("HandlerLeak")
public class MarryMemorialdayMainActivity extends BaseActivity implements View.OnClickListener, HttpMsg {
    private LinearLayout marry_memorial_ll;
    private TextView marry_memoryday_tv;
    private LinearLayout birthday1_ll;
    private LinearLayout birthday2_ll;
    private TextView birthday_memoryday1_tv;
    private TextView birthday_memoryday2_tv;
    private MyListview my_listview;

    /**
     * Reused for each edit screen launched from the add button and the three header rows.
     */
    Intent it;
    private Handler handler;

    /**
     * Both the activity and the adapter hold a reference to the list. When page 1 replaces the
     * activity's list object, the adapter has to be handed the new reference again.
     */
    private MemorialAdapter memorialAdapter;
    /**
     * Indices 0, 1 and 2 feed the header views and every later index feeds the adapter, so any
     * index from an adapter position must be shifted by three.
     */
    private List<MemorialDayInfo> memorialDayInfos = new ArrayList<MemorialDayInfo>();
    private String tid;
    private TextView together_day_tv;

    private TextView name1_tv;
    private TextView name2_tv;
    private ScrollToBottomScrollView scrollView1;
    private Resources resources;
    /**
     * Page of the last applied response, taken from msg.arg1; the next request asks for pageNum +
     * 1.
     */
    private int pageNum;
    /**
     * True only when the last page returned more than ten entries; both load-more triggers check
     * it.
     */
    private boolean hasMore;
    /**
     * Day count delivered by despatch when its flag is 1, shown in together_day_tv by setContent.
     */
    private int marryDay;
    /**
     * 当前服务器上的时间
     */
    private String timeNow;

    @Override
    protected void onDestroy() {
        // Drops queued response messages so handleMessage cannot touch views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_marry_memorialday_main);
        // Sent with every list request and identifies whose memorial days are loaded.
        tid = getIntent().getStringExtra("tid");
        // Local date used until a flag-1 response overwrites it with the server time.
        timeNow = Commtool.getCurrentdate();
        this.resources = getResources();
        // Must run before getData, because responses are delivered into this handler.
        initHandler();
        initWidget();
        // The first page is loaded with a blocking loading dialog; later pages only show the
        // footer spinner.
        getData(1, true);
    }

    private void initWidget() {
        findTitleView();
        scrollView1 = (ScrollToBottomScrollView) findViewById(R.id.scrollView1);
        together_day_tv = (TextView) findViewById(R.id.together_day_tv);
        marry_memorial_ll = (LinearLayout) findViewById(R.id.marry_memorial_ll);
        marry_memoryday_tv = (TextView) findViewById(R.id.marry_memoryday_tv);
        birthday1_ll = (LinearLayout) findViewById(R.id.birthday1_ll);
        birthday2_ll = (LinearLayout) findViewById(R.id.birthday2_ll);
        name1_tv = (TextView) findViewById(R.id.name1_tv);
        name2_tv = (TextView) findViewById(R.id.name2_tv);
        birthday_memoryday1_tv = (TextView) findViewById(R.id.birthday_memoryday1_tv);
        birthday_memoryday2_tv = (TextView) findViewById(R.id.birthday_memoryday2_tv);
        my_listview = (MyListview) findViewById(R.id.my_listview);

        title_left_tv.setOnClickListener(this);
        title_left_tv.setText(R.string.back);
        title_right_tv.setText(R.string.add);
        title_right_tv.setOnClickListener(this);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setTextColor(getResources().getColor(R.color.title_text_color));
        title_tv.setText(R.string.memoryday);

        marry_memorial_ll.setOnClickListener(this);
        birthday1_ll.setOnClickListener(this);
        birthday2_ll.setOnClickListener(this);

        scrollView1.setScrollBottomListener(new ScrollToBottomScrollView.ScrollBottomListener() {

            @Override
            public void scrollBottom() {
                // Starts nothing while a request is in flight, after a short last page, or before
                // any data has arrived.
                if (!loading && hasMore && memorialDayInfos.size() > 0) {
                    my_listview.setFootLoading();
                    getData(pageNum + 1, false);
                }
            }
        });
        my_listview.addFootView();
        // The footer click applies the same guard through loadMoreClickListener.
        my_listview.setFootClick(loadMoreClickListener);
        memorialAdapter = new MemorialAdapter(memorialDayInfos);
        my_listview.setAdapter(memorialAdapter);
    }

    private void initHandler() {
        // A Handler built without a looper binds to the calling thread's looper, here the main
        // thread, so list and view updates run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Loading state is cleared for success and error alike, so another page can be
                // requested afterwards.
                setUnloading();
                my_listview.setFootUnLoading();
                switch (msg.what) {
                    case 2238:
                        // arg1 carries the flag despatch received, used here as the page number.
                        pageNum = msg.arg1;
                        List<MemorialDayInfo> moreInfos = (List<MemorialDayInfo>) msg.obj;
                        for (int i = 0; i < moreInfos.size(); i++) {
                            // Every entry's remindDay is computed from its repeat, time and
                            // timeNow. timeNow is already the server time, because despatch stores
                            // it before posting the message.
                            moreInfos.get(i).setRemindDay(MemorildayTip.getData(moreInfos.get(i).getRepeat(), timeNow, moreInfos.get(i).getTime()));
                            // On page 1 only entries after the first three get a formatted tip;
                            // the first three are drawn by setContent(), not by the adapter.
                            if (i > 2 || pageNum != 1) {
                                moreInfos.get(i).setContent_tip(MemorildayTip.getMemorialTip(moreInfos.get(i).getCotnent(), moreInfos.get(i).getRepeat(), timeNow, moreInfos.get(i).getTime(), moreInfos.get(i).getRemindDay()));
                            }
                        }
                        // A page-1 result with fewer than three entries makes setContent close the
                        // screen.
                        if (pageNum == 1) {
                            memorialDayInfos = moreInfos;
                            setContent();
                        } else {
                            memorialDayInfos.addAll(moreInfos);
                        }
                        // Needed after a page-1 swap, because the adapter still points at the
                        // previous list object.
                        memorialAdapter.setMemorialDayInfos(memorialDayInfos);
                        memorialAdapter.notifyDataSetChanged();
                        // A page of more than ten entries shows the footer and allows paging. For
                        // example, 11 entries set hasMore to true, while exactly 10 hide the
                        // footer and stop further requests.
                        my_listview.setFootViewVisit(moreInfos.size() > 10 ? View.VISIBLE : View.GONE);
                        hasMore = moreInfos.size() > 10 ? true : false;
                        break;
                    case 100000:
                        // Shows the error text passed through handleErrorInfo.
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void getData(int page, boolean dialog) {
        if (dialog) {
            // With a dialog, BaseActivity's setLoading handles the state; otherwise only the
            // loading flag is set, which blocks duplicate page requests.
            setLoading(R.string.loading_data, "正在加载数据，请稍后...");
        } else {
            loading = true;
        }

        // This activity receives the reply through HttpMsg, and 2238 comes back as msg.what to
        // select the success branch.
        MarryOperation marryOperation = new MarryOperation(getApplicationContext(), this, 2238);
        marryOperation.getMarrylist(9, getMyUid(), tid, page, getLoginKey());
    }

    /**
     * Fills the header from the first three entries: marriage day at index 0 and the two birthdays
     * at 1 and 2, whose content is also the displayed name. Fewer than three entries closes the
     * activity.
     */
    private void setContent() {
        if (memorialDayInfos.size() < 3) {
            finish();
            return;
        }
        together_day_tv.setText("" + marryDay);
        name1_tv.setText(memorialDayInfos.get(1).getCotnent());
        name2_tv.setText(memorialDayInfos.get(2).getCotnent());

        // A remindDay that starts with a digit gets the 后 suffix in the main colour; any other
        // first character is shown as is in red. Entries 1 and 2 follow the same rule below.
        if (Commtool.isNumeric(memorialDayInfos.get(0).getRemindDay().substring(0, 1))) {
            marry_memoryday_tv.setText(memorialDayInfos.get(0).getRemindDay() + "后");
            marry_memoryday_tv.setTextColor(resources.getColor(R.color.main_text_color));
        } else {
            marry_memoryday_tv.setText(memorialDayInfos.get(0).getRemindDay());
            marry_memoryday_tv.setTextColor(resources.getColor(R.color.red_text_color));
        }
        if (Commtool.isNumeric(memorialDayInfos.get(1).getRemindDay().substring(0, 1))) {
            birthday_memoryday1_tv.setText(memorialDayInfos.get(1).getRemindDay() + "后");
            birthday_memoryday1_tv.setTextColor(resources.getColor(R.color.main_text_color));
        } else {
            birthday_memoryday1_tv.setText(memorialDayInfos.get(1).getRemindDay());
            birthday_memoryday1_tv.setTextColor(resources.getColor(R.color.red_text_color));
        }
        if (Commtool.isNumeric(memorialDayInfos.get(2).getRemindDay().substring(0, 1))) {
            birthday_memoryday2_tv.setText(memorialDayInfos.get(2).getRemindDay() + "后");
            birthday_memoryday2_tv.setTextColor(resources.getColor(R.color.main_text_color));
        } else {
            birthday_memoryday2_tv.setText(memorialDayInfos.get(2).getRemindDay());
            birthday_memoryday2_tv.setTextColor(resources.getColor(R.color.red_text_color));
        }

    }

    @Override
    public void despatch(Object result, Object nowTime, Object other, int what, int flag, int days) {

        Message message = new Message();
        message.obj = result;
        message.what = what;
        if (flag == 1) {
            marryDay = days;
            if (nowTime != null) {
                timeNow = (String) nowTime;
            }

        }
        message.arg1 = flag;
        handler.sendMessage(message);
    }

    @Override
    public void handleErrorInfo(String errorInfo, int errorCode, int errorType) {
        Message message = new Message();
        message.obj = errorInfo;
        message.what = 100000;
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv:// 左上按钮
                finish();
                break;
            case R.id.title_right_tv:// 右上按钮

                // Adding starts from a blank entry with empty content and the current date from
                // getCurrentdate_memorial, as type 1.
                it = new Intent(this, MarryMemorialdayEditActivity.class);
                it.putExtra("type", 1);// 1.新增 2.编辑结婚纪念日 3男主纪念日 4女主纪念日 5其他纪念日
                it.putExtra("timeNow", timeNow);
                MemorialDayInfo memorialDayInfo = new MemorialDayInfo();
                memorialDayInfo.setCotnent("");
                memorialDayInfo.setTime(Commtool.getCurrentdate_memorial());
                it.putExtra("memorialDayInfo", memorialDayInfo);
                startActivityForResult(it, 1315);

                break;
            case R.id.marry_memorial_ll:// 最新的结婚纪念日

                // Header edits need at least three entries, which holds once page 1 has passed
                // setContent.
                if (memorialDayInfos.size() > 2) {
                    it = new Intent(this, MarryMemorialdayEditActivity.class);
                    it.putExtra("type", 2);// 1.新增 2.编辑结婚纪念日 3男主纪念日 4女主纪念日 5其他纪念日
                    it.putExtra("timeNow", timeNow);
                    it.putExtra("memorialDayInfo", memorialDayInfos.get(0));
                    startActivityForResult(it, 1315);
                }

                break;
            case R.id.birthday1_ll:// 男主生日
                if (memorialDayInfos.size() > 2) {
                    it = new Intent(this, MarryMemorialdayEditActivity.class);
                    it.putExtra("memorialDayInfo", memorialDayInfos.get(1));
                    it.putExtra("type", 3);// 1.新增 2.编辑结婚纪念日 3男主纪念日 4女主纪念日 5其他纪念日
                    it.putExtra("timeNow", timeNow);
                    startActivityForResult(it, 1315);
                }
                break;
            case R.id.birthday2_ll:// 女主生日
                if (memorialDayInfos.size() > 2) {
                    it = new Intent(this, MarryMemorialdayEditActivity.class);
                    it.putExtra("memorialDayInfo", memorialDayInfos.get(2));
                    it.putExtra("type", 4);// 1.新增 2.编辑结婚纪念日 3男主纪念日 4女主纪念日 5其他纪念日
                    it.putExtra("timeNow", timeNow);
                    startActivityForResult(it, 1315);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Footer tap counterpart of the scroll-to-bottom listener, with the identical guard.
     */
    View.OnClickListener loadMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!loading && hasMore && memorialDayInfos.size() > 0) {
                my_listview.setFootLoading();
                getData(pageNum + 1, false);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tests the result code, not the request code, so the edit screen must finish with result
        // 1315 and a type extra for anything to change.
        if (resultCode == 1315) {
            int type = data.getIntExtra("type", 0);
            // The index is an adapter position, so 3 is added to skip the header entries; index 0
            // removes list element 3.
            if (type == 5) {
                int index = data.getIntExtra("index", -1);
                if (index >= 0) {
                    memorialDayInfos.remove(index + 3);
                    memorialAdapter.setMemorialDayInfos(memorialDayInfos);
                    memorialAdapter.notifyDataSetChanged();
                }
            } else if (type == 1) {
                // The new entry is appended at the end, so it becomes the adapter's last row.
                MemorialDayInfo memorialDayInfo = (MemorialDayInfo) data.getExtras().get("memorialDayInfo");
                memorialDayInfos.add(memorialDayInfo);
                memorialAdapter.setMemorialDayInfos(memorialDayInfos);
                memorialAdapter.notifyDataSetChanged();
            } else if (type == 3) {

                // Fields are copied into the existing birthday entry rather than replacing the
                // object, then the header is redrawn.
                MemorialDayInfo memorialDayInfo = (MemorialDayInfo) data.getExtras().get("memorialDayInfo");
                memorialDayInfos.get(1).setCotnent(memorialDayInfo.getCotnent());
                memorialDayInfos.get(1).setGregorian(memorialDayInfo.isGregorian());
                memorialDayInfos.get(1).setRemindDay(memorialDayInfo.getRemindDay());
                memorialDayInfos.get(1).setRepeat(memorialDayInfo.getRepeat());
                memorialDayInfos.get(1).setTime(memorialDayInfo.getTime());
                setContent();
            } else if (type == 4) {

                MemorialDayInfo memorialDayInfo = (MemorialDayInfo) data.getExtras().get("memorialDayInfo");
                // For the second birthday content, calendar type, remind text, repeat and time are
                // copied.
                memorialDayInfos.get(2).setCotnent(memorialDayInfo.getCotnent());
                memorialDayInfos.get(2).setGregorian(memorialDayInfo.isGregorian());
                memorialDayInfos.get(2).setRemindDay(memorialDayInfo.getRemindDay());
                memorialDayInfos.get(2).setRepeat(memorialDayInfo.getRepeat());
                memorialDayInfos.get(2).setTime(memorialDayInfo.getTime());
                setContent();
            } else if (type == 6) {

                // Updates the row at index + 3, including its content tip, which the adapter
                // renders as HTML.
                int index = data.getIntExtra("index", -1);
                if (index >= 0) {
                    MemorialDayInfo memorialDayInfo = (MemorialDayInfo) data.getExtras().get("memorialDayInfo");
                    memorialDayInfos.get(index + 3).setCotnent(memorialDayInfo.getCotnent());
                    memorialDayInfos.get(index + 3).setGregorian(memorialDayInfo.isGregorian());
                    memorialDayInfos.get(index + 3).setRemindDay(memorialDayInfo.getRemindDay());
                    memorialDayInfos.get(index + 3).setContent_tip(memorialDayInfo.getContent_tip());
                    memorialDayInfos.get(index + 3).setRepeat(memorialDayInfo.getRepeat());
                    memorialDayInfos.get(index + 3).setTime(memorialDayInfo.getTime());
                    memorialAdapter.setMemorialDayInfos(memorialDayInfos);
                    memorialAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Caches one row's views on its recycled convertView through setTag, avoiding repeated
     * findViewById calls.
     */
    static final class ViewHolder {
        TextView memorialday_name_tv;
        TextView memorialday_time_tv;
        LinearLayout memorialday_ll;
        View view;
    }

    /**
     * Sees only entries after the first three; adapter position p maps to list index p + 3.
     */
    class MemorialAdapter extends BaseAdapter {

        LayoutInflater layoutInflater;

        public MemorialAdapter(List<MemorialDayInfo> memorialDayInfos) {
            super();
            this.layoutInflater = LayoutInflater.from(getApplicationContext());
            this.memorialDayInfos = memorialDayInfos;
        }

        /**
         * Must be kept in step with the activity's list through setMemorialDayInfos whenever that
         * list object changes.
         */
        private List<MemorialDayInfo> memorialDayInfos;

        public List<MemorialDayInfo> getMemorialDayInfos() {
            return memorialDayInfos;
        }

        public void setMemorialDayInfos(List<MemorialDayInfo> memorialDayInfos) {
            this.memorialDayInfos = memorialDayInfos;
        }

        @Override
        public int getCount() {
            // Subtracts the three header entries, with a floor of zero. For example, 8 entries
            // give 5 rows, and 3 or fewer give none.
            return memorialDayInfos.size() - 3 > 0 ? memorialDayInfos.size() - 3 : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Inflates and wires a holder only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_marry_memoryday, null);
                viewHolder = new ViewHolder();
                viewHolder.memorialday_ll = (LinearLayout) convertView.findViewById(R.id.memorialday_ll);
                viewHolder.memorialday_name_tv = (TextView) convertView.findViewById(R.id.memorialday_name_tv);
                viewHolder.memorialday_time_tv = (TextView) convertView.findViewById(R.id.memorialday_time_tv);
                viewHolder.view = convertView.findViewById(R.id.view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final MemorialDayInfo memorialDayInfo = memorialDayInfos.get(position + 3);
            viewHolder.memorialday_name_tv.setText(Html.fromHtml(memorialDayInfo.getContent_tip()));
            viewHolder.memorialday_time_tv.setText(memorialDayInfo.getRemindDay());
            // A numeric start means a countdown, shown orange when the entry repeats (repeat > 0)
            // and in the main colour otherwise; any other start is shown in red.
            if (Commtool.isNumeric(memorialDayInfo.getRemindDay().substring(0, 1))) {
                viewHolder.memorialday_time_tv.setTextColor(memorialDayInfo.getRepeat() > 0 ? resources.getColor(R.color.task_state_orange) : resources
                        .getColor(R.color.main_text_color));
            } else {
                viewHolder.memorialday_time_tv.setTextColor(resources.getColor(R.color.red_text_color));
            }
            // The listener is rebound on each bind, so a recycled row opens the entry it currently
            // shows.
            viewHolder.memorialday_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(MarryMemorialdayMainActivity.this, MarryMemorialdayEditActivity.class);
                    // Sends the adapter position; onActivityResult adds 3 back for type 5 and type
                    // 6 results.
                    it.putExtra("index", position);
                    it.putExtra("type", 5);// 1.新增 2.编辑结婚纪念日 3男主纪念日 4女主纪念日
                    // 5其他纪念日
                    it.putExtra("memorialDayInfo", memorialDayInfo);
                    it.putExtra("timeNow", timeNow);
                    startActivityForResult(it, 1315);
                }
            });
            // Shows the divider only on the last row. With 7 entries the count is 4, so position 3
            // equals 7 − 4.
            if (position == memorialDayInfos.size() - 4) {
                viewHolder.view.setVisibility(View.VISIBLE);
            } else {
                viewHolder.view.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

}

/*
 * Shows a user's charm and wealth levels, plus a twelve-row table of level names, value ranges and
 * sign-in counts, with a tab switch between the two. onCreate reads the target uid and starting
 * tab, builds three fixed-size adapters, wires the widgets and then fills the header. For the
 * logged-in user it uses cached preference values, and for anyone else it queries the server.
 * Query results reach this class through getDynamicData or handleErrorInfo, which post to a
 * main-thread Handler. The Handler parses the JSON into shared fields and redraws through setData,
 * which delegates to changeToCharm or changeToRich.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.UserRgquery;
import com.cn.nortenex.andengine.factory.HttpMsg_Dynamic_data;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.ProgressView;

public class CharmRichTableActivity extends Activity implements com.cn.nortenex.andengine.factory.HttpMsg_Dynamic_data {
    private LinearLayout ll_real_time;
    private TextView top_tip_tv;
    private RadioGroup rg_charm_rich;
    private TextView real_time_value_tv;
    private TextView all_rank_value;
    public MyListview stock_list_view;
    private MyListview through_list_view;
    private ProgressView signin_pro;
    private ProgressView charm_rich_pro;
    private TextView charm_rich_division;
    private TextView charm_rich_level_tv;
    private TextView charm_rich_level_value_tv;
    private TextView charm_rich_level_title;
    private TextView charm_rich_tv;
    private TextView real_time_tv;
    private TextView how_to_1;
    private TextView how_to_tip;
    private RadioButton radiobutton_charm;
    private RadioButton radiobutton_rich;
    private TextView stock_last_price;
    private TextView balance_tv;
    private TextView cost_tv;
    private LinearLayout ll_balance_cost;
    private String uid;
    /**
     * Starting tab taken from the "which" extra: 0 opens the charm view, and any other value opens
     * the wealth view.
     */
    private int which;
    private int glamourRank;
    private long mobileGlamour;
    private long mobileRich;
    /**
     * Part of mobileRich: changeToRich shows it directly and shows mobileRich minus it as the
     * amount spent.
     */
    private int balance;
    private int richRank;
    private int richLevel;
    private ImageButton title_left_imgbtn;
    UserconfigShareprefence userconfigShareprefence;
    private int signCount;

    public TableAdapter charmAdapter;
    public TableAdapter richAdapter;
    public TableAdapter throuthAdapter;

    public String[] charm_title = {
            "豆蔻年华",
            "小家碧玉",
            "清秀佳人",
            "秀外慧中",
            "亭亭玉立",
            "出水芙蓉",
            "花容月貌",
            "沉鱼落雁",
            "国色天香",
            "天生尤物",
            "倾国倾城",
            "女神降临"
    };
    public String[] rich_title = {
            "步履阑珊",
            "丰衣足食",
            "小康之家",
            "小富即安",
            "富贵逼人",
            "挥金如土",
            "家财万贯",
            "富商巨贾",
            "富甲一方",
            "富可敌国",
            "富甲天下",
            "财神降临"
    };
    /**
     * Display ranges for each charm level, indexed by level minus one; the rows line up with
     * charm_level_boundary.
     */
    public String[] charm_need = {"0-300", "301-800", "801-1500", "1501-3000", "3001-5000", "5001-8000", "8001-12000", "12001-20000", "20001-50000", "50001-100000", "100001-500000", "500001-1000000"};

    /**
     * Sign-in counts per level, used by both the charm and wealth tables and as the target of the
     * sign-in progress bar in both views.
     */
    public String[] charm_signin = {"1", "3", "5", "7", "15", "30", "60", "100", "200", "500", "1000", "2000"};

    public String[] rich_need = {"0-1000", "1001-3000", "3001-8000", "8001-15000", "15001-30000", "30001-50000", "50001-100000", "100001-200000", "200001-500000", "500001-1000000", "1000001-5000000", "5000001-10000000"};

    public String[] throuth_hot = {"不可穿越", "1个/每月", "2个/每月", "3个/每月", "4个/每月", "5个/每月", "6个/每月", "7个/每月", "8个/每月", "10个/每月", "15个/每月", "30个/每月"};
    /**
     * Parallel to throuth_hot: row i of the third table shows both entries at index i.
     */
    public String[] throuth_charm = {"+0", "+1", "+1", "+1", "+2", "+2", "+2", "+3", "+3", "+3", "+4", "+5"};

    public String[] level = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    /**
     * Highest level; a level above it is clamped down to 12 before it is used as an array index.
     */
    public int LIMIT = 12;
    /**
     * Lower boundary of each charm level's range (level L starts at index L-1). The progress bar
     * targets index L, which is the top of level L's range; for example, level 3 targets 1500, the
     * end of "801-1500".
     */
    public int[] charm_level_boundary = {0, 300, 800, 1500, 3000, 5000, 8000, 12000, 20000, 50000, 100000, 500000};
    public int[] rich_level_boundary = {0, 1000, 3000, 8000, 15000, 30000, 50000, 100000, 200000, 500000, 1000000, 5000000};
    private Handler handler;
    /**
     * -1 means no values are loaded yet; while it holds, both tab views skip every value field and
     * show only static text.
     */
    private int glamourLevel = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Handler is created before any query can reply, and the widgets are found before
        // setData reads them. The radio listener is attached before setData calls setChecked, so
        // the programmatic check can also drive the view switch.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.charm_table);
        MobclickAgent.updateOnlineConfig(this);
        // getExtras() must be non-null and must carry "uid", because uid is dereferenced in the
        // comparison below.
        uid = getIntent().getExtras().getString("uid");
        which = getIntent().getIntExtra("which", 0);
        userconfigShareprefence = new UserconfigShareprefence(this);
        charmAdapter = new TableAdapter(charm_title, charm_need, 1, R.layout.charm_table_item);
        richAdapter = new TableAdapter(rich_title, rich_need, 1, R.layout.charm_table_item);
        throuthAdapter = new TableAdapter(throuth_hot, throuth_charm, 2, R.layout.charm_throuth_access_table_item);
        initHandler();
        findWidget();
        initWidget();
        through_list_view.setAdapter(throuthAdapter);
        // The logged-in user reads cached values, which may trigger a query if the cache is empty.
        // Any other uid always shows the static text first, then waits behind a loading dialog for
        // the server reply.
        if (uid.equals(SharedPreEditor.getUserInfo(this, "Uid"))) {//登陆用户
            getMyvalue();
            setData();
        } else {
            setData();
            CommLoadingDialog.showDialog(this, "正在加载数据..", R.string.about);
            UserRgquery userRgquery = new UserRgquery(this, this);
            userRgquery.queryRg(uid);
        }

    }

    public void initHandler() {
        // Runs on the main thread, so callbacks from the query may arrive on any thread and still
        // update views here.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The dialog is closed for every message, whether it reports success or failure.
                CommLoadingDialog.closeDialog();
                // what 0 carries the JSON reply; a null payload leaves every field and view as it
                // was.
                if (msg.what == 0) {
                    if (msg.obj != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                            glamourRank = jsonObject.getInt("glamourRank");
                            // getInt results widen into the long fields; values outside int range
                            // would fail here and land in the catch.
                            mobileGlamour = jsonObject.getInt("glamourVal");
                            mobileRich = jsonObject.getInt("richVal");
                            balance = jsonObject.getInt("balance");
                            richRank = jsonObject.getInt("richRank");
                            richLevel = jsonObject.getInt("richLevel");
                            signCount = jsonObject.getInt("signCount");
                            // Setting glamourLevel away from -1 is what lets changeToCharm and
                            // changeToRich show the values.
                            glamourLevel = jsonObject.getInt("glamourLevel");
                            // For another user's profile, the fresh levels and values are
                            // broadcast so listeners of that action can update. The logged-in
                            // user's own figures are not broadcast from here.
                            if (!uid.equals(SharedPreEditor.getUserInfo(CharmRichTableActivity.this, "Uid"))) {
                                Intent it = new Intent("com.xiehou.action.change_charm_rich");
                                it.putExtra("glamourLevel", glamourLevel);
                                it.putExtra("mobileGlamour", mobileGlamour);
                                it.putExtra("richLevel", richLevel);
                                it.putExtra("mobileRich", mobileRich);
                                sendBroadcast(it);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("error");
                        }
                        setData();

                    }
                } else if (msg.what == 1) {
                    Commtool.messageBox(CharmRichTableActivity.this, String.valueOf(msg.obj));
                    setData();
                }
            }

        };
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
     * Redraws only the tab chosen by the which extra, not the tab that is currently checked. A
     * reply that arrives after the user switched tabs therefore moves the view back.
     */
    public void setData() {
        if (which == 0) {
            radiobutton_charm.setChecked(true);
            changeToCharm();
        } else {
            radiobutton_rich.setChecked(true);
            changeToRich();
        }
    }

    public void findWidget() {
        stock_list_view = (MyListview) findViewById(R.id.stock_list_view);
        balance_tv = (TextView) findViewById(R.id.balance_tv);
        cost_tv = (TextView) findViewById(R.id.cost_tv);
        ll_balance_cost = (LinearLayout) findViewById(R.id.ll_balance_cost);
        ll_real_time = (LinearLayout) findViewById(R.id.ll_real_time);
        through_list_view = (MyListview) findViewById(R.id.through_list_view);
        title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
        rg_charm_rich = (RadioGroup) findViewById(R.id.rg_charm_rich);
        top_tip_tv = (TextView) findViewById(R.id.top_tip_tv);
        real_time_tv = (TextView) findViewById(R.id.real_time_tv);
        real_time_value_tv = (TextView) findViewById(R.id.real_time_value_tv);
        all_rank_value = (TextView) findViewById(R.id.all_rank_value);
        charm_rich_level_tv = (TextView) findViewById(R.id.charm_rich_level_tv);
        charm_rich_level_value_tv = (TextView) findViewById(R.id.charm_rich_level_value_tv);
        charm_rich_level_title = (TextView) findViewById(R.id.charm_rich_level_title);
        charm_rich_tv = (TextView) findViewById(R.id.charm_rich_tv);
        signin_pro = (ProgressView) findViewById(R.id.signin_pro);
        charm_rich_pro = (ProgressView) findViewById(R.id.charm_rich_pro);
        charm_rich_division = (TextView) findViewById(R.id.charm_rich_division);
        how_to_1 = (TextView) findViewById(R.id.how_to_1);
        how_to_tip = (TextView) findViewById(R.id.how_to_tip);
        radiobutton_charm = (RadioButton) findViewById(R.id.radiobutton_charm);
        radiobutton_rich = (RadioButton) findViewById(R.id.radiobutton_rich);
        stock_last_price = (TextView) findViewById(R.id.stock_last_price);
        // Gives the top tip text the initial focus, ahead of the other widgets.
        top_tip_tv.setFocusable(true);
        top_tip_tv.setFocusableInTouchMode(true);
        top_tip_tv.requestFocus();
    }

    /**
     * Loads the logged-in user's figures from preferences. glamourLevel defaults to -1, and that
     * default is the signal that nothing is cached yet, so a server query is started.
     */
    private void getMyvalue() {
        glamourRank = userconfigShareprefence.getIntValue("glamourRank", 0);
        mobileGlamour = userconfigShareprefence.getLongVlaue("mobileGlamour", 0L);
        mobileRich = userconfigShareprefence.getLongVlaue("mobileRich", 0L);
        balance = userconfigShareprefence.getIntValue("balance", 0);
        richRank = userconfigShareprefence.getIntValue("richRank", 0);
        richLevel = userconfigShareprefence.getIntValue("richLevel", 0);
        glamourLevel = userconfigShareprefence.getIntValue("glamourLevel", -1);
        // Integer.valueOf throws if the stored sign-in count is not a decimal number.
        signCount = Integer.valueOf(userconfigShareprefence.getConfig("signin_count", "0"));
        if (glamourLevel == -1) {
            CommLoadingDialog.showDialog(this, "正在加载数据..", R.string.about);
            UserRgquery userRgquery = new UserRgquery(this, this);
            userRgquery.queryRg(uid);
        }
    }

    private void initWidget() {
        title_left_imgbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharmRichTableActivity.this.finish();
            }
        });
        // Keeps the lower table, tip texts and header in step with the checked radio button; ids
        // other than the two tabs are ignored.
        rg_charm_rich.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radiobutton_charm:
                        changeToCharm();
                        break;
                    case R.id.radiobutton_rich:
                        changeToRich();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void changeToCharm() {
        ll_real_time.setBackgroundResource(R.drawable.list_above_background);
        ll_balance_cost.setVisibility(View.GONE);
        top_tip_tv.setText("每日热榜为每日魅力和财富增长最快的榜单.");
        real_time_tv.setText("实时魅力值");
        charm_rich_level_tv.setText("魅力等级");
        stock_last_price.setText("需要魅力值");
        stock_list_view.setAdapter(charmAdapter);
        charm_rich_division.setText("魅力等级如何划分，不同的等级有什么不同？");
        how_to_1.setText("*收到礼物\n*完善个人资料\n*相片被称赞\n*认证个人头像\n*相片被评论\n*发广播或者被@到\n*被关注\n*点亮勋章");
        how_to_tip.setText("如何提升魅力值？");
        // Level 0 or below is shown as level 1, and anything above LIMIT as 12, so every array
        // index that follows stays in 0..11.
        if (glamourLevel != -1) {
            real_time_value_tv.setText(String.valueOf(mobileGlamour));
            all_rank_value.setText(String.valueOf(glamourRank));
            if (glamourLevel <= 0) {
                glamourLevel = 1;
            } else if (glamourLevel > LIMIT) {
                glamourLevel = 12;
            }
            charm_rich_level_value_tv.setText("LV." + String.valueOf(glamourLevel));
            charm_rich_level_value_tv.setBackgroundResource(R.drawable.bg_tv_glamour);
            charm_rich_level_title.setBackgroundResource(R.drawable.charm_title_bg);
            charm_rich_level_title.setText(Commtool.charm_title[glamourLevel - 1]);
            charm_rich_tv.setText("魅力值");
            // At the top level there is no next boundary, so both bars reuse index 11. Below it,
            // index glamourLevel selects the top of the current range; for example, at level 5 the
            // target is 5000 points and 30 sign-ins.
            if (glamourLevel == 12) {
                signin_pro.reSetView(Integer.valueOf(charm_signin[glamourLevel - 1]), signCount);
                // mobileGlamour is narrowed to int for the progress view, so values above int
                // range would wrap.
                charm_rich_pro.reSetView(charm_level_boundary[(glamourLevel - 1)], (int) mobileGlamour);
            } else {
                signin_pro.reSetView(Integer.valueOf(charm_signin[glamourLevel]), signCount);
                charm_rich_pro.reSetView(charm_level_boundary[glamourLevel], (int) mobileGlamour);
            }

        }
    }

    private void changeToRich() {
        // The balance/spent row is shown only on the logged-in user's own page, and the background
        // changes so the row sits between the two blocks.
        if (uid.equals(SharedPreEditor.getUserInfo(this, "Uid"))) {
            ll_real_time.setBackgroundResource(R.drawable.list_middle_background);
            ll_balance_cost.setVisibility(View.VISIBLE);
        } else {
            ll_balance_cost.setVisibility(View.GONE);
            ll_real_time.setBackgroundResource(R.drawable.list_above_background);

        }
        stock_list_view.setAdapter(richAdapter);
        charm_rich_division.setText("财富等级如何划分，不同的等级有什么不同？");
        how_to_1.setText("*充值魔豆\n*收到礼物返点\n*收到金币道具\n*做签到，关注微博任务领取\n*上传相片奖励\n*点亮勋章奖励");
        how_to_tip.setText("如何提升财富值？");
        top_tip_tv.setText("财富值=魔豆余额+花费魔豆");
        real_time_tv.setText("实时财富值");
        charm_rich_level_tv.setText("财富等级");
        stock_last_price.setText("需要财富值");
        // Gated on glamourLevel rather than richLevel, because glamourLevel is the shared marker
        // that data has arrived.
        if (glamourLevel != -1) {
            if (richLevel <= 0) {
                richLevel = 1;
            } else if (richLevel > LIMIT) {
                richLevel = 12;
            }
            balance_tv.setText(String.valueOf(balance));
            // The amount spent is derived as wealth minus balance, floored at 0; for example,
            // wealth 5000 with balance 1200 shows 3800.
            cost_tv.setText((mobileRich - balance) < 0 ? "0" : String.valueOf((mobileRich - balance)));
            real_time_value_tv.setText(String.valueOf(mobileRich));
            all_rank_value.setText(String.valueOf(richRank));
            charm_rich_level_value_tv.setText("LV." + String.valueOf(richLevel));
            charm_rich_level_value_tv.setBackgroundResource(R.drawable.bg_tv_rich);
            charm_rich_level_title.setText(Commtool.rich_title[richLevel - 1]);
            charm_rich_level_title.setBackgroundResource(R.drawable.rich_title_bg);
            charm_rich_tv.setText("财富值");
            // Same indexing as the charm view, with rich_level_boundary instead; for example,
            // level 4 targets 15000 wealth and 7 sign-ins.
            if (richLevel == 12) {
                signin_pro.reSetView(Integer.valueOf(charm_signin[richLevel - 1]), signCount);
                charm_rich_pro.reSetView(rich_level_boundary[(richLevel - 1)], (int) mobileRich);
            } else {
                signin_pro.reSetView(Integer.valueOf(charm_signin[richLevel]), signCount);
                charm_rich_pro.reSetView(rich_level_boundary[(richLevel)], (int) mobileRich);

            }
        }

    }


    /**
     * Callback from the query on failure; posts what 1 with the error text so the Handler shows it
     * on the main thread.
     */
    @Override
    public void handleErrorInfo(String err) {
        Message msg = new Message();
        msg.obj = err;
        msg.what = 1;
        handler.sendMessage(msg);

    }


    protected void onDestroy() {
        // Closes any loading dialog still open so it does not remain tied to a finished activity.
        CommLoadingDialog.closeDialog();
        super.onDestroy();
    }


    /**
     * Callback with the raw reply string; posts it as what 0 for the Handler to parse.
     */
    @Override
    public void getDynamicData(String dynamicData) {
        Message msg = new Message();
        msg.obj = dynamicData;
        msg.what = 0;
        handler.sendMessage(msg);

    }

    /**
     * Backs all three tables. type 1 fills four columns (level, title, need range, sign-ins) from
     * the constructor arrays and charm_signin. Any other type fills three columns (level, cross
     * rights, charm bonus) from the outer throuth arrays.
     */
    class TableAdapter extends BaseAdapter {
        int type;
        int layout;
        String[] title;
        String[] need;
        LayoutInflater mLayoutInflater = LayoutInflater
                .from(CharmRichTableActivity.this);

        public TableAdapter(String[] title, String[] need, int type, int layout) {
            this.title = title;
            this.need = need;
            this.type = type;
            this.layout = layout;
        }

        public int getCount() {
            // Fixed at 12 rows; every array read in getView must have at least 12 entries.
            return 12;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view was inflated by this same adapter's layout, so its tag is a
            // ViewHolder with the matching fields already set.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(layout,
                        null);

                holder = new ViewHolder();
                // Only the fields for this adapter's type are looked up; the other group stays
                // null in this holder.
                if (type == 1) {
                    holder.level_tv = (TextView) convertView
                            .findViewById(R.id.stock_code);
                    holder.level_title_tv = (TextView) convertView
                            .findViewById(R.id.stock_symbol);
                    holder.charm_tv = (TextView) convertView
                            .findViewById(R.id.stock_last_price);
                    holder.sign_in_tv = (TextView) convertView
                            .findViewById(R.id.stock_change_price);
                } else {
                    holder.throuth_level_tv = (TextView) convertView
                            .findViewById(R.id.throuth_level_tv);
                    holder.throuth_hot_tv = (TextView) convertView
                            .findViewById(R.id.throuth_hot_tv);
                    holder.throuth_charm_tv = (TextView) convertView
                            .findViewById(R.id.throuth_charm_tv);

                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (type == 1) {
                holder.level_tv.setText(level[position]);
                holder.level_title_tv.setText(title[position]);
                holder.charm_tv.setText(need[position]);
                holder.sign_in_tv.setText(charm_signin[position]);

            } else {
                holder.throuth_level_tv.setText(level[position]);
                holder.throuth_hot_tv.setText(throuth_hot[position]);
                holder.throuth_charm_tv.setText(throuth_charm[position]);
            }
            return convertView;
        }
    }

    /**
     * Caches the row's text views for reuse; only one of the two field groups is set for a given
     * adapter type.
     */
    static final class ViewHolder {
        public ViewHolder() {
        }

        TextView level_tv;
        TextView level_title_tv;
        TextView charm_tv;
        TextView sign_in_tv;
        TextView throuth_level_tv;
        TextView throuth_hot_tv;
        TextView throuth_charm_tv;

    }

}

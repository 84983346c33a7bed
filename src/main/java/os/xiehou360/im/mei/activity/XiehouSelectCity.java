/*
 * Shows the cities of one province, passed in by province code, and returns the tapped city to the
 * caller. getData reads the list from ProvinceCityDao on a worker thread, moves the currently
 * chosen city to the front, and posts the list as a what=1 message. The handler runs on the main
 * thread, swaps that list into provinceCityInfos and attaches a fresh ProvinceAdapter. A tap
 * records a click and hands back the province and the city with result code 1323, which
 * XiehouSelectProvince.onActivityResult checks for.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.ProvinceCityDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.ProvinceCityInfo;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.widget.MyListview;

/**
 * 这个页面是选择的城市，不是省份。注释以及方法名说的是省份，其实是选择的城市。
 */
@SuppressLint("InflateParams")
public class XiehouSelectCity extends BaseActivity {

    private MyListview my_listview;
    /**
     * Starts empty and is replaced wholesale by the handler; the adapter and the click listener
     * both index into whatever list this field holds at the time.
     */
    private List<ProvinceCityInfo> provinceCityInfos = new ArrayList<ProvinceCityInfo>();
    private ProvinceAdapter provinceAdapter;
    private ProvinceCityDao provinceCityDao;

    private int provinceCode;// 选中的省份代码
    private String provinceName;
    /**
     * Defaults to 0 when the caller passes no cityCode extra; it is used both to reorder the list
     * and to colour the matching row.
     */
    private int cityCode;// 选中的城市代码
    String cityName;
    private UserconfigShareprefence userconfigShareprefence;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, closing the loading state that getData opens before the
            // worker thread starts.
            setUnloading();
            if (msg.what == 1) {// 一级列表
                provinceCityInfos = (List<ProvinceCityInfo>) msg.obj;
                provinceAdapter = new ProvinceAdapter();
                my_listview.setAdapter(provinceAdapter);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiehou_select_city);
        provinceCode = getIntent().getIntExtra("provinceCode", 0);
        provinceName = getIntent().getStringExtra("provinceName");
        cityCode = getIntent().getIntExtra("cityCode", 0);
        cityName = getIntent().getStringExtra("cityName");
        userconfigShareprefence = new UserconfigShareprefence(XiehouSelectCity.this);

        initWidget();
        getData();
    }

    private void initWidget() {

        findTitleView();
        my_listview = (MyListview) findViewById(R.id.my_listview);

        title_left_tv.setText(R.string.back);
        title_right_tv.setVisibility(View.GONE);
        title_tv.setText("选择城市");
        title_left_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the position, so id is the row index into provinceCityInfos;
                // this page adds no extra rows, so no offset is needed.
                if (id > -1) {
                    int cityPosition = (int) id;
                    ProvinceCityInfo provinceCityInfo = provinceCityInfos.get(cityPosition);
                    click(provinceCityInfo.getCode(), provinceCityInfo.getName());
                }
            }
        });

    }

    /**
     * 将城市代码以及城市名称返回
     * 
     * @param cityCode
     * @param name
     */
    private void click(int cityCode, String name) {

        // Counts the pick before leaving; the province fields are passed back unchanged from the
        // incoming intent, and only the city part is what the user tapped.
        userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_XIEHOU04, 0);

        Intent it = new Intent();
        // 所在省份代码
        it.putExtra("provinceCode", this.provinceCode);
        // 所在省份名称
        it.putExtra("provinceName", this.provinceName);
        // 所在城市名称代码
        it.putExtra("cityCode", cityCode);
        // 所在城市名称
        it.putExtra("cityName", name);

        // 1323 is the result code the province page checks for; it ignores any other code.
        setResult(1323, it);
        finish();
    }

    /**
     * 获取城市列表。
     */
    private void getData() {
        setLoading(R.string.loading_data, null);
        new Thread() {
            public void run() {
                super.run();
                // The DAO is created on the worker thread each time the data loads.
                provinceCityDao = new ProvinceCityDao(XiehouApplication.getInstance().getSqliteInstance(),
                        XiehouSelectCity.this);
                List<ProvinceCityInfo> provinceCityInfos = provinceCityDao.getCityList(provinceCode);
                // 将已经选中的城市插入列表顶部
                boolean br = false;
                // size is read once; the move below keeps the size unchanged, and br stops the
                // loop right after it, so the shifted list is never scanned again. Example: codes
                // [29001, 29002, 29003] with cityCode 29003 become [29003, 29001, 29002]; if no
                // code matches, the order is left as read.
                int size = provinceCityInfos.size();
                for (int i = 0; i < size && !br; i++) {
                    ProvinceCityInfo provinceCityInfo = provinceCityInfos.get(i);
                    if (provinceCityInfo.getCode() == cityCode) {
                        provinceCityInfos.remove(provinceCityInfo);
                        provinceCityInfos.add(0, provinceCityInfo);
                        br = true;
                    }
                }

                // The list reaches the main thread as msg.obj; the worker never writes the field
                // directly.
                Message message = new Message();
                message.obj = provinceCityInfos;
                message.what = 1;
                handler.sendMessage(message);
            };
        }.start();
    }

    /**
     * 城市列表
     */
    class ProvinceAdapter extends BaseAdapter {

        LayoutInflater layoutInflater = LayoutInflater.from(XiehouSelectCity.this);
        Resources resources = getResources();

        @Override
        public int getCount() {
            // Read at call time, so the count follows the list the handler installed.
            return provinceCityInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row's ViewHolder from the view tag when the list view recycles convertView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_xiehou_city, null);
                viewHolder = new ViewHolder();
                viewHolder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                viewHolder.line_view1 = convertView.findViewById(R.id.line_view1);
                viewHolder.line_view2 = convertView.findViewById(R.id.line_view2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ProvinceCityInfo provinceCityInfo = provinceCityInfos.get(position);
            // A null name shows as empty text; the selected city gets the main text colour and
            // every other row the auxiliary colour.
            viewHolder.name_tv
                    .setText(provinceCityInfo.getName() == null ? "" : provinceCityInfo.getName());
            viewHolder.name_tv.setTextColor(provinceCityInfo.getCode() == cityCode ? resources
                    .getColor(R.color.main_text_color) : resources.getColor(R.color.auxi_text_color));

            // Only the final row (position size-1) gets deep divider colours; both branches set
            // both divider views, so a recycled row that was once last does not keep the deep
            // colour.
            if (position == provinceCityInfos.size() - 1) {
                viewHolder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
                viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
            } else {
                viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
                viewHolder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
            }

            return convertView;
        }

    }

    static final class ViewHolder {
        TextView name_tv;
        View line_view1;
        View line_view2;
    }

}

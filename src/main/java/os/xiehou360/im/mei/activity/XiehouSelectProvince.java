/*
 * Region picker at province level that ends by broadcasting the chosen area on action
 * "com.xiehou.change_city" and closing. Province rows load from ProvinceCityDao on a worker thread
 * and reach the main thread through the handler, while BLocation fills the location row through
 * getLongLat. When hasSelected is true the adapter adds the current choice as row 0, so getCount,
 * getView and the click listener all shift indexes by one. Rows with codes 1 to 99 open
 * XiehouSelectCity for result 1323, which onActivityResult forwards; other codes, the "all" row
 * and the located city are broadcast at once.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.ProvinceCityDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.ProvinceCityInfo;
import os.xiehou360.im.mei.location.BLocation;
import os.xiehou360.im.mei.location.IBLocationListener;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyListview;

/**
 * Receives location results through getLongLat and handles clicks on the back title, the "all" row
 * and the location row in onClick.
 */
@SuppressLint("InflateParams")
public class XiehouSelectProvince extends BaseActivity implements IBLocationListener, View.OnClickListener {

    private LinearLayout select_all_ll;
    private ProgressBar location_progress;
    private TextView location_error_tv;
    private LinearLayout location_ll;
    private ImageView location_state_img;
    private TextView location_city_tv;

    private List<ProvinceCityInfo> provinceCityInfos = new ArrayList<ProvinceCityInfo>();
    private MyListview my_listview;
    private ProvinceAdapter provinceAdapter;
    private ProvinceCityDao provinceCityDao;

    /**
     * Set from the launching intent and, once a city is picked, from the XiehouSelectCity result;
     * hasSelected reads these to decide whether row 0 exists.
     */
    private int cityCode;// 跳转过来后已选中的城市代码
    private int provinceCode;// 跳转过来后已选中的省份代码
    private String cityName;// 跳转过来后已选中的城市名称
    private String provinceName;// 跳转过来后已选中的省份名称
    /**
     * -10000 marks that there is no usable location yet; onClick will not broadcast the location
     * while it holds this value.
     */
    private int location_code = -10000;// 定位所在的城市代码
    private String location_province;// 定位所在的省
    private String location_city;// 定位所在的城市
    private UserconfigShareprefence userconfigShareprefence;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A field of the activity, so it runs on the main thread and can attach the adapter.
     */
    @SuppressWarnings("unchecked")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
        setContentView(R.layout.activity_xiehou_select_province);
        // The defaults -2 and -1 keep hasSelected false when the caller sends nothing, unless
        // cityName is "海外".
        cityCode = getIntent().getIntExtra("cityCode", -2);
        provinceCode = getIntent().getIntExtra("provinceCode", -1);
        cityName = getIntent().getStringExtra("cityName");
        provinceName = getIntent().getStringExtra("provinceName");
        userconfigShareprefence = new UserconfigShareprefence(XiehouSelectProvince.this);

        initWidget();
        getData();
    }

    private void initWidget() {

        findTitleView();
        select_all_ll = (LinearLayout) findViewById(R.id.select_all_ll);
        location_progress = (ProgressBar) findViewById(R.id.location_progress);
        location_error_tv = (TextView) findViewById(R.id.location_error_tv);
        location_ll = (LinearLayout) findViewById(R.id.location_ll);
        location_state_img = (ImageView) findViewById(R.id.location_state_img);
        location_city_tv = (TextView) findViewById(R.id.location_city_tv);
        my_listview = (MyListview) findViewById(R.id.my_listview);

        title_left_tv.setText(R.string.back);
        title_right_tv.setVisibility(View.GONE);
        title_tv.setText(R.string.select_city);
        title_left_tv.setOnClickListener(this);

        select_all_ll.setOnClickListener(this);
        location_ll.setOnClickListener(this);

        // Location starts right away, in parallel with the province load that getData starts.
        BaiduLocation();
        my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItemId returns the position, so id is the row index, counting the extra
                // selected row when there is one.
                if (id > -1) {
                    int cityPosition = (int) id;
                    if (hasSelected()) {// 有选中的
                        // Row 0 is the current selection: if its province code is a real province
                        // (1 to 99), the city list for it opens again; otherwise the stored pick
                        // is broadcast again.
                        if (cityPosition == 0) {
                            if (provinceCode < 100 && provinceCode > 0) {
                                toSelectCity(provinceCode, provinceName);
                            } else {
                                userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_XIEHOU04, 0);
                                Intent it = new Intent("com.xiehou.change_city");
                                // Row 0 broadcasts the stored city code, because a direct pick
                                // stored its code in the city slot with province code 0.
                                it.putExtra("cityCode", cityCode);
                                it.putExtra("cityName", cityName);
                                it.putExtra("provinceName", "");
                                it.putExtra("provinceCode", 0);
                                sendBroadcast(it);
                                finish();
                            }
                        } else {
                            // Shifted by one for row 0; for example, position 3 reads
                            // provinceCityInfos.get(2).
                            ProvinceCityInfo provinceCityInfo = provinceCityInfos.get(cityPosition - 1);
                            // Codes 1 to 99 have a city level; any other code is sent as the final
                            // pick, with province code 0 and an empty province name.
                            if (provinceCityInfo.getCode() < 100 && provinceCityInfo.getCode() > 0) {
                                toSelectCity(provinceCityInfo.getCode(), provinceCityInfo.getName());
                            } else {
                                userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_XIEHOU04, 0);
                                Intent it = new Intent("com.xiehou.change_city");
                                it.putExtra("cityCode", provinceCityInfo.getCode());
                                it.putExtra("cityName", provinceCityInfo.getName());
                                it.putExtra("provinceName", "");
                                it.putExtra("provinceCode", 0);
                                sendBroadcast(it);
                                finish();
                            }
                        }
                    } else {
                        // Without a selected row, positions map straight onto the list.
                        ProvinceCityInfo provinceCityInfo = provinceCityInfos.get(cityPosition);
                        if (provinceCityInfo.getCode() < 100 && provinceCityInfo.getCode() > 0) {
                            toSelectCity(provinceCityInfo.getCode(), provinceCityInfo.getName());
                        } else {
                            Intent it = new Intent("com.xiehou.change_city");
                            it.putExtra("cityCode", provinceCityInfo.getCode());
                            it.putExtra("cityName", provinceCityInfo.getName());
                            it.putExtra("provinceName", "");
                            it.putExtra("provinceCode", 0);
                            sendBroadcast(it);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * 跳到选择城市页面
     * 
     * @param provinceCode
     * @param provinceName
     */
    private void toSelectCity(int provinceCode, String provinceName) {
        // Passes the current city so XiehouSelectCity can move it to the top and highlight it; the
        // request code and the result code are both 1323.
        Intent it = new Intent(this, XiehouSelectCity.class);
        it.putExtra("provinceCode", provinceCode);
        it.putExtra("provinceName", provinceName);
        it.putExtra("cityCode", cityCode);
        it.putExtra("cityName", cityName);
        startActivityForResult(it, 1323);
    }

    private void BaiduLocation() {
        // Resets the row to its in-progress state; onClick calls this same method to retry.
        location_progress.setVisibility(View.VISIBLE);
        location_city_tv.setText("定位中…");
        location_state_img.setVisibility(View.GONE);
        location_error_tv.setVisibility(View.GONE);
        BLocation location = new BLocation(XiehouApplication.getInstance(), XiehouSelectProvince.this, 0);
        location.bLocation();
    }

    @Override
    public void getLongLat(BDLocation location, int flage_num) {
        // The spinner is hidden and the state icon shown whatever the outcome.
        location_progress.setVisibility(View.GONE);
        location_state_img.setVisibility(View.VISIBLE);
        // A missing result, or a coordinate equal to Double.MIN_VALUE, counts as a failure.
        if (location != null && location.getLongitude() != Double.MIN_VALUE
                && location.getLatitude() != Double.MIN_VALUE) {
            // 定位成功

            if (Commtool.isNumeric(location.getCityCode())) {
                location_state_img.setImageResource(R.drawable.ic_xiehou_location);
                location_error_tv.setVisibility(View.GONE);
                // 定位在台湾时城市代码使用9000
                if (location.getAddrStr() != null && location.getAddrStr().contains("台湾")) {
                    location_code = 9000;
                } else {
                    // This first value stays only if the name lookup below finds no matching city.
                    location_code = Integer.valueOf(location.getCityCode());
                }
                location_city = location.getCity() == null ? null : location.getCity().trim();
                location_province = location.getProvince() == null ? null : location.getProvince().trim();
                // The trailing 市 and 省 are stripped, so, for example, "浙江省" and "杭州市" are compared
                // as "浙江" and "杭州" against the table names.
                if (location_city != null && location_city.endsWith("市")) {
                    location_city = location_city.substring(0, location_city.length() - 1);
                }
                if (location_province != null && location_province.endsWith("省")) {
                    location_province = location_province.substring(0, location_province.length() - 1);
                }
                // 百度的城市代码(杭州179)不是本应用省市表的代码(杭州29001)：按定位的省、市名取本应用的代码
                ProvinceCityDao dao = getProvinceCityDao();
                // Only the province whose name equals location_province has its cities read; every
                // other province iterates an empty list. If several cities match, the last one's
                // code wins; if none match, the value set above stays, including 9000.
                for (ProvinceCityInfo province : dao.getProvinceList()) {
                    for (ProvinceCityInfo city : province.getName().equals(location_province)
                            ? dao.getCityList(province.getCode()) : new ArrayList<ProvinceCityInfo>()) {
                        if (city.getName().equals(location_city)) {
                            location_code = city.getCode();
                        }
                    }
                }
                // Shows "province-city", only the city when the province is null, or only the
                // province when the city is null.
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(location_province == null ? "" : location_province);
                stringBuffer.append(location_city == null ? "" : (location_province == null ? location_city
                        : "-" + location_city));
                location_city_tv.setText(stringBuffer.toString());
            } else {
                // onClick compares against this exact text to decide on a retry, so the two
                // strings must stay identical.
                location_state_img.setImageResource(R.drawable.img_message_fail);
                location_city_tv.setText("定位失败，请重试");
                location_error_tv.setVisibility(View.VISIBLE);
            }
        } else {
            location_state_img.setImageResource(R.drawable.img_message_fail);
            location_city_tv.setText("定位失败，请重试");
            location_error_tv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_left_tv:
                finish();
                break;
            case R.id.select_all_ll:
                // The "all" choice broadcasts city code -2 with empty names and no provinceCode
                // extra.
                userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_XIEHOU02, 0);
                Intent it = new Intent("com.xiehou.change_city");
                it.putExtra("cityCode", -2);
                it.putExtra("cityName", "");
                it.putExtra("provinceName", "");
                sendBroadcast(it);
                finish();
                break;
            case R.id.location_ll:
                // The failure text doubles as the retry state: tapping the row then restarts
                // location instead of picking a city.
                if (location_city_tv.getText().toString().trim().equals("定位失败，请重试")) {
                    BaiduLocation();
                } else if (location_code != -10000
                        && !location_city_tv.getText().toString().trim().equals("同城定位中…")) {
                    userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_XIEHOU03, 0);
                    Intent it1 = new Intent("com.xiehou.change_city");
                    it1.putExtra("cityCode", location_code);
                    it1.putExtra("cityName", location_city);
                    it1.putExtra("provinceName", location_province);
                    sendBroadcast(it1);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取省列表。
     */
    private void getData() {
        // Opens the loading state before the thread starts; the handler closes it when the list
        // arrives.
        setLoading(R.string.loading_data, null);
        new Thread() {
            public void run() {
                super.run();
                // Goes through the shared getter, so this thread and getLongLat use one DAO.
                List<ProvinceCityInfo> provinceCityInfos = getProvinceCityDao().getProvinceList();
                Message message = new Message();
                message.obj = provinceCityInfos;
                message.what = 1;
                handler.sendMessage(message);
            };
        }.start();
    }

    /**
     * 省市表只建一次：定位结果和取省列表的线程都从这里取
     */
    private synchronized ProvinceCityDao getProvinceCityDao() {
        // Synchronized on the activity, so the worker thread and the location callback cannot both
        // see null and each build a DAO.
        if (provinceCityDao == null) {
            provinceCityDao = new ProvinceCityDao(XiehouApplication.getInstance().getSqliteInstance(), this);
        }
        return provinceCityDao;
    }

    @SuppressLint("DefaultLocale")
    private boolean hasSelected() {

        return (Commtool.stringValid(cityName) && cityName.trim().equals("海外"))
                || (cityCode > 0 && provinceCode > -1) ? true : false;
    }

    /**
     * 省份列表
     */
    class ProvinceAdapter extends BaseAdapter {

        LayoutInflater layoutInflater = LayoutInflater.from(XiehouSelectProvince.this);
        Resources resources = getResources();

        @Override
        public int getCount() {
            // Adds one row for the current selection when hasSelected is true.
            return hasSelected() ? provinceCityInfos.size() + 1 : provinceCityInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_xiehou_city, null);
                viewHolder = new ViewHolder();
                viewHolder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                viewHolder.selected_tv = (TextView) convertView.findViewById(R.id.selected_tv);
                viewHolder.ic_next = (ImageView) convertView.findViewById(R.id.ic_next);
                viewHolder.line_view1 = convertView.findViewById(R.id.line_view1);
                viewHolder.line_view2 = convertView.findViewById(R.id.line_view2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Hidden on every bind, so a recycled row does not keep the selected label.
            viewHolder.selected_tv.setVisibility(View.GONE);
            if (hasSelected()) {

                if (position == 0) {// 已经选择的城市
                    // City code 0 is shown as overseas rather than as a province-city pair.
                    if (cityCode == 0) {// 海外定位
                        viewHolder.selected_tv.setText("已选地区");
                        viewHolder.name_tv.setText("海外");
                    } else {
                        // Joins the names as "province-city" and drops the dash when the province
                        // name is missing.
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(Commtool.stringValid(provinceName) == false ? ""
                                : provinceName);
                        stringBuffer.append(Commtool.stringValid(cityName) == false ? ""
                                : (Commtool.stringValid(provinceName) == false ? cityName : "-" + cityName));
                        viewHolder.name_tv.setText(stringBuffer.toString());
                        viewHolder.selected_tv.setText("已选城市");
                    }
                    viewHolder.selected_tv.setVisibility(View.VISIBLE);
                    viewHolder.ic_next.setVisibility(View.GONE);
                } else {
                    ProvinceCityInfo provinceCityInfo = provinceCityInfos.get(position - 1);
                    viewHolder.name_tv.setText(provinceCityInfo.getName() == null ? "" : provinceCityInfo
                            .getName());
                    // The arrow appears on the same rows, codes 1 to 99, that open the city page
                    // when tapped.
                    viewHolder.ic_next.setVisibility(provinceCityInfo.getCode() < 100
                            && provinceCityInfo.getCode() > 0 ? View.VISIBLE : View.GONE);
                }
                // With the extra row, the last position is size rather than size-1; both branches
                // set both dividers, so recycled rows are reset.
                if (position == provinceCityInfos.size()) {
                    viewHolder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
                    viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
                } else {
                    viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
                    viewHolder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
                }
            } else {
                ProvinceCityInfo provinceCityInfo = provinceCityInfos.get(position);
                viewHolder.name_tv.setText(provinceCityInfo.getName() == null ? "" : provinceCityInfo
                        .getName());
                viewHolder.ic_next.setVisibility(!(provinceCityInfo.getCode() < 100
                        && provinceCityInfo.getCode() > 0) ? View.GONE : View.VISIBLE);
                if (position == provinceCityInfos.size() - 1) {
                    viewHolder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
                    viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
                } else {
                    viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
                    viewHolder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
                }
            }

            return convertView;
        }

    }

    static final class ViewHolder {
        TextView name_tv;
        TextView selected_tv;
        ImageView ic_next;
        View line_view1;
        View line_view2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the XiehouSelectCity result 1323 is handled; backing out of that page leaves this
        // one open.
        if (resultCode == 1323) {
            // 选择了城市列表以后。
            cityCode = data.getIntExtra("cityCode", -2);
            provinceCode = data.getIntExtra("provinceCode", -1);
            cityName = data.getStringExtra("cityName");
            provinceName = data.getStringExtra("provinceName");

            Intent it = new Intent("com.xiehou.change_city");
            it.putExtra("cityCode", cityCode);
            it.putExtra("cityName", cityName);
            it.putExtra("provinceName", provinceName);
            it.putExtra("provinceCode", provinceCode);
            sendBroadcast(it);
            finish();
        }
    }

}

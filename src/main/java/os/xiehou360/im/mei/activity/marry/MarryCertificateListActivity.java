/*
 * Shows the certificates of one marriage in a two-column grid, loaded from the server through
 * MarryOperation and reloaded by pull-to-refresh. onCreate reads the MarryInfo and "self" extras,
 * builds the handler before the widgets, then shows the refresh indicator and starts the first
 * load. Replies come in through despatch and handleErrorInfo, which wrap them in Messages for the
 * handler, so the list and adapter change only in handleMessage. Tapping a certificate opens the
 * detail screen, and a returned result code 1313 with an index marks that entry as state 2 without
 * a reload.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MarryInfo;
import com.cn.nortenex.andengine.model.TitleInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.adapter.MarryCertificateAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

public class MarryCertificateListActivity extends BaseActivity implements View.OnClickListener,
        HttpMsg {
    private PullToFreshScrollView fresh_scrollview;
    private TextView choose_ring_tv;
    private MyGridView my_gridview;
    private Handler handler;
    private MarryCertificateAdapter marryCertificateAdapter;
    private View view;
    private MarryInfo marryInfo;
    private boolean self;
    /**
     * Starts empty so the adapter can be built before the first load; each server reply replaces
     * this reference, so item clicks and onActivityResult index into the latest list.
     */
    private List<TitleInfo> certificateList = new ArrayList<TitleInfo>();

    @Override
    protected void onDestroy() {
        // Drops queued reply messages so a late network result does not touch the views of a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freshscrollview);
        // The caller must pass a MarryInfo under "marryInfo", because getData reads its uids on
        // every load.
        marryInfo = (MarryInfo) getIntent().getExtras().get("marryInfo");
        // Defaults to true when absent, which selects the own-marriage request in getData.
        self = getIntent().getBooleanExtra("self", true);
        // The handler must exist before getData runs, because replies are posted to it.
        initHandler();
        initWidget();
        fresh_scrollview.fresh();
        getData();
    }

    private void initWidget() {
        findTitleView();
        fresh_scrollview = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
        view = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.marry_view_gridview, null);
        // Inserts the grid layout as child 1 of the pull-to-refresh container.
        fresh_scrollview.addChild(view, 1);
        my_gridview = (MyGridView) view.findViewById(R.id.my_gridview);
        choose_ring_tv = (TextView) view.findViewById(R.id.choose_ring_tv);
        title_left_tv.setText(R.string.back);
        title_right_tv.setVisibility(View.GONE);
        title_left_tv.setOnClickListener(this);
        choose_ring_tv.setVisibility(View.GONE);
        title_tv.setText(R.string.certificate);
        my_gridview.setNumColumns(2);
        marryCertificateAdapter = new MarryCertificateAdapter(
                getApplicationContext(), certificateList, self, screenWidth);
        my_gridview.setAdapter(marryCertificateAdapter);
        fresh_scrollview
                .setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        getData();
                    }
                });
        my_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The adapter's item id is used directly as the position in certificateList, and
                // negative ids are ignored.
                if (id >= 0) {
                    int index = (int) id;
                    TitleInfo titleInfo = certificateList.get(index);
                    Intent it = new Intent(MarryCertificateListActivity.this,
                            MarryCertificateDetailActivity.class);
                    it.putExtra("titleInfo", titleInfo);
                    it.putExtra("marryInfo", marryInfo);
                    it.putExtra("index", index);
                    it.putExtra("self", self);
                    // onActivityResult checks the result code 1313 from the detail screen, not
                    // this request code.
                    startActivityForResult(it, 1313);
                }
            }
        });
    }

    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message, success or error, clears loading and stops the refresh indicator
                // before its case runs.
                setUnloading();
                fresh_scrollview.onRefreshComplete();
                switch (msg.what) {
                // Both reply codes carry a whole new List<TitleInfo>, which replaces the field and
                // is handed to the adapter.
                case 2235:
                    certificateList = (List<TitleInfo>) msg.obj;
                    marryCertificateAdapter.setCertificateList(certificateList);
                    marryCertificateAdapter.notifyDataSetChanged();
                    break;
                case 2251:
                    certificateList = (List<TitleInfo>) msg.obj;
                    marryCertificateAdapter.setCertificateList(certificateList);
                    marryCertificateAdapter.notifyDataSetChanged();
                    break;
                // 100000 is the code that handleErrorInfo uses, and obj holds the error text.
                case 100000:
                    XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                    break;
                default:
                    break;
                }
            };
        };
    }

    /**
     * Nothing checks loading here, so each pull sends a new request even while another is pending.
     */
    private void getData() {
        loading = true;
        if (self) {
            MarryOperation marryOperation = new MarryOperation(
                    getApplicationContext(), this,
                    2235);
            // The second uid is the partner: if my uid equals marryInfo.getUid(), getUidOther() is
            // sent, otherwise getUid(). For example, with uid "A", uidOther "B" and my uid "B",
            // "A" is sent.
            marryOperation.getMarrylist(5, getMyUid(),
                    (getMyUid().equals(marryInfo.getUid())) ? marryInfo.getUidOther()
                            : marryInfo.getUid(), 1, getLoginKey());
        } else {
            MarryOperation marryOperation = new MarryOperation(
                    getApplicationContext(), this,
                    2251);
            // When viewing someone else's marriage, both uids come straight from marryInfo, and
            // the reply arrives as 2251.
            marryOperation.getMarrylistOther(2, marryInfo.getUid(),
                    marryInfo.getUidOther(), 1, getLoginKey());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_tv:
            finish();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == 1313) {
			// A missing index gives -1, which skips the update.
			int index = data.getIntExtra("index", -1); 
			if (index >= 0) {
				// Only the local entry changes; the server list is not fetched again.
				certificateList.get(index).setTitleState(2);
				marryCertificateAdapter.setCertificateList(certificateList);
				marryCertificateAdapter.notifyDataSetChanged();
			}
		}
    }

    @Override
    public void despatch(Object data, Object sourcedata, Object areadly_data,
            int sign, int area_id, int group_id) {
        // sign is the code given to the MarryOperation constructor (2235 or 2251), so it picks the
        // handler case; posting moves the UI work onto the handler's thread.
        Message message = new Message();
        message.obj = data;
        message.what = sign;
        handler.sendMessage(message);
    }

    @Override
    public void handleErrorInfo(String msg, int error_id, int sign) {
        // Only the message text reaches the handler; error_id and sign are dropped.
        Message message = new Message();
        message.obj = msg;
        message.what = 100000;
        handler.sendMessage(message);
    }
}

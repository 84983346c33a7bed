/*
 * Shows five ranking lists as swipeable pages under a row of five tabs, with a title bar that can
 * offer a back button and a rules link. onCreateView reads the fragment arguments and binds the
 * views. onViewCreated then fills the pager, so the pager must already be found by that point. The
 * tab highlight and the mSelect field are kept in step through selectedTopTag, whether the user
 * taps a tab or swipes a page. mSelect then decides which rules page the title-bar link opens.
 */
package os.xiehou360.im.mei.newincrease.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.fragement.BaseFragment;
import os.xiehou360.im.mei.newincrease.widget.rank.TopFamousView;
import os.xiehou360.im.mei.newincrease.widget.rank.TopMarryListView;
import os.xiehou360.im.mei.newincrease.widget.rank.TopThreeListView;
import os.xiehou360.im.mei.widget.ViewPagerFixed;

public class TopListFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private Handler mHandler;

    //Tab
    private TextView[] topTags = new TextView[5];
    /**
     * Underline views for the tabs, same indexes as topTags; only the selected one gets a
     * background.
     */
    private View[] topLines = new View[5];
    private ViewPagerFixed vp_top_list;
    private List<View> mViewList = new ArrayList<>();

    /**
     * Current tab, counted from 1 (page index + 1); the rules switch in onClick relies on this
     * 1-based range of 1–5.
     */
    private int mSelect = 1;
    private int type = 0;// 1 shows the back button

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_top_list, container, false);
        mContext = getContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            int position = bundle.getInt("position", 0);
            // The argument position is 0-based, so position 2 gives mSelect 3. It must lie within
            // 0–4, because selectedTopTag indexes the tab arrays with it directly.
            mSelect = position + 1;
            type = bundle.getInt("type", 0);
        }

        // initView has to run here, before onViewCreated, because that method uses vp_top_list and
        // the tab arrays that initView fills.
        initHandler();
        initData();
        initView();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The int passed to each TopThreeListView is forwarded unchanged. The pages are added in
        // the order rich, glamour, marry, gift, famous, which must match the order of the tab ids.
        TopThreeListView rich = new TopThreeListView(mContext, 2);
        TopThreeListView glamour = new TopThreeListView(mContext, 1);
        TopThreeListView gift = new TopThreeListView(mContext, 4);
        TopMarryListView marry = new TopMarryListView(mContext);
        TopFamousView famous = new TopFamousView(mContext);

        // Clearing first stops the pages from piling up if the view is created again for the same
        // fragment instance.
        mViewList.clear();
        mViewList.add(rich);
        mViewList.add(glamour);
        mViewList.add(marry);
        mViewList.add(gift);
        mViewList.add(famous);
        vp_top_list.setAdapter(new ViewPagerAdapter());

        // The listener is attached only after this call, so onPageSelected does not fire for the
        // starting page. The highlight is therefore applied by hand on the next line.
        vp_top_list.setCurrentItem(mSelect - 1);
        selectedTopTag(mSelect - 1);

        vp_top_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedTopTag(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initView() {
        findTitleView();
        // type 1 shows the back button; every other value, including the default 0, hides it.
        if (type == 1) {
            title_left_tv.setVisibility(View.VISIBLE);
        } else {
            title_left_tv.setVisibility(View.GONE);
        }
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText(R.string.rank_rule);
        title_right_tv.setOnClickListener(this);
        title_left_tv.setOnClickListener(this);

        title_tv.setText(R.string.hot_list);
        title_left_tv.setText(R.string.back);

        topTags[0] = (TextView) view.findViewById(R.id.tv_top_tag1);
        topTags[1] = (TextView) view.findViewById(R.id.tv_top_tag2);
        topTags[2] = (TextView) view.findViewById(R.id.tv_top_tag3);
        topTags[3] = (TextView) view.findViewById(R.id.tv_top_tag4);
        topTags[4] = (TextView) view.findViewById(R.id.tv_top_tag5);

        topTags[0].setOnClickListener(this);
        topTags[1].setOnClickListener(this);
        topTags[2].setOnClickListener(this);
        topTags[3].setOnClickListener(this);
        topTags[4].setOnClickListener(this);

        topLines[0] = view.findViewById(R.id.line_tag1);
        topLines[1] = view.findViewById(R.id.line_tag2);
        topLines[2] = view.findViewById(R.id.line_tag3);
        topLines[3] = view.findViewById(R.id.line_tag4);
        topLines[4] = view.findViewById(R.id.line_tag5);

        vp_top_list = (ViewPagerFixed) view.findViewById(R.id.vp_top_list);
    }

    private void initData() {
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
            }
        };
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // mContext comes from getContext(), which is the host activity, so the cast holds
            // while the fragment is attached.
            case R.id.title_left_tv:
                ((Activity) mContext).finish();
                break;

            case R.id.title_right_tv:
                intent = new Intent(getActivity(), GeneralWebViewActivity.class);
                // Each selection from 1 to 5 picks its own rules page. Any other value adds no url
                // extra, but the activity still starts.
                switch (mSelect) {
                    case 1:
                        intent.putExtra("url", "http://rank.example/mobile/helper/rankingList/rankingList4.html");
                        break;

                    case 2:
                        intent.putExtra("url", "http://rank.example/mobile/helper/rankingList/rankingList5.html");
                        break;

                    case 3:
                        intent.putExtra("url", "http://rank.example/mobile/helper/rankingList/rankingList2.html");
                        break;

                    case 4:
                        intent.putExtra("url", "http://rank.example/mobile/helper/rankingList/rankingList6.html");
                        break;

                    case 5:
                        intent.putExtra("url", "http://rank.example/mobile/helper/rankingList/rankingList3.html");
                        break;
                }
                intent.putExtra("name", "上榜规则");
                startActivity(intent);
                break;

            case R.id.tv_top_tag1:
                // Each tab click highlights the tab right away. setCurrentItem then fires
                // onPageSelected, which applies the same highlight again, so nothing changes.
                selectedTopTag(0);
                vp_top_list.setCurrentItem(0);
                break;

            case R.id.tv_top_tag2:
                selectedTopTag(1);
                vp_top_list.setCurrentItem(1);
                break;

            case R.id.tv_top_tag3:
                selectedTopTag(2);
                vp_top_list.setCurrentItem(2);
                break;

            case R.id.tv_top_tag4:
                selectedTopTag(3);
                vp_top_list.setCurrentItem(3);
                break;

            case R.id.tv_top_tag5:
                selectedTopTag(4);
                vp_top_list.setCurrentItem(4);
                break;
        }
    }


    /**
     * Serves the prebuilt views from mViewList. Each view is its own page key, which is why
     * isViewFromObject can test identity.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the pager and stays in mViewList, so instantiateItem
            // can attach the same instance again later.
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }
    }

    /**
     * Takes a 0-based index. It resets every tab to the unselected colour with no underline, then
     * highlights tab i. For example, i = 3 sets mSelect to 4 and marks the fourth tab.
     */
    private void selectedTopTag(int i) {
        mSelect = i + 1;
        for (int j = 0; j < topTags.length; j++) {
            topTags[j].setTextColor(getResources().getColor(R.color.top_unselected));
            topLines[j].setBackgroundResource(0);
        }
        topTags[i].setTextColor(getResources().getColor(R.color.top_selected));
        topLines[i].setBackgroundResource(R.drawable.tag_top_indicator);
    }
}

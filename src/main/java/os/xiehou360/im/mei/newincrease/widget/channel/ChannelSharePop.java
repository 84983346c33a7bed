/*
 * A full-screen share sheet with four share targets and a cancel button. Every tap first closes
 * the sheet and then passes the ShareConfigEntity from setShareConfig to the matching ShareFactory
 * method. If no config has been set, a tap on a target only closes the sheet.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.ShareConfigEntity;
import os.xiehou360.im.mei.share.ShareFactory;

public class ChannelSharePop extends PopupWindow implements View.OnClickListener{
    private final View mMenuView;
    private Context mContext;
    private LinearLayout ll_pyq,ll_wechat, ll_qq, ll_weibo;
    private Button btn_cancel;
    /**
     * Created in initUI with the popup's context and reused for every share.
     */
    private ShareFactory shareFactoty;
    private ShareConfigEntity share;

    public ChannelSharePop(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.include_share_channel, null);
        // initUI can run before setContentView because it only needs mMenuView, which is already
        // inflated.
        initUI();
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);


        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Taps outside the window do not close it; the buttons in the sheet close it by calling
        // dismiss().
        this.setOutsideTouchable(false);

    }
    private void initUI(){
        shareFactoty = new ShareFactory(mContext);
        ll_pyq = (LinearLayout) mMenuView.findViewById(R.id.ll_pyq);
        ll_wechat = (LinearLayout) mMenuView.findViewById(R.id.ll_wechat);
        ll_qq = (LinearLayout) mMenuView.findViewById(R.id.ll_qq);
        ll_weibo = (LinearLayout) mMenuView.findViewById(R.id.ll_weibo);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        ll_pyq.setOnClickListener(this);
        ll_wechat.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        ll_weibo.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes the sheet on every click, including btn_cancel,
        // which has no case of its own.
        this.dismiss();
        switch (v.getId()) {
            case R.id.ll_wechat://微信
                if (null != share) {
                    // Both WeChat targets go through shareWX and differ only in the key string:
                    // share_friend here and share_pyq below.
                    shareFactoty.shareWX(share, "share_friend");
                }
                break;
            case R.id.ll_pyq://朋友圈
                if (null != share) {
                    shareFactoty.shareWX(share, "share_pyq");
                }
                break;
            case R.id.ll_qq://qq
                if(null != share){
                    shareFactoty.shareToQQ(share);
                }
                break;
            case R.id.ll_weibo://微博
                if(null != share){
                    shareFactoty.shareToWeiBo(share);
                }
                break;
        }
    }

    /**
     * Must be called before the user taps a target; otherwise every share branch is skipped.
     */
    public void setShareConfig(ShareConfigEntity share){
        this.share = share;
    }
}

/*
 * Builds the confirmation dialog for sending a gift. The constructor inflates the layout once and
 * looks up its views. showSendGiftConfirmDialog then fills in the name, image, price, discount and
 * result texts, binds the two buttons and shows the dialog. The left button only dismisses, while
 * the right one runs the caller's listener, which has to dismiss the dialog itself if it should
 * close. Touching outside also closes it.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;

public class TalkSendGiftDialog extends Dialog {
    private ViewGroup mViewGroup = null;
    private Button btn_dialog1,btn_dialog2;
    private TextView gift_title,gift_value,gift_crut,gift_result;
    private ImageView gift_img;
    private ImageLoader mImageLoader;
    View.OnClickListener dismissClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
        }
    };
    
    /**
     * Views are found here, but the layout is attached to the window and show() is called only in
     * showSendGiftConfirmDialog, so that method is the way to display the dialog.
     */
    public TalkSendGiftDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        mViewGroup = ((ViewGroup)((LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_sendgift_confirm_dialog, null));       
        btn_dialog1 = (Button) mViewGroup.findViewById(R.id.btn_dialog1);
        btn_dialog2 = (Button) mViewGroup.findViewById(R.id.btn_dialog2);
        gift_title = (TextView) mViewGroup.findViewById(R.id.dialog_text);
        gift_img = (ImageView) mViewGroup.findViewById(R.id.iv_gift_img);
        gift_value = (TextView) mViewGroup.findViewById(R.id.tv_gift_value);
        gift_crut = (TextView) mViewGroup.findViewById(R.id.tv_gift_crut);
        gift_result = (TextView) mViewGroup.findViewById(R.id.tv_gift_result);
        mImageLoader=ImageLoader.getInstance(context);       
        setCanceledOnTouchOutside(true);
    }

    /***
    * 显示对话框内容
    * 
    */
    public void showSendGiftConfirmDialog(String gift, String giftImg,String giftValue,String curt, String result,final View.OnClickListener confirmClick) {
		// 对话框提示主体
		gift_title.setText(gift);
		gift_crut.setText(curt);
		gift_value.setText(giftValue);
		gift_result.setText(result);
		mImageLoader.download(giftImg,gift_img,R.drawable.img_default);
		// 确认内容及其响应事件
        btn_dialog1.setOnClickListener(dismissClickListener);
        btn_dialog2.setOnClickListener(confirmClick);
        //设置dialog显示样式
        getWindow().setContentView(mViewGroup);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //显示对话框
        show();
    }
}

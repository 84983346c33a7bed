/*
 * Shows a dialog built from a Box, with the box image loaded into the frame view and its
 * description as the text. The confirm button dismisses the dialog, and touching outside the
 * content closes it too.
 */
package os.xiehou360.im.mei.newincrease.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.Box;

import os.xiehou360.im.mei.R;

public class FrameGainConditionDialog extends Dialog {
    private ViewGroup mViewGroup;
    private ImageView iv_head_frame;
    private TextView tv_content;
    private ImageView iv_know;
    private Context mContext;

    /**
     * box must be non-null; its image and text are read once here in the constructor, so the
     * dialog content is fixed at creation.
     */
    public FrameGainConditionDialog(@NonNull Context context, Box box) {
        super(context, R.style.MySelfDialogStyle);
        mContext = context;
        //初始化布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_frame_condition, null);
        setContentView(mViewGroup);

        iv_head_frame = (ImageView) mViewGroup.findViewById(R.id.iv_head_frame);
        tv_content = (TextView) mViewGroup.findViewById(R.id.tv_content);
        iv_know = (ImageView) mViewGroup.findViewById(R.id.iv_know);

        Glide.with(mContext)
                .load(box.getImgUrl())
                .placeholder(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv_head_frame);

        tv_content.setText(box.getDesc());
        iv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // A touch outside the content also closes the dialog.
        setCanceledOnTouchOutside(true);
    }

    /**
     * A plain wrapper around show().
     */
    public void showDialog() {
        show();
    }
}

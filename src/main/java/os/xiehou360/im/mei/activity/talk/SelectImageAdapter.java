/*
 * Grid adapter showing square image thumbnails with a multi-select toggle on each cell. In
 * all-images mode position 0 is a camera cell and every image is shifted by one; otherwise
 * positions map directly to mImageUrl. Selected paths are kept in mSelectedImage, capped so that
 * they plus mHadSelectCount never exceed six, and every toggle reports the new count through
 * SelectImageInterface.select. Thumbnails are loaded through the Loader singleton, which release()
 * frees.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.img.utils.Loader;
import os.xiehou360.im.mei.activity.talk.img.utils.SelectImageInterface;
import os.xiehou360.im.mei.app.XiehouApplication;

public class SelectImageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private int mWidth;
    private AbsListView.LayoutParams mParamsImg;
    private RelativeLayout.LayoutParams mRlParams;
    private FrameLayout.LayoutParams mFlParams;
    private Loader mImageLoader;
    private List<String> mImageUrl; // 所有图片,传进来的
    private List<String> mSelectedImage; // 选中的图片
    private SelectImageInterface mInterface;
    /**
     * True while the camera cell is shown at position 0; getCount, getItem and getView all branch
     * on it.
     */
    private boolean isAll = true;
    /**
     * Images already held by the caller, counted against the cap of six.
     */
    private int mHadSelectCount = 0;

    public SelectImageAdapter(Context context, int width) {
        mWidth = width;
        mInflater = LayoutInflater.from(context);
        // Three equal square columns with 6 px total subtracted for spacing; e.g. a 1080 px screen
        // gives (1080 - 6) / 3 = 358 px cells.
        int w = (mWidth - 6) / 3 ;
        mParamsImg = new AbsListView.LayoutParams(w, w);
        mRlParams = new RelativeLayout.LayoutParams(w, w);
        mFlParams = new FrameLayout.LayoutParams(w,w);
        mSelectedImage = new LinkedList<String>();
        mImageUrl = new ArrayList<String>();
        mImageLoader = Loader.getInstance();
    }

    public void setHadSelectCount(int select) {
        this.mHadSelectCount = select;
    }

    public List<String> getSctImgPath() {
        return mSelectedImage;
    }

    public void setSctInterface(SelectImageInterface sctInterface) {
        this.mInterface = sctInterface;
    }

    public boolean isAll() {
        return isAll;
    }

    /**
     * Resets the selection and tells the host it is now 0, so setSctInterface must have been
     * called first.
     */
    public void clearData() {
        mSelectedImage.clear();
        mInterface.select(0);
        mImageUrl.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing list rather than replacing it, so a reload needs clearData first.
     */
    public void setData(List<String> data, boolean isAllImages) {
        mImageUrl.addAll(data);
        isAll = isAllImages;
        notifyDataSetChanged();
    }

    /**
     * Replaces the selection, e.g. after preview; it does not call mInterface, so the host updates
     * its count label itself.
     */
    public void setSelectData(List<String> data) {
        mSelectedImage.clear();
        mSelectedImage.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra item in all-images mode for the camera cell.
        return isAll ? mImageUrl.size() + 1 : mImageUrl.size();
    }

    @Override
    public String getItem(int position) {
        if (isAll) {
            // The camera cell has no path, so position 0 maps to an empty string.
            return position == 0 ? "" : mImageUrl.get(position - 1);
        } else {
            return mImageUrl.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void release() {
        mImageLoader.release();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SctImgHolder holder;
        // Recycled views keep their holder in the tag, so child lookups happen only when a row is
        // first inflated.
        if (convertView == null) {
            holder = new SctImgHolder();
            convertView = mInflater
                    .inflate(R.layout.listitem_select_image, null);
            holder.fLayout = (FrameLayout) convertView
                    .findViewById(R.id.fl_viewgroup);
            holder.rLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_viewgroup);
            holder.lLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_viewgroup);
            holder.ivImg = (ImageView) convertView
                    .findViewById(R.id.id_item_image);
            holder.select = (ImageView) convertView
                    .findViewById(R.id.id_item_select);
            convertView.setTag(holder);
        } else {
            holder = (SctImgHolder) convertView.getTag();
        }
        if (isAll) {
            if (position == 0) {
                holder.rLayout.setVisibility(View.GONE);
                holder.lLayout.setVisibility(View.VISIBLE);
            } else {
                holder.rLayout.setVisibility(View.VISIBLE);
                holder.lLayout.setVisibility(View.GONE);
                mImageLoader.loadImage(mImageUrl.get(position - 1), holder.ivImg);
            }
        } else {
            holder.rLayout.setVisibility(View.VISIBLE);
            holder.lLayout.setVisibility(View.GONE);
            mImageLoader.loadImage(mImageUrl.get(position), holder.ivImg);
        }
        // Cell sizes are reapplied on every bind, not only when the view is inflated.
        holder.ivImg.setLayoutParams(mRlParams);
        holder.fLayout.setLayoutParams(mParamsImg);
        holder.rLayout.setLayoutParams(mFlParams);
        holder.lLayout.setLayoutParams(mFlParams);
        
        final ImageView selectImg = holder.select;
        final ImageView currentImg = holder.ivImg;
        final String pathImg = getItem(position);
        // Selection state is restored on each bind because recycled views carry the previous
        // item's icon and dim filter.
        if (mSelectedImage.contains(pathImg)) {
            selectImg.setImageResource(R.drawable.icon_image_choose_press);
            currentImg.setColorFilter(Color.parseColor("#77000000"));
        } else {
            selectImg.setImageResource(R.drawable.icon_image_choose);
            currentImg.setColorFilter(null);
        }
        selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedImage.contains(pathImg)) {
                    mSelectedImage.remove(pathImg);
                    selectImg.setImageResource(R.drawable.icon_image_choose);
                    currentImg.setColorFilter(null);
                } else {
                    // With, e.g., mHadSelectCount 2 and four already selected, 4 + 2 >= 6 blocks
                    // the pick and shows "最多可选择4张".
                    if (mSelectedImage.size() + mHadSelectCount >= 6) {
                    	if (mHadSelectCount == 0) {
                    		XiehouApplication.getInstance().showToast("最多可选择6张");
                    	} else {
                    		XiehouApplication.getInstance().showToast("最多可选择"
                        			+ (6 - mHadSelectCount) + "张");
                    	}
                        return;
                    }
                    mSelectedImage.add(pathImg);
                    selectImg.setImageResource(R.drawable.icon_image_choose_press);
                    currentImg.setColorFilter(Color.parseColor("#77000000"));
                }
                // Reports the count after each change, whether a path was added or removed.
                mInterface.select(mSelectedImage.size());
            }
        });
        return convertView;
    }
}

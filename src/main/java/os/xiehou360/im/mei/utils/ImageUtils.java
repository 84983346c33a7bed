/*
 * Static Glide helpers that load a url into an ImageView with DiskCacheStrategy.ALL, caching both
 * the fetched source and the transformed result; they differ only in placeholder and shaping.
 */
package os.xiehou360.im.mei.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.live.CircleTransform;

public class ImageUtils {

    /**
     * Shows the avatar drawable until the load ends and crops the result to a circle through
     * CircleTransform.
     */
    public static void setCircleImage(Context mContext, String url, ImageView img) {
        Glide.with(mContext)
                .load(url)
                .placeholder(R.drawable.avatar)
                .transform(new CircleTransform(mContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);
    }

    public static void setCommonImage(Context mContext, String url, ImageView img) {
        Glide.with(mContext)
                .load(url)
                .placeholder(R.drawable.avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);
    }

    public static void setImageNoPlaceholder(Context mContext, String url, ImageView img) {
        Glide.with(mContext)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);
    }

}

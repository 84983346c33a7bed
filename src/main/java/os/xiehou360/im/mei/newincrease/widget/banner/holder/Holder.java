/*
 * ConvenientBanner calls createView and then UpdateUI once for each page it builds.
 */
package os.xiehou360.im.mei.newincrease.widget.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * 轮播图一页的视图：createView建视图，UpdateUI把数据填进去。
 */
public interface Holder<T> {

    View createView(Context context, int position);

    void UpdateUI(Context context, int position, T data);
}

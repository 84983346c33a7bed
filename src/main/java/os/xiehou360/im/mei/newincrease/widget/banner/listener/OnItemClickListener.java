/*
 * ConvenientBanner invokes it when a page view is tapped.
 */
package os.xiehou360.im.mei.newincrease.widget.banner.listener;

/**
 * 轮播图某一页被点击，position为数据下标。
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}

/*
 * ConvenientBanner calls createHolder once for every page it instantiates.
 */
package os.xiehou360.im.mei.newincrease.widget.banner.holder;

/**
 * 为轮播图的每一页新建一个Holder。
 */
public interface CBViewHolderCreator<Holder> {

    Holder createHolder();
}

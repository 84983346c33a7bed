/*
 * Wraps banners as a list of lists; the outer list is null until set, and both levels are shared
 * by reference with the caller.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;
import java.util.List;

public class ChannelBannerListEntity implements Serializable {
	//	bannerList	[[{ChannelBannerEntity}]]	banner数据模型列表
	private List<List<ChannelBannerEntity>> bannerList;

	public List<List<ChannelBannerEntity>> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<List<ChannelBannerEntity>> bannerList) {
		this.bannerList = bannerList;
	}
}

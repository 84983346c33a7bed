/*
 * Gathers navigation items, banners, three ranking lists of single users, one ranking list of user
 * pairs and a channel list into one mutable bean, plus an int channel id. Each setter stores the
 * given list reference as is, and each getter returns that same reference, so no copy is made and
 * later changes to a list show through. Every list field is null until set. Java serialization
 * writes each referenced object, so an instance serializes only if the list elements are
 * serializable too.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.newincrease.entity.main.NavItemEntity;

/**
 * 首页总数据实体类
 *
 */
public class MainPageEntity implements Serializable {

    private List<NavItemEntity> navItems;

    private List<BannerEntity> bannerList;

    private List<RankUserEntity> glamourTop3List;

    private List<RankUserEntity> richTop3List;

    private List<RankUserEntity> giftTop3List;

    /**
     * Holds pairs of users rather than single users, unlike the three ranking lists above it.
     */
    private List<RankUserPairEntity> marryTop3List;

    private List<ChannelEntity> channelList;

    /**
     * Starts at -1, so a getter call before any set returns -1 instead of the int default of 0.
     */
    private int myChannelId = -1;

    public List<NavItemEntity> getNavItems() {
        return navItems;
    }

    public void setNavItems(List<NavItemEntity> navItems) {
        this.navItems = navItems;
    }

    public List<BannerEntity> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerEntity> bannerList) {
        this.bannerList = bannerList;
    }


    public List<RankUserEntity> getGlamourTop3List() {
        return glamourTop3List;
    }

    public void setGlamourTop3List(List<RankUserEntity> glamourTop3List) {
        this.glamourTop3List = glamourTop3List;
    }

    public List<RankUserEntity> getRichTop3List() {
        return richTop3List;
    }

    public void setRichTop3List(List<RankUserEntity> richTop3List) {
        this.richTop3List = richTop3List;
    }

    public List<RankUserEntity> getGiftTop3List() {
        return giftTop3List;
    }

    public void setGiftTop3List(List<RankUserEntity> giftTop3List) {
        this.giftTop3List = giftTop3List;
    }

    public List<RankUserPairEntity> getMarryTop3List() {
        return marryTop3List;
    }

    public void setMarryTop3List(List<RankUserPairEntity> marryTop3List) {
        this.marryTop3List = marryTop3List;
    }

    public List<ChannelEntity> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<ChannelEntity> channelList) {
        this.channelList = channelList;
    }

    public int getMyChannelId() {
        return myChannelId;
    }

    public void setMyChannelId(int myChannelId) {
        this.myChannelId = myChannelId;
    }
}

/*
 * Describes one channel in a listing: id, name, image, heat, a champion count, a priority and a
 * queue flag, plus a nested record for the current streamer. Values are held exactly as set.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * The class itself does not compare or sort on prior or heat; any ordering is done outside it.
 */
public class ChannelEntity implements Serializable{
//	champion	int	主播冠军数
    private int champion;
    //channelId	long	频道ID
    private long channelId;
    //heat	int	频道热度
    private int heat;
    //imgUrl	String	频道图片
    private String imgUrl;
    //name	String	频道名
    private String name;
    //live	{ChannelLiveEntity}	主播数据
    private ChannelLiveEntity live;
    //prior	int	优先级
    private int prior;
    //queue	int	是否排队
    private int queue;
	/**
	 * live is null until set, so a caller reading the streamer's fields should check it first.
	 */
	public ChannelLiveEntity getLive() {
		return live;
	}
	public void setLive(ChannelLiveEntity live) {
		this.live = live;
	}
	public int getChampion() {
		return champion;
	}
	public void setChampion(int champion) {
		this.champion = champion;
	}
	public long getChannelId() {
		return channelId;
	}
	/**
	 * channelId is a long here, while the ids in the nested streamer record are int.
	 */
	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}
	public int getHeat() {
		return heat;
	}
	public void setHeat(int heat) {
		this.heat = heat;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPrior() {
		return prior;
	}
	public void setPrior(int prior) {
		this.prior = prior;
	}
	public int getQueue() {
		return queue;
	}
	public void setQueue(int queue) {
		this.queue = queue;
	}
}

/*
 * Collects what is returned on entering a channel: the viewer's own follow and label record, the
 * seat list, the live record, ranking values, banners, a mute state, background colour, play URL,
 * template and speaker price. All members are plain accessors that store references as given, so
 * nested lists and records are shared with the caller. Its banner list has the same nested shape
 * as the one in the banner-list wrapper.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;
import java.util.List;

public class ChannelEntryEntity implements Serializable{
	//channelId	long	频道ID
	private long channelId;
	//self	{ChannelSelfEntity}	自己的是否关注与标签
	private ChannelSelfEntity self;
	//seatList	[{GuestLiveSeatEntity}]	座位数据
	private List<GuestLiveSeatEntity> seatList;
	//live	{LiveMapEntity}	直播数据
	private LiveMapEntity live;
	//value	{ChannelValueEntity}	榜单数据
	private ChannelValueEntity value;
	//bannerList	[[{ChannelBannerEntity}]]	banner列表数据，分为横切与竖切
	private List<List<ChannelBannerEntity>> bannerList;
	//state	{boolean}	state为true, 则禁言, 不显示键盘; 为false, 显示键盘
	private boolean state;
	//bgColor	int	频道背景色
	private int bgColor;
	//playUrl	String	播放地址
	private String playUrl;
	//template	{TemplateEntity}	频道模板数据模型
	private TemplateEntity template;
	//speakPrice	{SpeakPriceEntity}	喇叭价格
	private SpeakPriceEntity speakPrice;
	public long getChannelId() {
		return channelId;
	}
	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}
	/**
	 * bgColor is an int, while the label record keeps its colours as long, so moving a label
	 * colour into this field needs a narrowing cast.
	 */
	public int getBgColor() {
		return bgColor;
	}
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}
	public SpeakPriceEntity getSpeakPrice() {
		return speakPrice;
	}
	public void setSpeakPrice(SpeakPriceEntity speakPrice) {
		this.speakPrice = speakPrice;
	}
	public TemplateEntity getTemplate() {
		return template;
	}
	public void setTemplate(TemplateEntity template) {
		this.template = template;
	}
	public String getPlayUrl() {
		return playUrl;
	}
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	public LiveMapEntity getLive() {
		return live;
	}
	public void setLive(LiveMapEntity live) {
		this.live = live;
	}
	public ChannelSelfEntity getSelf() {
		return self;
	}
	public void setSelf(ChannelSelfEntity self) {
		this.self = self;
	}
	/**
	 * The getter is named isState, following the JavaBean rule for boolean fields, so bean-based
	 * mappers expose the property as state.
	 */
	public boolean isState() {
		return state;
	}
	public void setState(boolean state) {
		this.state = state;
	}
	public ChannelValueEntity getValue() {
		return value;
	}
	public void setValue(ChannelValueEntity value) {
		this.value = value;
	}
	public List<List<ChannelBannerEntity>> getBannerList() {
		return bannerList;
	}
	public void setBannerList(List<List<ChannelBannerEntity>> bannerList) {
		this.bannerList = bannerList;
	}
	public List<GuestLiveSeatEntity> getSeatList() {
		return seatList;
	}
	public void setSeatList(List<GuestLiveSeatEntity> seatList) {
		this.seatList = seatList;
	}
}

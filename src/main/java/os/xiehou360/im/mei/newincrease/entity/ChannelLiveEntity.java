/*
 * Describes the streamer now on a channel: live and streamer ids, avatar, name and a play URL. It
 * serves as the nested live record of a channel listing entry.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * Ids here are int, while the live record inside the map entity keeps its ids as long, so copying
 * a long id into these fields needs a narrowing cast.
 */
public class ChannelLiveEntity implements Serializable{
	//liveId	int	直播ID
    private int liveId;
    //liveUid	int	主播ID
    private int liveUid;
    //liveUserHead	String	用户头像链接
    private String liveUserHead;
    //liveUserName	String	用户名
    private String liveUserName;
    //playUrl	String	播放地址
    private String playUrl;
	public int getLiveUid() {
		return liveUid;
	}
	public void setLiveUid(int liveUid) {
		this.liveUid = liveUid;
	}
	public int getLiveId() {
		return liveId;
	}
	public void setLiveId(int liveId) {
		this.liveId = liveId;
	}
	public String getLiveUserHead() {
		return liveUserHead;
	}
	public void setLiveUserHead(String liveUserHead) {
		this.liveUserHead = liveUserHead;
	}
	public String getLiveUserName() {
		return liveUserName;
	}
	public void setLiveUserName(String liveUserName) {
		this.liveUserName = liveUserName;
	}
	public String getPlayUrl() {
		return playUrl;
	}
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
}

/*
 * Holds one mic-link application read from a JSON object, together with the applicant's profile
 * and, when the server sent one, the live session it belongs to. parseJSON fills every field from
 * the object and hands the nested objects to GuestLiveInfo and GuestUserInfo. toUserInfo then
 * copies the applicant's id and profile into the shared UserInfo model.
 */
package os.xiehou360.im.mei.activity.channel.model;

import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class GuestLiveApplyInfo implements Serializable{
private long channelId;
private long createTime;
private long id;
private int seq;
private int status;
private long uid;
private GuestLiveInfo guestLiveInfo;
private GuestUserInfo guestUserInfo;


public long getChannelId() {
	return channelId;
}
public void setChannelId(long channelId) {
	this.channelId = channelId;
}
public long getCreateTime() {
	return createTime;
}
public void setCreateTime(long createTime) {
	this.createTime = createTime;
}
public long getId() {
	return id;
}
public void setId(long id) {
	this.id = id;
}
public int getSeq() {
	return seq;
}
public void setSeq(int seq) {
	this.seq = seq;
}
public int getStatus() {
	return status;
}
public void setStatus(int status) {
	this.status = status;
}
public long getUid() {
	return uid;
}
public void setUid(long uid) {
	this.uid = uid;
}
public GuestLiveInfo getGuestLiveInfo() {
	return guestLiveInfo;
}
public void setGuestLiveInfo(GuestLiveInfo guestLiveInfo) {
	this.guestLiveInfo = guestLiveInfo;
}
public GuestUserInfo getGuestUserInfo() {
	return guestUserInfo;
}
public void setGuestUserInfo(GuestUserInfo guestUserInfo) {
	this.guestUserInfo = guestUserInfo;
}

/**
 * Absent numeric keys come back as 0 from the opt readers, so a missing id or uid cannot be told
 * apart from a real 0.
 */
public static GuestLiveApplyInfo parseJSON(JSONObject object) {
	GuestLiveApplyInfo ret = new GuestLiveApplyInfo();
	
	ret.setChannelId(object.optLong("channelId"));
	ret.setCreateTime(object.optLong("createTime"));
	ret.setId(object.optLong("id"));
	ret.setSeq(object.optInt("seq"));
	ret.setStatus(object.optInt("status"));
	ret.setUid(object.optLong("uid"));


	// The nested guestLive object is optional; without it guestLiveInfo stays null.
	if(object.optJSONObject("guestLive") != null)
		ret.setGuestLiveInfo(GuestLiveInfo.parseJSON(object.optJSONObject("guestLive")));
	
	// The user object is passed on whether or not it is present, so what ends up here depends on
	// GuestUserInfo.parseJSON.
	ret.setGuestUserInfo(GuestUserInfo.parseJSON(object.optJSONObject("user")));
	
	return ret;
}

/**
 * A null applyInfo yields an empty UserInfo rather than null; the numeric uid becomes text, so 42
 * turns into "42".
 */
public static UserInfo toUserInfo(GuestLiveApplyInfo applyInfo){
	 UserInfo ret = new UserInfo();
	 
	if(applyInfo != null){
		ret.setUid(String.valueOf(applyInfo.getUid()));
		ret.setName(applyInfo.getGuestUserInfo().getNickname());
		ret.setHead(applyInfo.getGuestUserInfo().getAvatarUrl());
		ret.setGender(applyInfo.getGuestUserInfo().getGender());
		ret.setAge(applyInfo.getGuestUserInfo().getAge());
	}
	 return ret;
}


}

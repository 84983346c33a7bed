/*
 * Wraps the full list of channels in one object; the list is stored and returned by reference, so
 * changes made by a caller show up here too.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;
import java.util.List;

public class ChannelAllEntity implements Serializable {
	//allChannelList	[{ChannelEntity}]	所有频道数据模型列表
	private List<ChannelEntity> allChannelList;

	public List<ChannelEntity> getAllChannelList() {
		return allChannelList;
	}

	public void setAllChannelList(List<ChannelEntity> allChannelList) {
		this.allChannelList = allChannelList;
	}
}

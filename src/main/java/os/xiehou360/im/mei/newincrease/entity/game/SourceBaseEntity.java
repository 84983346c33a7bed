/*
 * Write-only serializable bean turned into JSON; Gson takes the private field names as keys, so
 * channel_v3_entry appears under that exact name and renaming the field changes the output.
 */
package os.xiehou360.im.mei.newincrease.entity.game;

import java.io.Serializable;

import os.xiehou360.im.mei.newincrease.entity.ChannelEntryEntity;

/**
 * 交给频道网页游戏的数据源（Gson生成JSON）
 */
public class SourceBaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type;
	private String id;
	private ChannelEntryEntity channel_v3_entry;

	public void setType(String type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setChannel_v3_entry(ChannelEntryEntity channel_v3_entry) {
		this.channel_v3_entry = channel_v3_entry;
	}

}

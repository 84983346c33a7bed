/*
 * Wraps a single ChannelEntryEntity under the field name channel_v3_entry; the field is null until
 * set, and the getter returns the stored reference.
 */
package os.xiehou360.im.mei.newincrease.entity.game;

import java.io.Serializable;

import os.xiehou360.im.mei.newincrease.entity.ChannelEntryEntity;

public class WebviewInitEntity implements Serializable{

	private ChannelEntryEntity channel_v3_entry ;

	public ChannelEntryEntity getChannel_v3_entry() {
		return channel_v3_entry;
	}

	public void setChannel_v3_entry(ChannelEntryEntity channel_v3_entry) {
		this.channel_v3_entry = channel_v3_entry;
	}
	
	
}

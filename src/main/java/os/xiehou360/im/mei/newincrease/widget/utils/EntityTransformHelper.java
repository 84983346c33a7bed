/*
 * Copies a ChannelEntity's name, queue value (as status), numeric channel id (as a string) and
 * live play URL into a new ChannelInfo.
 */
package os.xiehou360.im.mei.newincrease.widget.utils;

import com.cn.nortenex.andengine.model.ChannelInfo;

import os.xiehou360.im.mei.newincrease.entity.ChannelEntity;

public class EntityTransformHelper {

    public static ChannelInfo channelEntityTransformChannelInfo(ChannelEntity entity) {
        ChannelInfo result = new ChannelInfo();

        // A null entity yields an empty ChannelInfo rather than null, and a missing live part
        // leaves the play URL unset.
        if (entity != null) {
            result.setName(entity.getName());
            result.setStatus(entity.getQueue());
            result.setChannelId(String.valueOf(entity.getChannelId()));

            if (entity.getLive() != null) {
                result.setPlayUrl(entity.getLive().getPlayUrl());
            }
        }
        return result;
    }
}

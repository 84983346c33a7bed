/*
 * Converts channel message entities into FriendDinamicInfo objects by copying selected fields;
 * each static method builds a new object and keeps no state.
 */
package os.xiehou360.im.mei.newincrease.utils;

import android.util.Log;

import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import os.xiehou360.im.mei.newincrease.entity.BroadcastMsgItemEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelCarEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelGiftEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelLabelEntity;
import os.xiehou360.im.mei.newincrease.entity.CommonUserEntity;
import os.xiehou360.im.mei.newincrease.entity.GiftInfoEntity;

public class ExchangeClazzUtils {

    private static final String TAG = "ExchangeClazzUtils";

    /**
     * Copies the sender's abox, name, head and uid and the label's auth flag; a null user or label
     * leaves those fields unset instead of failing.
     */
    public static FriendDinamicInfo ExchangeToFriendDinamicInfo(
            BroadcastMsgItemEntity msg) {
        FriendDinamicInfo friendDinamicInfo = new FriendDinamicInfo();
        msg.getMsg();
        ChannelLabelEntity labelEntity = msg.getUserLabel();
        CommonUserEntity userEntity = msg.getUser();
        if (userEntity != null) {
            friendDinamicInfo.setAbox(userEntity.getAbox());
            friendDinamicInfo.setName(userEntity.getName());
            friendDinamicInfo.setHead(userEntity.getHead());
            // The uid becomes a string by concatenation, so 1001 gives "1001".
            friendDinamicInfo.setUid(userEntity.getUid() + "");
        }
        if (labelEntity != null) {
            friendDinamicInfo.setIsAuth(labelEntity.getAuth());
        }

        return friendDinamicInfo;
    }

    /**
     * Flattens a gift message into one object: the gift details plus the sender (from) and
     * receiver (to) identities. Gift info, user and toUser must be non-null, since each is
     * dereferenced without a check.
     */
    public static FriendDinamicInfo exchangeToFriendDinamicInfoUseChannelGiftEntity(
            ChannelGiftEntity msg) {
        FriendDinamicInfo friendDinamicInfo = new FriendDinamicInfo();
        msg.getFollowType();
        msg.getContent();
        CommonUserEntity fromUserEntity = msg.getUser();
        msg.getUserLabel();
        CommonUserEntity toUserEntity = msg.getToUser();
        msg.getToUserLabel();
        GiftInfoEntity entity = msg.getGiftInfo();
        friendDinamicInfo.setGiftName(entity.getName());
        friendDinamicInfo.setGlamour(entity.getGlamour());
        friendDinamicInfo.setPrice(entity.getPrice());
        friendDinamicInfo.setMobileCoin(entity.getCoin());
        friendDinamicInfo.setGiftIcon(entity.getIcon());
        friendDinamicInfo.setFromHead(fromUserEntity.getHead());
        friendDinamicInfo.setFromName(fromUserEntity.getName());
        friendDinamicInfo.setFromUid(fromUserEntity.getUid() + "");
        friendDinamicInfo.setToHead(toUserEntity.getHead());
        friendDinamicInfo.setToName(toUserEntity.getName());
        friendDinamicInfo.setToUid(toUserEntity.getUid() + "");
        friendDinamicInfo.setCostType(entity.getCostType());
        friendDinamicInfo.setGiftType(entity.getGiftType());
        friendDinamicInfo.setMarryValue(entity.getMarryValue());
        // Field names differ here: the entity's gifType feeds giftAnimation and gifType2 feeds
        // giftType2, and the gift name is written to both giftName and gifName.
        friendDinamicInfo.setGiftAnimation(entity.getGifType());
        friendDinamicInfo.setGiftType2(entity.getGifType2());
        friendDinamicInfo.setGiftNum(entity.getGiftNum());
        friendDinamicInfo.setGifName(entity.getName());
        friendDinamicInfo.setBtnNum(entity.getBtnNum());

        return friendDinamicInfo;
    }

    /**
     * Keeps only the big image, the message content and the auto user head; msg.getMsg() must be
     * non-null, as it is read for the body and again for the log line.
     */
    public static FriendDinamicInfo exchangeToFriendDinamicInfoForChannelCarEntity(ChannelCarEntity msg) {
        FriendDinamicInfo friendDinamicInfo = new FriendDinamicInfo();
        friendDinamicInfo.setImageBig(msg.getImageBig());
        friendDinamicInfo.setBody(msg.getMsg().getContent());

        String autoUserHead = msg.getAutoUserHead();
        friendDinamicInfo.setAutoUserHead(autoUserHead);
        Log.i(TAG, "exchangeToFriendDinamicInfoForChannelCarEntity: imageBig = " + msg.getImageBig() + "      content = " + msg.getMsg().getContent());
        return friendDinamicInfo;

    }


}

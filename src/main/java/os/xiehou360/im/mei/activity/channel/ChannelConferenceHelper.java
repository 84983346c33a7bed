/*
 * Stateless static checks over a list of mic-request records, each matched by uid and by a status
 * code, with the live session's start and stop times used to tell an active session. Every method
 * accepts a null or empty list and then returns false, an empty list or 0.
 */
package os.xiehou360.im.mei.activity.channel;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.activity.channel.model.GuestLiveApplyInfo;

public class ChannelConferenceHelper {

    /**
     * 查找当前用户是否在申请中
     * @param uid 当前操作用户的id
     * @param list 接麦相关数据
     */
    public static boolean isUserApplyingConference(long uid,List<GuestLiveApplyInfo> list){
        // Stops at the first entry with this uid and status 0.
        boolean isPend = false;
        if(null != list && list.size() > 0){
            for(GuestLiveApplyInfo item : list){
                if(uid == item.getUid() && item.getStatus() == 0){
                    isPend = true;
                    break;
                }
            }
        }

        return isPend;
    }

    public static boolean isUserInConference(long uid,List<GuestLiveApplyInfo> list){
        // Needs status 2 and a start time above 0, but unlike getInConferenceUserList it does not
        // check the stop time. Because of short-circuiting, guest live info is read only for
        // status-2 entries with this uid.
        boolean isReject = false;
        if(null != list && list.size() > 0){
            for(GuestLiveApplyInfo item : list){
                if(uid == item.getUid() && item.getStatus() == 2 && item.getGuestLiveInfo().getStartTime()>0){
                    isReject = true;
                    break;
                }
            }
        }

        return isReject;
    }

    /**
     * 检查当前用户是否已经连麦
     * @param uid 当前用户的id
     * @param list 接麦相关数据
     */
    public static boolean isConnectMicro(long uid,List<GuestLiveApplyInfo> list){
        // True for any entry with this uid, whatever its status.
        boolean isConnect = false;

        if(null != list && list.size() > 0){
            for (GuestLiveApplyInfo item : list){
                if(uid == item.getUid()){
                    isConnect = true;
                    break;
                }
            }
        }

        return isConnect;
    }

    /**
     * 直播间在麦序列表中的用户
     */
    public static List<GuestLiveApplyInfo> getInConferenceUserList(List<GuestLiveApplyInfo> data){
        // Always returns a new list, so callers never get null; the kept entries have status 2, a
        // start time above 0 and a stop time of 0.
        List<GuestLiveApplyInfo> list = new ArrayList<>();

        if(null != data && data.size() > 0) {
            for (GuestLiveApplyInfo item : data) {
                if (item.getStatus() == 2
                        && item.getGuestLiveInfo().getStartTime() > 0
                        && item.getGuestLiveInfo().getStopTime() == 0) {
                    //已经处于连麦中的用户
                    list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * 麦序列表用户总数（连麦用户数和申请中的用户数）
     */
    public static int getPendingOrInConferenceUserCount(List<GuestLiveApplyInfo> data){
        // Counts active sessions plus status-1 entries. For example, {2, start 100, stop 0}, {2,
        // start 100, stop 200} and {1} give 2.
        int count = 0;

        if(null != data && data.size() > 0){
            for(GuestLiveApplyInfo item : data){
                if(item.getStatus() == 2){
                    //连麦中的
                    if(item.getGuestLiveInfo().getStartTime()>0 && item.getGuestLiveInfo().getStopTime() == 0){
                        count ++;
                    }
                }else if(item.getStatus() == 1){
                    //申请中的
                    count ++;
                }
            }
        }

        return count;
    }
}

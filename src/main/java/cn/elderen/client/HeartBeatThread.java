/*
 * Runs a background loop that, every 30 seconds by default, checks the network and the XMPP
 * connection, sends a heartbeat and reacts to whether a reply came back. Each cycle clears
 * isReceive, sends through NotificationService.getXmpp() and waits six seconds; within that window
 * another caller must set isReceive to true through setReceive or the public field. A missing
 * reply rotates the stored XMPP port and restarts the service, and a null connection also restarts
 * it. Outcomes go out as broadcasts with actions from Constants, and network-state and
 * unread-count updates are posted to a Handler built in the constructor.
 */
package cn.elderen.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import java.util.UUID;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;

public class HeartBeatThread extends Thread {
    private Context context;
    private Handler handler;
    public boolean isReceive = false;
    public boolean run = true;
    private final int WAIT_TIME = 6000;
    /**
     * SLEEP_TIME is the pause before the next cycle. heartbeat resets it to 30000 on entry, so a
     * shorter value set on a failure lasts for only one cycle.
     */
    private int SLEEP_TIME = 30000;
    UserconfigShareprefence userconfigShareprefence;
     private  SharedPreferences sharedPrefs;
    public   boolean isReceive() {
        return isReceive;
    }

    public   void setReceive(boolean isReceive) {
        this.isReceive = isReceive;
    }

    /**
     * Constructor
     */
    public HeartBeatThread(Context context) {
        this.context = context;
        userconfigShareprefence = new UserconfigShareprefence(context);

        sharedPrefs = context.getSharedPreferences(
                Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        initHandler();
    }

    public  boolean isRun() {
        return run;
    }

    public  void setRun(boolean run) {
        this.run = run;
    }

    /**
     * 网络状态与未读数更新handler
     */
    private void initHandler() {
        // A Handler built with no Looper argument binds to the Looper of the thread that
        // constructs it, so the constructor must run on a thread that has one. handleMessage then
        // runs on that thread, not on this worker thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 is posted on every failure path to refresh the network state; what 2 is
                // posted only after a reply, to request the unread count.
                if (msg.what == 1) {
                    XiehouApplication.getInstance().updateNetWorkState(1);

                } else if (msg.what == 2) {
                    XiehouApplication.getInstance().reRequestUnreadCount(0);
                }
            }
        };
    }

    /**
     * Sleeps before each heartbeat, so the first one goes out SLEEP_TIME after start.
     * setRun(false) stops the loop only after the current sleep, and an interrupt during that
     * sleep exits the loop and ends the thread.
     */
    public void run() {
        try {
            while (run) {
                sleep(SLEEP_TIME);
                heartbeat();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void heartbeat() {
        SLEEP_TIME = 30000;
        // Click data is sent only when Commtool.checkTime accepts the stored time together with
        // 20. The stored time is replaced first, so the next check uses the new value; an empty
        // string is the default when nothing has been stored.
        String time = userconfigShareprefence.getConfig(ClickAnalysisConfigs.UPDATE_CLICK_TIME_HEARE, "");
        boolean send = Commtool.checkTime(time, 20);
        if (send) {
            userconfigShareprefence.setConfig(ClickAnalysisConfigs.UPDATE_CLICK_TIME_HEARE, Commtool.getCurrentdate());
            XiehouApplication.getInstance().sendClkckData(SharedPreEditor.getUserInfo(context, "Uid"));
        }
        // Checked again because setRun(false) may have been called during the sleep, in which case
        // no heartbeat or broadcast follows.
        if (run) {
            // Cleared before sending, so a reply left over from an earlier cycle cannot count for
            // this one.
            isReceive = false;
            XiehouApplication.getInstance().updateIq();
            XiehouApplication.getInstance().updateChatGroupMessageState();
            XiehouApplication.getInstance().updateChannelMessageState();
            Intent itIntent;
            // With no network, no heartbeat is sent and SLEEP_TIME stays at 30000.
            if (!isNetworkConnected()) {
                System.out.println("无网络不发心跳");
                handler.sendEmptyMessage(1);
                itIntent = new Intent(Constants.ACTION_DISCONNECT_NETWORK);
                context.sendBroadcast(itIntent);

            } else if (NotificationService.getXmpp() == null) {
                System.out.println("getXmpp为空...........");
                XiehouApplication.serviceManager.stopService();
                XiehouApplication.serviceManager.startService();
                isReceive = false;
                send_show = true;
                handler.sendEmptyMessage(1);
                itIntent = new Intent(Constants.ACTION_RECONNECTION);
                context.sendBroadcast(itIntent);

                // Retries after 2 seconds instead of 30 so the restarted service is checked soon.
                SLEEP_TIME = 2000;
            } else {
                NotificationService.getXmpp().xintiao();
                System.out.println("发送心跳");
                try {
                    // An interrupt here is caught and logged, so the check below runs early with
                    // whatever isReceive holds at that moment.
                    sleep(WAIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Example: sleep 30 s, send, wait 6 s with no reply; the port then rotates, the
                // service restarts, and the next cycle begins after WAIT_TIME * 2 = 12000 ms.
                if (!isReceive) {
                    resetPort();
                    System.out.println("心跳重连...........");
                    XiehouApplication.serviceManager.stopService();
                    XiehouApplication.serviceManager.startService();
                    handler.sendEmptyMessage(1);
                    isReceive = false;
                    send_show = true;
                    itIntent = new Intent(Constants.ACTION_RECONNECTION);
                    context.sendBroadcast(itIntent);

                    SLEEP_TIME = WAIT_TIME * 2;
                } else {
                    itIntent = new Intent(Constants.ACTION_CONNECT_SUCCESS);
                    handler.sendEmptyMessage(2);
                    context.sendBroadcast(itIntent);
                    // Both restart paths set send_show, so the show-message broadcast goes out
                    // only once, on the first confirmed heartbeat after a restart.
                    if (send_show) {
                        send_show = false;
                        Intent it = new Intent(Constants.ACTION_SHOW_BROADCAST_SEND_SHOW_MESSAGE);
                        context.sendBroadcast(it);
                    }
                }

            }
        }
    }

    /**
     * 切换到端口列表中的下一个端口
     */
    private void resetPort() {
        // With a null or empty port list, nothing changes and the stored port stays as it was.
        if (XiehouApplication.getInstance().portlList == null || XiehouApplication.getInstance().portlList.size() == 0) {
            return;
        }
        // port_index steps through the list and wraps around: with three ports, 0 goes to 1, 1 to
        // 2 and 2 back to 0, and with one port it stays at 0. It starts at 0, so the first
        // rotation picks the second entry when there is one.
        if (port_index >= (XiehouApplication.getInstance().portlList.size()) - 1) {
            port_index = 0;
        } else {
            port_index++;
        }
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(Constants.XMPP_PORT, XiehouApplication.getInstance().portlList.get(port_index));
        // commit writes synchronously, so the new port is stored before heartbeat restarts the
        // service.
        editor.commit();
    }

    int port_index = 0;

    public static String getRanUUID() {
        // Returns a random UUID as 32 hex characters with the hyphens removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public boolean send_show = false;

    public boolean isSend_show() {
        return send_show;
    }

    public void setSend_show(boolean send_show) {
        this.send_show = send_show;
    }


    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        // Treats a connecting network as connected, and returns false when there is no active
        // network.
        return ni != null && ni.isConnectedOrConnecting();
    }
}

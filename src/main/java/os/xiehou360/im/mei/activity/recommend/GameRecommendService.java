/*
 * Keeps an in-memory list of recommended apps and listens for the recommend download broadcast
 * while it is alive. It reports an app's activation by sending the user's uid and the app id to a
 * remote endpoint. Network results arrive through the NetworkCallback methods, which repack them
 * into Message objects for messageHandler. The running flag is raised on each start command and
 * lowered on destroy.
 */
package os.xiehou360.im.mei.activity.recommend;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.entity.NetworkManager;
import os.xiehou360.im.mei.db.UserconfigShareprefence;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 跟踪推荐应用的下载并上报激活的service
 */
public class GameRecommendService extends Service implements NetworkCallback {
    /**
     * Cleared in onDestroy and set again by onStartCommand, so code holding the service can tell
     * whether it is still alive.
     */
    boolean running = true;
    /**
     * Raw list of RecommendItem entries, created in onCreate, so it is null before that.
     */
    List recommendList;
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
    RecommendCache recommendCache;
    Handler messageHandler = new ServiceHandler(this);

    /**
     * Scans the list and compares app ids with equals. An empty list gives false.
     */
    final boolean hasRecommend(String appid) {
        for (RecommendItem item : (List<RecommendItem>) recommendList) {
            if (item.getAppId().equals(appid)) {
                return true;
            }
        }

        return false;
    }

    final void startWorker() {
        RecommendWorker worker = new RecommendWorker(this);
        worker.start();
    }

    /**
     * Removes every entry with the given id, not just the first. Removal goes through the
     * iterator, which avoids a ConcurrentModificationException.
     */
    final void removeRecommend(String appid) {
        for (Iterator iter = recommendList.iterator(); iter.hasNext();) {
            if (appid.equals(((RecommendItem) iter.next()).getAppId())) {
                iter.remove();
            }
        }
    }

    /**
     * Sends the stored user id and the given app id as request 5207. This service is the callback,
     * so the reply comes back through onSuccess or onFailure.
     */
    final void sendAward(String appid) {
        Log.i("---Service", "sendAweard-----");
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", UserconfigShareprefence.getUid(this, ""));
        params.put("appid", appid);
        NetworkManager networkMgr = new NetworkManager(this, this,
                "http://mob.app.example/call.do?cmd=recommend.androidActivation");
        networkMgr.request(5207, params, 1);
    }

    /**
     * Compares the name exactly against each running process the ActivityManager reports and
     * returns on the first match.
     */
    final boolean isProcessRunning(String processName) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.processName.equals(processName)) {
                Log.i("Process Running", info.processName + ":" + processName);
                return true;
            }
        }

        return false;
    }

    /**
     * what and arg1 both carry the request type, and arg2 carries the manager result. The bundle
     * key "type" holds the status code, not the request type.
     */
    @Override
    public void onSuccess(Object obj, Object other, Object other2, int type,
            int managerResult, int statusCode) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putSerializable("other_msg", (Serializable) other);
        data.putSerializable("other2_msg", (Serializable) other2);
        data.putInt("type", statusCode);
        message.what = type;
        message.arg1 = type;
        message.arg2 = managerResult;
        message.obj = obj;
        message.setData(data);

        messageHandler.sendMessage(message);
    }

    /**
     * Every failure uses what 52102. The request type travels in arg1 and under "error_code", and
     * the status code in arg2.
     */
    @Override
    public void onFailure(String description, int type, int statusCode) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("error_msg", description);
        data.putInt("error_code", type);
        message.what = 52102;
        message.obj = description;
        message.arg1 = type;
        message.arg2 = statusCode;
        message.setData(data);
        messageHandler.sendMessage(message);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static Intent createIntent() {
        return new Intent(
                "os.xiehou360.im.mei.activity.recommend.GameRecommendService");
    }

    /**
     * The list and cache are created before the receiver is registered, so a broadcast delivered
     * right after registration finds them ready.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        recommendList = new ArrayList();

        recommendCache = new RecommendCache(XiehouApplication.getInstance().getDataStore());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiehou360.recommend.download");
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        running = false;

        unregisterReceiver(downloadReceiver);
    }

    /**
     * Returning 1 (START_STICKY) tells the system to recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        return 1;
    }

}

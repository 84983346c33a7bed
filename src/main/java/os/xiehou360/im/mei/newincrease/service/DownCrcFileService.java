/*
 * Downloads the zip archive named by the start intent's "archive" extra into a crc folder on
 * external storage. It checks the zip's CRC against the value carried by that ArchiveEntity,
 * unzips it into a folder named by the archive id, and broadcasts either a success intent with the
 * path of its index.html or an error intent. The loading flag is set just before the download and
 * cleared in both download callbacks, so a repeated start shows a toast and returns while a
 * download is in flight. The callbacks read the archive field, so it holds the entity of the
 * current download.
 */
package os.xiehou360.im.mei.newincrease.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.newincrease.entity.ArchiveEntity;
import os.xiehou360.im.mei.newincrease.utils.FileToCrcUtil;
import os.xiehou360.im.mei.newincrease.utils.ZipFileUtil;
import os.xiehou360.im.mei.utils.Commtool;

public class DownCrcFileService extends Service {

    private static final String TAG = "DownCrcFileService";
    /**
     * Ends with a separator so an archive id can be appended directly: id 42 gives
     * .../xiehou/crc/42.zip for the download and .../xiehou/crc/42/index.html after unzipping.
     */
    String DOWNLOADPATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "xiehou" + File.separator + "crc" + File.separator;
    private boolean loading;
    private ArchiveEntity archive;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (loading) {
            XiehouApplication.getInstance().showToast("正在下载中...");
            return;
        }
        if (Commtool.getSDcardState()) {
            // Too little free space, by Commtool's measure, ends the start with an error broadcast
            // so listeners are not left waiting.
            if (Commtool.freeSpaceOnSd() < 20) {
                XiehouApplication.getInstance().showToast("存储空间不足，无法正常下载");

                sendDownCrcErrorBroadcast();
                return;
            }
            // A missing intent, extras or archive returns quietly, with no broadcast and loading
            // still false.
            if (intent == null || intent.getExtras() == null||intent.getExtras().getSerializable("archive")==null){
                return;
            }
            archive = (ArchiveEntity) intent.getExtras().getSerializable("archive");

            File file = new File(DOWNLOADPATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            final File crcfile = new File(DOWNLOADPATH + archive.getArchiveId() + ".zip");
            // Removes a leftover zip of the same archive so the download writes a fresh file.
            if (crcfile.exists()) {
                crcfile.delete();
            }
            // Set only after every early return, so a rejected start never blocks later ones.
            loading = true;

            FinalHttp fh = new FinalHttp();
            Log.i(TAG, "onStart: crcfile = " + crcfile.getAbsolutePath());
            fh.download(archive.getUrl(),
                    crcfile.getAbsolutePath(),
                    new AjaxCallBack<File>() {
                        @Override
                        public void onLoading(long count, long current) {

                        }

                        @Override
                        public void onSuccess(File t) {
                            try {
                                // Cleared first so that a failed CRC check, a failed unzip or a
                                // thrown exception still lets a new start through.
                                loading = false;
                                Log.i(TAG, "onSuccess: t = " + t.getAbsolutePath());
                                String fileCrc = FileToCrcUtil.getFileCRCCode(t);
                                Log.i(TAG, "onSuccess: filecrc = " + fileCrc);
                                // The computed code must match the archive's CRC string exactly;
                                // on a mismatch the zip stays on disk and only the error broadcast
                                // is sent.
                                if (fileCrc.equals(archive.getCrc())) {
                                    File filePath = new File(DOWNLOADPATH + archive.getArchiveId() + File.separator);
                                    if (!filePath.exists()) {
                                        filePath.mkdirs();
                                    }
                                    Log.i(TAG, "onSuccess: " + filePath.getPath() + "------------" + filePath.getAbsolutePath());
                                    boolean success = ZipFileUtil.unZiFiles(t.getAbsolutePath(), filePath.getAbsolutePath());
                                    if (success) {
                                        // The success path points at index.html inside the
                                        // unzipped folder without checking that the file exists.
                                        String path = DOWNLOADPATH + archive.getArchiveId() + File.separator + "index.html";
                                        sendDownCrcSuccessBroadcast(path);
                                    } else {
                                        Log.i(TAG, "onSuccess: 解析zip失败");
                                        sendDownCrcErrorBroadcast();
                                    }
                                } else {
                                    Log.i(TAG, "crc验证错误");
                                    sendDownCrcErrorBroadcast();
                                }
                            } catch (Exception e) {
                                Log.i(TAG, "exception  e = " + e.getMessage());
                                sendDownCrcErrorBroadcast();
                            }
                        }


                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            // Clears loading, tells the user, broadcasts the error and deletes any
                            // partial zip for this archive.
                            super.onFailure(t, strMsg);
                            loading = false;
                            XiehouApplication.getInstance().showToast("下载失败");
                            sendDownCrcErrorBroadcast();
                            File apkfileFile = new File(DOWNLOADPATH + archive.getArchiveId() + ".zip");
                            if (apkfileFile.exists()) {
                                apkfileFile.delete();
                            }
                        }


                    });
        } else {
            sendDownCrcErrorBroadcast();
            XiehouApplication.getInstance().showToast("SD卡不存在");
        }
    }

    /**
     * Success and error use separate actions; the "type" extra is 1 here and 0 for errors.
     */
    private void sendDownCrcSuccessBroadcast(String path) {
        Intent intent = new Intent("os.xiehou360.im.mei.crc.download.success");
        intent.putExtra("type", 1);
        intent.putExtra("path", path);
        sendBroadcast(intent);
    }

    private void sendDownCrcErrorBroadcast() {
        Intent intent = new Intent("os.xiehou360.im.mei.crc.download.error");
        intent.putExtra("type", 0);
        sendBroadcast(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the superclass's default start mode; the framework's default implementation calls
        // onStart, where the work happens.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}

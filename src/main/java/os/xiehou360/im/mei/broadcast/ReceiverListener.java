package os.xiehou360.im.mei.broadcast;

/**
 * 页面收 BaseReceiver 转来的广播（同 IBroadcastReceiveListener）
 */
public interface ReceiverListener extends IBroadcastReceiveListener {
}

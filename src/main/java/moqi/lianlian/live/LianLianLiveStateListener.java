package moqi.lianlian.live;

/**
 * Callbacks arrive from native state codes 100 and 101, from AudioPusher errors and from native
 * rate reports.
 */
public interface LianLianLiveStateListener {
	//开始
	void onStartPusher();
	//异常
	void onErrorPusher(int err);
	//停止
	void onStopPusher();    
	// 实时码率
	void onRealtimeBitrate(int bitrate);
	// 实时速率
	void onRealtimeSpeed(int speed);
}

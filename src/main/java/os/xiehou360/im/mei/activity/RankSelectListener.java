package os.xiehou360.im.mei.activity;

/**
 * 排行榜时间段弹窗的选择回调：which 从 1 起（1 今日，2 一周，3 总榜）。
 */
public interface RankSelectListener {

	public void onRankSelected(int which);
}

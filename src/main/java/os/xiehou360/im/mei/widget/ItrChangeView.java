package os.xiehou360.im.mei.widget;

/**
 * 用于ListView界面上横向移动GridView时，判断是第几个GridView从而改变对应的ImageView的背景
 * 
 */
public interface ItrChangeView {
	/**
	 * 改变position对应的指示灯的背景之
	 * 
	 * @param position
	 * @param move
	 *            为true时，说明在移动
	 */
	void viewChange(int position, boolean move);
}

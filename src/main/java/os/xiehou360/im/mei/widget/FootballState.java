package os.xiehou360.im.mei.widget;

/**
 * 足球动画的阶段：hide 球移到场边，slow 球滚向球员，speed 球被踢出，rotate 球员踢球
 */
public enum FootballState {
	hide, slow, speed, rotate
}

package os.xiehou360.im.mei.activity.recommend;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * recommend list view 的ViewHolder。
 */
class RecommendViewHolder {
	TextView tvGameName; // 游戏名
	TextView tvGameDesc; // 游戏简介
	ImageView ivIcon; // 游戏icon
	
    TextView tvWeard;// 玩家标签
    Button btnDown;// 下载
    View viewDiv;// 分隔线
}

/*
 * A RelativeLayout holding a tree image, watering and sun views, a replant button, a time label
 * and filler views, all inflated only when init() is called. init() inflates include_tree_view
 * into this layout, fills the public view fields and sets the init flag; before that the fields
 * are null. getVisist turns the flag and the tree image's visibility into VISIBLE or GONE.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class TreeLayout extends RelativeLayout {
	// 树
	public ImageView tree_state;

	// 水龙头+水
	public FrameLayout sun_animation_framelayout, water_framelayout;
	public ImageView img_sun_light, img_steal_anmaion, ic_water, ic_kettle;

	//种树再生
	public Button btn_replant;
	
	//时间
	public TextView time_text;
	
	//填空图片
	public View tree_margin;
	
	//整块树的区域
	public RelativeLayout tree_rl;
	
	
	public Context context;
	// 标识是否已经初始化
	private boolean init;

	public boolean isInit() {
		return init;
	}

	/**
	 * Clearing the flag makes getVisist report GONE while the inflated views stay in place.
	 */
	public void setInit(boolean init) {
		this.init = init;
	}
	
	public TreeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void init(){
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this layout as root, so the lookups below find the children directly under
		// it.
		inflater.inflate(R.layout.include_tree_view, this);
		
		sun_animation_framelayout = (FrameLayout) findViewById(R.id.sun_animation_framelayout);
		img_sun_light = (ImageView) findViewById(R.id.img_sun_light);
		img_steal_anmaion = (ImageView) findViewById(R.id.img_steal_anmaion);
		ic_water = (ImageView) findViewById(R.id.ic_water);
		ic_kettle = (ImageView) findViewById(R.id.ic_kettle);
		water_framelayout = (FrameLayout) findViewById(R.id.water_framelayout);
		
		tree_state = (ImageView) findViewById(R.id.tree_state);
		btn_replant = (Button) findViewById(R.id.btn_replant);
		
		time_text = (TextView) findViewById(R.id.time_text);
		
		tree_margin = findViewById(R.id.tree_margin);
		
		tree_rl = (RelativeLayout) findViewById(R.id.tree_rl);
		
		init = true;
	}
	
	/**
	 * VISIBLE only when init() has run and tree_state is present and visible; otherwise GONE,
	 * which also covers calls made before init().
	 */
	public int getVisist(){
		return isInit()&&tree_state!=null&&tree_state.getVisibility()==View.VISIBLE?View.VISIBLE:View.GONE;
	}
}

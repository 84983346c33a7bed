/*
 * A RelativeLayout whose fruit-tree child views are inflated only when init() is called, not in
 * the constructor. init() inflates include_treefruit_view into this layout, fills the public view
 * fields and sets the init flag; until then those fields are null. getVisist combines the flag
 * with the fruit tree view's visibility to give VISIBLE or GONE.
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

import os.xiehou360.im.mei.R;

public class TreeFruitLayout  extends RelativeLayout{
	//树果子
	public FruitTreeView fruit_tree_view;
	
	//水龙头+水
	public FrameLayout sun_animation_framelayout1, water_framelayout1;
	public ImageView img_sun_light1, img_steal_anmaion1,ic_water1, ic_kettle1;
	
	//知道了
	public Button btn_fruit_tip;
	
	public Context context;
	// 标识是否已经初始化
	private boolean init;

	public boolean isInit() {
		return init;
	}

	/**
	 * Clearing the flag makes getVisist report GONE even though the inflated views remain.
	 */
	public void setInit(boolean init) {
		this.init = init;
	}
	
	public TreeFruitLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void init(){
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this layout as root, so the child views are added directly under it and
		// findViewById below can reach them.
		inflater.inflate(R.layout.include_treefruit_view, this);
		fruit_tree_view = (FruitTreeView) findViewById(R.id.fruit_tree_view);
		
		sun_animation_framelayout1 = (FrameLayout) findViewById(R.id.sun_animation_framelayout1);
		img_sun_light1 = (ImageView) findViewById(R.id.img_sun_light1);
		img_steal_anmaion1 = (ImageView) findViewById(R.id.img_steal_anmaion1);
		ic_water1 = (ImageView) findViewById(R.id.ic_water1);
		ic_kettle1 = (ImageView) findViewById(R.id.ic_kettle1);
		water_framelayout1 = (FrameLayout) findViewById(R.id.water_framelayout1);
		
		btn_fruit_tip = (Button) findViewById(R.id.btn_fruit_tip);
		
		init = true;
	}
	
	/**
	 * VISIBLE only when init() has run and fruit_tree_view is present and visible; every other
	 * case gives GONE, so it can be called before init().
	 */
	public int getVisist(){
		return isInit()&&fruit_tree_view!=null&&fruit_tree_view.getVisibility()==View.VISIBLE?View.VISIBLE:View.GONE;
	}
}

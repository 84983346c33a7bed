/*
 * Shows a tree picture with ten fruit slots and ten leaf slots, and loads the fruit and tree
 * bitmaps from a URL. init() must run before any other method, because it inflates the layout and
 * fills the three slot lists that every setter indexes. Each image is looked up first in the
 * app-wide bitmap cache, then in local storage through WallpaperUtil, and last by a download on a
 * background thread. When that thread finishes, it posts a message to the handler. The handler
 * calls the setter again with load=false, so the second pass only reads the cache and cannot start
 * another download.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.WallpaperUtil;

public class FruitTreeView extends RelativeLayout {
	private Context context;
	private WallpaperUtil wallpaperUtil;
	private RelativeLayout tree_fruit_rl, ic_tree_leaf;
	/**
	 * Set to true at the end of init(). The public setter lets callers change it without inflating
	 * anything.
	 */
	private boolean init;
	
	public boolean isInit() {
		return init;
	}
	public void setInit(boolean init) {
		this.init = init;
	}
	public FruitTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The handler is created here, so it is bound to the looper of the thread that builds the
		// view. Download results are delivered back on that thread.
		initHandler();
	}
	
	ImageView img_fruit_tree;
	FrameLayout fruit_frame1, fruit_frame2, fruit_frame3, fruit_frame4, fruit_frame5, fruit_frame6, fruit_frame7,fruit_frame8,fruit_frame9,fruit_frame10;
	private ImageView fruit1, fruit2, fruit3, fruit4, fruit5, fruit6, fruit7,fruit8,fruit9,fruit10;
	private ImageView  leaf1,leaf2,leaf3,leaf4,leaf5,leaf6,leaf7,leaf8,leaf9,leaf10;
	/**
	 * The three lists are filled in slot order 1 to 10 by init(). Index i in each list refers to
	 * the same slot, which is what setFruitCount relies on.
	 */
	private List<ImageView> imageViews ;
	private List<ImageView> leafImageViews ;
	private List<View> views;
	private int fruitCount;
	private int limitHeight;
	private int screenWidth;
	public int getLimitHeight() {
		return limitHeight;
	}
	public void setLimitHeight(int limitHeight) {
		this.limitHeight = limitHeight;
	}
	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	public void init(){
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.include_fruit_tree, this);
		wallpaperUtil = new WallpaperUtil(6);
		tree_fruit_rl = (RelativeLayout) findViewById(R.id.tree_fruit_rl);
		ic_tree_leaf = (RelativeLayout) findViewById(R.id.ic_tree_leaf);
		img_fruit_tree = (ImageView) findViewById(R.id.img_fruit_tree);
		fruit_frame1 = (FrameLayout) findViewById(R.id.fruit_frame1);
		fruit1 = (ImageView) findViewById(R.id.fruit1);
		fruit_frame2 = (FrameLayout) findViewById(R.id.fruit_frame2);
		fruit2 = (ImageView) findViewById(R.id.fruit2);
		fruit_frame3 = (FrameLayout) findViewById(R.id.fruit_frame3);
		fruit3 = (ImageView) findViewById(R.id.fruit3);
		fruit_frame4 = (FrameLayout) findViewById(R.id.fruit_frame4);
		fruit4 = (ImageView) findViewById(R.id.fruit4);
		fruit_frame5 = (FrameLayout) findViewById(R.id.fruit_frame5);
		fruit5 = (ImageView) findViewById(R.id.fruit5);
		fruit_frame6 = (FrameLayout) findViewById(R.id.fruit_frame6);
		fruit6 = (ImageView) findViewById(R.id.fruit6);
		fruit_frame7 = (FrameLayout) findViewById(R.id.fruit_frame7);
		fruit7 = (ImageView) findViewById(R.id.fruit7);
		fruit_frame8 = (FrameLayout) findViewById(R.id.fruit_frame8);
		fruit8 = (ImageView) findViewById(R.id.fruit8);
		fruit_frame9 = (FrameLayout) findViewById(R.id.fruit_frame9);
		fruit9 = (ImageView) findViewById(R.id.fruit9);
		fruit_frame10 = (FrameLayout) findViewById(R.id.fruit_frame10);
		fruit10 = (ImageView) findViewById(R.id.fruit10);
		
		leaf1 = (ImageView) findViewById(R.id.leaf1);
		leaf2 = (ImageView) findViewById(R.id.leaf2);
		leaf3 = (ImageView) findViewById(R.id.leaf3);
		leaf4 = (ImageView) findViewById(R.id.leaf4);
		leaf5 = (ImageView) findViewById(R.id.leaf5);
		leaf6 = (ImageView) findViewById(R.id.leaf6);
		leaf7 = (ImageView) findViewById(R.id.leaf7);
		leaf8 = (ImageView) findViewById(R.id.leaf8);
		leaf9 = (ImageView) findViewById(R.id.leaf9);
		leaf10 = (ImageView) findViewById(R.id.leaf10);
		
		imageViews = new ArrayList<ImageView>();
		imageViews.add(fruit1);
		imageViews.add(fruit2);
		imageViews.add(fruit3);
		imageViews.add(fruit4);
		imageViews.add(fruit5);
		imageViews.add(fruit6);
		imageViews.add(fruit7);
		imageViews.add(fruit8);
		imageViews.add(fruit9);
		imageViews.add(fruit10);
		
		leafImageViews  = new ArrayList<ImageView>();
		leafImageViews.add(leaf1);
		leafImageViews.add(leaf2);
		leafImageViews.add(leaf3);
		leafImageViews.add(leaf4);
		leafImageViews.add(leaf5);
		leafImageViews.add(leaf6);
		leafImageViews.add(leaf7);
		leafImageViews.add(leaf8);
		leafImageViews.add(leaf9);
		leafImageViews.add(leaf10);
		
		views = new ArrayList<View>();
		views.add(fruit_frame1);
		views.add(fruit_frame2);
		views.add(fruit_frame3);
		views.add(fruit_frame4);
		views.add(fruit_frame5);
		views.add(fruit_frame6);
		views.add(fruit_frame7);
		views.add(fruit_frame8);
		views.add(fruit_frame9);
		views.add(fruit_frame10);
		
		
		// The flag is set only after every lookup and list is in place.
		init = true;
	}
	private Handler handler;
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 50 comes from a fruit download (type 1) and message 60 from a tree
				// download. Each re-runs its setter with the latest stored URL and load=false, so
				// only the cache is read.
				case 50:
					setFruitImage(fruitUrl,false);
					break;
				case 60:
					setTreeLeafBackground(leafUrl,false);
					break;
				default:
					break;
				}
			};
		};
	}
	/**
	 * These hold the last URL passed to each setter, even an invalid one. If the setter is called
	 * with a new URL before a download ends, the handler retries with the newer URL.
	 */
	private String fruitUrl,leafUrl;
	

	/**
	 * One drawable per leaf slot, parallel to leafImageViews. Both arrays need exactly ten
	 * entries, because setFruitCount indexes 0 to 9.
	 */
	private int[] green_leaf = new int[] {
			R.drawable.ic_tree_leaf_small2,
			R.drawable.ic_tree_leaf_small,
			R.drawable.ic_tree_leaf_small1,
			R.drawable.ic_tree_leaf_small1,
			R.drawable.ic_tree_leaf_small2,
			R.drawable.ic_tree_leaf_small1,
			R.drawable.ic_tree_leaf_small,
			R.drawable.ic_tree_leaf_small,
			R.drawable.ic_tree_leaf_small2,
			R.drawable.ic_tree_leaf_small
		};
	
	private int[] yellow_leaf = new int[] {
			R.drawable.ic_tree_leaf_yellow_small2,
			R.drawable.ic_tree_leaf_yellow_small,
			R.drawable.ic_tree_leaf_yellow_small1,
			R.drawable.ic_tree_leaf_yellow_small1,
			R.drawable.ic_tree_leaf_yellow_small2,
			R.drawable.ic_tree_leaf_yellow_small1,
			R.drawable.ic_tree_leaf_yellow_small,
			R.drawable.ic_tree_leaf_yellow_small,
			R.drawable.ic_tree_leaf_yellow_small2,
			R.drawable.ic_tree_leaf_yellow_small
		};
	
	/**
	 * Slots whose index is below count are shown and the rest are GONE. For example, count 3 shows
	 * slots 1 to 3, count 0 or less hides all of them, and count above 10 shows all ten. Every
	 * leaf is redrawn each call: health 79 picks yellow and health 80 picks green.
	 */
	public void setFruitCount(int count,int health) {
		fruitCount = count;
		for (int i = 0; i < 10; i++) {
			views.get(i).setVisibility(
					i < count ? View.VISIBLE : View.GONE);
			leafImageViews.get(i).setImageResource(health<80?yellow_leaf[i] : green_leaf[i]);
		}
	}
	public int getFruitCount() {
		return fruitCount;
	}
	public void setFruitCount(int fruitCount) {
		this.fruitCount = fruitCount;
	}
	public void setFruitImage(String url, boolean load) {
		fruitUrl = url;
		if (Commtool.stringValid(url)) {
			Bitmap bt = XiehouApplication.getInstance().getBitmap(url);
			if (bt != null) {
				setImage(bt);
			} else {
				// With load=false, a cache miss leaves the fruit images unchanged.
				if (load) {
					if (wallpaperUtil.sdCardExist()) {
						bt = wallpaperUtil.getLocalAnimationImage(url);
						if (bt != null) {
							// A bitmap read from local storage is added to the cache, so the next
							// call and the handler's re-run hit the cache.
							XiehouApplication.getInstance().addBitmap(url, bt);
							setImage(bt);
						} else {
							loadFruitImage(fruitUrl, true, 1);
						}
					} else {
						loadFruitImage(fruitUrl, false, 1);
					}
				}
			}
		}
	}
	/**
	 * Runs off the UI thread and touches no views; it only fills the cache. With save=true the
	 * image is downloaded and saved, then read back from local storage. Otherwise it is loaded
	 * straight into memory.
	 */
	private void loadFruitImage(final String url, final boolean save, final int type) {
		Thread loadImageThread = new Thread() {
			public void run() {
				super.run();
				if (save) {
					wallpaperUtil.loadAndSaveimage(url);
					Bitmap bt = wallpaperUtil.getLocalAnimationImage(url);
					if (bt != null) {
						XiehouApplication.getInstance().addBitmap(url, bt);
					}
				} else {
					Bitmap bt = wallpaperUtil.loadImage(url);
					if (bt != null) {
						XiehouApplication.getInstance().addBitmap(url, bt);
					}
				}
				// The message is sent even when no bitmap was obtained. The handler's re-run then
				// misses the cache and does nothing.
				handler.sendEmptyMessage(type == 1 ? 50 : 60);
			}
		};
		loadImageThread.start();
	}
	
	/**
	 * One shared bitmap is set on all ten fruit views. Any Exception or OutOfMemoryError is caught
	 * and ignored.
	 */
	private void setImage(Bitmap bt){
		try {
			for (int i = 0; i < 10; i++) {
				imageViews.get(i).setImageBitmap(bt);
			}
		} catch (Exception ex) {
		} catch (OutOfMemoryError e) {
		}
	}
	
	private void setBackground(Bitmap bt) {
		try {
			// The tree uses the smaller of screenWidth and limitHeight, less 30dp in pixels. With
			// screenWidth 720, limitHeight 1000 and 30dp equal to 60px, totalWidth is 660 and
			// layoutWidth is 720. Both must be set before a bitmap arrives.
			int totalWidth = screenWidth>limitHeight?(limitHeight-Commtool.dip2px(context, 30)):(screenWidth-Commtool.dip2px(context, 30));
			int layoutWidth = screenWidth>limitHeight?limitHeight:screenWidth;
			LayoutParams params = new LayoutParams(totalWidth,
					bt.getHeight() * totalWidth / bt.getWidth());
			LayoutParams layoutParams = new LayoutParams(layoutWidth, bt.getHeight() * layoutWidth / bt.getWidth());
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			tree_fruit_rl.setLayoutParams(layoutParams);
			img_fruit_tree.setLayoutParams(params);
			img_fruit_tree.setVisibility(View.VISIBLE);
			LayoutParams params_tree = new LayoutParams(totalWidth,
					totalWidth * 4 / 6);
			params_tree.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			params_tree.setMargins(Commtool.dip2px(context, 15), Commtool.dip2px(context, 15), Commtool.dip2px(context, 15), 0);
			ic_tree_leaf.setLayoutParams(params_tree);

			img_fruit_tree.setImageBitmap(bt);
			RelativeLayout rl_container = (RelativeLayout) findViewById(R.id.tree_fruit_all);
			// The outer container is as tall as the scaled tree plus 80dp of extra space.
			LayoutParams params_container = new LayoutParams(totalWidth,bt.getHeight() * totalWidth / bt.getWidth() + Commtool.dip2px(context, 80));
			rl_container.setLayoutParams(params_container);
		} catch (Exception ex) {
		} catch (OutOfMemoryError e) {
		}
		// This runs outside the try. The view becomes visible even if sizing failed, for example
		// when a zero-width bitmap makes the division throw ArithmeticException.
		setVisibility(View.VISIBLE);
	}

	/**
	 * Follows the same cache, storage and download path as setFruitImage, but applies the bitmap
	 * through setBackground and passes type 2 to the loader.
	 */
	public void setTreeLeafBackground(String url, boolean load) {
		leafUrl = url;
		if (Commtool.stringValid(url)) {
			Bitmap bt = XiehouApplication.getInstance().getBitmap(url);
			if (bt != null) {
				setBackground(bt);
			} else {
				if (load) {
					if (wallpaperUtil.sdCardExist()) {
						bt = wallpaperUtil.getLocalAnimationImage(url);
						if (bt != null) {
							XiehouApplication.getInstance().addBitmap(url, bt);
							setBackground(bt);
						} else {
							loadFruitImage(leafUrl, true, 2);
						}
					} else {
						loadFruitImage(leafUrl, false, 2);
					}
				}
			}
		}
	}
}

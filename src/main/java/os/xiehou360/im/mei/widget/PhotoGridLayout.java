/*
 * Wraps a GridView of user photos. setContent stores the list and width and installs a new
 * MyImageAdapter built from them, and setOnitemClick passes the click listener straight to the
 * grid.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.model.UserPhoto;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.MyImageAdapter;

public class PhotoGridLayout extends LinearLayout {

	private Context context;
	private MyImageAdapter myImageAdapter;
	private GridView gridview;
	private List<UserPhoto> userPhotos;
	private int screen_width;

	public PhotoGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public PhotoGridLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public void init(){
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_photo_gridview, this);		
	    gridview = (GridView)findViewById(R.id.gridview);
	}
	
	public void setContent(List<UserPhoto> userPhotos, int width) {
		screen_width = width;
		this.userPhotos = userPhotos;
		// A new adapter is created on each call, so calling setContent again is how the grid picks
		// up a changed list or width.
		myImageAdapter = new MyImageAdapter(screen_width, context, false, userPhotos);
        gridview.setAdapter(myImageAdapter);
	}
	
	public void setOnitemClick(AdapterView.OnItemClickListener onItemClickListener){
		gridview.setOnItemClickListener(onItemClickListener);
	}

	public List<UserPhoto> getUserPhotos() {
		return userPhotos;
	}

	public void setUserPhotos(List<UserPhoto> userPhotos) {
		// Only replaces the stored list; the adapter already on the grid keeps the list it was
		// given until setContent runs again.
		this.userPhotos = userPhotos;
	}

	
}

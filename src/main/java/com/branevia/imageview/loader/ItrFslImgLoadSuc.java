/*
 * Callback that receives the loaded bitmaps, or null when download was given no URLs.
 */
package com.branevia.imageview.loader;

import android.graphics.Bitmap;

/**
 * 加载成功接口
 */
public interface ItrFslImgLoadSuc {
	
	public void loadSuc(Bitmap[] rtImg);

}

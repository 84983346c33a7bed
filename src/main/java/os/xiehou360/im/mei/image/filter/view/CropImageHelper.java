/*
 * Sets up cropping of one bitmap on a CropImageView. prepareAndCrop shows the bitmap and binds a
 * new EditImage to the view. It then clears the view's mHighlightViews, sets view state 0, calls
 * EditImage.crop and redraws. saveBitmap, getBitmap and getSMallBmp read the bitmap through a
 * SoftReference and depend on that setup, so prepareAndCrop must run first. compress and zoomout
 * only forward to the ImageFilterFac filter.
 */
package os.xiehou360.im.mei.image.filter.view;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

import os.xiehou360.im.mei.image.filter.IImageFilter;
import os.xiehou360.im.mei.image.filter.ImageData;
import os.xiehou360.im.mei.image.filter.ImageFilterFac;

public class CropImageHelper{
	private EditImage mEditImage;
	private CropImageView mImageView;
	private Context mContext;
	/**
	 * Null until crop or resetToOriginal sets it. The mBitmap field holds a strong reference to
	 * the same bitmap, so get() does not return null while this helper is reachable.
	 */
	private SoftReference<Bitmap> mTmpBmp;
	private Bitmap mBitmap;
	
	public CropImageHelper(Context context,CropImageView imageView,Bitmap bitmap){
		mContext=context;
		mImageView=imageView;
		mBitmap=bitmap;
	}
	
	public void prepareAndCrop(){
		prepare();
		crop();
	}
	
	private void prepare(){
		mImageView.setImageBitmap(mBitmap);
		mImageView.setImageBitmapResetBase(mBitmap,true);
		mEditImage = new EditImage(mContext, mImageView, mBitmap);
		mImageView.setEditImage(mEditImage);
	}
	
	public Bitmap saveBitmap(){
		Bitmap reBitmap=mEditImage.cropAndSave(mTmpBmp.get());
		return reBitmap;
	}
	public Bitmap getBitmap(){
		return mTmpBmp.get();
	}
	
	private void crop(){
		mTmpBmp = new SoftReference<Bitmap>(mBitmap);
		prepare(0);
		mEditImage.crop(mTmpBmp.get());
		reset();
	}
	
	private void reset(){
		mImageView.setImageBitmap(mBitmap);
		mImageView.invalidate();
	}
	
	private void prepare(int mState) {
		resetToOriginal();
		// resetToOriginal has just set mSaving to true, and it is false again before crop runs.
		mEditImage.mSaving = false;
		mImageView.setState(mState);
		mImageView.invalidate();
	}
	
	private void resetToOriginal() {
		mTmpBmp = new SoftReference<Bitmap>(mBitmap);
		mImageView.setImageBitmap(mBitmap);
		mEditImage.mSaving = true;
		mImageView.mHighlightViews.clear();
	}
	
	public Bitmap getSMallBmp(){
		IImageFilter filter=ImageFilterFac.getFilter();
		return filter.Compress(mTmpBmp.get());
	}
	
	public Bitmap compress(Bitmap bitmap){
		IImageFilter filter=ImageFilterFac.getFilter();
		return filter.Compress(bitmap);
	}
	
	public Bitmap zoomout(Bitmap srcbmp){
		IImageFilter filter=ImageFilterFac.getFilter();
		return filter.ZoomOutPic(srcbmp);
	}
	
	public boolean bmlIsSmall(Bitmap bitmap)
	{
		return (bitmap.getWidth()>=ImageData.minWidth) && (bitmap.getHeight()>=ImageData.minHeight);
	}
}

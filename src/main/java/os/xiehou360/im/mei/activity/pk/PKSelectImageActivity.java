/*
 * Lets the user pick a photo to crop. Local images are scanned on a background thread into a grid,
 * another album can be chosen through SelectAlbumActivity, or a new photo can be taken with the
 * camera. A camera shot is written to outputPath, turned upright from its EXIF orientation and
 * saved back to the same path before PKCropImageActivity opens it, while grid picks go to the crop
 * screen unchanged. outputPath is kept across configuration changes so a rotation while the camera
 * is open does not lose the file. A successful crop finishes this activity.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.SelectAlbumActivity;
import os.xiehou360.im.mei.activity.talk.img.model.ImageFolder;

public class PKSelectImageActivity extends Activity implements View.OnClickListener {

	private TextView leftText, titleText, rightText;
	/** 截图文件路径 */
	private String outputPath;
	private int screenWidth;
	ProgressDialog progressDialog;
	ImageGridAdapter imageAdapter;
	/** 图片集合 */
	List<String> imagePaths = new ArrayList<String>();
	List<String> selectedPaths = new ArrayList<String>();
	HashSet<String> selectedSet = new HashSet<String>();
	int selectedCount;
	File currentFolder;
	Handler handler = new SelectImageHandler(this);
	/** 本地专辑 */
	List<ImageFolder> albums = new ArrayList<ImageFolder>();
	private GridView gridView;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题窗口
		setContentView(R.layout.activity_pk_select_image);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
		Object outputObject =  getLastNonConfigurationInstance();
		if(outputObject == null){
			// A new file named after the current time in milliseconds is used only when no path
			// was retained, so a rebuilt activity keeps writing to the same file.
			outputPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+System.currentTimeMillis()+".jpg";
		}else{
			outputPath = (String) outputObject;
		}
		initViews();
		scanImages();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The returned object comes back from getLastNonConfigurationInstance in onCreate.
		return getOutputPath();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public String getOutputPath() {
		return outputPath;
	}
	
	private void initViews() {
		gridView=(GridView) findViewById(R.id.id_gridView);
		leftText = (TextView) findViewById(R.id.title_left_tv);
		titleText = (TextView) findViewById(R.id.title_tv);
		rightText = (TextView) findViewById(R.id.title_right_tv);

		leftText.setText(R.string.pick_head_photo);
		titleText.setText(R.string.talk_image);
		rightText.setText(R.string.cancel);

		leftText.setOnClickListener(this);
		rightText.setOnClickListener(this);
		gridView.setOnItemClickListener(new GridItemClickListener(this));
	}
	
	void startCropByIndex(int index){
		Intent intent = new Intent(this, PKCropImageActivity.class);
		// Unlike startCropByPath, this hands the chosen file over as-is with no EXIF rotation.
		intent.putExtra("info", imageAdapter.getPath(index));
		startActivityForResult(intent, 1305);
	}
	
	private void startCropByPath(String path){
		// outputPath is passed here from the camera result, so the rotated image overwrites the
		// photo in place.
		rotateImage(path, readExifRotation(path));
		Intent intent = new Intent(this, PKCropImageActivity.class);
		intent.putExtra("info", path);
		startActivityForResult(intent, 1305);
	}
	
	private void rotateImage(String originPath,int rotation){
		Bitmap bitmap = BitmapFactory.decodeFile(originPath);
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		Bitmap rotatedbitmap = null;
		try{
			// For 90 or 270 degrees, a 3000 by 4000 bitmap becomes 4000 by 3000. If memory runs
			// out, the original is kept and saved unrotated.
			rotatedbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		if(rotatedbitmap==null){
			rotatedbitmap = bitmap;
		}
		// The source is recycled only when a new bitmap was made, since on fallback both names
		// point to the bitmap still to be saved.
		if (bitmap != rotatedbitmap) {
			bitmap.recycle();
		}		
		saveBitmap(rotatedbitmap, outputPath);
	}
	
	private boolean saveBitmap(Bitmap bitmap,String path){
		boolean isSaved = true;
		try{
			File f = new File(path);
			BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(f));
			// Writes JPEG at quality 85, and any exception makes the method return false.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)) {
				stream.flush();
				stream.close();
			}
		}catch(Exception e){
			Log.e("", e.getMessage());
			e.printStackTrace();
			isSaved = false;
		}
		return isSaved;
	}
	
	private int readExifRotation(String originPath){
		ExifInterface exifInterface;
		int orientation = 0;
		try {
			exifInterface = new ExifInterface(originPath);
			orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to degrees. Normal, flipped or unknown tags give
			// 0, and a file that fails to open also leaves 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				orientation=90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				orientation=180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				orientation=270;
				break;			
			default:
				orientation = 0;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return orientation;
	}
	
	/**显示图片列表*/
	final void showImageGrid() {
		if (currentFolder == null) {
			Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT)
					.show();
		} else {
			ImageFolder imageFolder = new ImageFolder();
			imageFolder.setCount(imagePaths.size());
			// imagePaths must hold at least one path here, since its first entry becomes the
			// cover.
			imageFolder.setFirstImagePath(imagePaths.get(0));
			imageFolder.setName("");
			imageFolder.setDir("");
			// The all-images entry goes at index 0 so it heads the album list passed to
			// SelectAlbumActivity.
			albums.add(0, imageFolder);
			imageAdapter = new ImageGridAdapter(this, screenWidth);
			imageAdapter.setImages(imagePaths, true);
			gridView.setAdapter(imageAdapter);
		}
	}
	
	final void openCamera() {
		Intent cameraIntent = 
				new Intent("android.media.action.IMAGE_CAPTURE");
		String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File imageDir = new File(imagePath);
		if(!imageDir.exists()) {
			imageDir.mkdirs();
		}
		File outPutImage = new File(outputPath);
		// The camera writes the full-size photo to outputPath rather than returning it in the
		// intent, which is why the 600 result reads that path.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outPutImage));
		cameraIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(cameraIntent, 
				600);
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (reqCode == 2015) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					ImageFolder imageFolder = (ImageFolder) data.getSerializableExtra("select_album");
					imageAdapter.clearSelection();
					selectedPaths.clear();
					// A folder with a dir is listed fresh from disk, and otherwise every scanned
					// image is shown again.
					if (!"".equals(imageFolder.getDir())) {
						File file = new File(imageFolder.getDir());
						String[] names = file.list();
						for (String string : names) {
							// The match is case-insensitive, so IMG_1.JPG qualifies as .jpg.
							if (string.toLowerCase().endsWith(".jpg")
									|| string.toLowerCase().endsWith(".jpeg")
									|| string.toLowerCase().endsWith(".png")) {
								selectedPaths.add(file.getAbsolutePath()+File.separator+string);
							}
						}
						imageAdapter.setImages(selectedPaths, false);
					}else{
						selectedPaths.addAll(imagePaths);
						imageAdapter.setImages(imagePaths, false);
					}
				}
			}
		}
		if (reqCode == 600) {
			if (resultCode == RESULT_OK) {
				startCropByPath(outputPath);
			}
		}
		if (reqCode == 1305) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			Intent it = new Intent(this, SelectAlbumActivity.class);			
			// albums is an ArrayList, which is Serializable, so the cast lets it travel as one
			// extra.
			it.putExtra("imagefloders_in_moblie",(Serializable)albums);
			startActivityForResult(it, 2015);
			break;
		case R.id.title_right_tv:
			finish();
			break;
		}
	}

	/**
	 * 扫描本地图片
	 */
	private void scanImages() {
		// Without mounted external storage the scan is skipped after a toast.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = ProgressDialog.show(this, null, "");

		// The progress dialog stays up while ScanImagesThread runs off the main thread.
		new Thread(new ScanImagesThread(this)).start();
	}
}

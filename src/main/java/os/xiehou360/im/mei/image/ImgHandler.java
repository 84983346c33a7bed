/*
 * Takes a picture from the camera or the gallery, passes its file path to a follow-up compress or
 * crop-and-send activity, and turns the results into ImageData status codes. It also starts
 * uploads of cached crop or compressed files through UploadMultiMedia. The host activity calls
 * chooseFromPhoto or chooseFromPic, then forwards each onActivityResult to activityResult. For a
 * camera or gallery result, activityResult launches CompressImg or CropAndSendImg under
 * FLAG_CROP_REQUEST. When that activity returns, activityResult yields its "info" code. The
 * compress, random, needUpload, groupId, type and two-picture settings are read only when the
 * second intent is built, so they must be set before the picker returns.
 */
package os.xiehou360.im.mei.image;

import static os.xiehou360.im.mei.image.filter.ImageData.CASE_CAMERA;
import static os.xiehou360.im.mei.image.filter.ImageData.ChooseError;
import static os.xiehou360.im.mei.image.filter.ImageData.FLAG_CHOOSE;
import static os.xiehou360.im.mei.image.filter.ImageData.FLAG_CROP_REQUEST;
import static os.xiehou360.im.mei.image.filter.ImageData.FLAG_CROP_RT;
import static os.xiehou360.im.mei.image.filter.ImageData.PhotoError;
import static os.xiehou360.im.mei.image.filter.ImageData.PicIsNotFind;
import static os.xiehou360.im.mei.image.filter.ImageData.PicIsWrong;
import static os.xiehou360.im.mei.image.filter.ImageData.PicSaveOk;
import static os.xiehou360.im.mei.image.filter.ImageData.PicWait;
import static os.xiehou360.im.mei.image.filter.ImageData.compressImgPath;
import static os.xiehou360.im.mei.image.filter.ImageData.cropImgPath;
import static os.xiehou360.im.mei.image.filter.ImageData.cropImgPathBase;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.ImgCacheUtil;
import os.xiehou360.im.mei.utils.UploadMultiMedia;

public class ImgHandler {
	/**
	 * Cast to Activity whenever an activity is started, so it must be an Activity.
	 */
	private Context mContext;
	private MutilMediaType mType;
	/**
	 * User id read from preferences once, in the constructor; it picks the cache folder through
	 * ImgCacheUtil for every path getter and upload method.
	 */
	private String mUid;
	/**
	 * Full path of the pending camera photo; empty until chooseFromPhoto sets it, and reloaded
	 * from the "capturePath" preference by activityResult when empty.
	 */
	private String capturePath = "";
	/**
	 * Sent to the follow-up activity as "needupload"; true by default.
	 */
	private boolean needUpload = true;
	/**
	 * When true, activityResult sends the picture to CompressImg instead of CropAndSendImg, and
	 * the groupId and two-picture extras are not sent.
	 */
	private boolean compress = false;
	/**
	 * Adds the "randomName" extra only when true; false sends no extra at all.
	 */
	private boolean random = false;
	/**
	 * Replaced by a new instance on each upload that finds its file, so typeIsEqual checks the
	 * latest one; null until then.
	 */
	private UploadMultiMedia uploadMultiMedia;
	/**
	 * Sent as "groupId" to CropAndSendImg only when not null.
	 */
	private String groupId;
	/**
	 * 头像取图的时候要加个标志来判断是否为头像取图
	 */
	private boolean isSquare;
	/**
	 * 需要上传两个不同的图片，这个是为了区分用户取名
	 * 
	 */
	private boolean uniquePic = false;
	/**
	 * Sent to CropAndSendImg as "other2_msg"; not sent on the compress path.
	 */
	private boolean needCropTwoPic = false;

	/**
	 * The Uid is read only here, so a later change of the stored value is not seen by this
	 * handler.
	 */
	public ImgHandler(Context context, MutilMediaType type) {
		this.mContext = context;
		this.mType = type;
		this.mUid = SharedPreEditor.getUserInfo(context, "Uid");
	}

	public UploadMultiMedia getUploadMultiMedia() {
		return uploadMultiMedia;
	}

	public void setUploadMultiMedia(UploadMultiMedia uploadMultiMedia) {
		this.uploadMultiMedia = uploadMultiMedia;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public MutilMediaType getmType() {
		return mType;
	}

	public void setmType(MutilMediaType mType) {
		this.mType = mType;
	}

	public void setNeedCropTwoPic(boolean needCropTwoPic) {
		this.needCropTwoPic = needCropTwoPic;
	}

	/**
	 * @param uniquePic
	 *            需要上传两个不同的图片
	 */
	public void setUniquePic(boolean uniquePic) {
		this.uniquePic = uniquePic;
	}

	/**
	 * @return 需要上传两个不同的图片
	 */
	public boolean isUniquePic() {
		return uniquePic;
	}

	/**
	 * 从授权系统或者照相 需要在onActivityResult里面增加Activity Result方法来获得图片
	 * 
	 * @return
	 */
	public boolean chooseFromPhoto() {
		// Without mounted external storage, nothing is launched and false comes back, because the
		// photo file is written there.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = null;

			try {
				getImageByCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Reset to the storage root on every call, so each capture gets a fresh file name
				// instead of extending the last path.
				capturePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				File file = new File(capturePath);
				if (!file.exists()) {
					file.mkdir();
				}
				// The file name is the current time in milliseconds. The path is kept in a field,
				// and in a preference for a handler made anew when the host is recreated, so
				// activityResult can find the photo afterwards.
				capturePath += "/" + System.currentTimeMillis() + ".jpg";
				SharedPreEditor.saveChangeUserInfo_comm(mContext, "capturePath", capturePath);
				// 指定调用相机拍照后照片的储存路径
				getImageByCamera.putExtra(
						MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(capturePath)));
				getImageByCamera.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());

				((Activity) mContext).startActivityForResult(getImageByCamera,
						CASE_CAMERA);
			} catch (Exception e) {
				// Any failure, including no camera app or a Context that is not an Activity, shows
				// a toast and yields false.
				XiehouApplication.getInstance().showToast(
						"选择照片出错---No Activity found");
				return false;
			}

			// True only means the camera was asked to start; the photo arrives later in
			// activityResult under CASE_CAMERA.
			return true;

		}

		return false;
	}

	/**
	 * 从授权系统或者图册 需要在onActivityResult里面增加Activity Result方法来获得图片
	 * 目前可以裁剪相册里面的图片 但是不会删除相册里面的图片文件
	 * 
	 * @return
	 */
	public boolean chooseFromPic() {
		try {
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_PICK这个Action */
			intent.setAction(Intent.ACTION_PICK);
			// 取得相片后返回本画面
			((Activity) mContext).startActivityForResult(intent, FLAG_CHOOSE);
		} catch (Exception e) {
			XiehouApplication.getInstance().showToast(
					"选择照片出错---No Activity found");
		}
		// True is returned on both paths, so the caller cannot tell from it whether the picker
		// opened.
		return true;
	}

	/**
	 * 更换类型
	 * 
	 * @param type
	 */
	public void setType(MutilMediaType type) {
		this.mType = type;
	}

	/**
	 * 取得步骤返回值
	 * 
	 * @param data
	 * @return
	 */
	public JSONObject getRtMsg(Intent data) {
		// Reads the "json" string extra of a returned intent; a null intent, missing extras or
		// unparsable text all give null, and the parse error is only printed.
		if (null == data) {
			return null;
		}
		Bundle bundle = data.getExtras();
		if (null == bundle) {
			return null;
		}
		String str = bundle.getString("json");

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(str);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		return jsonObject;
	}

	/**
	 * 设置是否压缩，请传递正确的类型
	 * 
	 * @param value
	 * @param mType
	 */
	public void setCompressAttr(boolean value, MutilMediaType mType) {
		// Also replaces the type, unlike setCompressAndRandom, which keeps it.
		compress = value;
		this.mType = mType;
	}

	/**
	 * 设置是否压缩和是否随机名字的属性
	 * 
	 * @param value
	 * @param value1
	 */
	public void setCompressAndRandom(boolean value, boolean value1) {
		compress = value;
		random = value1;
	}

	/**
	 * 检查是否是需要进行流程上传图片
	 * 
	 * @return
	 */
	public boolean isNeedUpload() {
		return needUpload;
	}

	/**
	 * 设置是否需要进行流程上传图片
	 */
	public void setNeedUpload(boolean needUpload) {
		this.needUpload = needUpload;
	}

	/**
	 * 获取并且进行上传裁剪的图片
	 * 
	 * @return
	 * 
	 */
	public boolean uploadCropImg(HttpMsg httpMsg,JSONObjectRet jsonObjectRet) {
		return uploadCropImg(httpMsg,jsonObjectRet, mType);
	}

	/**
	 * 获取并且进行上传裁剪的图片
	 * 
	 * @param httpMsg
	 * @param jsonObjectRet
	 * @param mType
	 * @return
	 */
	public boolean uploadCropImg(HttpMsg httpMsg,JSONObjectRet jsonObjectRet, MutilMediaType mType) {
		// The cropped file is read and sent only when needUpload is false; while it is true, this
		// returns at once.
		if (needUpload) {
			return false;
		}
		ImgCacheUtil iCacheUtil = new ImgCacheUtil(mUid);
		File cropImg = iCacheUtil.readImgFile(1);
		if (null != cropImg && cropImg.exists()) {
			// The parameter type, not the field, goes to the uploader, and the field keeps its
			// value.
			uploadMultiMedia = new UploadMultiMedia(mContext, httpMsg,mType);
			uploadMultiMedia.put(cropImg,jsonObjectRet);
		} else {
			return false;
		}

		// False on every path, even after an upload starts; the outcome reaches the caller only
		// through jsonObjectRet.
		return false;
	}

	/**
	 * 获取并且进行压缩图片
	 * 
	 * @param httpMsg
	 * @param jsonObjectRet
	 * @return
	 */
	public boolean uploadCompressImg(HttpMsg httpMsg,JSONObjectRet jsonObjectRet) {
		// Builds the cached compressed-image path, for example <cache folder>/compressimg.png, and
		// passes it to the key-based overload.
		ImgCacheUtil iCacheUtil = new ImgCacheUtil(mUid);
		String key = iCacheUtil.getFile_path() + File.separator
				+ compressImgPath;
		return uploadCompressImg(httpMsg, key,jsonObjectRet);
	}

	/**
	 * 取得压缩成功但是没有上传的缩略图
	 * 
	 * @return
	 */
	public String getUploadCompressThumbnailImgPath() {
		ImgCacheUtil iCacheUtil = new ImgCacheUtil(mUid);
		// The thumbnail sits beside the compressed image with a "small-" prefix, giving
		// small-compressimg.png in the same folder.
		String key = iCacheUtil.getFile_path() + File.separator
				+ "small-"+compressImgPath;
		return key;
	}

	/**
	 * 取得裁剪成功但是没有上传的原图
	 * 
	 * @return
	 */
	public String getUploadCropBaseImgPath() {
		ImgCacheUtil iCacheUtil = new ImgCacheUtil(mUid);
		// Like the other path getters, this only joins the cache folder and a fixed name; it does
		// not check that the file exists.
		String key = iCacheUtil.getFile_path() + File.separator
				+ cropImgPathBase;
		return key;
	}

	/**
	 * 取得压缩成功但是没有上传的图片
	 * 
	 * @return
	 */
	public String getUploadCompressImgPath() {
		ImgCacheUtil iCacheUtil = new ImgCacheUtil(mUid);
		String key = iCacheUtil.getFile_path() + File.separator
				+ compressImgPath;
		return key;
	}

	/**
	 * 取得裁剪成功但是没有上传的图片
	 * 
	 * @return
	 */
	public String getUploadCropThumbnailImgPath() {
		ImgCacheUtil iCacheUtil = new ImgCacheUtil(mUid);
		String key = iCacheUtil.getFile_path() + File.separator + cropImgPath;
		return key;
	}

	/**
	 * 获取并且进行压缩图片
	 * 
	 * @param httpMsg
	 * @param key
	 *            文件路径
	 * @param jsonObjectRet
	 * @return
	 */
	public boolean uploadCompressImg(HttpMsg httpMsg,String key,JSONObjectRet jsonObjectRet) {
		// key is taken as a full file path; a missing file returns false without creating an
		// uploader, so uploadMultiMedia keeps its earlier instance.
		File cropImg = new File(key);
		if (null != cropImg && cropImg.exists()) {
			uploadMultiMedia = new UploadMultiMedia(mContext,httpMsg, mType);
			uploadMultiMedia.put(cropImg,jsonObjectRet);
		} else {
			return false;
		}

		return false;
	}

	/**
	 * 获取并且进行压缩图片
	 * 
	 * @param key
	 *            文件路径
	 * @param extra
	 *            额外的参数
	 * @param jsonObjectRet
	 *            返回接口
	 * @return
	 */
	public boolean uploadCompressImg(HttpMsg httpMsg,String key,
			HashMap<String, String> extra,JSONObjectRet jsonObjectRet) {
		File cropImg = new File(key);
		if (null != cropImg && cropImg.exists()) {
			uploadMultiMedia = new UploadMultiMedia(mContext,httpMsg, mType);
			// The extra fields are set before put so that they go with this upload.
			uploadMultiMedia.setExtra(extra);
			uploadMultiMedia.put(cropImg,jsonObjectRet);
		} else {
			return false;
		}

		return false;
	}

	/**
	 * 判断是否是预期的返回类型
	 * 
	 * @param type
	 * @return
	 */
	public boolean typeIsEqual(int type) {
		// With no upload started yet, there is nothing to match.
		if (null == uploadMultiMedia) {
			return false;
		} else {
			return uploadMultiMedia.MutilMediaError(type);
		}
	}

	/**
	 * 取得返回的图片信息
	 * 
	 * @param data
	 * @return
	 */

	public List<String> getRtName(Intent data) {
		// data must not be null, since getExtras is called on it directly.
		Bundle bundle = data.getExtras();

		if (null == bundle) {
			return null;
		}
		int info = bundle.getInt("info");
		// Only info PicSaveOk (11) yields names; any other code, or a missing one read as 0, gives
		// null.
		if (PicSaveOk != info) {
			return null;
		}
		// Null if the "name" list was not put.
		List<String> objectlist = bundle.getStringArrayList("name");
		return objectlist;
	}

	/**
	 * 处理从Activity 返回的原始值
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public int activityResult(int requestCode, int resultCode, Intent data) {

		Intent intent = null;

		// The picker cases launch the next activity and end in PicWait, errors return at once, and
		// the FLAG_CROP_REQUEST case returns the code set by the follow-up activity.
		switch (requestCode) {
		case CASE_CAMERA:
			// The follow-up intent is built before the result is checked and is dropped on an
			// error return.
			if (compress) {
				intent = new Intent(mContext, CompressImg.class);
			} else {
				intent = new Intent(mContext, CropAndSendImg.class);
				if(groupId != null)
				{
					intent.putExtra("groupId", groupId);
				}
				intent.putExtra("other_msg", uniquePic);
				intent.putExtra("other2_msg", needCropTwoPic);
			}

			// -1 is Activity.RESULT_OK; a cancelled or failed camera gives PhotoError (6).
			if (-1 != resultCode) {
				return PhotoError;
			}
			// If the activity was recreated while the camera was open, this handler is new and
			// its field empty, so the path saved when the camera was opened is used.
			if (!Commtool.stringValid(capturePath)) {
				capturePath = SharedPreEditor.getUserInfo(mContext, "capturePath");
			}
			if (!Commtool.stringValid(capturePath)) {
				return PhotoError;
			}
			// An OK result alone does not show that the file was written, so its existence is
			// checked before it is passed on.
			File saveFile = new File(capturePath);
			if (!saveFile.exists()) {
				return PhotoError;
			}

			intent.putExtra("path", capturePath);
			// 需要删除先前的文件
			intent.putExtra("needdelete", true);
			// 设置消息类型
			intent.putExtra("type", mType);
			// 设置是否需要上传图片
			intent.putExtra("needupload", needUpload);
			// 设置随机图片名字
			if (random) {
				intent.putExtra("randomName", random);
			}
			((Activity) mContext).startActivityForResult(intent,
					FLAG_CROP_REQUEST);
			// Ends in PicWait: the caller then waits for the FLAG_CROP_REQUEST result.
			break;
		case FLAG_CHOOSE:
			if (compress) {
				intent = new Intent(mContext, CompressImg.class);
			} else {
				intent = new Intent(mContext, CropAndSendImg.class);
				if(groupId != null)
				{
					intent.putExtra("groupId", groupId);
				}
				intent.putExtra("other_msg", uniquePic);
				intent.putExtra("other2_msg", needCropTwoPic);
			}

			// A cancelled pick gives ChooseError (7); a missing intent gives PicIsWrong (5).
			if (-1 != resultCode) {
				return ChooseError;
			}
			if (null == data) {
				return PicIsWrong;
			}
			Uri uri = data.getData();

			Log.d("ImgHandler", "uri="+uri +", authority="+uri.getAuthority());

			// A Uri with an authority, such as a content Uri, is turned into a file path through
			// the media DATA column of its first row.
			if (TextUtils.isEmpty(uri.getAuthority()) == false) {
				ContentResolver resolver = mContext.getContentResolver();
				Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (null == cursor) {
					return PicIsNotFind;
				}
				// An empty result or a missing data column counts as a picture not found. The
				// cursor is never closed.
				int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (!cursor.moveToFirst() || index < 0) {
					return PicIsNotFind;
				}
				// getString gives null if the row holds no value, and that is passed on as is.
				String path = cursor.getString(index);
				Log.d("ImgHandler", "path="+path);
				intent.putExtra("path", path);
				// 设置消息类型
				intent.putExtra("type", mType);
				// 设置是否需要上传图片
				intent.putExtra("needupload", needUpload);
				// 设置随机图片名字
				if (random) {
					intent.putExtra("randomName", random);
				}
				((Activity)mContext).startActivityForResult(intent, FLAG_CROP_REQUEST);
			}
			else
			{
				// A Uri without an authority is taken as a plain file path; unlike the camera
				// branch, no "needdelete" extra is sent.
				Log.d("may", "path=" + uri.getPath());
				intent.putExtra("path",uri.getPath());
				// 设置消息类型
				intent.putExtra("type", mType);
				// 设置是否需要上传图片
				intent.putExtra("needupload", needUpload);
				// 设置随机图片名字
				if (random) {
					intent.putExtra("randomName", random);
				}
				((Activity)mContext).startActivityForResult(intent,
						FLAG_CROP_REQUEST);
			}
			

			break;
		case FLAG_CROP_REQUEST:
			// The follow-up activity must finish with FLAG_CROP_RT (604); any other code,
			// including a cancel, gives PicIsWrong.
			if (FLAG_CROP_RT != resultCode) {
				return PicIsWrong;
			}
			Bundle bundle = data.getExtras();

			if (null == bundle) {
				return PicIsWrong;
			}
			// Returns the info code that activity set, for example PicSaveOk (11), after which
			// getRtName can read the saved names from the same intent.
			return bundle.getInt("info");
		// Request codes not issued by this class also give PicWait.
		default:
			break;

		}

		return PicWait;
	}

}

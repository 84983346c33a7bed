/*
 * Stores and looks up image files in a per-user directory on external storage. The constructors
 * build the path once through init; when the card is missing or short of space the path stays
 * empty and reads, writes and deletes do nothing or return null or an empty name. getFileName maps
 * a type code to a fixed name, a caller-given name or a timestamp name, and the write methods
 * compress a Bitmap as JPEG under that name, replacing any file already there.
 */
package os.xiehou360.im.mei.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgCacheUtil {
	private String uid = "0";
	private String file_path; // 文件路径
	private String dirAdd;

	public ImgCacheUtil (String uid) {
		this.uid = uid;
		init();
	}
	public ImgCacheUtil (String uid, String dirAdd) {
		this.uid = uid;
		this.dirAdd = dirAdd;
		init();
	}
	private void init () {
		// The path is the external storage root, then xiehou/img_cache/uid, plus dirAdd when
		// valid; missing directories are created.
		if (Commtool.getSDcardState() && Commtool.freeSpaceOnSd() > 10) {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(Environment.getExternalStorageDirectory()
					.getPath());
			stringBuffer.append(File.separator);
			stringBuffer.append("xiehou");
			stringBuffer.append(File.separator);
			stringBuffer.append("img_cache");
			stringBuffer.append(File.separator);
			stringBuffer.append(uid);
			if (Commtool.stringValid(dirAdd)) {
				stringBuffer.append(File.separator);
				stringBuffer.append(dirAdd);
			}

			file_path = stringBuffer.toString();
			File file = new File(file_path);
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			file_path = "";
		}
	}
	public String getUid() {
		return uid;
	}

	/**
	 * Only the field changes; file_path was built in init and keeps the old uid.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFile_path() {
		return file_path;
	}
	
	/**
	 * With isGuess the last path segment is dropped, e.g. .../img_cache/42/sub becomes
	 * .../img_cache/42; a path with no separator is returned whole.
	 */
	public String getFile_path(boolean isGuess) {
		if (isGuess) {
			return file_path == null || file_path.length() == 0 || file_path.lastIndexOf(File.separator) < 0 ? getFile_path() : file_path.substring(0, file_path.lastIndexOf(File.separator));
		} else {
			return getFile_path();
		}
	}

	/**
	 * True only when the directory dirAdd beside the current one holds regular files named 1.png
	 * through 6.png; one missing name makes it false.
	 */
	public boolean getFileExist(String dirAdd){
		boolean result = false;
		if(Commtool.stringValid(file_path)){
			File f = new File(getFile_path(true) + File.separator + dirAdd);
			if(f != null){
				if(f.exists()){
							final File[] files =  f.listFiles(new FileFilter() {
								@Override
								public boolean accept(File pathname) {
									return pathname.isFile();
								}
							});
						result = true;
						for(int i = 1;i<7;i++){
							String subStr = i+".png";
							boolean isContain = false;
							for(File file : files){
								if(file.getName().equals(subStr)){
									isContain = true;
									break;
								}
							}
							if(!isContain){
								result = false;
									break;
							}
						}
					
				}
			}
		}
		return result;
	}
	
	/**
	 * 输出到单个文件
	 */
	public void writeBitmapToFile(Bitmap bitmap) {
		// Type 3 with an automatic timestamp name; the returned name is discarded.
		writeBitmapToFile(3, bitmap);
	}

	public File readImgFile(int type, String dynamicId) {
		File file;
		if(!Commtool.stringValid(file_path))
			file = null;
		else{
			// Types 1, 2 and 4 give fixed names, type 3 uses dynamicId as given with no suffix,
			// and other types give an empty name and a null result.
			String fileName = getFileName(type, dynamicId, false, "");
			if(!Commtool.stringValid(fileName))
				file = null;
			else{
				file = new File(file_path, fileName);
				if(!file.exists()){
					file = null;
				}
			}
		}
		return file;
	}

	public File readImgFile(int type) {
		return readImgFile(type, "");
	}
	public String writeBitmapToFile(String dynamicid, Bitmap bitmap) {
		String fileName;
		if (!Commtool.stringValid(file_path)) { // 文件路径为空的时候 或者写入图片出错
			fileName = "";
		} else {
			// triggerAutoName is false, so the ".jpg" suffix is not applied and the file is named
			// exactly dynamicid, e.g. "abc".
			fileName = getFileName(3,
					dynamicid, false, ".jpg");
			if (!Commtool.stringValid(fileName)) {
				fileName = "";
			} else {
				File f = new File(file_path, fileName);
				if (f.exists()) {
					f.delete();
				}
				try {
					FileOutputStream out = new FileOutputStream(f);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					fileName = "";
				} catch (IOException e) {
					e.printStackTrace();
					fileName = "";
				}
			}
		}
		return fileName;
	}
	/**
	 * 写入图片
	 * @param type
	 * @param bitmap
	 * @return
	 */
	public String writeBitmapToFile(int type, Bitmap bitmap) {
		String fileName;
		if (!Commtool.stringValid(file_path)) { // 文件路径为空的时候 或者写入图片出错
			fileName = "";
		} else {
			// Type 3 yields the current millisecond count plus ".jpg"; types 1, 2 and 4 reuse
			// fixed .png names, which here hold JPEG data and are overwritten on each call.
			fileName = getFileName(type, "", true, ".jpg");
			if (!Commtool.stringValid(fileName)) {
				fileName = "";
			} else {
				File f = new File(file_path, fileName);
				if (f.exists()) {
					f.delete();
				}
				try {
					FileOutputStream out = new FileOutputStream(f);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					System.out.println(Commtool.getErrorStack(e, -1));
					fileName = "";
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println(Commtool.getErrorStack(e, -1));
					fileName = "";
				}
			}
		}
		return fileName;
	}

	/**
	 * 缩略图的名字是 small-（原来的图名字）
	 * 
	 * @param bitmap
	 * @param filename
	 */
	public String writeBitmapTumbnailToFile(int type, Bitmap bitmap,
			String filename) {
		String fileName;
		if (!Commtool.stringValid(file_path)) { // 文件路径为空的时候 或者写入图片出错
			fileName = "";
		} else {
			// The prefix is added before the validity check, so the check sees "small-" plus
			// whatever getFileName returns; quality is 40 here against 75 in the other writers.
			fileName = "small-"
					+ getFileName(type, filename, false, ".jpg");
			if (!Commtool.stringValid(fileName)) {
				fileName = "";
			} else {
				File f = new File(file_path, fileName);
				if (f.exists()) {
					f.delete();
				}
				try {
					FileOutputStream out = new FileOutputStream(f);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					fileName = "";
				} catch (IOException e) {
					e.printStackTrace();
					fileName = "";
				}
			}
		}
		return fileName;
	}

	/**
	 * 删除某个文件,路径都存在这，所以这个里面只有文件名
	 * 
	 * @param fileName
	 */
	public void deleteFile(String fileName) {
		if (Commtool.stringValid(file_path)) {
			if (Commtool.stringValid(fileName)) {
				// fileName is resolved under file_path only; a missing file is ignored.
				File file = new File(file_path + File.separator + fileName);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	private String getFileName(int type, String ori_file_name,
			boolean triggerAutoName, String sufix) {
		String fileName = "";
		switch (type) {
		case 1:
			fileName = "cropimg.png";
			break;
		case 2:
			fileName = "compressimg.png";
			break;
		case 3:
			fileName = ori_file_name;
			if (triggerAutoName) {
				fileName = String.valueOf(System.currentTimeMillis()) + sufix;
			}
			break;
		case 4:
			fileName = "cropimgbase.png";
			break;
		default:
			break;
		}
		return fileName;
	}

}

/*
 * Finds face-package files under a per-user folder on external storage, which the constructor
 * creates. A package counts as present only when its folder holds the description file. Images are
 * found by the last segment of their address, with any query removed, either in one named package
 * or in the first package folder that has that name. Deleting a package removes its folder tree
 * and the zip beside it.
 */
package os.xiehou360.im.mei.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.branevia.imageview.loader.ImageFileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 下载的表情包：每个包解压在 SD 卡 xiehou/face/用户id/包id 下，包里的说明文件是 DEC_FILE，
 * 每个表情图按它地址的文件名存放
 */
public class FaceFileUtil {

	/** 表情包说明（json） */
	public final String DEC_FILE = "dec.json";

	private final String filePath;

	public FaceFileUtil(String uid) {
		// The folder is made here, so later lookups can list it. If the folder is missing,
		// listFiles gives null and the lookups return null.
		File dir = new File(Environment.getExternalStorageDirectory(), "xiehou" + File.separator + "face"
				+ File.separator + uid);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		filePath = dir.getPath();
	}

	public String getFilePath() {
		return filePath;
	}

	public boolean isFacePackageExist(String packageId) {
		File dir = new File(filePath, packageId);
		return dir.isDirectory() && new File(dir, DEC_FILE).exists();
	}

	/** 删掉表情包的目录和压缩包 */
	public void deleteFacePackage(String packageId) {
		deleteFile(new File(filePath, packageId));
		new File(filePath, packageId + ".zip").delete();
	}

	/**
	 * Children are removed first because File.delete fails on a non-empty directory.
	 */
	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	private static String fileName(String url) {
		if (url == null) {
			return null;
		}
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		// For example, a/b/c.png?v=2 gives c.png. An address with no slash is returned whole, and
		// one ending in a slash gives an empty name.
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/** 在各个表情包里找这个地址的表情文件 */
	private File findFile(String url) {
		String name = fileName(url);
		// An unusable name ends the search before any folder is listed.
		if (!Commtool.stringValid(name)) {
			return null;
		}
		File[] packages = new File(filePath).listFiles();
		if (packages != null) {
			for (File dir : packages) {
				File file = new File(dir, name);
				// Folders are checked in listFiles order, which is unspecified, so when packages
				// share a file name, any one of them may be returned.
				if (dir.isDirectory() && file.isFile()) {
					return file;
				}
			}
		}
		return null;
	}

	public Bitmap getFileCash(String url) {
		File file = findFile(url);
		// Null means no package folder holds a file of that name.
		return file == null ? null : ImageFileCache.decodeFile(file, null);
	}

	public InputStream getFileCashInputStream(String url) {
		File file = findFile(url);
		if (file == null) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/** 某个表情包里这个地址的图 */
	public Bitmap getImage(String url, String packageId) {
		String name = fileName(url);
		if (!Commtool.stringValid(name)) {
			return null;
		}
		// Only the named package is searched, unlike findFile.
		File file = new File(new File(filePath, packageId), name);
		return file.isFile() ? ImageFileCache.decodeFile(file, null) : null;
	}
}

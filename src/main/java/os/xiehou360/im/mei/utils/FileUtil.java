/*
 * Groups static file helpers used across the app. It saves cached or local pictures into a named
 * folder under xiehou on external storage and announces them to the media scanner. It also copies
 * pictures into the image loader's cache, reads and writes app-private and external text files,
 * sizes and clears directories, builds an open-file Intent, and unzips. Copies share one stream
 * loop that reports failure as false, and the two save methods share one set of numeric result
 * codes.
 */
package os.xiehou360.im.mei.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.branevia.imageview.loader.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：SD 卡 xiehou 目录下的图片保存、复制，应用私有文件读写，解压
 */
public class FileUtil {

	/** SD 卡上的 xiehou/dir 目录 */
	private static File sdDir(String dir) {
		// The mkdirs result is not checked, so a folder that cannot be created shows up later as a
		// copy failure.
		File file = new File(Environment.getExternalStorageDirectory(), "xiehou" + File.separator + dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	private static boolean copy(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			// The bytes are copied in 8 KB chunks until read returns -1.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Reaching here means every byte was written. Any IOException, including a missing
			// source, returns false.
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 把网络图片（取自图片缓存）保存到 SD 卡 xiehou/dir：1 还在下载，2 保存成功，3 没有 SD 卡，4 失败，5 已经保存过
	 */
	public static int copyFile(Context context, String url, String dir) {
		// The storage state is checked first, so code 3 wins even when the picture was never
		// cached.
		if (!Commtool.getSDcardState()) {
			return 3;
		}
		// The picture is looked up by its address in the image loader's file cache.
		File cache = ImageLoader.getInstance(context).setFileCache().getFromFileCache(url);
		if (!cache.exists()) {
			return 1;
		}
		// The name is the address's hashCode, so the same address always maps to the same file and
		// a second save returns 5. hashCode can be negative, giving names such as -12345.jpg.
		File target = new File(sdDir(dir), url.hashCode() + ".jpg");
		if (target.exists()) {
			return 5;
		}
		if (copy(cache, target)) {
			// The scan broadcast lets the gallery list the new picture.
			notifyGallery(context, target);
			return 2;
		}
		return 4;
	}

	/** 本地图片保存到 SD 卡 xiehou/dir，返回值同 copyFile */
	public static int copyFileLocal(Context context, String path, String dir) {
		if (!Commtool.getSDcardState()) {
			return 3;
		}
		File source = new File(path);
		if (!source.exists()) {
			// A missing source returns 4, not 1, because here nothing is being downloaded.
			return 4;
		}
		// The target keeps the source's name, so a different file with the same name counts as
		// already saved.
		File target = new File(sdDir(dir), source.getName());
		if (target.exists()) {
			return 5;
		}
		if (copy(source, target)) {
			notifyGallery(context, target);
			return 2;
		}
		return 4;
	}

	private static void notifyGallery(Context context, File file) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/** 自己发的广播图片放进图片缓存，名字是图片地址的 hashCode，之后按地址取不用再下载 */
	public static boolean copyBroadcastFile1(Context context, String localPath, String name) {
		if (localPath == null || name == null) {
			return false;
		}
		File source = new File(localPath);
		// The file goes straight into the loader's cache folder, and copy overwrites any existing
		// file of that name.
		File target = new File(ImageLoader.getInstance(context).setFileCache().getDir(), name);
		// exists is checked first, so copy is skipped for a missing source.
		return source.exists() && copy(source, target);
	}

	/** 本地图片复制到 SD 卡 dir/name（广场读的 imageLocalBig/imageLocalsmall 就是这个路径） */
	public static boolean copyBroadcastFile(Context context, String localPath, String dir, String name) {
		if (localPath == null || name == null || !Commtool.getSDcardState()) {
			return false;
		}
		// dir is relative to the external storage root, not to the xiehou folder used by sdDir.
		File source = new File(localPath), target = new File(Environment.getExternalStorageDirectory(), dir);
		target.mkdirs();
		return source.exists() && copy(source, new File(target, name));
	}

	/** 读本地图片，按文件大小缩小 */
	public static Bitmap getImage(String path) {
		return Commtool.fitSizeImg(path);
	}

	public static boolean saveImageInlocal(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Writes JPEG at quality 90 and returns compress's result. The finally block
				// closes the stream even when compress fails.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/** 打开文件（安装包用安装界面） */
	public static Intent openFileIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String name = file.getName();
		String type;
		if (name.endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			String extension = MimeTypeMap.getFileExtensionFromUrl(name);
			type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (type == null) {
				type = "*/*";
			}
		}
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}

	public static String getFilename(String path) {
		if (path == null) {
			return "";
		}
		// lastIndexOf returns -1 when there is no slash, so the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 目录（或文件）大小，单位 MB */
	public static int getFilesize(String path) {
		// Integer division truncates: 1.9 MB gives 1, and anything under 1 MB gives 0.
		return (int) (size(new File(path)) / (1024 * 1024));
	}

	/**
	 * A missing path is neither a file nor listable, so it adds 0.
	 */
	private static long size(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}

	/** 删除目录里的文件（目录本身留着） */
	public static void deleteCacheFile(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Subdirectories are emptied first because delete fails on a non-empty directory,
				// so only dir itself survives.
				if (child.isDirectory()) {
					deleteCacheFile(child);
				}
				child.delete();
			}
		}
	}

	/** 写应用私有文件 */
	public static void writeFileData(String fileName, String content, Context context) {
		try {
			// MODE_PRIVATE replaces whatever the file held before.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				// Null content writes an empty file.
				out.write((content == null ? "" : content).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	/** 读应用私有文件，没有返回空串 */
	public static String readFileData(String fileName, Context context) {
		try {
			FileInputStream in = context.openFileInput(fileName);
			// readAll closes the stream. A missing file throws FileNotFoundException, an
			// IOException, which gives the empty string.
			return new String(readAll(in), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** 读 SD 卡上的文件，没有返回空串 */
	public static String readFileSdcard(String path) {
		try {
			return new String(readAll(new FileInputStream(path)), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Reads to end of stream in 4 KB chunks and closes the input even when a read fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 解压到目录，成功返回 true */
	public static boolean upZipFile(File zipFile, String folderPath) {
		try {
			// The target folder is created first, and any exception from Commtool.UnZipFolder
			// becomes false.
			new File(folderPath).mkdirs();
			Commtool.UnZipFolder(zipFile.getPath(), folderPath);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

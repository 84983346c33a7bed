/*
 * Extracts every entry of a zip into a directory, first checking each entry's resolved path
 * against the canonical output root.
 */
package os.xiehou360.im.mei.newincrease.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压 zip 到目录
 */
public class ZipFileUtil {

	/**
	 * 把 zipPath 解压到 outDir，成功返回 true；条目路径跑出 outDir 的不解
	 */
	public static boolean unZiFiles(String zipPath, String outDir) {
		ZipFile zip = null;
		try {
			File root = new File(outDir).getCanonicalFile();
			zip = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buf = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(root, entry.getName()).getCanonicalFile();
				String rootPath = root.getPath();
				String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
				// The trailing separator stops a sibling such as /data/out2 from passing for root
				// /data/out; an entry like ../x ends the whole extraction with false and leaves
				// earlier entries on disk.
				if (!out.getPath().equals(rootPath) && !out.getPath().startsWith(prefix)) {
					return false;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created here because a zip need not list its directory
				// entries.
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			}
			return true;
		} catch (Exception e) {
			// Any I/O or zip error also returns false.
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (Exception e) {
				}
			}
		}
	}
}

/*
 * Reads the file in 8 KB blocks into a CRC32 and returns Long.toHexString of the value, which
 * drops leading zeros: a checksum of 0x00ABCDEF becomes "abcdef".
 */
package os.xiehou360.im.mei.newincrease.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * 文件的 CRC32 校验值（十六进制小写）
 */
public class FileToCrcUtil {

	public static String getFileCRCCode(File file) throws IOException {
		CRC32 crc32 = new CRC32();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				crc32.update(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return Long.toHexString(crc32.getValue());
	}
}

/*
 * Hex-encodes a string, cuts it into 500-character blocks and appends a lazily built key string to
 * the last block. It then DES-encrypts the whole with the first 8 characters of "a" plus that key.
 */
package com.rensabex;

import com.Reflect;
import com.cn.nortenex.andengine.tools.DESencryption;

public class Jni
{
	private static final int blockLength = 500;
	private int mMaxSize = 2047;
	private boolean misEncInit = false;
	private String mEncStr = "ENCRYPTION_STRING_PLACEHOLDER";
	private String mKey = null;
	private static Jni myJni = null;
	
	
	 private static String hexString="0123456789ABCDEF"; 
	
	public String getEncryptString_(String url, boolean isLast) 
	{
		String rt = url;
		
		if (!misEncInit)
		{
			mKey = Reflect.func(10, mEncStr);
			misEncInit = true;
		}
			
			// A block whose length plus the key length exceeds 2047 is returned without the key,
			// even when it is the last block.
			if ((mKey.length() + url.length()) > mMaxSize)
				rt = url;
			else if (isLast)
				rt = url + mKey;
			
			return rt;
	}
	
	public static Jni getInstance() {
		if (myJni == null) {
			myJni = new Jni();
         }
		return myJni;
	}
	
	public String encryptString(String inStr){
		if ((inStr == null) || (inStr.length() == 0)) {
			return "";
		}
		String rt = null;
	
		inStr = encode(inStr);

		int length = inStr.length();
		StringBuffer inBuffer = new StringBuffer();

		int i;
		if (length >= blockLength) {
			// Trace: 1200 characters give blocks 0-500 and 500-1000 without the key, then
			// 1000-1200 with it after the loop. 1000 characters hit the break at i=2, so the key
			// goes on the second block.
			for (i = 1; i < (length / blockLength) + 1; i++) {
				if (length % blockLength == 0
						&& i == (length / blockLength)) {
					inBuffer.append(getEncryptString_(
							inStr.substring((i - 1) * blockLength, i
									* blockLength), true));
					break;
				}

				inBuffer.append(getEncryptString_(inStr.substring(
						(i - 1) * blockLength, i * blockLength), false));

			}

			if (length % blockLength != 0) {
				inBuffer.append(getEncryptString_(inStr.substring(
						(i - 1) * blockLength, length), true));
			}

		} else {
			inBuffer.append(getEncryptString_(inStr, true));
		}

		String Content = inBuffer.toString();
		String Key = getEncryptString_("a", true).substring(0, 8);

		rt = DESencryption.getEncString(Content, Key);		
		
		return rt;
	}
	
	public String encode(String str) {
		byte[] bytes=str.getBytes();
		StringBuilder sb=new StringBuilder(bytes.length*2);
		for(int i=0;i<bytes.length;i++){
			// Each byte becomes two uppercase hex digits, high nibble first: 0x4A gives "4A", so
			// the output is twice the byte count.
			sb.append(hexString.charAt((bytes[i]&0xf0)>>4));
			sb.append(hexString.charAt((bytes[i]&0x0f)>>0));
		}
		return sb.toString();
	}
}

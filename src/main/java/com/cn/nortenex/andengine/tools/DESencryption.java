/*
 * Encrypts and decrypts UTF-8 text with DES in CBC mode with PKCS5 padding and a fixed IV, passing
 * cipher bytes through DESBase64 as text. The key lives in a static field that initKey builds on
 * the first getEncCode or getDesCode call. Once it is set, later key strings are not used. Errors
 * are printed and come back as an empty string or null rather than being thrown.
 */
package com.cn.nortenex.andengine.tools;

import java.io.IOException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import com.rensabex.Jni;

public class DESencryption
{

	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
	private static final byte[] iv = new byte[]{0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8};
	private static final IvParameterSpec zeroIv = new IvParameterSpec(iv);


	private static Key key = null;
	
	//根据字符串信息生成Key
	private static void createKey(String strKey)
	{
		KeyGenerator kg;
		try
		{
			//	定义加密算法,可用 DES,DESede,Blowfish
			kg = KeyGenerator.getInstance(ALGORITHM);
			SecureRandom random = new SecureRandom(strKey.getBytes());
			kg.init(random);
			//	生成密钥
			key = kg.generateKey();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
	}
	
	private static void initKey(String keyStr)
	{
	
		try
		{
			// DESKeySpec takes the first 8 bytes of the key string in the default charset and
			// throws if there are fewer. The exception is only printed, leaving key null, so the
			// cipher init below fails in turn.
			key = toKey(keyStr.getBytes());
			
		} catch (IOException e)
		{
			e.printStackTrace();
		} 
		
		catch (Exception e)
		{
			
			e.printStackTrace();
		}
	}

	private static Key toKey(byte[] key) throws Exception
	{
		DESKeySpec dks = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
		SecretKey secretKey = keyFactory.generateSecret(dks);
		return secretKey;
	}

	//用应用自己的密钥加密（与Jni.encryptString取同一个密钥）
	public static String getEncString(String strContent)
	{
		// The key is the first 8 characters of "a" followed by the Jni key string, that is "a" and
		// its first seven characters. This is the same key Jni.encryptString passes in.
		return getEncString(strContent, Jni.getInstance().getEncryptString_("a", true).substring(0, 8));
	}

	public static String getEncString(String strContent,String keyStr)
	{
		byte[] byteContent;
		byte[] byteCipherContent;
		String strCipherContent = "";

		try
		{
			try
			{
				byteContent = strContent.getBytes("UTF8");
				byteCipherContent = getEncCode(byteContent,keyStr);
				strCipherContent = DESBase64.encode(byteCipherContent);			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return strCipherContent;
	}

	public static String getDesString(String strCipherContent,String keyStr)
	{


		byte[] byteContent;
		byte[] byteCipherContent;
		String strContent = "";
		try
		{
			try
			{
				byteCipherContent =DESBase64.decode(strCipherContent);
				byteContent = getDesCode(byteCipherContent,keyStr);
				strContent=new String(byteContent,"UTF8");
			
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return strContent;
	}

	public static byte[] getEncCode(byte[] byteContent,String keyStr)
	{
			
		if(key == null)
		{
			initKey(keyStr);
			
		}

        try
		{
			byte[] byteCipherContent = null;

			try
			{
				Cipher cipher;
				cipher = Cipher.getInstance(TRANSFORMATION);
				cipher.init(Cipher.ENCRYPT_MODE, key,zeroIv);
				// PKCS5 always pads to the 8-byte block: 5 input bytes give 8 cipher bytes, and 8
				// input bytes give 16.
				byteCipherContent = cipher.doFinal(byteContent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		return byteCipherContent;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static byte[] getDesCode(byte[] byteCipherContent,String keyStr)
	{
			
		if(key == null)
		{
			initKey(keyStr);
			
		}
		byte[] byteContent = null;

        try
		{
			

			try
			{
				Cipher cipher;
				cipher = Cipher.getInstance(TRANSFORMATION);
				cipher.init(Cipher.DECRYPT_MODE, key,zeroIv);
				// Bad padding or a length that is not a multiple of 8 throws here. That is printed
				// and null is returned, which makes getDesString's String constructor throw, so it
				// answers "".
				byteContent = cipher.doFinal(byteCipherContent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		return byteContent;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

}

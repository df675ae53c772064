/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. Both directions derive the key the same way, so text encoded with a
 * given key and time string decodes only with that same pair. Failures are logged and return null
 * instead of throwing.
 */
package com.norvevia.android.web.eac;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

class DataCiphered
{
	private static final String TAG = DataCiphered.class.getSimpleName();

	public static String encode (String rawData, String key, String time)
	{
		byte[] encodeRet;
		
		try
		{
			String kt = new String(time + "|" + key);
			byte[] k = kt.getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			md.update(k, 0, k.length);
			// The 16-byte MD5 digest becomes 32 lowercase hex characters, and their bytes form a
			// 32-byte key, so the cipher runs as AES-256.
			k = new String(Hex.encodeHex(md.digest())).getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(k, "AES/ECB/PKCS5Padding");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			
			encodeRet = cipher.doFinal(rawData.getBytes());
		}
		catch(NoSuchAlgorithmException e)
		{
			Log.e(TAG, "not find MD5 algorithm");
			e.printStackTrace();
			
			return null;
		}
		catch (Exception e)
		{
			Log.e(TAG, "encrypt fail");
			e.printStackTrace();
			
			return null;
		}
		
		//
		// 加密后的数据以BASE64格式编码返回，解码时需使用同一BASE64实现。
		//
		return new String(Base64.encodeBase64(encodeRet));
	}
	
	public static String decode(String encodeData, String key, String time)
	{
		byte[] decodeRet;
		
		try
		{
			String kt = new String(time + "|" + key);
			byte[] k = kt.getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			md.update(k, 0, k.length);
			k = new String(Hex.encodeHex(md.digest())).getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(k, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			
			// The input is Base64-decoded first, undoing the last step of encode.
			decodeRet = cipher.doFinal(Base64.decodeBase64(encodeData.getBytes()));
		}
		catch(Exception e)
		{
			Log.e(TAG, "decrypt fail, message = " + e.getMessage());
			
			return null;
		}
		
		// The bytes are turned back into text with the platform default charset, matching the
		// getBytes call in encode.
		return new String(decodeRet);
	}
}

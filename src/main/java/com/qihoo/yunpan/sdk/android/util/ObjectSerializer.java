/*
 * Moves Java-serialized objects between memory and either files or encrypted strings.
 * writeObjectFile pairs with readObjectFile. encodeObject serializes an object, converts the bytes
 * to text with ByteTextConverter and encrypts the text with DesCipher, and decodeObject applies
 * those steps in reverse order. Each method logs caught failures through FileLogger and returns
 * null, false or an empty string instead of throwing.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化工具类<br>
 * <br>
 */
public final class ObjectSerializer {
	/**
	 * 从文件读取序列化的对象
	 * 
	 * @param objectFile 文件路径
	 * @return 反序列化后的对象
	 */
	public static Object readObjectFile(String objectFile) {
		Object obj = null;
		// An empty path returns null at once; a null path is not guarded here and throws
		// NullPointerException from equals.
		if (objectFile.equals("")) return obj;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {	
			File file = new File(objectFile);
			// A missing file also yields null, the same result as a failed read, so callers cannot
			// tell the two apart.
			if (!file.exists()) return obj;
			fis = new FileInputStream(objectFile);
			ois = new ObjectInputStream(fis);
			// The caller must cast the result, and the object's class must be loadable here, or
			// ClassNotFoundException is caught and null is returned.
			obj = ois.readObject();
			fis.close();
			ois.close();
		} catch (FileNotFoundException e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		} catch (IOException e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}finally{
			try {
				if(fis != null) fis.close();
				if(ois != null) ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * 解密字符串并反序列化为对象
	 * 
	 * @param strEncoded 加密后的字符串
	 * @return 反序列化后的对象
	 */
	public static Object decodeObject(String strEncoded) {
		Object obj = null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			if (strEncoded == null || strEncoded.equals(""))
				return obj;
			DesCipher cipher = new DesCipher();
			// Decryption runs first and the text-to-bytes conversion second, the reverse of
			// encodeObject; swapping them would hand ciphertext to the converter.
			byte[] buffer = ByteTextConverter
					.decode(cipher.decrypt(strEncoded));
			bais = new ByteArrayInputStream(buffer);
			ois = new ObjectInputStream(bais);
			obj = ois.readObject();
		} catch (IOException e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}finally{
			try {
				if(bais != null) bais.close();
				if(ois != null) ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * 将数据写入文件
	 * 
	 * @param data 需要保存的数据
	 * @param destFile 文件路径
	 * @return 是否保存成功
	 */
	public static boolean writeObjectFile(Object data, String destFile) {
		ObjectOutputStream obs = null;
		boolean bReturn = false;
		// Null data or an empty path returns false; a null path throws NullPointerException from
		// equals.
		if (data == null || destFile.equals("")) return bReturn;
		FileOutputStream fos = null;
		try {
			File file = new File(destFile);
			// An existing file is deleted, and a missing one is created after any absent parent
			// directories; FileOutputStream then opens the path for a fresh write.
			if (file.exists()) {
				file.delete();
			} else {
				File pFile = file.getParentFile();
				if (pFile != null && !pFile.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				} else {
					file.createNewFile();
				}
			}
			fos = new FileOutputStream(destFile);
			obs = new ObjectOutputStream(fos);
			obs.writeObject(data);
			// flush pushes the buffered serialized bytes into the file before success is reported.
			obs.flush();
			bReturn = true;
		} catch (FileNotFoundException e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		} catch (IOException e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}finally{
			try {
				if(fos != null) fos.close();
				if(obs != null) obs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bReturn;
	}

	/**
	 * 将对象序列化并加密为字符串
	 * 
	 * @param obj 需要序列化的对象
	 * @return 加密后的字符串
	 */
	public static String encodeObject(Object obj) {
		String strEncoded = "";
		ObjectOutputStream obs = null;
		ByteArrayOutputStream baos = null;
		try {		
			if (obj != null) {
				baos = new ByteArrayOutputStream();
				obs = new ObjectOutputStream(baos);
				obs.writeObject(obj);
				byte[] buffer = baos.toByteArray();
				// The serialized bytes become text through ByteTextConverter and are then
				// encrypted; a null object skips all of this and yields an empty string.
				if (buffer != null) {
					strEncoded = ByteTextConverter.encode(buffer);
					DesCipher cipher = new DesCipher();
					strEncoded = cipher.encrypt(strEncoded);
				}
			}
		} catch (IOException e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
			// Resetting the result makes any caught failure return an empty string, never
			// partially encoded text.
			strEncoded = "";
		}finally{
			try {
				if(obs != null) obs.close();
				if(baos != null) baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strEncoded;
	}
}

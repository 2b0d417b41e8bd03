/*
 * Encrypts and decrypts byte arrays and whole files with AES in ECB mode, using a 16-byte key
 * built from a password. encrypt and decrypt each derive the key through getSecretKey and make one
 * Cipher pass. encryptFile and decryptFile read the entire input file into memory with readbyte,
 * call them, and write the result.
 */
package com.branoren.turboradio.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

	static final String transformation = "AES/ECB/PKCS5Padding";
	static final String algorithm = "AES";
	static final int bits = 128; // 128 bit support
	static final int bytes = 16; // == bit / 8

	// reads bytes from inputstream
	protected static byte[] readbyte(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(8196);
		byte[] buff = new byte[1024];
		int len = 0;
		// Stops at end of stream (-1) and also on a read of 0 bytes; the whole input is held in
		// memory.
		while ((len = in.read(buff)) > 0) {
			baos.write(buff, 0, len);
		}
		return baos.toByteArray();
	}

	protected static SecretKeySpec getSecretKey(String pwd) throws Exception {
		byte[] pwdBtyes = pwd.getBytes("UTF-8");
		int pwdLen = pwdBtyes.length;
		if (pwdLen > bytes) {
			throw new IllegalArgumentException("pwd must less or equal than "
					+ bytes + " bytes.");
		}
		// The key starts as 16 zero bytes and the password bytes overwrite the front, so a 5-byte
		// password leaves the last 11 bytes zero; more than 16 UTF-8 bytes is rejected above.
		byte[] keyBytes = new byte[bytes];
		for (int i = 0; i < pwdLen; i++) {
			keyBytes[i] = pwdBtyes[i];
		}

		return new SecretKeySpec(keyBytes, algorithm);
	}

	public static byte[] encrypt(String pwd, byte[] in) throws Exception {
		try {
			SecretKeySpec skeySpec = AESUtil.getSecretKey(pwd);

			byte[] validIn = in;
			int lenght = validIn.length;
			// Appends zero bytes up to the next multiple of 16, adding a whole block when the
			// length already is one: 20 bytes gain 12 and 16 bytes gain 16, both reaching 32, and
			// PKCS5 then adds a block for 48 bytes of ciphertext; decrypt returns the 32
			// zero-padded bytes.
			int pading = bytes - lenght % bytes;
			for (; pading > 0; pading--) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(8196);
				baos.write(validIn);
				baos.write(0);
				validIn = baos.toByteArray();
			}

			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			return cipher.doFinal(validIn);
		} catch (Exception e) {
			e.printStackTrace();
			// Every public method prints the trace and rethrows a plain Exception with only the
			// message, so the caught exception's type and cause are lost to callers.
			throw new Exception(e.getMessage());
		}
	}

	public static byte[] decrypt(String pwd, byte[] in) throws Exception {
		try {
			SecretKeySpec skeySpec = getSecretKey(pwd);

			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			return cipher.doFinal(in);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}

	public static void encryptFile(String pwd, File fileIn, File fileOut)
			throws Exception {
		try {
			FileInputStream fis = new FileInputStream(fileIn);
			byte[] bytIn;
			try {
				bytIn = readbyte(fis);
			} finally {
				fis.close();
			}
			byte[] bytOut = encrypt(pwd, bytIn);
			FileOutputStream fos = new FileOutputStream(fileOut);
			try {
				fos.write(readbyte(new ByteArrayInputStream(bytOut)));
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}

	public static void decryptFile(String pwd, File fileIn, File fileOut)
			throws Exception {
		try {
			FileInputStream fis = new FileInputStream(fileIn);
			byte[] bytIn;
			try {
				bytIn = readbyte(fis);
			} finally {
				fis.close();
			}
			byte[] bytOut = decrypt(pwd, bytIn);
			FileOutputStream fos = new FileOutputStream(fileOut);
			try {
				fos.write(readbyte(new ByteArrayInputStream(bytOut)));
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}
}

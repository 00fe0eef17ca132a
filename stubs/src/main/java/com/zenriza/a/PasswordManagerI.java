/*
 * The constructor reads the secret key once and fails with OtherExceptionI when the alias holds
 * none. Each call builds a new Cipher from the key's algorithm and the mode. decryptPassword
 * splits the decoded text at the IV length encryptPassword wrote, and both wrap cipher errors in
 * EngineExceptionI.
 */
package com.zenriza.a;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;
import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stand-in for the engine's keystore cipher (outside code). Encrypts with the secret key kept
 * under the alias, in the block cipher mode given ("GCM" unpadded, any other mode with PKCS5
 * padding). The text is Base64 of a fresh IV followed by the cipher text.
 */
public class PasswordManagerI {

	private final SecretKey key;
	private final String mode;

	public PasswordManagerI(KeyStore keyStore, String alias, String keystorePassword, String blockCipherModeOperation)
			throws OtherExceptionI {
		Key found;
		try {
			found = keyStore.getKey(alias, keystorePassword.toCharArray());
		} catch (GeneralSecurityException e) {
			throw new OtherExceptionI("Cannot read the key " + alias + ": " + e.getMessage(), e);
		}
		if (!(found instanceof SecretKey)) {
			throw new OtherExceptionI("No secret key under the alias " + alias, null);
		}
		this.key = (SecretKey) found;
		this.mode = blockCipherModeOperation;
	}

	public String encryptPassword(String password) throws EngineExceptionI {
		try {
			Cipher cipher = cipher();
			byte[] iv = new byte[ivLength(cipher)];
			new SecureRandom().nextBytes(iv);
			cipher.init(Cipher.ENCRYPT_MODE, key, parameters(iv));
			byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length)
					.put(iv).put(encrypted).array());
		} catch (GeneralSecurityException e) {
			throw new EngineExceptionI("Cannot encrypt in mode " + mode + ": " + e.getMessage(), e);
		}
	}

	public String decryptPassword(String encrypted) throws EngineExceptionI {
		try {
			Cipher cipher = cipher();
			byte[] bytes = Base64.getDecoder().decode(encrypted);
			int ivLength = ivLength(cipher);
			cipher.init(Cipher.DECRYPT_MODE, key, parameters(Arrays.copyOf(bytes, ivLength)));
			return new String(cipher.doFinal(bytes, ivLength, bytes.length - ivLength), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new EngineExceptionI("Cannot decrypt in mode " + mode + ": " + e.getMessage(), e);
		}
	}

	private boolean isGcm() {
		return "GCM".equalsIgnoreCase(mode);
	}

	/** GCM takes a 12-byte IV, the other modes one block. */
	private int ivLength(Cipher cipher) {
		return isGcm() ? 12 : cipher.getBlockSize();
	}

	private Cipher cipher() throws GeneralSecurityException {
		return Cipher.getInstance(key.getAlgorithm() + "/" + mode + "/" + (isGcm() ? "NoPadding" : "PKCS5Padding"));
	}

	private AlgorithmParameterSpec parameters(byte[] iv) {
		return isGcm() ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv);
	}
}

package com.zenriza.engine.objects.data.baseobjects;

import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the engine's password obfuscator (outside code). It hides a password from a casual
 * reader and gives it back; it is no encryption. The obfuscated form is "SEM:" and the Base64 of
 * the password's UTF-8 bytes, reversed and XOR-ed with 0x5A.
 */
public class SemaphoreManagerI {

	private static final String MARK = "SEM:";

	/**
	 * Whether the text is in the obfuscated form.
	 */
	public boolean getIsSemaphore(String text) {
		return text != null && text.startsWith(MARK);
	}

	/**
	 * obfuscate true hides the text; false gives an obfuscated text back in plain.
	 */
	public String setSemaphore(boolean obfuscate, String text) throws OtherExceptionI {
		if (!obfuscate) {
			return getStringAsciiInfo(text);
		}
		return MARK + Base64.getEncoder().encodeToString(flip(text.getBytes(StandardCharsets.UTF_8)));
	}

	public String getStringAsciiInfo(String obfuscated) throws OtherExceptionI {
		if (!getIsSemaphore(obfuscated)) {
			throw new OtherExceptionI("Not an obfuscated text", null);
		}
		try {
			byte[] bytes = Base64.getDecoder().decode(obfuscated.substring(MARK.length()));
			return new String(flip(bytes), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new OtherExceptionI("Not an obfuscated text", e);
		}
	}

	private static byte[] flip(byte[] bytes) {
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			result[bytes.length - 1 - i] = (byte) (bytes[i] ^ 0x5A);
		}
		return result;
	}
}

/*
 * Process-wide singleton, created lazily by its holder class, that hashes bytes with SHA-512.
 */
package com.cylerix.tool.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SystemHelper {

	private static class SystemHelperHolder {
		private static final SystemHelper INSTANCE = new SystemHelper();
	}

	public static SystemHelper getInstance() {
		return SystemHelperHolder.INSTANCE;
	}

	private SystemHelper() {

	}

	/**
	 * Returns the SHA-512 of data as 128 lowercase hex characters.
	 */
	public String getSha512(byte[] data) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-512").digest(data)) {
			// Masking gives 0 to 255 and %02x pads to two digits, so byte 0x0A prints as 0a and
			// 0xF5 as f5.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}

/*
 * Helpers for frames held as hex text: byte reversal, the 0x33 data-field offset and its inverse,
 * the modulo-256 checksum, hex-to-byte conversion and spaced display. Each method walks its input
 * two characters at a time, so inputs must hold whole bytes.
 */
package com.jalrotor.util;

/**
 * @desc   十六进制字符串转换工具类
 */
public class ConvertDataUtil {

	/**
	 * 判断字符串是否为空(null或"")
	 */
	public static boolean isEmptyString(String str) {
		return null == str || str.length() == 0;
	}

	/**
	 * 按字节(两个字符)倒序，如"000000000001"变为"010000000000"
	 */
	public static String reverseData(String str) {
		StringBuffer result = new StringBuffer();
		// An odd length drops the first character, and an empty or one-character string gives "".
		for (int i = str.length() - 2; i >= 0; i -= 2) {
			result.append(str.substring(i, i + 2));
		}
		return result.toString();
	}

	/**
	 * 数据域加码：每字节加0x33(模256)
	 */
	public static String convertInData(String str) {
		return shiftData(str, 0x33);
	}

	/**
	 * 数据域减码：每字节减0x33(模256)
	 */
	public static String convertOutData(String str) {
		return shiftData(str, -0x33);
	}

	private static String shiftData(String str, int step) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < str.length(); i += 2) {
			// Masking wraps both ways, e.g. E0 + 33 = 113 becomes 13, and 10 - 33 becomes DD.
			int b = (Integer.parseInt(str.substring(i, i + 2), 16) + step) & 0xFF;
			result.append(String.format("%02X", b));
		}
		return result.toString();
	}

	/**
	 * 校验码：各字节之和模256，十六进制表示(不补0)
	 */
	public static String genCsCode(String str) {
		int sum = 0;
		for (byte b : hexStringToByte(str)) {
			// Masking undoes Java's signed byte, so FE adds 254 rather than -2.
			sum += b & 0xFF;
		}
		return Integer.toHexString(sum & 0xFF).toUpperCase();
	}

	/**
	 * 十六进制字符串转字节数组，大小写均可
	 */
	public static byte[] hexStringToByte(String str) {
		byte[] result = new byte[str.length() / 2];
		for (int i = 0; i < result.length; i++) {
			// A trailing odd character is ignored, since the array holds length / 2 bytes.
			result[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	/**
	 * 字节间加空格，如"FEFE68"变为"FE FE 68"
	 */
	public static String splitData(String str) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < str.length(); i += 2) {
			if (i > 0) {
				result.append(" ");
			}
			result.append(str.substring(i, i + 2));
		}
		return result.toString();
	}
}

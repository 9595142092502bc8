/*
 * Computes a file's CRC32 by streaming all its bytes and returns it as eight uppercase hex digits.
 */
package cn.elnenix.mtnav.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * CRC32校验和计算
 * 
 */
public class Crc32Tool {
	public static String crcOfenc(File file) throws IOException {
		FileInputStream fileinputstream = new FileInputStream(file);
		CRC32 crc32 = new CRC32();

		CheckedInputStream checkedinputstream = new CheckedInputStream(fileinputstream, crc32);
		// The loop has no body because each read itself feeds the byte to the checksum.
		while (checkedinputstream.read() != -1) {
		}
		fileinputstream.close();
		/**
		 * 得到运算后的16进制关键码
		 */
		String sum = Long.toHexString(crc32.getValue());
		sum = sum.toUpperCase();
		// 补齐为8位十六进制
		while (sum.length() < 8) {
			// Long.toHexString drops leading zeros, so 0x1A2B becomes 1A2B and is padded to
			// 00001A2B.
			sum = "0" + sum;
		}

		return sum;
	}

}

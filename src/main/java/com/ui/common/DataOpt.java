/*
 * Static helpers for byte-level packing. They compute negated word-sum checksums over
 * little-endian 32-bit words, write ints and floats big-endian, reverse byte order, and read
 * little-endian floats and ints. The methods share no state; calculateCRC returns its result
 * through intToByteArray, and BackByteToInt works on a reversed copy made by dataValueRollback.
 */
package com.ui.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DataOpt {
	public static byte[] calculateCRC(byte[] frame, int size) {

		int checksum = size;
		int buf;
		// Sums size little-endian words from frame[0], seeded with size, then negates the total.
		// For example, size=1 with bytes 01 00 00 00 gives 1+1=2, negated to 0xFFFFFFFE and
		// returned as FF FF FF FE.
		for (int i = 0; i < size * 4; i = i + 4) {
			buf = ((frame[i + 0 + 3] & 0xFF) << 24)
					+ ((frame[i + 0 + 2] & 0xFF) << 16)
					+ ((frame[i + 0 + 1] & 0xFF) << 8)
					+ (frame[i + 0] & 0xFF);

			checksum += buf;
		}
		checksum = ~checksum;
		checksum = checksum + 0x01;
		return DataOpt.intToByteArray(checksum);

	}

	/**
     * 校验码，数据从第 8 字节开始
     * 
     * @param hotrow
     *            当前钮序
     * @param size
     *            数量
     * @return
     */
    public static int VerifyCheckSum(byte[] hotrow, short size) {
        // Seeded with 0, unlike calculateCRC, so adding the result to the word sum gives 0 modulo
        // 2^32.
        int checksum = 0;
        int buf;
        int length = size * 4;
        byte[] data = new byte[length];
        // Throws if hotrow holds fewer than 8 + size*4 bytes.
        System.arraycopy(hotrow, 8, data, 0, length);

        for (int i = 0; i < length; i = i + 4) {
            buf = ((data[i + 0 + 3] & 0xFF) << 24)
                    + ((data[i + 0 + 2] & 0xFF) << 16)
                    + ((data[i + 0 + 1] & 0xFF) << 8) + (data[i + 0] & 0xFF);
            checksum += buf;
        }
        checksum = ~checksum;
        checksum = checksum + 0x01;
        return checksum;
    }
   
	public static byte[] intToByteArray(final int integer) {
		return new byte[] { (byte) (integer >> 24), (byte) (integer >> 16),
				(byte) (integer >> 8), (byte) integer };

	}
	public static byte[] floatToBytes(float buffer) {
		// ByteBuffer defaults to big-endian, so the float's bits come out most significant byte
		// first.
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		bbuf.putFloat(buffer);
		return bbuf.array();
	}

	/***
	 * 去掉所有空格
	 * 
	 * @param str
	 * @return
	 */
	public static String removeAllSpace(String str) {
		return str.replace(" ", "");
	}

	/**
	 * 回滚低字节在前-》低字节在后
	 * 
	 * @param data
	 * @return
	 */
	public static byte[] dataValueRollback(byte[] data) {
		ArrayList<Byte> al = new ArrayList<Byte>();
		for (int i = data.length - 1; i >= 0; i--) {
			al.add(data[i]);
		}
		byte[] buffer = new byte[al.size()];
		for (int i = 0; i <= buffer.length - 1; i++) {
			buffer[i] = al.get(i);
		}
		return buffer;
	}

	/**
	 * 最高字节在后-〉最高字节在前
	 * 
	 * @param b
	 * @param index
	 * @return
	 */
	public static float byteTofloat(byte[] b, int index) {
		
		int l;
		l = b[index + 0];
		// Masking after each OR clears the sign-extended high bits a negative byte brings in,
		// keeping each byte in its own 8-bit slot.
		l &= 0xff;
		l |= (b[index + 1] << 8);
		l &= 0xffff;
		l |= (b[index + 2] << 16);
		l &= 0xffffff;
		l |= (b[index + 3] << 24);
		return Float.intBitsToFloat(l);
	}
	public static float BackByteTofloat(byte[] b, int index) {
		
		int l;
		l = b[index + 0];
		l &= 0xff;
		l |= (b[index + 1] << 8);
		l &= 0xffff;
		l |= (b[index + 2] << 16);
		l &= 0xffffff;
		l |= (b[index + 3] << 24);
		return Float.intBitsToFloat(l);
	}
	
	public static int BackByteToInt(byte[] b, int index){
		// The loop reads the reversed copy's first four bytes big-endian, so the value is b's last
		// four bytes read little-endian.
		byte[] bs =dataValueRollback(b);
		
		int mask = 0xff;
		int n = 0;
		for (int i = 0; i < 4; i++) {
			n <<= 8;
			int temp = bs[i] & mask;
			n |= temp;
		}
		return n;
	}
}

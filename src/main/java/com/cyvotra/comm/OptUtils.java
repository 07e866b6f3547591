package com.cyvotra.comm;

import java.util.List;

/**
 * Byte helpers for the frame builders and parsers. Names are carried one byte per char, so a
 * 20-char name fills a 20-byte field and reads back unchanged.
 */
public class OptUtils
{
	/**
	 * Each Byte is unboxed, so a null element in the list throws NullPointerException.
	 */
	public static byte[] listTobyteArray(List<Byte> list)
	{
		byte[] data = new byte[list.size()];
		for(int i = 0; i < data.length; i++)
		{
			data[i] = list.get(i);
		}
		return data;
	}
	
	public static String bytes2HexString(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < data.length; i++)
		{
			// Two upper-case hex digits per byte with no separator, e.g. {0x0A, -1} gives "0AFF".
			sb.append(String.format("%02X", data[i] & 0xff));
		}
		return sb.toString();
	}
	
	public static String bytes2HexStringSpace(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < data.length; i++)
		{
			if(i > 0) sb.append(' ');
			sb.append(String.format("%02X", data[i] & 0xff));
		}
		return sb.toString();
	}
	
	/**
	 * Keeps the low byte of each char (ISO-8859-1), one byte per char.
	 */
	public static byte[] getBytes(char[] chars)
	{
		byte[] data = new byte[chars.length];
		for(int i = 0; i < chars.length; i++)
		{
			data[i] = (byte)chars[i];
		}
		return data;
	}
	
	/**
	 * Inverse of getBytes: each byte, read unsigned, becomes one char.
	 */
	public static char[] getChars(byte[] data)
	{
		char[] chars = new char[data.length];
		for(int i = 0; i < data.length; i++)
		{
			// The mask reads the byte unsigned, so 0x80..0xFF become chars 128..255.
			chars[i] = (char)(data[i] & 0xff);
		}
		return chars;
	}
}

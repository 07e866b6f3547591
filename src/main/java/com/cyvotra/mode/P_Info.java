package com.cyvotra.mode;

import java.io.Serializable;

/**
 * Valid is a 16-bit flag set, one bit per preset.
 */
public class P_Info implements Serializable {
	public byte StartUp;//[0:Last,1:USB,2~5:Pst1~4]
	/**
	 * The range is 1 to 16; 0 means no preset is set for StartUp.
	 */
	public byte Current;//[1-16,0:此时StartUp无预设]
	public short Valid;//[0:无, 1:有] 有多少个预设
	
	/**
	 * Bits come out most significant first and left-aligned, with no leading zeros. For example
	 * Valid=5 gives {1,0,1,0,...}. A negative Valid yields 32 digits and overflows the 16-byte
	 * array.
	 */
	public byte[] Valids(){
		String bly=Integer.toBinaryString(Valid);
		char[] tems=bly.toCharArray();
		byte[] bs = new byte[16];
		for(int i=0;i<tems.length;i++){
			bs[i] = Byte.parseByte(""+tems[i]);
		}
		return bs;
	}
	
	/**
	 * The index counts into the binary string with no leading zeros. Writing (char) val stores
	 * code 0 or 1, not '0' or '1'.
	 */
	public void SetValid(int index,byte val){//index(0~15)
		char[] tems=Integer.toBinaryString(Valid).toCharArray();
		tems[16-index] = (char) val;
		Integer va = Integer.valueOf(new String(tems),2);
		this.Valid = va.shortValue();
	}
	
}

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
	 * Entry i is bit i of Valid, the flag of preset slot i. For example Valid=5 gives
	 * {1,0,1,0,...}; Valid is read as 16 unsigned bits, so slot 15 may be set too.
	 */
	public byte[] Valids(){
		String bly=Integer.toBinaryString(Valid & 0xFFFF);
		char[] tems=bly.toCharArray();
		byte[] bs = new byte[16];
		for(int i=0;i<tems.length;i++){
			bs[tems.length-1-i] = Byte.parseByte(""+tems[i]);
		}
		return bs;
	}
	
	/**
	 * The index is the bit, as in Valids(); val is 0 or 1. The binary string always has 17
	 * digits, a leading 1 and then bits 15..0, so digit 16-index is bit index.
	 */
	public void SetValid(int index,byte val){//index(0~15)
		char[] tems=Integer.toBinaryString((Valid & 0xFFFF) | 0x10000).toCharArray();
		tems[16-index] = (char) ('0' + val);
		Integer va = Integer.valueOf(new String(tems),2);
		this.Valid = va.shortValue();
	}
	
}

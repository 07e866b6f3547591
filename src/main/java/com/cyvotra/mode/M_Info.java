/*
 * Device identity and firmware fields; FirVer joins versions with dots, so 1, 0, 7 gives "1.0.7".
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 信息
 *
 */
public class M_Info implements Serializable{
	public short ProId;
	public byte Addr;
	public byte Year;
	public byte Month;
	public byte Date;
	public byte Ver1;
	public byte Ver2;
	public byte Ver3;
	
	public String FirDate(){
		return "20"+Year+"-"+Month+"-"+Date;
	}
	public String FirVer(){
		return Ver1+"."+Ver2+"."+Ver3;
	}
	
}

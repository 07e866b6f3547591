/*
 * Serializable snapshot of a device's settings: the same maps and setting objects that DevMess
 * holds, without its preset info, preset names, name, unit and online flag, plus a product id and
 * a boot preset byte. Every field type shown here implements Serializable, which default Java
 * serialization needs to write the maps and their values.
 */
package com.cyvotra.comm;

import com.cyvotra.mode.M_Booster;
import com.cyvotra.mode.M_Gain;
import com.cyvotra.mode.M_InSrc;
import com.cyvotra.mode.M_Info;
import com.cyvotra.mode.M_Mix;
import com.cyvotra.mode.M_NoiseGate;
import com.cyvotra.mode.M_OutMode;
import com.cyvotra.mode.M_Pw;
import com.cyvotra.mode.M_RemDelay;
import com.cyvotra.mode.M_SrcAtten;
import com.cyvotra.mode.P_Delay;
import com.cyvotra.mode.P_DelayMode;
import com.cyvotra.mode.P_Eq;
import com.cyvotra.mode.P_Gain;
import com.cyvotra.mode.P_Hlp;

import java.io.Serializable;
import java.util.HashMap;

public class FacPreset implements Serializable {
	/**
	 * Pinned so stored snapshots still load after compatible class changes; changing it makes
	 * earlier serialized data fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -6289085253115478408L;
	
	public short ProId;
	
	public byte BootPreset;
	
	//增益
	public HashMap<Byte,M_Booster> BoosterList=new HashMap<Byte,M_Booster>();
	//输出通道
	public HashMap<String,P_Gain> ChGainList=new HashMap<String,P_Gain>();
	public M_Gain MainGain=new M_Gain();
	public M_Info DevInfo=new M_Info();
	public M_InSrc InSrc=new M_InSrc();
	public M_SrcAtten SrcAtten=new M_SrcAtten();
	
	/**
	 * 输入输出通道混音
	 * Ikey(In0、In1....)
	 * Outkey(Out0、Out1...)
	 */
	public HashMap<String,HashMap<String,M_Mix>> MixList=new HashMap<String,HashMap<String,M_Mix>>();
	public M_NoiseGate NoiseGate=new M_NoiseGate();
	/**
	 * 输出通道模式
	 * outKey(Out0、Out1...)
	 */
	public HashMap<String,M_OutMode> OutModeList=new HashMap<String,M_OutMode>();
	public M_Pw DevPw=new M_Pw();
	public M_RemDelay RemDelay=new M_RemDelay();
	public HashMap<String,P_Delay> DelayList=new HashMap<String,P_Delay>();
	public P_DelayMode DelayMode=new P_DelayMode();
	/**
	 * 均衡
	 * ChKey(Out0、Out1...)
	 * Id(0、1、2、3、...)
	 */
	public HashMap<String,HashMap<Integer,P_Eq>> EqList=new HashMap<String, HashMap<Integer,P_Eq>>();
	public HashMap<String,P_Hlp> HpList=new HashMap<String, P_Hlp>();
	public HashMap<String,P_Hlp> LpList=new HashMap<String, P_Hlp>();

}

/*
 * Holds one device's settings in memory: per-channel maps keyed by channel strings for gain, mix,
 * output mode, delay, EQ and high/low-pass filters, plus single setting objects, preset info and
 * names, a name, a unit and an online flag. Every field is public and starts empty, default-built
 * or blank, so callers fill and read them directly.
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
import com.cyvotra.mode.P_Info;

import java.util.HashMap;

/**
 * Maps start empty; code that reads nested entries such as MixList.get(out).get(in) needs them
 * filled first.
 */
public class DevMess {
	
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
	public P_Info PstInfo =new P_Info();
	/**
	 * Sixteen preset name slots, each null until assigned.
	 */
	public String[] PstNames=new String[16];
	public String DevName="";
	public String DevUnit="";
	
	/**
	 * False until set.
	 */
	public boolean Online;

}

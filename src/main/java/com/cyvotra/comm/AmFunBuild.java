/*
 * Builds the byte frames of a binary request protocol and, when asked, writes them to the shared
 * link in CsysMess. Every public method starts from BuidHead, which emits the 0x55 0xFF start
 * bytes, the target id and a CFunIndex function id. The method then either passes a payload list
 * to BuidData, which appends length, payload and checksum, or appends four zero bytes for requests
 * with no payload. All 16-bit values travel low byte first: they are written to a big-endian
 * ByteBuffer and its bytes are copied in reverse. A frame is written only when CsysMess.Dm.Online
 * is true and the caller's send flag is set, except in SendBroadcast and SendOnlineTest, which
 * write unconditionally; the other methods return the built frame either way.
 */
package com.cyvotra.comm;

import com.cyvotra.mode.M_Booster;
import com.cyvotra.mode.M_Gain;
import com.cyvotra.mode.M_InSrc;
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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds no state of its own and every member is static; the only shared things the methods touch
 * are the CsysMess link and its online flag, so frames can be built with send false even while no
 * device is online.
 */
public class AmFunBuild
{
	/**
	 * Starts a new frame list with 0x55 and 0xFF, then proid and fid, each as two bytes low byte
	 * first, for six bytes in all. The list is mutable because callers keep appending length,
	 * payload and checksum to it. Example: proid 0x0102 and fid 0x0A0B give 55 FF 02 01 0B 0A.
	 */
	private static ArrayList<Byte> BuidHead(short proid,short fid)
	{
		ArrayList<Byte> list = new ArrayList<Byte>();
		//Head
		list.add((byte)0x55);
		list.add((byte)0xFF);
		//Index PDU
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		// ByteBuffer.allocate uses big-endian order, so array() holds the high byte at index 0.
		bbuf.putShort(proid);
		byte[] buf = bbuf.array();
		// Walking from the last index copies the low byte first, which turns the big-endian buffer
		// into the low-first order of the wire format; every 16-bit field in this class uses the
		// same reverse loop.
		for(int i = buf.length-1; i >=0; i--)
		{
			list.add(buf[i]);
		}
		//FID
		bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(fid);
		buf = bbuf.array();
		for(int i = buf.length-1; i >=0; i--)
		{
			list.add(buf[i]);
		}
		return list;
	}
	
	/**
	 * Finishes a frame by appending the payload length (two bytes, low first), the payload, and a
	 * two-byte checksum over the payload only, not the head. headlist is changed in place, so one
	 * head list cannot serve two frames. For a payload of 01 02 the appended tail is 02 00 01 02
	 * FD FF, because the byte sum 3 negates to 0xFFFD. The complete frame is returned even when it
	 * is not written.
	 */
	private static byte[] BuidData(ArrayList<Byte> headlist,ArrayList<Byte> datalist,boolean send)
	{
		byte[] data = null;
		// The length counts payload bytes only; the six head bytes and the two checksum bytes are
		// not included.
		short len = (short)datalist.size();
		//Length
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(len);
		byte[] buf = bbuf.array();
		for(int i = buf.length-1; i >=0; i--)
		{
			headlist.add(buf[i]);
		}
		//Data
		headlist.addAll(datalist);
		//Checksum
		byte[] arr = CalculateCRC(OptUtils.listTobyteArray(datalist),len);
		// CalculateCRC returns its bytes high first, so reversing them here puts the low byte
		// first, like the other fields.
		for(int i = arr.length-1; i >= 0; i--)
		{
			headlist.add(arr[i]);
		}
		data = OptUtils.listTobyteArray(headlist);
		String txt = OptUtils.bytes2HexString(data);
		// Both conditions must hold for a write; with send false the method only builds the frame,
		// which gives callers the bytes without touching the link.
		if(CsysMess.Dm.Online && send)
		{
			CsysMess.Bo.Write(data);
		}
		return data;
	}
	
	/**
	 * Device info request addressed to target id 0xFFFF. It is written without checking Online or
	 * a send flag, so it goes out even while no device is marked online, and it returns nothing.
	 */
	public static void SendBroadcast()
	{
		ArrayList<Byte> list = BuidHead((short)0xFFFF,CFunIndex.FUN_DEV_INFO_GET);
		// The four zero bytes are the length and checksum of an empty payload: length 0 is 00 00,
		// and a byte sum of 0 negates to 0. This matches what BuidData would produce for an empty
		// list, giving a 10-byte frame.
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexString(data);
		CsysMess.Bo.Write(data);
	}
	
	/**
	 * Link status request to the single id pId. Like SendBroadcast, it writes even when
	 * CsysMess.Dm.Online is false, and it builds the same 10-byte frame with an empty payload.
	 */
	public static void SendOnlineTest(short pId)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_LINK_STATUS_GET);
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexString(data);
		CsysMess.Bo.Write(data);
	}
	
	/**
	 * Password read with an empty payload; it has the same 10-byte shape as the other zero-filled
	 * requests and is written only when the device is online and send is set.
	 */
	public static byte[] PwGet(short pId,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_PASSWORD_GET);
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexString(data);
		if(CsysMess.Dm.Online && send)
		{
			CsysMess.Bo.Write(data);
		}
		return data;
	}
	
	/**
	 * Copies pw.PwChars byte for byte as the whole payload, so the length field equals the array
	 * length; no padding or terminator is added.
	 */
	public static byte[] PwSet(short pId,M_Pw pw,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_PASSWORD_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		byte[] buf = pw.PwChars;
		for(int i = 0; i < buf.length; i++)
		{
			datalist.add(buf[i]);
		}
		// An empty PwChars array still gives a well-formed frame whose length and checksum are
		// both zero.
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Factory reset request with an empty payload, written under the same Online and send rule.
	 */
	public static byte[] FacReset(short pId,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_DEV_RESET);
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexString(data);
		if(CsysMess.Dm.Online && send)
		{
			CsysMess.Bo.Write(data);
		}
		return data;
	}

	/**
	 * Preset info read with an empty payload.
	 */
	public static byte[] PstInfoGet(short pId,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_PRESET_INFO_GET);
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexString(data);
		if(CsysMess.Dm.Online && send)
		{
			CsysMess.Bo.Write(data);
		}
		return data;
	}
	
	/**
	 * The payload is the single preset index byte.
	 */
	public static byte[] PstInfoSet(short pId,byte pIndex,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_PRESET_INFO_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * One-byte payload holding the preset index whose name is read.
	 */
	public static byte[] PstNameGet(short pId,byte pIndex,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_PRESET_NAME_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Reads several preset names at once with an empty payload; the request carries no count or
	 * range.
	 */
	public static byte[] PstMultiNameGet(short pId,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_PRESET_NAME_MULTI_GET);
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexString(data);
		if(CsysMess.Dm.Online && send)
		{
			CsysMess.Bo.Write(data);
		}
		return data;
	}
	
	/**
	 * The payload is the preset index followed by the encoded name characters.
	 */
	public static byte[] PstSave(short pId,byte pIndex,String pName,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_PRESET_SAVE);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		char[] cnames = new char[20];
		// %-20s left-justifies the name and pads it with spaces to 20 characters, so "Live"
		// becomes "Live" plus 16 spaces. A name longer than 20 characters is not shortened, and
		// the char array then has more than 20 entries.
		cnames = String.format("%-20s", pName).toCharArray();
		byte[] bufname = OptUtils.getBytes(cnames);
		for(int i = 0; i < bufname.length; i++)
		{
			datalist.add(bufname[i]);
		}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Two-byte payload: the preset index, then the flag byte, in that order.
	 */
	public static byte[] PstCopy(short pId,byte pIndex,byte flag,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_PRESET_WR);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)flag);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Preset load request; the payload is the index alone.
	 */
	public static byte[] PstLoad(short pId,byte pIndex,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_PRESET_LOAD);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Preset delete request; the payload is the index alone.
	 */
	public static byte[] PstDel(short pId,byte pIndex,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_PRESET_DEL);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	//Gain
	public static byte[] ChGainGet(short pId,byte pIndex,byte chId,boolean send)
	{
		// Per-channel gain read with a two-byte payload: the preset index, then the channel id.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_GAIN_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * The payload is the preset index and the number of channels to read.
	 */
	public static byte[] ChGainMultiGet(short pId,byte pIndex,byte count,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_GAIN_MULTI_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)count);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Six-byte payload: preset index, channel id, Gain as two bytes low first, then Mute and
	 * Phase. A Gain of -200 (0xFF38) goes out as 38 FF.
	 */
	public static byte[] ChGainSet(short pId,byte pIndex,byte chId,P_Gain gain,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_GAIN_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		//short -> byte[] -> ArrayList<Byte>
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(gain.Gain);
		byte[] buf = bbuf.array();
		for(int i = buf.length-1; i >=0; i--)
		{
			datalist.add(buf[i]);
		}
		datalist.add(gain.Mute);
		datalist.add(gain.Phase);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Writes the preset index, the entry count, then for each channel Gain (two bytes, low first),
	 * Mute and Phase. The payload is 2 + 4 * count bytes, which is 18 for four channels. An empty
	 * map returns null, and nothing is built or sent.
	 */
	public static byte[] ChGainMultiSet(short pId,byte pIndex,HashMap<String, P_Gain> gainlist,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_GAIN_MULTI_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		Set<String> keys = gainlist.keySet();
		// The count is the map size cast to a signed byte; at 128 entries it becomes -128 and the
		// loop below runs no iterations.
		byte count = (byte)keys.size();
		if(count == 0)
		{
			return null;
		}
		datalist.add(count);
		// Entries are fetched by the names Out0 to Out(count-1), not by walking the key set. The
		// map's iteration order therefore does not matter, but those exact keys must exist: a
		// missing key makes get return null, and the field access then throws
		// NullPointerException.
		for(int i = 0; i < count; i++)
		{
			String key = "Out" + i;
			//short -> byte[] -> ArrayList<Byte>
			ByteBuffer bbuf = ByteBuffer.allocate(2);
			bbuf.putShort(gainlist.get(key).Gain);
			byte[] buf = bbuf.array();
			for(int j = buf.length-1; j >=0; j--)
			{
				datalist.add(buf[j]);
			}
			datalist.add(gainlist.get(key).Mute);
			datalist.add(gainlist.get(key).Phase);
		}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	//Delay
	public static byte[] ChDelayGet(short pId,byte pIndex,byte chId,boolean send)
	{
		// Per-channel delay read with the preset index and channel id.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_DELAY_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * The payload is the preset index and the number of channels to read.
	 */
	public static byte[] ChDelayMultiGet(short pId,byte pIndex,byte count,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_DELAY_MULTI_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)count);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Five-byte payload: preset index, channel id, Time low byte first, then Bypass.
	 */
	public static byte[] ChDelaySet(short pId,byte pIndex,byte chId,P_Delay delay,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_DELAY_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		//short -> byte[] -> ArrayList<Byte>
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(delay.Time);
		byte[] buf = bbuf.array();
		for(int i = buf.length-1; i >=0; i--)
		{
			datalist.add(buf[i]);
		}
		datalist.add(delay.Bypass);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * After the preset index and count, each channel adds three bytes (Time low first, then
	 * Bypass), so the payload is 2 + 3 * count bytes, 14 for four channels. It returns null on an
	 * empty map and looks up keys Out0 upward, as ChGainMultiSet does.
	 */
	public static byte[] ChDelayMultiSet(short pId,byte pIndex,HashMap<String, P_Delay> delaylist,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_DELAY_MULTI_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		Set<String> keys = delaylist.keySet();
		byte count = (byte)keys.size();
		if(count == 0)
		{
			return null;
		}
		datalist.add(count);
		for(int i = 0; i < count; i++)
		{
			String key = "Out" + i;
			//short -> byte[] -> ArrayList<Byte>
			ByteBuffer bbuf = ByteBuffer.allocate(2);
			bbuf.putShort(delaylist.get(key).Time);
			byte[] buf = bbuf.array();
			for(int j = buf.length-1; j >=0; j--)
			{
				datalist.add(buf[j]);
			}
			datalist.add(delaylist.get(key).Bypass);
		}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Sends only the Bypass byte of each P_Delay and leaves Time out, so the payload is 2 + count
	 * bytes. The same null-on-empty and Out-key rules apply.
	 */
	public static byte[] ChDelayMultiBpSet(short pId,byte pIndex,HashMap<String, P_Delay> delaylist,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_DELAY_BYPASS_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		Set<String> keys = delaylist.keySet();
		byte count = (byte)keys.size();
		if(count == 0)
		{
			return null;
		}
		datalist.add(count);
		for(int i = 0; i < count; i++)
		{
			String key = "Out" + i;
			datalist.add(delaylist.get(key).Bypass);
		}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	/**
	 * The payload is the preset index followed by a zero byte; the matching set command keeps the
	 * same zero at the same offset.
	 */
	public static byte[] ChDelayModeGet(short pId,byte pIndex,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_DELAY_MODE_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)0x00);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Seven-byte payload: preset index, a zero byte, X and Y as two bytes each low first, then
	 * Mode.
	 */
	public static byte[] ChDelayModeSet(short pId,byte pIndex,P_DelayMode mode,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_DELAY_MODE_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)0x00);
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(mode.X);
		byte[] buf = bbuf.array();
		for(int j = buf.length-1; j >=0; j--)
		{
			datalist.add(buf[j]);
		}
		// array() returns the same backing array every time, so the X bytes must be copied into
		// datalist before Y overwrites them. clear() resets the position to 0; without it the
		// second putShort would overflow the two-byte buffer and throw BufferOverflowException.
		bbuf.clear();
		bbuf.putShort(mode.Y);
		buf = bbuf.array();
		for(int j = buf.length-1; j >=0; j--)
		{
			datalist.add(buf[j]);
		}
		datalist.add(mode.Mode);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	//EQ
	public static byte[] ChEqGet(short pId,byte pIndex,byte chId,byte eqId,boolean send)
	{
		// EQ band read with a four-byte payload: preset index, channel id, band id and a trailing
		// zero byte.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_EQ_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		datalist.add((byte)eqId);
		datalist.add((byte)0x00);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Uses the same four-byte layout as ChEqGet, with the band count in place of the band id.
	 */
	public static byte[] ChEqMultiGet(short pId,byte pIndex,byte chId,byte count,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_EQ_MULTI_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		datalist.add((byte)count);
		datalist.add((byte)0x00);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Twelve-byte payload: the same four-byte prefix as ChEqGet, then Fc, Gain and Q as two bytes
	 * each low first, then Type and Bypass.
	 */
	public static byte[] ChEqSet(short pId,byte pIndex,byte chId,byte eqId,P_Eq eq,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_EQ_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		datalist.add((byte)eqId);
		datalist.add((byte)0x00);
		// One buffer is reused for all three values; copying each value out before the next
		// clear() keeps one value from overwriting another before it has been taken.
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(eq.Fc);
		byte[] buf = bbuf.array();
		for(int j = buf.length-1; j >=0; j--)
		{
			datalist.add(buf[j]);
		}
		bbuf.clear();
		bbuf.putShort(eq.Gain);
		buf = bbuf.array();
		for(int j = buf.length-1; j >=0; j--)
		{
			datalist.add(buf[j]);
		}
		bbuf.clear();
		bbuf.putShort(eq.Q);
		buf = bbuf.array();
		for(int j = buf.length-1; j >=0; j--)
		{
			datalist.add(buf[j]);
		}
		datalist.add(eq.Type);
		datalist.add(eq.Bypass);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Payload: preset index, channel id, count, a zero byte, then eight bytes per band, for 4 + 8
	 * * count bytes; ten bands give 84 bytes. An empty map returns null.
	 */
	public static byte[] ChEqMultiSet(short pId,byte pIndex,byte chId,HashMap<Integer, P_Eq> eqlist,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_EQ_MULTI_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		Set<Integer> keys = eqlist.keySet();
		byte count = (byte)keys.size();
		if(count == 0)
		{
			return null;
		}
		datalist.add((byte)count);
		datalist.add((byte)0x00);
		// Each band is read as eqlist.get(i), where the int is boxed to Integer and matches the
		// map's Integer keys. Keys must run from 0 to count-1, or get returns null and the access
		// throws NullPointerException.
		for(int i = 0; i < count; i++)
		{
			ByteBuffer bbuf = ByteBuffer.allocate(2);
			bbuf.putShort(eqlist.get(i).Fc);
			byte[] buf = bbuf.array();
			for(int j = buf.length-1; j >=0; j--)
			{
				datalist.add(buf[j]);
			}
			bbuf.clear();
			bbuf.putShort(eqlist.get(i).Gain);
			buf = bbuf.array();
			for(int j = buf.length-1; j >=0; j--)
			{
				datalist.add(buf[j]);
			}
			bbuf.clear();
			bbuf.putShort(eqlist.get(i).Q);
			buf = bbuf.array();
			for(int j = buf.length-1; j >=0; j--)
			{
				datalist.add(buf[j]);
			}
			datalist.add(eqlist.get(i).Type);
			datalist.add(eqlist.get(i).Bypass);
		}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Bypass-only form: preset index, channel id, count, then one Bypass byte per band, for 3 +
	 * count bytes. Unlike ChEqMultiSet, no zero byte follows the count.
	 */
	public static byte[] ChEqMultiBpSet(short pId,byte pIndex,byte chId,HashMap<Integer, P_Eq> eqlist,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_EQ_BYPASS_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		Set<Integer> keys = eqlist.keySet();
		byte count = (byte)keys.size();
		if(count == 0)
		{
			return null;
		}
		datalist.add((byte)count);
		for(int i = 0; i < count; i++)
		{
			datalist.add(eqlist.get(i).Bypass);
		}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * EQ reset for one channel of one preset, with a two-byte payload of preset index and channel
	 * id.
	 */
	public static byte[] ChEqReset(short pId,byte pIndex,byte chId,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_EQ_RESET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	//HP
	public static byte[] ChHpGet(short pId,byte pIndex,byte chId,boolean send)
	{
		// High-pass read with the preset index and channel id.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_HPF_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * The payload is the preset index and the number of channels to read.
	 */
	public static byte[] ChHpMultiGet(short pId,byte pIndex,byte count,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_HPF_MULTI_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)count);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Six-byte payload: preset index, channel id, Fc low byte first, then Type and Bypass.
	 */
	public static byte[] ChHpSet(short pId,byte pIndex,byte chId,P_Hlp hp,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_HPF_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(hp.Fc);
		byte[] buf = bbuf.array();
		for(int j = buf.length-1; j >=0; j--)
		{
			datalist.add(buf[j]);
		}
		datalist.add(hp.Type);
		datalist.add(hp.Bypass);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * After the preset index and count, each channel adds four bytes (Fc low first, Type, Bypass),
	 * so the payload is 2 + 4 * count bytes. It returns null on an empty map and looks up keys
	 * Out0 upward.
	 */
	public static byte[] ChHpMultiSet(short pId,byte pIndex,HashMap<String, P_Hlp> hplist,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_HPF_MULTI_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		Set<String> keys = hplist.keySet();
		byte count = (byte)keys.size();
		if(count == 0)
		{
			return null;
		}
		datalist.add(count);
		for(int i = 0; i < count; i++)
		{
			String key = "Out" + i;
			//short -> byte[] -> ArrayList<Byte>
			ByteBuffer bbuf = ByteBuffer.allocate(2);
			bbuf.putShort(hplist.get(key).Fc);
			byte[] buf = bbuf.array();
			for(int j = buf.length-1; j >=0; j--)
			{
				datalist.add(buf[j]);
			}
			datalist.add(hplist.get(key).Type);
			datalist.add(hplist.get(key).Bypass);
		}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	//LP
	public static byte[] ChLpGet(short pId,byte pIndex,byte chId,boolean send)
	{
		// Low-pass read with the same layout as ChHpGet under the low-pass function id.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_LPF_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * The payload is the preset index and the number of channels to read.
	 */
	public static byte[] ChLpMultiGet(short pId,byte pIndex,byte count,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_LPF_MULTI_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)count);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Same six-byte layout as ChHpSet; P_Hlp serves both filter kinds and only the function id
	 * differs.
	 */
	public static byte[] ChLpSet(short pId,byte pIndex,byte chId,P_Hlp lp,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_LPF_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		datalist.add((byte)chId);
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(lp.Fc);
		byte[] buf = bbuf.array();
		for(int j = buf.length-1; j >=0; j--)
		{
			datalist.add(buf[j]);
		}
		datalist.add(lp.Type);
		datalist.add(lp.Bypass);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Same layout, null-on-empty and Out-key rules as ChHpMultiSet, under the low-pass function
	 * id.
	 */
	public static byte[] ChLpMultiSet(short pId,byte pIndex,HashMap<String, P_Hlp> lplist,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_LPF_MULTI_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)pIndex);
		Set<String> keys = lplist.keySet();
		byte count = (byte)keys.size();
		if(count == 0)
		{
			return null;
		}
		datalist.add(count);
		for(int i = 0; i < count; i++)
		{
			String key = "Out" + i;
			//short -> byte[] -> ArrayList<Byte>
			ByteBuffer bbuf = ByteBuffer.allocate(2);
			bbuf.putShort(lplist.get(key).Fc);
			byte[] buf = bbuf.array();
			for(int j = buf.length-1; j >=0; j--)
			{
				datalist.add(buf[j]);
			}
			datalist.add(lplist.get(key).Type);
			datalist.add(lplist.get(key).Bypass);
		}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	//OutMode
	public static byte[] OutModeGet(short pId,byte chId,boolean send)
	{
		// Output mode commands carry no preset index; the payload is the channel id alone.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_OUTMODE_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)chId);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	/**
	 * The payload is only the channel count.
	 */
	public static byte[] OutModeMultiGet(short pId,byte count,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_OUTMODE_MULTI_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)count);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Four-byte payload: channel id, Site, Side, Spk.
	 */
	public static byte[] OutModeSet(short pId,byte chId,M_OutMode md,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_OUTMODE_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)chId);
		datalist.add(md.Site);
		datalist.add(md.Side);
		datalist.add(md.Spk);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	/**
	 * The payload starts directly with the count, then Site, Side and Spk for each channel, for 1
	 * + 3 * count bytes. It returns null on an empty map and looks up keys Out0 upward.
	 */
	public static byte[] OutModeMultiSet(short pId,HashMap<String, M_OutMode> mdlist,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_OUTMODE_MULTI_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		Set<String> keys = mdlist.keySet();
		byte count = (byte)keys.size();
		if(count == 0)
		{
			return null;
		}
		datalist.add(count);
		for(int i = 0; i < count; i++)
		{
			String key = "Out" + i;
				datalist.add(mdlist.get(key).Site);
				datalist.add(mdlist.get(key).Side);
				datalist.add(mdlist.get(key).Spk);
		}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	//Booster
	public static byte[] BoosterGet(short pId,byte index,boolean send)
	{
		// The payload is the single index byte.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_BOOSTER_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)index);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	/**
	 * Booster read for all entries with an empty payload.
	 */
	public static byte[] BoosterMultiGet(short pId,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_BOOSTER_MULTI_GET);
		//Data
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexString(data);
		if(CsysMess.Dm.Online && send)
		{
			CsysMess.Bo.Write(data);
		}
		return data;
	}
	
	/**
	 * Three-byte payload: bt.Index, then Value low byte first.
	 */
	public static byte[] BoosterSet(short pId,M_Booster bt,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_BOOSTER_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add(bt.Index);
			ByteBuffer bbuf = ByteBuffer.allocate(2);
			bbuf.putShort(bt.Value);
			byte[] buf = bbuf.array();
			for(int j = buf.length-1; j >=0; j--)
			{
				datalist.add(buf[j]);
			}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	 * Writes the count, then only each Value (two bytes, low first), for 1 + 2 * count bytes. A
	 * booster's position in the payload gives its place, and bt.Index is not sent. An empty map
	 * returns null.
	 */
	public static byte[] BoosterMultiSet(short pId,HashMap<Byte, M_Booster> btlist,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_BOOSTER_MULTI_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		Set<Byte> keys = btlist.keySet();
		byte count = (byte)keys.size();
		if(count == 0)
		{
			return null;
		}
		datalist.add(count);
		// The loop variable is a byte, so get(i) boxes it to Byte and matches the Byte keys; an
		// int would box to Integer, never equal a Byte key, and every lookup would return null.
		// Keys must run from 0 to count-1.
		for(byte i = 0; i < count; i++)
		{
			ByteBuffer bbuf = ByteBuffer.allocate(2);
			bbuf.putShort(btlist.get(i).Value);
			byte[] buf = bbuf.array();
			for(int j = buf.length-1; j >=0; j--)
			{
				datalist.add(buf[j]);
			}
		}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	//Master
	public static byte[] MasterVolGet(short pId,boolean send)
	{
		// Master volume read with an empty payload.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_MASTERVOL_GET);
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexString(data);
		if(CsysMess.Dm.Online && send)
		{
			CsysMess.Bo.Write(data);
		}
		return data;
	}
	
	/**
	 * Four-byte payload: Gain low first, Mute, Phase. This is the field order of ChGainSet without
	 * the preset and channel prefix.
	 */
	public static byte[] MasterVolSet(short pId,M_Gain gain,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_MASTERVOL_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(gain.Gain);
		byte[] buf = bbuf.array();
		for(int j = buf.length-1; j >=0; j--)
		{
			datalist.add(buf[j]);
		}
		datalist.add(gain.Mute);
		datalist.add(gain.Phase);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	//RemDelay
	public static byte[] RemDelayGet(short pId,boolean send)
	{
		// Read with an empty payload, written under the usual Online and send rule.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_REMOUT_GET);
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexString(data);
		if(CsysMess.Dm.Online && send)
		{
			CsysMess.Bo.Write(data);
		}
		return data;
	}
	
	/**
	 * Four-byte payload: TimeOn, then TimeOff, each low byte first.
	 */
	public static byte[] RemDelaySet(short pId,M_RemDelay delay,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_REMOUT_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(delay.TimeOn);
		byte[] buf = bbuf.array();
		for(int j = buf.length-1; j >=0; j--)
		{
			datalist.add(buf[j]);
		}
		// A second buffer is used here, so the TimeOn bytes in buf are never overwritten and no
		// clear() is needed.
		ByteBuffer bbuf1 = ByteBuffer.allocate(2);
		bbuf1.putShort(delay.TimeOff);
		byte[] buf1 = bbuf1.array();
		for(int j = buf1.length-1; j >=0; j--)
		{
			datalist.add(buf1[j]);
		}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	//NoiseGate
	public static byte[] NoiseGateGet(short pId,boolean send)
	{
		// Noise gate read with an empty payload.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_NG_GET);
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexString(data);
		if(CsysMess.Dm.Online && send)
		{
			CsysMess.Bo.Write(data);
		}
		return data;
	}
	
	/**
	 * Three-byte payload: Thd low byte first, then Bypass.
	 */
	public static byte[] NoiseGateSet(short pId,M_NoiseGate ng,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_NG_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(ng.Thd);
		byte[] buf = bbuf.array();
		for(int j = buf.length-1; j >=0; j--)
		{
			datalist.add(buf[j]);
		}
		datalist.add(ng.Bypass);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	//Insrc
	public static byte[] InsrcGet(short pId,boolean send)
	{
		// Input source read with an empty payload.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_INSRC_GET);
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexString(data);
		if(CsysMess.Dm.Online && send)
		{
			CsysMess.Bo.Write(data);
		}
		return data;
	}
	
	/**
	 * Two-byte payload: InSrc1, then InSrc2.
	 */
	public static byte[] InsrcSet(short pId,M_InSrc src,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_INSRC_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add(src.InSrc1);
		datalist.add(src.InSrc2);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	//Mix
	public static byte[] MixGet(short pId,byte chId,boolean send)
	{
		// The payload is the channel id alone.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_MIXERS_GET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)chId);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	/**
	 * Reads all mixer settings with an empty payload.
	 */
	public static byte[] MixMultiGet(short pId,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_MIXERS_MULTI_GET);
		//Data
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexString(data);
		if(CsysMess.Dm.Online && send)
		{
			CsysMess.Bo.Write(data);
		}
		return data;
	}
	
	/**
	 * Input gains are read by keys "In0" onward; each gain is one byte.
	 */
	public static byte[] MixSet(short pId,byte chId,HashMap<String, M_Mix> mixlist,boolean send)
	{
		// Payload: channel id, count, then the gains, for 2 + count bytes. An empty map returns
		// null, and a missing In key makes get return null and throws NullPointerException.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_MIXERS_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add((byte)chId);
		Set<String> keys = mixlist.keySet();
		byte count = (byte)keys.size();
		if(count == 0)
		{
			return null;
		}
		datalist.add(count);
		for(int i = 0; i < count; i++)
		{
			String key = "In" + i;
			datalist.add(mixlist.get(key).Gain);
		}
		byte[] data = BuidData(list, datalist,send);
		return data;
	}

	/**
	 * Nested layout: the output count, then for each output (Out0 upward) its own input count
	 * followed by one gain byte per input (In0 upward), so outputs may differ in input count. Two
	 * outputs with four inputs each give 1 + 2 * (1 + 4) = 11 payload bytes. Only the outer map is
	 * checked for emptiness; an empty inner map just writes an input count of 0.
	 */
	public static byte[] MixMultiSet(short pId,HashMap<String, HashMap<String, M_Mix>> mixlist,boolean send)
	{
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_MIXERS_MULTI_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		Set<String> keys = mixlist.keySet();
		byte ocount = (byte)keys.size();
		if(ocount == 0)
		{
			return null;
		}
		datalist.add(ocount);
		for(int i = 0; i < ocount; i++)
		{
			String key = "Out" + i;
			// A missing Out key makes get return null, and the keySet() call then throws
			// NullPointerException.
			Set<String> ikeys = mixlist.get(key).keySet();
			byte icount = (byte)ikeys.size();
			datalist.add(icount);
			for(int j = 0; j < icount; j++)
			{
				String ikey = "In" + j;
				datalist.add(mixlist.get(key).get(ikey).Gain);
			}
		}
		byte[] data = BuidData(list, datalist,send);
		String txt = OptUtils.bytes2HexStringSpace(data);
		return data;
	}

	//SrcAtten
	public static byte[] MainSrcAttenGet(short pId,boolean send)
	{
		// Read with an empty payload, written only when online and send is set.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_MAIN_SRC_ATTEN_GET);
		Byte b = (byte)0x00;
		list.add(b);
		list.add(b);
		list.add(b);
		list.add(b);
		byte[] data = OptUtils.listTobyteArray(list);
		String txt = OptUtils.bytes2HexStringSpace(data);
		if(CsysMess.Dm.Online && send)
		{
			CsysMess.Bo.Write(data);
		}
		return data;
	}
	
	/**
	 * Payload is a single byte, the attenuation value.
	 */
	public static byte[] MainSrcAttenSet(short pId,M_SrcAtten srcAtt,boolean send)
	{
		// No preset or channel prefix is added, so the whole frame is 11 bytes.
		ArrayList<Byte> list = BuidHead(pId,CFunIndex.FUN_AM_MAIN_SRC_ATTEN_SET);
		ArrayList<Byte> datalist = new ArrayList<Byte>();
		//Data
		datalist.add(srcAtt.Value);
		byte[] data = BuidData(list, datalist,send);
		return data;
	}
	
	/**
	  * 计算校验和（字节和取补码）
	  * @param frame 数据
	  * @param size 参与计算的字节数
	  * @return 校验和（大端两字节）
	  */
	 private static byte[] CalculateCRC(byte[] frame,short size)
	 {
	  int i;
	  // The short accumulator wraps modulo 65536, so a sum past 0xFFFF keeps only its low 16 bits.
	  short checksum = 0;
	  for (i = 0; i < size; i++)
	  {
	   // Masking with 0xff adds each byte as a value from 0 to 255; without it, bytes 0x80 and
	   // above would subtract. The compound += narrows the result back to short without a cast.
	   checksum += frame[i] & 0xff;
	  }
	  // Two's-complement negation makes the payload byte sum plus the checksum equal 0 modulo
	  // 65536. Bytes 01 02 sum to 3 and give 0xFFFD; an empty payload gives 0.
	  checksum = (short)(~checksum+1);
	  
	  // The checksum is placed high byte first here; BuidData reverses it when appending.
	  ByteBuffer bbuf = ByteBuffer.allocate(2);
	  bbuf.putShort(checksum);
	  byte[] buf = bbuf.array();
	  
	  return buf;
	 }
}

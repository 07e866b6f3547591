package com.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.DevMess;
import com.cyvotra.mode.M_Booster;
import com.cyvotra.mode.M_Mix;
import com.cyvotra.mode.M_OutMode;
import com.cyvotra.mode.P_Delay;
import com.cyvotra.mode.P_Eq;
import com.cyvotra.mode.P_Gain;
import com.cyvotra.mode.P_Hlp;
import com.ui.aty.R;
import com.ui.table.DataRow;
import com.ui.table.DataTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Shared helpers of the screens: the default device model, the frame queues written one per
 * device reply, the L/R channel link, delay units and view placement.
 */
public class CCommon {

	/**
	 * Speed of sound in cm per ms (343 m/s).
	 */
	private static final float SOUND_CM = 34.3f;
	/**
	 * Length of the password field the device answers to function 5.
	 */
	private static final int PW_LEN = 8;

	/**
	 * Labels of Site 0..3.
	 */
	private static final int[] SITES = {R.string.out_site_0, R.string.out_site_1, R.string.out_site_2, R.string.out_site_3};
	/**
	 * Labels of the speaker codes 1..8 (code 5 is not used).
	 */
	private static final int[] SPKS = {0, R.string.out_spk_1, R.string.out_spk_2, R.string.out_spk_3, R.string.out_spk_4, 0, R.string.out_spk_6, R.string.out_spk_7, R.string.out_spk_8};

	/**
	 * L/R link switched on in the channel tab.
	 */
	public static boolean LrLink = false;
	/**
	 * Per channel ("OutN") GEQ (true) or PEQ (false) mode of the EQ tab.
	 */
	public static HashMap<String, Boolean> GeqMap = new HashMap<String, Boolean>();

	/**
	 * Default model of a product from its devs_app.xml row; null for a product without a row.
	 * The output count comes from the "site" list, the EQ band count from the "eqfc" list.
	 */
	public static DevMess InlitDevMess(short proId) {
		// With no table loaded the result is null, as for a product without a row.
		if (CsysMess.DeviceDt == null) return null;
		// The id is read unsigned, e.g. (short)0x8001 looks up "32769", not "-32767".
		DataTable dev = CsysMess.DeviceDt.Select("proid", String.valueOf(proId & 0xFFFF));
		if (dev == null || dev.GetRows().size() == 0) return null;
		DataRow row = dev.GetRow(0);
		int innum = Integer.valueOf(row.getValue("innum").toString());
		// Each list below must have at least as many entries as "site"; entry i is read for output
		// i, so a shorter list throws ArrayIndexOutOfBoundsException.
		String[] sites = row.getValue("site").toString().split(",");
		String[] sides = row.getValue("side").toString().split(",");
		String[] spks = row.getValue("spk").toString().split(",");
		String[] hfcs = row.getValue("hfc").toString().split(",");
		String[] hbps = row.getValue("hbp").toString().split(",");
		String[] htps = row.getValue("htype").toString().split(",");
		String[] lfcs = row.getValue("lfc").toString().split(",");
		String[] lbps = row.getValue("lbp").toString().split(",");
		String[] ltps = row.getValue("ltype").toString().split(",");
		String[] eqfcs = row.getValue("eqfc").toString().split(",");
		// One Q for every band of every output.
		short eqq = Short.valueOf(row.getValue("eqq").toString());

		DevMess dm = new DevMess();
		dm.DevInfo.ProId = proId;
		// An all-zero password field until the device answers function 5.
		dm.DevPw.PwChars = new byte[PW_LEN];
		// Four boosters, keyed 0..3, for every product.
		for (byte i = 0; i < 4; i++) {
			M_Booster bt = new M_Booster();
			bt.Index = i;
			dm.BoosterList.put(i, bt);
		}
		for (int i = 0; i < sites.length; i++) {
			// Keys must stay "Out0".."OutN-1": other methods rebuild keys as "Out" + i and parse
			// the channel number back out of them.
			String key = "Out" + i;
			dm.ChGainList.put(key, new P_Gain());
			dm.DelayList.put(key, new P_Delay());
			M_OutMode md = new M_OutMode();
			md.Site = Byte.parseByte(sites[i]);
			md.Side = Byte.parseByte(sides[i]);
			md.Spk = Byte.parseByte(spks[i]);
			dm.OutModeList.put(key, md);
			P_Hlp hp = new P_Hlp();
			hp.Fc = Short.valueOf(hfcs[i]);
			hp.Type = Byte.parseByte(htps[i]);
			hp.Bypass = Byte.parseByte(hbps[i]);
			dm.HpList.put(key, hp);
			P_Hlp lp = new P_Hlp();
			lp.Fc = Short.valueOf(lfcs[i]);
			lp.Type = Byte.parseByte(ltps[i]);
			lp.Bypass = Byte.parseByte(lbps[i]);
			dm.LpList.put(key, lp);
			HashMap<Integer, P_Eq> eqs = new HashMap<Integer, P_Eq>();
			// Every output gets the same band frequencies, in the order of the "eqfc" list.
			for (int j = 0; j < eqfcs.length; j++) {
				P_Eq eq = new P_Eq();
				eq.Fc = Short.valueOf(eqfcs[j]);
				eq.Q = eqq;
				eqs.put(j, eq);
			}
			dm.EqList.put(key, eqs);
			HashMap<String, M_Mix> mixs = new HashMap<String, M_Mix>();
			MixDefault(mixs, md, innum);
			dm.MixList.put(key, mixs);
		}
		// The first source of the "inputs" list, so the mix tab finds its inputs offline.
		String[] inputs = row.getValue("inputs").toString().split("\\|");
		// The "inputs" entries are split at '|' and each begins with a number before ':', e.g.
		// "2:x|5:y" gives 2; Byte.valueOf throws for a value outside -128..127.
		dm.InSrc.InSrc1 = Byte.valueOf(inputs[0].split(":")[0]);
		return dm;
	}

	/**
	 * Mix of one output from its mode: no speaker gets no input, a left output (Side 1) the even
	 * inputs, a right output (Side 2) the odd inputs, any other output all inputs.
	 */
	private static void MixDefault(HashMap<String, M_Mix> mixs, M_OutMode md, int innum) {
		for (int i = 0; i < innum; i++) {
			String ikey = "In" + i;
			// Existing mix objects are updated in place; only missing inputs get a new one.
			M_Mix mix = mixs.get(ikey);
			if (mix == null) {
				mix = new M_Mix();
				mixs.put(ikey, mix);
			}
			// Spk 0 or -1 is "no speaker", as in getOutputText.
			if (md.Spk == 0 || md.Spk == -1) {
				mix.Gain = 0;
			} else if (md.Side == 1) {
				// Inputs count from 0, e.g. innum 4 on a left output gives In0 and In2 100, In1
				// and In3 0.
				mix.Gain = (byte) (i % 2 == 0 ? 100 : 0);
			} else if (md.Side == 2) {
				mix.Gain = (byte) (i % 2 == 1 ? 100 : 0);
			} else {
				mix.Gain = 100;
			}
		}
	}

	/**
	 * Resets the mix of outKey from its output mode and returns the mix frame, not sent.
	 */
	public static byte[] SetMixDefault(String outKey) {
		// Needs DeviceDt loaded with a row for the current product; there is no null check here.
		DataTable dev = CsysMess.DeviceDt.Select("proid", String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xFFFF));
		int innum = Integer.valueOf(dev.GetRow(0).getValue("innum").toString());
		HashMap<String, M_Mix> mixs = CsysMess.Dm.MixList.get(outKey);
		if (mixs == null) {
			mixs = new HashMap<String, M_Mix>();
			CsysMess.Dm.MixList.put(outKey, mixs);
		}
		MixDefault(mixs, CsysMess.Dm.OutModeList.get(outKey), innum);
		// E.g. "Out3" gives channel 3.
		byte chId = Byte.valueOf(outKey.replace("Out", ""));
		return AmFunBuild.MixSet(CsysMess.Dm.DevInfo.ProId, chId, mixs, false);
	}

	/**
	 * Read-back of everything the screens show, after connecting.
	 */
	public static Queue<byte[]> GetDevAllData(byte pIndex) {
		short id = CsysMess.Dm.DevInfo.ProId;
		// The output count is the number of gain entries, cast to byte.
		byte count = (byte) CsysMess.Dm.ChGainList.size();
		Queue<byte[]> queue = new LinkedList<byte[]>();
		// Frames go out in queue order, one per device reply; the preset frames come last.
		queue.add(AmFunBuild.PwGet(id, false));
		queue.add(AmFunBuild.PstInfoGet(id, false));
		queue.add(AmFunBuild.PstMultiNameGet(id, false));
		queue.add(AmFunBuild.MasterVolGet(id, false));
		queue.add(AmFunBuild.BoosterMultiGet(id, false));
		queue.add(AmFunBuild.InsrcGet(id, false));
		queue.add(AmFunBuild.MainSrcAttenGet(id, false));
		queue.add(AmFunBuild.NoiseGateGet(id, false));
		queue.add(AmFunBuild.RemDelayGet(id, false));
		queue.add(AmFunBuild.OutModeMultiGet(id, count, false));
		queue.add(AmFunBuild.MixMultiGet(id, false));
		queue.addAll(GetDevPresetData(pIndex));
		return queue;
	}

	/**
	 * Read-back of the channel settings of preset pIndex.
	 */
	public static Queue<byte[]> GetDevPresetData(byte pIndex) {
		short id = CsysMess.Dm.DevInfo.ProId;
		byte count = (byte) CsysMess.Dm.ChGainList.size();
		Queue<byte[]> queue = new LinkedList<byte[]>();
		queue.add(AmFunBuild.ChGainMultiGet(id, pIndex, count, false));
		queue.add(AmFunBuild.ChDelayMultiGet(id, pIndex, count, false));
		queue.add(AmFunBuild.ChDelayModeGet(id, pIndex, false));
		queue.add(AmFunBuild.ChHpMultiGet(id, pIndex, count, false));
		queue.add(AmFunBuild.ChLpMultiGet(id, pIndex, count, false));
		for (int i = 0; i < count; i++) {
			// Needs an EqList entry for every key "Out0".."Out(count-1)"; a missing one throws
			// NullPointerException.
			byte bands = (byte) CsysMess.Dm.EqList.get("Out" + i).size();
			queue.add(AmFunBuild.ChEqMultiGet(id, pIndex, (byte) i, bands, false));
		}
		return queue;
	}

	/**
	 * Writes the whole model, after a preset file has been loaded into it.
	 */
	public static Queue<byte[]> SetDevAllData(byte pIndex) {
		return SetDevAllData(CsysMess.Dm, pIndex);
	}

	/**
	 * The SET frames of the whole of model dm, not sent.
	 */
	public static Queue<byte[]> SetDevAllData(DevMess dm, byte pIndex) {
		short id = dm.DevInfo.ProId;
		Queue<byte[]> queue = new LinkedList<byte[]>();
		AddData(queue, AmFunBuild.MasterVolSet(id, dm.MainGain, false));
		AddData(queue, AmFunBuild.BoosterMultiSet(id, dm.BoosterList, false));
		AddData(queue, AmFunBuild.InsrcSet(id, dm.InSrc, false));
		AddData(queue, AmFunBuild.MainSrcAttenSet(id, dm.SrcAtten, false));
		AddData(queue, AmFunBuild.NoiseGateSet(id, dm.NoiseGate, false));
		AddData(queue, AmFunBuild.RemDelaySet(id, dm.RemDelay, false));
		AddData(queue, AmFunBuild.OutModeMultiSet(id, dm.OutModeList, false));
		AddData(queue, AmFunBuild.MixMultiSet(id, dm.MixList, false));
		AddData(queue, AmFunBuild.ChGainMultiSet(id, pIndex, dm.ChGainList, false));
		AddData(queue, AmFunBuild.ChDelayMultiSet(id, pIndex, dm.DelayList, false));
		AddData(queue, AmFunBuild.ChDelayModeSet(id, pIndex, dm.DelayMode, false));
		AddData(queue, AmFunBuild.ChHpMultiSet(id, pIndex, dm.HpList, false));
		AddData(queue, AmFunBuild.ChLpMultiSet(id, pIndex, dm.LpList, false));
		// The EqList size serves as the channel count, so its keys must run without gaps from
		// Out0.
		for (int i = 0; i < dm.EqList.size(); i++) {
			AddData(queue, AmFunBuild.ChEqMultiSet(id, pIndex, (byte) i, dm.EqList.get("Out" + i), false));
		}
		return queue;
	}

	/**
	 * Writes the settings CopyChn copies into channel chn (SET frames only, each answered by an
	 * ACK).
	 */
	public static Queue<byte[]> setChData(byte pIndex, String chn) {
		DevMess dm = CsysMess.Dm;
		short id = dm.DevInfo.ProId;
		byte chId = Byte.valueOf(chn.replace("Out", ""));
		Queue<byte[]> queue = new LinkedList<byte[]>();
		// Single-set frames are added directly; only the EQ multi-set can be null, when chn has no
		// bands.
		queue.add(AmFunBuild.ChGainSet(id, pIndex, chId, dm.ChGainList.get(chn), false));
		queue.add(AmFunBuild.ChHpSet(id, pIndex, chId, dm.HpList.get(chn), false));
		queue.add(AmFunBuild.ChLpSet(id, pIndex, chId, dm.LpList.get(chn), false));
		AddData(queue, AmFunBuild.ChEqMultiSet(id, pIndex, chId, dm.EqList.get(chn), false));
		return queue;
	}

	/**
	 * The multi-set builders return null for an empty map; the queue takes no null.
	 */
	private static void AddData(Queue<byte[]> queue, byte[] data) {
		if (data != null) queue.add(data);
	}

	/**
	 * Partner of chn while the L/R link is on: the other side (Side 1/2) with the same site and
	 * speaker. "" when the link is off or there is no partner.
	 */
	public static String FindLinkChannel(String chn) {
		// Returns "" rather than null, so callers can test with equals("").
		if (!LrLink) return "";
		M_OutMode md = CsysMess.Dm.OutModeList.get(chn);
		if (md == null || md.Spk == 0 || md.Spk == -1) return "";
		if (md.Side != 1 && md.Side != 2) return "";
		// Scans "Out0" upward; the first matching output is the partner.
		for (int i = 0; i < CsysMess.Dm.OutModeList.size(); i++) {
			String key = "Out" + i;
			M_OutMode m = CsysMess.Dm.OutModeList.get(key);
			if (key.equals(chn) || m == null) continue;
			// 3 - Side turns 1 into 2 and 2 into 1.
			if (m.Site == md.Site && m.Spk == md.Spk && m.Side == 3 - md.Side) return key;
		}
		return "";
	}

	/**
	 * Copies gain, HP, LP and the EQ bands of from into the objects of to. Output mode, delay and
	 * mix stay per channel.
	 */
	public static void CopyChn(String from, String to) {
		DevMess dm = CsysMess.Dm;
		// Copy writes into the objects of to, so the maps keep the same objects.
		dm.ChGainList.get(from).Copy(dm.ChGainList.get(to));
		dm.HpList.get(from).Copy(dm.HpList.get(to));
		dm.LpList.get(from).Copy(dm.LpList.get(to));
		HashMap<Integer, P_Eq> feqs = dm.EqList.get(from);
		HashMap<Integer, P_Eq> teqs = dm.EqList.get(to);
		// Only bands both channels have are copied, e.g. 10 into 8 copies bands 0..7.
		for (int j = 0; j < feqs.size() && j < teqs.size(); j++) {
			feqs.get(j).Copy(teqs.get(j));
		}
	}

	/**
	 * Copies the edited gain ("Gain") or EQ band id ("Eq") of chn to its partner and sends it.
	 */
	public static void SendLink(String kind, String chn, int id) {
		String link = FindLinkChannel(chn);
		if (link.equals("")) return;
		DevMess dm = CsysMess.Dm;
		byte linkNo = Byte.valueOf(link.replace("Out", ""));
		if (kind.equals("Gain")) {
			dm.ChGainList.get(chn).Copy(dm.ChGainList.get(link));
			// Always preset 0, and the returned frame is not used; setChData and the queue
			// builders pass false and queue what comes back.
			AmFunBuild.ChGainSet(dm.DevInfo.ProId, (byte) 0, linkNo, dm.ChGainList.get(link), true);
		} else if (kind.equals("Eq")) {
			// A band the partner does not have is not copied.
			if (id >= dm.EqList.get(link).size()) return;
			dm.EqList.get(chn).get(id).Copy(dm.EqList.get(link).get(id));
			AmFunBuild.ChEqSet(dm.DevInfo.ProId, (byte) 0, linkNo, (byte) id, dm.EqList.get(link).get(id), true);
		}
	}

	/**
	 * Copies the HP ("Hp") or LP ("Lp") filter of chn to its partner and sends it.
	 */
	public static void SendHlpLink(String kind, String chn) {
		String link = FindLinkChannel(chn);
		if (link.equals("")) return;
		DevMess dm = CsysMess.Dm;
		byte linkNo = Byte.valueOf(link.replace("Out", ""));
		if (kind.equals("Hp")) {
			dm.HpList.get(chn).Copy(dm.HpList.get(link));
			AmFunBuild.ChHpSet(dm.DevInfo.ProId, (byte) 0, linkNo, dm.HpList.get(link), true);
		} else if (kind.equals("Lp")) {
			dm.LpList.get(chn).Copy(dm.LpList.get(link));
			AmFunBuild.ChLpSet(dm.DevInfo.ProId, (byte) 0, linkNo, dm.LpList.get(link), true);
		}
	}

	/**
	 * Delay in ms to "ms", "cm" or "in" (distance sound travels in that time).
	 */
	public static float MsToOther(float ms, String unit) {
		// E.g. 10 ms gives 343 cm, or about 135 in.
		if (unit.equals("cm")) return ms * SOUND_CM;
		if (unit.equals("in")) return ms * SOUND_CM / 2.54f;
		return ms;
	}

	/**
	 * Inverse of MsToOther.
	 */
	public static float OtherToMs(float value, String unit) {
		if (unit.equals("cm")) return value / SOUND_CM;
		// E.g. 343 cm gives 10 ms.
		if (unit.equals("in")) return value * 2.54f / SOUND_CM;
		return value;
	}

	/**
	 * Places v by its left margin; its other layout rules stay.
	 */
	public static void setLayoutX(View v, int x) {
		// The parent's layout params must be MarginLayoutParams, or the cast throws
		// ClassCastException.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lp.leftMargin = x;
		// Setting the params again makes the view lay out at the new margin; changing the field
		// alone does not.
		v.setLayoutParams(lp);
	}

	/**
	 * Places v by its top margin; its other layout rules stay.
	 */
	public static void setLayoutY(View v, int y) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lp.topMargin = y;
		v.setLayoutParams(lp);
	}

	public static void setLayoutXY(View v, int x, int y) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;
		v.setLayoutParams(lp);
	}

	public static View getViewByName(View root, String name) {
		// The id is looked up by name at run time, so name must match an id declared in the app's
		// resources.
		return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
	}

	/**
	 * Pads s on the right with pad up to totalLength characters.
	 */
	public static String padRight(String s, int totalLength, char pad) {
		StringBuilder sb = new StringBuilder(s);
		// A string already totalLength or longer comes back unchanged, not cut.
		while (sb.length() < totalLength) {
			sb.append(pad);
		}
		return sb.toString();
	}

	/**
	 * Label of an output mode: position (site), side and speaker, e.g. "Front L Tweeter".
	 */
	public static String getOutputText(Context ctx, byte site, byte side, byte spk) {
		if (spk == 0 || spk == -1) return ctx.getString(R.string.out_none);
		StringBuilder sb = new StringBuilder();
		if (site >= 0 && site < SITES.length) sb.append(ctx.getString(SITES[site])).append(" ");
		if (side == 1) sb.append(ctx.getString(R.string.out_side_1)).append(" ");
		if (side == 2) sb.append(ctx.getString(R.string.out_side_2)).append(" ");
		// A code with label 0 (5) or out of range adds no speaker word; trim drops the trailing
		// space.
		if (spk > 0 && spk < SPKS.length && SPKS[spk] != 0) sb.append(ctx.getString(SPKS[spk]));
		return sb.toString().trim();
	}

	/**
	 * o and everything it refers to must be Serializable, or writeObject throws
	 * NotSerializableException.
	 */
	public static byte[] objectToByteArray(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(o);
		// Closing flushes the object stream into bos before its bytes are read.
		oos.close();
		return bos.toByteArray();
	}

	/**
	 * null when bytes hold no readable object.
	 */
	public static Object byteArrayToObject(byte[] bytes) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object o = ois.readObject();
			ois.close();
			return o;
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}
}

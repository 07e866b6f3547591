/*
 * Decodes reply frames from the device into the shared state held in CsysMess.Dm, with one static
 * method per kind of reply. Each method reads its payload from index 8 onward, leaves the first
 * eight bytes unread, and writes into objects that already exist in Dm instead of returning a
 * value. Two-byte values arrive low byte first; each is turned into a short by swapping the pair
 * and reading it through a big-endian ByteBuffer. Every method checks the frame length first and
 * returns silently when the frame is too short. List parsers can stop part way and keep the
 * entries already written. CsysMess.Dm must be assigned before any call.
 */
package com.cyvotra.comm;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AmAnalFun {

    /**
     * True when rdata is non-null and holds at least end bytes, so indices 0 to end-1 can be read;
     * end is exclusive, so reading bytes 8 through 16 needs end 17.
     */
    private static boolean hasBytes(byte[] rdata, int end) {
        return rdata != null && end <= rdata.length;
    }

    //分析设备信息
    public static void AnalInfo(byte[] rdata) {
        // Layout from index 8: a two-byte ProId, then Addr, three version bytes, Year, Month and
        // Date at one byte each, ending at index 16.
        int offset = 8;
        if (!hasBytes(rdata, offset + 9)) {
            return;
        }
        //数据低字节在前，交换后按大端读取short
        byte[] buf = {rdata[offset + 1], rdata[offset]};
        // A new ByteBuffer is big-endian, so the swapped pair reads as a little-endian value:
        // bytes 0x34, 0x12 at indices 8 and 9 become {0x12, 0x34}, and getShort returns 0x1234
        // (4660).
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        // put leaves the position at 2, so it is reset to 0 before getShort, which would otherwise
        // throw BufferUnderflowException; the call goes through Buffer so it binds to
        // Buffer.position(int) rather than the covariant ByteBuffer override that only newer Java
        // versions declare.
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        // getShort is signed, so a raw value above 0x7FFF is stored as a negative number.
        CsysMess.Dm.DevInfo.ProId = bbuf.getShort();
        offset += 2;
        CsysMess.Dm.DevInfo.Addr = rdata[offset];
        CsysMess.Dm.DevInfo.Ver1 = rdata[++offset];
        CsysMess.Dm.DevInfo.Ver2 = rdata[++offset];
        CsysMess.Dm.DevInfo.Ver3 = rdata[++offset];
        CsysMess.Dm.DevInfo.Year = rdata[++offset];
        CsysMess.Dm.DevInfo.Month = rdata[++offset];
        CsysMess.Dm.DevInfo.Date = rdata[++offset];
    }

    //分析密码修改
    public static void AnalPw(byte[] rdata) {
        // Copies exactly PwChars.length bytes from index 8 into the existing PwChars array in
        // place; the length check uses that same length, so the copy stays inside the frame.
        int offset = 8;
        if (!hasBytes(rdata, offset + CsysMess.Dm.DevPw.PwChars.length)) {
            return;
        }
        System.arraycopy(rdata, offset, CsysMess.Dm.DevPw.PwChars, 0, CsysMess.Dm.DevPw.PwChars.length);
    }

    //分析当前预设数据
    public static void AnalPstInfo(byte[] rdata) {
        // Reads StartUp at index 8, Current at 9 and a 16-bit Valid at 10-11.
        int offset = 8;
        if (!hasBytes(rdata, offset + 4)) {
            return;
        }
        CsysMess.Dm.PstInfo.StartUp = rdata[offset];
        CsysMess.Dm.PstInfo.Current = rdata[++offset];
        ++offset;
        byte[] buf = {rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        CsysMess.Dm.PstInfo.Valid = bbuf.getShort();
        // Called only after Valid has been replaced, so it sees the new value.
        CsysMess.Dm.PstInfo.Valids();
    }

    //分析单个预设名称
    public static void AnalPstName(byte[] rdata){
        // The frame holds a preset id at index 8 and a 20-byte name at 9 through 28, so 29 bytes
        // are required.
        int offset=8;
        if (!hasBytes(rdata, offset + 21)) {
            return;
        }
        int id=rdata[offset];
        // The id is a signed byte, so raw values 0x80 to 0xFF become negative and are rejected
        // here, along with ids past the end of PstNames.
        if (id < 0 || id >= CsysMess.Dm.PstNames.length) {
            return;
        }
        byte[] tmp = new byte[20];
        // ++offset steps past the id byte so the copy starts at the first name byte.
        System.arraycopy(rdata, ++offset, tmp, 0, tmp.length);
        char[] chars=OptUtils.getChars(tmp);
        // trim removes characters at or below U+0020 from both ends, so space or control fill
        // around the name is dropped.
        String name=new  String(chars).trim();
        CsysMess.Dm.PstNames[id] = name;
    }

    //分析全部预设名称
    public static void AnalPstNames(byte[] rdata) {
        // Index 8 holds a record count, followed by 21-byte records of an id plus 20 name bytes;
        // with a count of 2 the records span 9 to 29 and 30 to 50.
        int offset = 8;
        if (!hasBytes(rdata, offset + 1)) {
            return;
        }
        byte count = rdata[offset++];
        // A count byte of 0x80 or more is negative, so the loop does not run.
        for (int i = 0; i < count; i++) {
            if (!hasBytes(rdata, offset + 21)) {
                return;
            }
            int id=rdata[offset];
            byte[] tmp = new byte[20];
            System.arraycopy(rdata, ++offset, tmp, 0, tmp.length);
            char[] chars=OptUtils.getChars(tmp);
            String name=new  String(chars).trim();
            // A record with an out-of-range id is skipped, but offset still advances below, so the
            // records after it stay aligned.
            if (id >= 0 && id < CsysMess.Dm.PstNames.length) {
                CsysMess.Dm.PstNames[id] = name;
            }
            offset+=tmp.length;
        }

    }

    //分析单组增益数据
    public static void AnalChGain(byte[] rdata) {
        // Layout: index 8 is skipped, 9 is the channel number, 10-11 the gain, 12 Mute and 13
        // Phase, for 14 bytes in total.
        int offset = 8;
        if (!hasBytes(rdata, offset + 6)) {
            return;
        }
        offset++;
        int channelId=rdata[offset];
        // Entries are keyed by "Out" plus the channel number, so channel 3 gives "Out3"; a number
        // with no entry ends parsing with nothing changed.
        String key="Out"+channelId;
        if (CsysMess.Dm.ChGainList.get(key) == null) {
            return;
        }
        offset++;
        byte[] buf = {rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        CsysMess.Dm.ChGainList.get(key).Gain= bbuf.getShort();
        offset += 2;
        CsysMess.Dm.ChGainList.get(key).Mute=rdata[offset];
        CsysMess.Dm.ChGainList.get(key).Phase=rdata[++offset];
    }
    //分析所有增益数据
    public static void AnalChGains(byte[]rdata) {
        // Index 8 is skipped and 9 holds the count; 4-byte records of gain, Mute and Phase start
        // at 10, so record i begins at 10 + 4*i.
        int offset=8;
        if (!hasBytes(rdata, offset + 2)) {
            return;
        }
        offset++;
        byte count=rdata[offset];
        offset++;
        for (int i = 0; i < count; i++) {
            // Records carry no channel number, so record i always goes to "Out" + i.
            String key="Out"+i;
            // Returning here keeps the records already applied and drops only the rest.
            if (!hasBytes(rdata, offset + 4) || CsysMess.Dm.ChGainList.get(key) == null) {
                return;
            }
            byte[] buf = {rdata[offset + 1], rdata[offset]};
            ByteBuffer bbuf = ByteBuffer.allocate(2);
            bbuf.put(buf);
            ((Buffer) bbuf).position(0);
            CsysMess.Dm.ChGainList.get(key).Gain= bbuf.getShort();
            offset+=2;
            CsysMess.Dm.ChGainList.get(key).Mute=rdata[offset];
            CsysMess.Dm.ChGainList.get(key).Phase=rdata[++offset];
            ++offset;
        }
    }

    //分析单个延时数据
    public static void AnalChDelay(byte[] rdata) {
        // Same shape as the gain reply minus one byte: channel at 9, Time at 10-11 and Bypass at
        // 12.
        int offset = 8;
        if (!hasBytes(rdata, offset + 5)) {
            return;
        }
        offset++;
        int channelId=rdata[offset];
        String key="Out"+channelId;
        if (CsysMess.Dm.DelayList.get(key) == null) {
            return;
        }
        offset++;
        byte[] buf = {rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        CsysMess.Dm.DelayList.get(key).Time= bbuf.getShort();
        offset += 2;
        CsysMess.Dm.DelayList.get(key).Bypass=rdata[offset];
    }
    //分析所有延时数据
    public static void AnalChDelays(byte[] rdata) {
        // Count at 9, then 3-byte records of Time and Bypass from index 10; record i starts at 10
        // + 3*i and goes to "Out" + i.
        int offset=8;
        if (!hasBytes(rdata, offset + 2)) {
            return;
        }
        offset++;
        byte count=rdata[offset];
        offset++;
        for (int i = 0; i < count; i++) {
            String key="Out"+i;
            if (!hasBytes(rdata, offset + 3) || CsysMess.Dm.DelayList.get(key) == null) {
                return;
            }
            byte[] buf = {rdata[offset + 1], rdata[offset]};
            ByteBuffer bbuf = ByteBuffer.allocate(2);
            bbuf.put(buf);
            ((Buffer) bbuf).position(0);
            CsysMess.Dm.DelayList.get(key).Time= bbuf.getShort();
            offset+=2;
            CsysMess.Dm.DelayList.get(key).Bypass=rdata[offset];
            ++offset;
        }
    }

    //分析延时模式
    public static void AnalChDelayMode(byte[] rdata) {
        // Bytes 8 and 9 are skipped; X is read from 10-11, Y from 12-13 and Mode from 14, so 15
        // bytes are required.
        int offset = 8;
        if (!hasBytes(rdata, offset + 7)) {
            return;
        }
        offset += 2;
        byte[] buf = {rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        CsysMess.Dm.DelayMode.X = bbuf.getShort();
        offset += 2;
        buf = new byte[]{rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf1 = ByteBuffer.allocate(2);
        bbuf1.put(buf);
        ((Buffer) bbuf1).position(0);
        CsysMess.Dm.DelayMode.Y = bbuf1.getShort();
        // offset still points at Y's first byte (12), so offset + 2 is index 14.
        CsysMess.Dm.DelayMode.Mode = rdata[offset+ 2];
    }

    //分析单个EQ数据
    public static void AnalEq(byte[] rdata){
        // Layout: 8 skipped, 9 channel, 10 band index, 11 skipped, then Fc 12-13, Gain 14-15, Q
        // 16-17, Type 18 and Bypass 19.
        int offset = 8;
        if (!hasBytes(rdata, offset + 12)) {
            return;
        }
        offset++;
        int channelId=rdata[offset];
        String key="Out"+channelId;
        int index=rdata[++offset];
        // The band index must fall inside the channel's EQ list, which also rejects negative index
        // bytes.
        if (CsysMess.Dm.EqList.get(key) == null || index < 0 || index >= CsysMess.Dm.EqList.get(key).size()) {
            return;
        }
        // Moves from the index byte at 10 to 12, skipping byte 11.
        offset += 2;

        byte[] buf = {rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        CsysMess.Dm.EqList.get(key).get(index).Fc= bbuf.getShort();
        offset += 2;
        buf = new byte[]{rdata[offset + 1], rdata[offset]};
        bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        CsysMess.Dm.EqList.get(key).get(index).Gain= bbuf.getShort();
        offset += 2;
        byte[] buf1 = {rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf1 = ByteBuffer.allocate(2);
        bbuf1.put(buf1);
        ((Buffer) bbuf1).position(0);
        CsysMess.Dm.EqList.get(key).get(index).Q= bbuf1.getShort();
        offset += 2;
        CsysMess.Dm.EqList.get(key).get(index).Type=rdata[offset];
        CsysMess.Dm.EqList.get(key).get(index).Bypass=rdata[++offset];
    }
    //分析所有EQ数据
    public static void AnalEqs(byte[] rdata){
        // Layout: 8 skipped, 9 channel, 10 band count, 11 skipped, then 8-byte band records from
        // 12 holding Fc, Gain and Q (two bytes each), Type and Bypass; every record belongs to
        // this one channel.
        int offset = 8;
        if (!hasBytes(rdata, offset + 3)) {
            return;
        }
        offset++;
        int channelId=rdata[offset];
        String key="Out"+channelId;
        if (CsysMess.Dm.EqList.get(key) == null) {
            return;
        }
        // count is widened from a signed byte, so values of 0x80 and above make it negative and no
        // bands are read.
        int count=rdata[++offset];
        offset++;
        offset++;
        for (int i = 0; i < count; i++) {
            // Record i starts at 12 + 8*i; parsing ends at the first band past the channel's list
            // or the first record the frame cannot hold.
            if (!hasBytes(rdata, offset + 8) || i >= CsysMess.Dm.EqList.get(key).size()) {
                return;
            }
            byte[] buf = {rdata[offset + 1], rdata[offset]};
            ByteBuffer bbuf = ByteBuffer.allocate(2);
            bbuf.put(buf);
            ((Buffer) bbuf).position(0);
            CsysMess.Dm.EqList.get(key).get(i).Fc= bbuf.getShort();
            offset += 2;
            buf = new byte[]{rdata[offset + 1], rdata[offset]};
            bbuf = ByteBuffer.allocate(2);
            bbuf.put(buf);
            ((Buffer) bbuf).position(0);
            CsysMess.Dm.EqList.get(key).get(i).Gain= bbuf.getShort();
            offset += 2;
            buf = new byte[]{rdata[offset + 1], rdata[offset]};
            bbuf = ByteBuffer.allocate(2);
            bbuf.put(buf);
            ((Buffer) bbuf).position(0);
            CsysMess.Dm.EqList.get(key).get(i).Q= bbuf.getShort();
            offset += 2;
            CsysMess.Dm.EqList.get(key).get(i).Type=rdata[offset];
            CsysMess.Dm.EqList.get(key).get(i).Bypass=rdata[++offset];
            ++offset;
        }
    }

    //分析HP数据
    public static void AnalChHp(byte[] rdata) {
        // Layout: 8 skipped, 9 channel, Fc at 10-11, Type at 12 and Bypass at 13.
        int offset = 8;
        if (!hasBytes(rdata, offset + 6)) {
            return;
        }
        offset++;
        int channelId=rdata[offset];
        String key="Out"+channelId;
        if (CsysMess.Dm.HpList.get(key) == null) {
            return;
        }
        offset++;
        byte[] buf = {rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        CsysMess.Dm.HpList.get(key).Fc= bbuf.getShort();
        offset += 2;
        CsysMess.Dm.HpList.get(key).Type=rdata[offset];
        CsysMess.Dm.HpList.get(key).Bypass=rdata[++offset];
    }
    public static void AnalChHps(byte[] rdata){
        // Count at 9, then 4-byte records of Fc, Type and Bypass from 10, applied in order to
        // "Out0", "Out1" and so on.
        int offset = 8;
        if (!hasBytes(rdata, offset + 2)) {
            return;
        }
        offset++;
        byte count=rdata[offset];
        offset++;
        for (int i = 0; i < count; i++) {
            String key="Out"+i;
            if (!hasBytes(rdata, offset + 4) || CsysMess.Dm.HpList.get(key) == null) {
                return;
            }
            byte[] buf = {rdata[offset + 1], rdata[offset]};
            ByteBuffer bbuf = ByteBuffer.allocate(2);
            bbuf.put(buf);
            ((Buffer) bbuf).position(0);
            CsysMess.Dm.HpList.get(key).Fc= bbuf.getShort();
            offset += 2;
            CsysMess.Dm.HpList.get(key).Type=rdata[offset];
            CsysMess.Dm.HpList.get(key).Bypass=rdata[++offset];
            ++offset;
        }
    }

    //分析LP数据
    public static void AnalChLp(byte[] rdata) {
        // Same layout as the HP reply, written to LpList instead.
        int offset = 8;
        if (!hasBytes(rdata, offset + 6)) {
            return;
        }
        offset++;
        int channelId=rdata[offset];
        String key="Out"+channelId;
        if (CsysMess.Dm.LpList.get(key) == null) {
            return;
        }
        offset++;
        byte[] buf = {rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        CsysMess.Dm.LpList.get(key).Fc= bbuf.getShort();
        offset += 2;
        CsysMess.Dm.LpList.get(key).Type=rdata[offset];
        CsysMess.Dm.LpList.get(key).Bypass=rdata[++offset];
    }
    public static void AnalChLps(byte[] rdata) {
        // Same record layout and stopping rules as AnalChHps, written to LpList.
        int offset = 8;
        if (!hasBytes(rdata, offset + 2)) {
            return;
        }
        offset++;
        byte count=rdata[offset];
        offset++;
        for (int i = 0; i < count; i++) {
            String key="Out"+i;
            if (!hasBytes(rdata, offset + 4) || CsysMess.Dm.LpList.get(key) == null) {
                return;
            }
            byte[] buf = {rdata[offset + 1], rdata[offset]};
            ByteBuffer bbuf = ByteBuffer.allocate(2);
            bbuf.put(buf);
            ((Buffer) bbuf).position(0);
            CsysMess.Dm.LpList.get(key).Fc= bbuf.getShort();
            offset += 2;
            CsysMess.Dm.LpList.get(key).Type=rdata[offset];
            CsysMess.Dm.LpList.get(key).Bypass=rdata[++offset];
            ++offset;
        }
    }

    //分析单个通道输出模式
    public static void AnalOutMode(byte[] rdata){
        // Unlike the gain and filter replies, the channel number sits directly at index 8 with no
        // skipped byte; Site, Side and Spk follow at 9, 10 and 11.
        int offset = 8;
        if (!hasBytes(rdata, offset + 4)) {
            return;
        }
        int channelId=rdata[offset];
        String key="Out"+channelId;
        if (CsysMess.Dm.OutModeList.get(key) == null) {
            return;
        }
        CsysMess.Dm.OutModeList.get(key).Site=rdata[++offset];
        CsysMess.Dm.OutModeList.get(key).Side=rdata[++offset];
        CsysMess.Dm.OutModeList.get(key).Spk=rdata[++offset];
    }
    //分析所有通道输出模式
    public static void AnalOutModes(byte[] rdata){
        // Count at 8, then 3-byte records of Site, Side and Spk from 9, with record i going to
        // "Out" + i.
        int offset = 8;
        if (!hasBytes(rdata, offset + 1)) {
            return;
        }
        byte count=rdata[offset++];
        for (int i = 0; i < count; i++) {
            String key="Out"+i;
            if (!hasBytes(rdata, offset + 3) || CsysMess.Dm.OutModeList.get(key) == null) {
                return;
            }
            CsysMess.Dm.OutModeList.get(key).Site=rdata[offset];
            CsysMess.Dm.OutModeList.get(key).Side=rdata[++offset];
            CsysMess.Dm.OutModeList.get(key).Spk=rdata[++offset];
            ++offset;
        }
    }

    //分析单个Booster数据
    public static void AnalBooster(byte[] rdata) {
        // Channel at 8 and a 16-bit value at 9-10; the channel number serves as both the list
        // position and the stored Index.
        int offset = 8;
        if (!hasBytes(rdata, offset + 3)) {
            return;
        }
        byte chId = rdata[offset];
        if (chId < 0 || chId >= CsysMess.Dm.BoosterList.size()) {
            return;
        }
        CsysMess.Dm.BoosterList.get(chId).Index = chId;
        offset++;
        byte[] buf = {rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        CsysMess.Dm.BoosterList.get(chId).Value = bbuf.getShort();
    }
    //分析所有Booster数据
    public static void AnalBoosters(byte[] rdata) {
        int offset=8;
        if (!hasBytes(rdata, offset + 1)) {
            return;
        }
        byte count=rdata[offset++];
        // i is a byte, but count is at most 127, so i cannot wrap; each 2-byte value from index 9
        // goes to position i, which also stores i as its Index.
        for (byte i = 0; i < count; i++) {
            if (!hasBytes(rdata, offset + 2) || i >= CsysMess.Dm.BoosterList.size()) {
                return;
            }
            CsysMess.Dm.BoosterList.get(i).Index = i;
            byte[] buf = {rdata[offset + 1], rdata[offset]};
            ByteBuffer bbuf = ByteBuffer.allocate(2);
            bbuf.put(buf);
            ((Buffer) bbuf).position(0);
            CsysMess.Dm.BoosterList.get(i).Value = bbuf.getShort();
            offset+=2;
        }
    }

    //分析主输出音量
    public static void AnalMainGain(byte[] rdata){
        // Gain at 8-9, Mute at 10 and Phase at 11.
        int offset=8;
        if (!hasBytes(rdata, offset + 4)) {
            return;
        }
        byte[] buf = {rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        CsysMess.Dm.MainGain.Gain= bbuf.getShort();
        offset+=2;
        CsysMess.Dm.MainGain.Mute=rdata[offset++];
        CsysMess.Dm.MainGain.Phase=rdata[offset];

    }

    //分析压缩延时数据
    public static void AnalRemDelay(byte[] rdata){
        // TimeOn from 8-9 and TimeOff from 10-11, both low byte first.
        int offset=8;
        if (!hasBytes(rdata, offset + 4)) {
            return;
        }
        byte[] buf = {rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        CsysMess.Dm.RemDelay.TimeOn=bbuf.getShort() ;
        offset+=2;
        buf = new byte[]{rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf1 = ByteBuffer.allocate(2);
        bbuf1.put(buf);
        ((Buffer) bbuf1).position(0);
        CsysMess.Dm.RemDelay.TimeOff=bbuf1.getShort() ;
    }

    //分析噪音门数据
    public static void AnalNoiseGate(byte[] rdata){
        // Thd at 8-9 and Bypass at 10.
        int offset=8;
        if (!hasBytes(rdata, offset + 3)) {
            return;
        }
        byte[] buf = {rdata[offset + 1], rdata[offset]};
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        ((Buffer) bbuf).position(0);
        CsysMess.Dm.NoiseGate.Thd=bbuf.getShort() ;
        offset+=2;
        CsysMess.Dm.NoiseGate.Bypass=rdata[offset];

    }

    //分析输入切换
    public static void AnalInSrc(byte[] rdata){
        // Two single-byte fields at 8 and 9.
        int offset=8;
        if (!hasBytes(rdata, offset + 2)) {
            return;
        }
        CsysMess.Dm.InSrc.InSrc1 = rdata[offset];
        CsysMess.Dm.InSrc.InSrc2 = rdata[++offset];

    }

    //分析单个通道混音数据
    public static void AnalMix(byte[] rdata){
        // Channel at 8, input count at 9, then one gain byte per input from 10, stored under
        // "In0", "In1" and so on in the channel's map; gains are single raw signed bytes with no
        // swapping.
        int offset = 8;
        if (!hasBytes(rdata, offset + 2)) {
            return;
        }
        int channelId=rdata[offset];
        String key="Out"+channelId;
        if (CsysMess.Dm.MixList.get(key) == null) {
            return;
        }
        int inCount=rdata[++offset];
        offset++;
        for (int i = 0; i < inCount; i++) {
            String ikey="In"+i;
            // Stops at the first input with no entry or past the end of the frame, keeping the
            // gains already written.
            if (!hasBytes(rdata, offset + 1) || CsysMess.Dm.MixList.get(key).get(ikey) == null) {
                return;
            }
            CsysMess.Dm.MixList.get(key).get(ikey).Gain=rdata[offset];
            ++offset;
        }
    }
    //分析所有通道混音数据
    public static void AnalMixs(byte[] rdata){
        // Index 8 holds the channel count; each channel block is its own input count followed by
        // that many gain bytes, so blocks can differ in length. With 2 channels and 3 inputs in
        // the first, its count is at 9, its gains at 10-12, and the second block's count at 13.
        int offset = 8;
        if (!hasBytes(rdata, offset + 1)) {
            return;
        }
        byte channelCount = rdata[offset];
        offset++;
        for (byte i = 0; i < channelCount; i++) {
            String key = "Out" + i;
            // This check covers only the block's count byte; each gain byte is checked inside the
            // inner loop.
            if (!hasBytes(rdata, offset + 1) || CsysMess.Dm.MixList.get(key) == null) {
                return;
            }
            // A negative input count skips the inner loop, and the next byte is then read as the
            // next channel's count.
            byte inCount=rdata[offset];
            offset++;
                for (byte j = 0; j < inCount; j++) {
                    String ikey = "In" + j;
                    if (!hasBytes(rdata, offset + 1) || CsysMess.Dm.MixList.get(key).get(ikey) == null) {
                        return;
                    }
                    CsysMess.Dm.MixList.get(key).get(ikey).Gain = rdata[offset];
                    ++offset;
                }

        }
    }

    //分析音源音量衰减
    public static void AnalSrcAtten(byte[] rdata) {
        // A single raw byte at index 8.
        int offset = 8;
        if (!hasBytes(rdata, offset + 1)) {
            return;
        }
        CsysMess.Dm.SrcAtten.Value= rdata[offset];
    }

}

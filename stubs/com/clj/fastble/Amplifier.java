package com.clj.fastble;

import com.clj.fastble.data.BleDevice;
import com.cyvotra.comm.CFunIndex;
import com.cyvotra.comm.DevMess;
import com.ui.common.CCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in amplifier (not part of FastBle): a plain device on the simulated BLE link of the
 * BleManager stand-in. It answers each frame (55 FF id fun len payload checksum, all LE) with one
 * frame and keeps its settings as records, as a device does: per preset index p (0 = live, else a
 * slot) one per output for gain, delay, HP and LP, one per output and band for EQ and one delay
 * mode; outside the presets one per booster, output mode and output mix, and one each for master
 * volume, sources, source attenuation, noise gate and remote delay. Until something is set, every
 * record holds the product's factory state: the app's default model (CCommon.InlitDevMess) put
 * through the app's own frame builders; another product id starts again from its own.
 * Single and multi SETs change the records, 0x0504 and 0x0703 only their bypass bytes, 0x0704
 * resets a channel's EQ bands; a single GET answers its record, a multi GET its records in order.
 * Preset save 0x105 copies the live preset records to slot p, keeps the name and marks p valid;
 * load 0x106 makes slot p's records live; both make p current. Broadcast 3 -> its info, online
 * test 2 -> 2, password 5 -> its password, names 0x103/0x104, anything else -> ACK (fun 1).
 * System properties: amp.proid (product id, default 0xF101), amp.password (default none),
 * amp.presets (starting preset Valid mask, default 0x00FF). Switched off, it neither answers nor
 * shows in scans.
 */
public class Amplifier {
    /** The amplifiers a scan can find; one by default, with a fixed MAC. */
    public static final List<Amplifier> IN_RANGE = new ArrayList<>();

    /**
     * The multi SET codes: bytes before the count, zero bytes after it, record length (0: a count
     * byte and that many bytes). The group's single SET and its GETs carry the same key bytes.
     */
    private static final int[][] MULTI = {{CFunIndex.FUN_AM_GAIN_MULTI_SET, 1, 0, 4},
            {CFunIndex.FUN_AM_DELAY_MULTI_SET, 1, 0, 3}, {CFunIndex.FUN_AM_EQ_MULTI_SET, 2, 1, 8},
            {CFunIndex.FUN_AM_HPF_MULTI_SET, 1, 0, 4}, {CFunIndex.FUN_AM_LPF_MULTI_SET, 1, 0, 4},
            {CFunIndex.FUN_AM_OUTMODE_MULTI_SET, 0, 0, 3}, {CFunIndex.FUN_AM_BOOSTER_MULTI_SET, 0, 0, 2},
            {CFunIndex.FUN_AM_MIXERS_MULTI_SET, 0, 0, 0}};

    static {
        IN_RANGE.add(new Amplifier("Car Music", "C4:7F:0E:F1:01:01"));
    }

    private final BleDevice device;
    private volatile boolean on = true;
    private final Map<Integer, Map<String, byte[]>> slots = new HashMap<>();
    private final Map<String, byte[]> global = new HashMap<>();
    private Map<String, byte[]> factory = new HashMap<>();
    private final Map<Byte, byte[]> names = new TreeMap<>();
    private short product;
    private int valid;
    private byte current;
    private byte[] password;

    public Amplifier(String name, String mac) {
        device = new BleDevice(name, mac);
    }

    public static Amplifier find(String mac) {
        for (Amplifier amp : IN_RANGE) {
            if (amp.device.getMac().equals(mac)) {
                return amp;
            }
        }
        return null;
    }

    public BleDevice getDevice() {
        return device;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    /**
     * The answer to one received frame, or null when switched off or the frame is not valid.
     */
    synchronized byte[] answer(byte[] frame) {
        if (!on || frame.length < 10 || frame[0] != 0x55) {
            return null;
        }
        int fun = u16(frame, 4);
        int len = u16(frame, 6);
        if (frame.length < len + 10) {
            return null;
        }
        byte[] req = Arrays.copyOfRange(frame, 8, 8 + len);
        if (checksum(req) != u16(frame, 8 + len)) {
            return null;
        }
        if (product != proId()) {
            factoryState();
        }
        byte p = len > 0 ? req[0] : 0;
        switch (fun) {
            case CFunIndex.FUN_LINK_STATUS_GET:
                return frame(CFunIndex.FUN_LINK_STATUS_GET, new byte[0]);
            case CFunIndex.FUN_DEV_INFO_GET:
                short id = proId();
                return frame(CFunIndex.FUN_DEV_INFO_GET, new byte[]{(byte) id, (byte) (id >> 8), 1, 1, 0, 0, 24, 1, 15});
            case CFunIndex.FUN_PASSWORD_GET:
                return frame(CFunIndex.FUN_PASSWORD_GET, password != null ? password : propertyPassword());
            case CFunIndex.FUN_PASSWORD_SET:
                password = req;
                return ack();
            case CFunIndex.FUN_PRESET_INFO_GET:
                return frame(CFunIndex.FUN_PRESET_INFO_GET, new byte[]{0, current, (byte) valid, (byte) (valid >> 8)});
            case CFunIndex.FUN_PRESET_NAME_GET:
                return frame(CFunIndex.FUN_PRESET_NAME_GET, nameRecord(p));
            case CFunIndex.FUN_PRESET_NAME_MULTI_GET:
                byte[] all = new byte[1 + 21 * names.size()];
                all[0] = (byte) names.size();
                int i = 1;
                for (Byte slot : names.keySet()) {
                    System.arraycopy(nameRecord(slot), 0, all, i, 21);
                    i += 21;
                }
                return frame(CFunIndex.FUN_PRESET_NAME_MULTI_GET, all);
            case CFunIndex.FUN_PRESET_SAVE:
                names.put(p, Arrays.copyOfRange(Arrays.copyOf(req, 21), 1, 21));
                slots.put((int) p, copy(slot(0)));
                // Valid as P_Info.Valids() reads it: bit p is slot p.
                valid |= 1 << p;
                current = p;
                return ack();
            case CFunIndex.FUN_PRESET_LOAD:
                slots.put(0, copy(slot(p)));
                current = p;
                return ack();
            case CFunIndex.FUN_AM_DELAY_BYPASS_SET:
                for (int ch = 0; ch < req[1]; ch++) {
                    get(CFunIndex.FUN_AM_DELAY_SET, new byte[]{p, (byte) ch})[2] = req[2 + ch];
                }
                return ack();
            case CFunIndex.FUN_AM_EQ_BYPASS_SET:
                for (int band = 0; band < req[2]; band++) {
                    get(CFunIndex.FUN_AM_EQ_SET, new byte[]{p, req[1], (byte) band, 0})[7] = req[3 + band];
                }
                return ack();
            case CFunIndex.FUN_AM_EQ_RESET:
                // Fc, gain and Q back to the factory's, bypass off; the type stays.
                for (int band = 0; ; band++) {
                    byte[] key = {p, req[1], (byte) band, 0};
                    byte[] rec = get(CFunIndex.FUN_AM_EQ_SET, key);
                    if (rec == null) {
                        break;
                    }
                    System.arraycopy(factory.get(name(CFunIndex.FUN_AM_EQ_SET, key)), 0, rec, 0, 6);
                    rec[7] = 0;
                }
                return ack();
        }
        int h = fun >> 8;
        if ((h >= 2 && h <= 0x18 && h % 2 == 0) || h == 0x1B) {
            // a GET reads the records of its SET code, one step up (0x0201 <- 0x0301, 0x1B01 <- 0x1C01)
            int[] multi = multi(fun + 0x100);
            if (multi == null) {
                byte[] record = get(fun + 0x100, req);
                return record == null ? ack() : frame(fun, concat(req, record));
            }
            byte[] reply = Arrays.copyOf(req, multi[1] + 1 + multi[2]);
            byte[] record;
            int n = 0;
            while ((record = get(fun + 0xFF, key(req, multi, n))) != null) {
                reply = concat(reply, record);
                n++;
            }
            reply[multi[1]] = (byte) n;
            return frame(fun, reply);
        }
        set(fun, req);
        return ack();
    }

    /** Every record back to the factory state of the current product id. */
    private void factoryState() {
        product = proId();
        slots.clear();
        global.clear();
        names.clear();
        factory = new HashMap<>();
        valid = Integer.decode(System.getProperty("amp.presets", "0x00FF"));
        current = 2;
        DevMess dm = CCommon.InlitDevMess(product);
        if (dm != null) {
            for (byte[] f : CCommon.SetDevAllData(dm, (byte) 0)) {
                set(u16(f, 4), Arrays.copyOfRange(f, 8, f.length - 2));
            }
        }
        factory = copy(slot(0));
    }

    /** Stores the records of a single or multi SET; other codes change nothing. */
    private void set(int fun, byte[] req) {
        int[] multi = multi(fun);
        if (multi != null) {
            int off = multi[1] + 1 + multi[2];
            for (int i = 0; i < req[multi[1]]; i++) {
                int len = multi[3] > 0 ? multi[3] : 1 + req[off];
                put(fun - 1, key(req, multi, i), Arrays.copyOfRange(req, off, off + len));
                off += len;
            }
        } else if ((fun & 0xFF) == 1 || fun == CFunIndex.FUN_AM_DELAY_MODE_SET) {
            // the key of its multi group's records, the delay mode's "p 00", or none
            int[] group = multi(fun + 1);
            int k = group != null ? group[1] + 1 + group[2] : fun == CFunIndex.FUN_AM_DELAY_MODE_SET ? 2 : 0;
            put(fun, Arrays.copyOf(req, k), Arrays.copyOfRange(req, k, req.length));
        }
    }

    private static int[] multi(int fun) {
        for (int[] m : MULTI) {
            if (m[0] == fun) {
                return m;
            }
        }
        return null;
    }

    /** The key bytes of record i of a multi payload: its bytes before the count, i, then the zero bytes. */
    private static byte[] key(byte[] payload, int[] multi, int i) {
        byte[] key = Arrays.copyOf(payload, multi[1] + 1 + multi[2]);
        key[multi[1]] = (byte) i;
        return key;
    }

    private byte[] get(int set, byte[] key) {
        return records(set, key).get(name(set, key));
    }

    private void put(int set, byte[] key, byte[] record) {
        records(set, key).put(name(set, key), record);
    }

    /** Below output mode (0x0D01) the key starts with the preset index. */
    private Map<String, byte[]> records(int set, byte[] key) {
        return set < CFunIndex.FUN_AM_OUTMODE_SET ? slot(key[0]) : global;
    }

    private static String name(int set, byte[] key) {
        return set + Arrays.toString(set < CFunIndex.FUN_AM_OUTMODE_SET ? Arrays.copyOfRange(key, 1, key.length) : key);
    }

    /** The records of preset index p; a slot never saved holds the factory state. */
    private Map<String, byte[]> slot(int p) {
        return slots.computeIfAbsent(p, k -> copy(factory));
    }

    private static Map<String, byte[]> copy(Map<String, byte[]> records) {
        Map<String, byte[]> copy = new HashMap<>();
        records.forEach((k, v) -> copy.put(k, v.clone()));
        return copy;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private byte[] nameRecord(byte slot) {
        byte[] rec = new byte[21];
        rec[0] = slot;
        byte[] name = names.get(slot);
        if (name != null) {
            System.arraycopy(name, 0, rec, 1, 20);
        }
        return rec;
    }

    /** The password padded with zeros to 8 bytes (the app reads 8), or no bytes when none is set. */
    private static byte[] propertyPassword() {
        String pw = System.getProperty("amp.password", "");
        return pw.isEmpty() ? new byte[0] : Arrays.copyOf(pw.getBytes(), 8);
    }

    private static short proId() {
        return (short) (int) Integer.decode(System.getProperty("amp.proid", "0xF101"));
    }

    private byte[] ack() {
        return frame(CFunIndex.FUN_ACK, new byte[2]);
    }

    private byte[] frame(int fun, byte[] payload) {
        int len = payload.length;
        short id = proId();
        byte[] f = new byte[len + 10];
        f[0] = 0x55;
        f[1] = (byte) 0xFF;
        f[2] = (byte) id;
        f[3] = (byte) (id >> 8);
        f[4] = (byte) fun;
        f[5] = (byte) (fun >> 8);
        f[6] = (byte) len;
        f[7] = (byte) (len >> 8);
        System.arraycopy(payload, 0, f, 8, len);
        int crc = checksum(payload);
        f[8 + len] = (byte) crc;
        f[9 + len] = (byte) (crc >> 8);
        return f;
    }

    /** Two's complement of the 16-bit sum of the payload bytes. */
    private static int checksum(byte[] payload) {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xff;
        }
        return -sum & 0xffff;
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }
}

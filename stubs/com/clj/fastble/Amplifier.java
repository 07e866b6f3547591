package com.clj.fastble;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in amplifier (not part of FastBle): a plain device on the simulated BLE link of the
 * BleManager stand-in. It answers each frame (55 FF id fun len payload checksum, all LE) with one
 * frame: broadcast 3 -> its info, online test 2 -> 2, password 5 -> its password, preset info, load
 * and names (0x101, 0x103-0x106), a GET -> the newest kept SET payload of its group that starts with
 * the GET's payload, anything else -> ACK (fun 1) with the payload kept.
 * System properties: amp.proid (product id, default 0xF101), amp.password (default none),
 * amp.presets (preset Valid mask, default 0x00FF). Switched off, it neither answers nor shows in scans.
 */
public class Amplifier {
    /** The amplifiers a scan can find; one by default, with a fixed MAC. */
    public static final List<Amplifier> IN_RANGE = new ArrayList<>();

    static {
        IN_RANGE.add(new Amplifier("Car Music", "C4:7F:0E:F1:01:01"));
    }

    private final BleDevice device;
    private volatile boolean on = true;
    private final Map<Integer, List<byte[]>> sets = new HashMap<>();
    private final Map<Byte, byte[]> names = new TreeMap<>();
    private byte current = 2;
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
        byte p = len > 0 ? req[0] : 0;
        switch (fun) {
            case 2:
                return frame(2, new byte[0]);
            case 3:
                short id = proId();
                return frame(3, new byte[]{(byte) id, (byte) (id >> 8), 1, 1, 0, 0, 24, 1, 15});
            case 5:
                return frame(5, password != null ? password : propertyPassword());
            case 6:
                password = req;
                return ack();
            case 0x101:
                int valid = Integer.decode(System.getProperty("amp.presets", "0x00FF"));
                return frame(0x101, new byte[]{0, current, (byte) valid, (byte) (valid >> 8)});
            case 0x103:
                return frame(0x103, nameRecord(p));
            case 0x104:
                byte[] all = new byte[1 + 21 * names.size()];
                all[0] = (byte) names.size();
                int i = 1;
                for (Byte slot : names.keySet()) {
                    System.arraycopy(nameRecord(slot), 0, all, i, 21);
                    i += 21;
                }
                return frame(0x104, all);
            case 0x105:
                names.put(p, Arrays.copyOfRange(Arrays.copyOf(req, 21), 1, 21));
                return ack();
            case 0x106:
                current = p;
                return ack();
        }
        int h = fun >> 8;
        if ((h >= 2 && h <= 0x18 && h % 2 == 0) || h == 0x1B) {
            // a GET is answered from its SET code, one step up (0x0201 <- 0x0301, 0x1B01 <- 0x1C01)
            List<byte[]> kept = sets.get(fun + 0x100);
            if (kept != null) {
                for (byte[] payload : kept) {
                    if (payload.length >= len && Arrays.equals(Arrays.copyOf(payload, len), req)) {
                        return frame(fun, payload);
                    }
                }
            }
            return ack();
        }
        List<byte[]> kept = sets.get(fun);
        if (kept == null) {
            kept = new ArrayList<>();
            sets.put(fun, kept);
        }
        kept.add(0, req);
        return ack();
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
        return frame(1, new byte[2]);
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

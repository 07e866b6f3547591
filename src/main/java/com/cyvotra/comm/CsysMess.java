/*
 * Process-wide static state shared across the app: data tables, connection flags, BLE handles,
 * language, port settings and the current device model in Dm. Fields start at the values shown and
 * other code changes them directly.
 */
package com.cyvotra.comm;

import com.ixreno.BleOpt;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.ui.table.DataTable;

public class CsysMess {

    public static DataTable DeviceDt=null;
    public static DataTable SpkSetDt=null;
    public static String Ver;
    public static String VerDate;
    public static int ProMode = 0;
    public static boolean IsAdmin;
    public static boolean IsAddNew;
    public static String SavePath;
    public static boolean IsConnecting = false;
    public static boolean IsReadVu;
    /**
     * Stays null until assigned, and every AmAnalFun parser dereferences it.
     */
    public static DevMess Dm = null;
    public static boolean Saved;
    public static boolean Connected = false;
    public static boolean PresetAdmin = false;
    public static String SysLang;
    public static String Lang = "CN";
    public static BleManager Ble = null;
    public static BleOpt Bo = null;
    public static String BleMac = "";
    public static int Limit = 0;
    public static BleDevice BleDev = null;
    public static String Port;
    public static int BaudRate;
}

/*
 * Drives the main control screen for a Bluetooth-connected device whose gains are shown in dB. It
 * loads device and speaker tables from assets, builds a default model in CsysMess.Dm, and shows
 * that model on seek bars, preset buttons, mute and source buttons. Edits change the model first
 * and are sent through AmFunBuild, usually by one-shot timers that clear themselves after sending.
 * Connecting runs through permissions, a location check, the BleDialog scan and a broadcast
 * handshake. Replies reach onDeviceCallback, which writes queued frames one per reply while
 * _sending is set and then redraws the UI through mHandler message 4. Timer tasks run off the main
 * thread and reach views only by posting to mHandler.
 */
package com.ui.aty;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixreno.BleOpt;
import com.ixreno.LogUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.DevMess;
import com.cyvotra.mode.M_Info;
import com.ui.common.CCommon;
import com.ui.common.DataOpt;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.DisplayUtil;
import com.ui.common.PermissionUtils;
import com.ui.mydialog.AboutDialog;
import com.ui.mydialog.BleDialog;
import com.ui.mydialog.DialogItemAdapter;
import com.ui.mydialog.SrcDialog;
import com.ui.mydialog.TipDialog;
import com.ui.table.Common;
import com.ui.widget.MySpinner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MainActivity extends Activity implements DeviceCallback, DeviceOffLineListener, View.OnTouchListener {
    /**
     * Preset index most recently sent for loading; it is static, so it outlives this activity
     * instance.
     */
    public static int pindex = 0;
    /**
     * Start-up flag shared by every instance in the process. onWindowFocusChanged clears it only
     * after Bluetooth setup has run, so an early return there leaves the setup to be retried on
     * the next focus gain.
     */
    private static boolean _isIniti = true;
    /**
     * Static admin flag. Once the password dialog reports a selection, later opens of the settings
     * screen skip the dialog until onDeviceCallback resets the flag on a fresh handshake.
     */
    private static boolean _isAdmin = false;
    /**
     * Time of the last back press that did not exit; the next press is compared with it against a
     * 2000 ms window.
     */
    private long exitTime = 0;
    /**
     * mtimer repeats master volume steps during a long press. mSendtimer and mBoostimer each hold
     * at most one pending send and are nulled by their own task. mBroadcasttimer repeats the
     * handshake broadcast, and mOnlinetimer polls the link once online.
     */
    private Timer mtimer, mBroadcasttimer, mSendtimer, mBoostimer, mOnlinetimer;
    private boolean _isLoad = false;
    private ExecutorService exec = null;
    /**
     * True while a handshake or preset load is in progress. onDeviceCallback ignores replies while
     * it is false, and MyOnlineTask holds back its poll while it is true.
     */
    private boolean _sending = false;
    /**
     * Set around code that moves seek bars programmatically, so onProgressChanged returns early
     * and neither writes the model back nor arms a send timer.
     */
    private boolean _refresh = false;
    /**
     * Direction of long-press stepping read by handler message 1: true raises the volume and false
     * lowers it.
     */
    private boolean _isAdd = false;
    /**
     * Frames waiting to be written. onDeviceCallback writes the next one each time the device
     * answers, so at most one frame is outstanding. A preset load or handshake replaces the field
     * outright.
     */
    private Queue<byte[]> queue = new LinkedList<byte[]>();
    private Dialog pDlog = null;
    private ImageButton btn_connect = null;
    private Integer[] devIdList = new Integer[]{0xf101, 0xf102, 0xf103, 0xf104, 0xf105, 0xf106, 0xf107, 0xf108, 0xf109, 0xf10a, 0xf10b, 0xf111, 0xf114, 0xf115, 0xf117, 0xf118, 0xf11a};
    private List<Integer> list = Arrays.asList(devIdList);
    /**
     * Layout geometry computed by initilControl as [left margin, column gap, bar width]; it is
     * handed to OptActivity as the "data" extra.
     */
    private int[] ilist = new int[3];
    /**
     * Product id used to build the default model before any device has been identified. As a short
     * this value is negative, so readers mask it with 0xffff.
     */
    private short _proId = (short) 0xf101;
    /**
     * Request code for the location settings screen; onActivityResult checks GPS again and starts
     * the scan when that screen returns with this code.
     */
    private final int REQUEST_CODE_OPEN_GPS = 6;
    /**
     * Used for the location permission request and also for the Bluetooth scan/connect request, so
     * both results reach the same branch of onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    /**
     * Taken when the object is constructed; onWindowFocusChanged fetches the adapter again before
     * using it.
     */
    private BluetoothAdapter _bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        btn_connect = (ImageButton) findViewById(R.id.btn_connect);
        try {
            // setSrc later queries the device table read here for the sources each product id
            // supports.
            InputStream in = this.getResources().getAssets().open("devs_app.xml");
            CsysMess.DeviceDt = Common.readXmlToTable(in);
            in = this.getResources().getAssets().open("spkset_app.xml");
            CsysMess.SpkSetDt = Common.readXmlToTable(in);
            // Builds the default model for _proId and stamps the id into DevInfo, because setSrc
            // and every AmFunBuild call read DevInfo.ProId.
            CsysMess.Dm = CCommon.InlitDevMess(_proId);
            CsysMess.Dm.DevInfo.ProId = _proId;
            Set<String> keys = CsysMess.Dm.OutModeList.keySet();
            // Applies default mix settings for every output mode key in the model.
            for (String key : keys) {
                CCommon.SetMixDefault(key);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        
        // Suppresses onProgressChanged while the bars are filled from the model below; the flag is
        // cleared again once start-up work ends.
        _refresh = true;
        for (int i = 0; i < 5; i++) {
            String name = "bar_" + i;
            SeekBar bar = (SeekBar) getViewByName(name);
            // The master bar spans 0..66 for -60..+6 dB, and the booster bars span 0..12 for
            // -6..+6 dB.
            if (i == 4) bar.setMax(66);
            else bar.setMax(12);
            
            name = "txt_value_" + i;
            TextView txt_value = (TextView) getViewByName(name);
            
            if (i == 4) {
                // Gain is held in hundredths of a dB. For example, Gain -1200 formats as "-12",
                // which gives progress 60 + (-12) = 48.
                String vol = String.format("%.0f", CsysMess.Dm.MainGain.Gain / 100f);
                int pess = (int) Float.parseFloat(vol);
                pess = 60 + pess;
                bar.setProgress(pess);
                txt_value.setText(vol + "dB");
            } else {
                // Each booster bar's tag holds its key into BoosterList.
                Byte key = Byte.valueOf(bar.getTag().toString());
                String vol = String.format("%.0f", CsysMess.Dm.BoosterList.get(key).Value / 100f);
                // Example: Value -300 formats as "-3"; its absolute value 3 gives progress 6 - 3 =
                // 3.
                int pess = (int) Math.abs(Float.parseFloat(vol));
                pess = 6 - pess;
                bar.setProgress(pess);
                txt_value.setText(vol + "dB");
            }
            bar.setOnSeekBarChangeListener(seekBarChangeListener);
        }
        
        // One "OutN" entry set to false is created per channel in ChGainList; three channels give
        // Out0, Out1 and Out2.
        CCommon.GeqMap.clear();
        for (int i = 0; i < CsysMess.Dm.ChGainList.keySet().size(); i++) {
            String key = "Out" + i;
            CCommon.GeqMap.put(key, false);
        }
        
        // One listener object serves both volume buttons and tells them apart by view id.
        ButtonListener b = new ButtonListener();
        ImageButton btn_add = (ImageButton) getViewByName("btn_add");
        btn_add.setOnLongClickListener(b);
        btn_add.setOnClickListener(b);
        btn_add.setOnTouchListener(b);
        
        ImageButton btn_red = (ImageButton) getViewByName("btn_red");
        btn_red.setOnLongClickListener(b);
        btn_red.setOnClickListener(b);
        btn_red.setOnTouchListener(b);
        
        MySpinner btn_down = (MySpinner) findViewById(R.id.btn_down);
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.ResetBle));
        list.add(getString(R.string.About));
        btn_down.setData(list);
        btn_down.setPopWidth(200);
        btn_down.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(Context context, int position) {
                // The first menu entry deletes the saved sysset.set file in app storage, showing a
                // toast only if deletion succeeded. It then drops any Bluetooth connection and
                // shows the offline state.
                if (position == 0) {
                    String path = context.getFilesDir().getAbsolutePath() + "/sysset.set";
                    
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        boolean succ = file.delete();
                        if (succ) {
                            Toast.makeText(MainActivity.this, getString(R.string.ResetOK), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Ble is created lazily, so it may still be null if no connection was ever
                    // attempted.
                    if (CsysMess.Ble != null) {
                        CsysMess.Ble.disconnectAllDevice();
                        CsysMess.Ble.destroy();
                    }
                    if (CsysMess.Dm != null) {
                        CsysMess.Dm.Online = false;
                    }
                    btn_connect.setImageResource(R.drawable.btn_style_offline);
                    btn_connect.setEnabled(true);
                    
                } else {
                    // Any other position opens the about dialog.
                    AboutDialog.showAboutDialog(context);
                }
            }
        });
        
        // Labels the two source buttons from the default model.
        RefreshIsrc();
        
        _refresh = false;

        TextView tvys = (TextView) findViewById(R.id.tvys);
        
        // The whole policy text becomes one link; the movement method set below is what makes the
        // span react to taps.
        SpannableString ss = new SpannableString(getString(R.string.Policy));
        
        ss.setSpan(new URLSpan(getString(R.string.LinkTo)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvys.setText(ss);
        tvys.setMovementMethod(LinkMovementMethod.getInstance()); // 必须加这一行
        
        // Created here so that onResume, which runs after onCreate, can register this activity as
        // its callback and offline listener.
        CsysMess.Bo = new BleOpt(getBaseContext());
        
    }
    
    /**
     * Syncs the five bars and their labels from the model again after new device data arrives.
     * _refresh is set so that the listener does not echo the values back.
     */
    private void RefreshBoot() {
        _refresh = true;
        for (int i = 0; i < 5; i++) {
            String name = "bar_" + i;
            SeekBar bar = (SeekBar) getViewByName(name);
            if (i == 4) {
                String vol = String.format("%.0f", CsysMess.Dm.MainGain.Gain / 100f);//总音量
                // Same mapping as in onCreate: Gain -600 gives "-6" and progress 54.
                int pess = (int) Float.parseFloat(vol);
                pess = 60 + pess;
                bar.setProgress(pess);
                name = "txt_value_" + i;
                TextView txt_value = (TextView) getViewByName(name);
                txt_value.setText(vol + "dB");
            } else {
                byte td = Byte.valueOf(bar.getTag().toString());
                // Booster values are read here as whole dB, matching what onProgressChanged
                // stores; for example, Value -2 gives progress 4.
                String vol = String.format("%.0f", 1f * CsysMess.Dm.BoosterList.get(td).Value);
                int pess = (int) Float.parseFloat(vol);
                pess = 6 + pess;
                bar.setProgress(pess);
                name = "txt_value_" + i;
                TextView txt_value = (TextView) getViewByName(name);
                txt_value.setText(vol + "dB");
            }
        }
        _refresh = false;
    }
    
    private void RefreshIsrc() {
        // Parses R.string.SrcList, whose entries are "id:label" separated by ";", into a map and
        // shows the labels of the current main and mix sources. A source id missing from the map
        // leaves that button's text as it was. The local map shadows the ilist field.
        String s = getResources().getString(R.string.SrcList);
        HashMap<Byte, String> ilist = new HashMap<>();
        String[] result = s.split(";");
        for (String s1 : result) {
            String[] inputs = s1.split(":");
            byte isrc = Byte.valueOf(inputs[0]);
            ilist.put(isrc, inputs[1]);
        }
        
        Button btn_main_src = (Button) getViewByName("btn_main_src");
        Button btn_mix_src = (Button) getViewByName("btn_mix_src");
        if (ilist.containsKey(CsysMess.Dm.InSrc.InSrc1)) {
            btn_main_src.setText(ilist.get(CsysMess.Dm.InSrc.InSrc1));
        }
        if (ilist.containsKey(CsysMess.Dm.InSrc.InSrc2)) {
            btn_mix_src.setText(ilist.get(CsysMess.Dm.InSrc.InSrc2));
        }
    }
    
    /**
     * Steps the master bar by one in the given direction, clamped to 0..max. setProgress also
     * notifies the seek bar listener when the value changes; the listener writes the same gain
     * and, when online, arms the send timer.
     */
    private void setValue(boolean add) {
        String name = "bar_4";
        
        SeekBar bar = (SeekBar) getViewByName(name);
        
        int oldvalue = bar.getProgress();
        int temp = bar.getProgress() + 1;
        if (!add) temp = bar.getProgress() - 1;
        if (add && temp > bar.getMax()) temp = bar.getMax();
        if (!add && temp < 0) temp = 0;
        bar.setProgress(temp);
        // At a limit nothing changes: progress 66 with add stays 66, and the method returns here.
        if (oldvalue == temp) return;
        
        TextView txt = (TextView) getViewByName("txt_value_" + 4);
        // The new progress maps to Gain = (progress - 60) * 100; for example, 47 gives -1300.
        int vol = temp - 60;
        CsysMess.Dm.MainGain.Gain = (short) (vol * 100);
        
        String text = String.valueOf(vol);
        txt.setText(text + "dB");
        
    }
    
    /**
     * Builds the selectable source list for one of the two source buttons and applies the user's
     * choice. Candidates come in SrcList order, filtered to the ids in the device table's "insrc"
     * column for this product. The main list drops id 0. The mix list drops the current main
     * source and, per product group, the sources that may not be combined with it.
     */
    private void setSrc(boolean ismain, int sId) {
        
        // ProId is a short, so masking gives the unsigned id used as the table key: (short) 0xf101
        // becomes 61697.
        int proid = CsysMess.Dm.DevInfo.ProId & 0xffff;
        
        // Takes row 0 of the rows matching this product id and splits its comma-separated source
        // ids. The comparison below is by string, so the ids must be written the same way as in
        // SrcList.
        String[] srcs = CsysMess.DeviceDt.Select("proid", String.valueOf(proid)).GetRow(0).getValue("insrc").toString().split(",");
        String s = getResources().getString(R.string.SrcList);
        HashMap<Byte, String> ilist = new HashMap<>();
        String[] result = s.split(";");
        List<String> items = new ArrayList<>();
        for (String s1 : result) {
            String[] inputs = s1.split(":");
            byte isrc = Byte.valueOf(inputs[0]);
            ilist.put(isrc, inputs[1]);
            if (Arrays.asList(srcs).contains(inputs[0])) {
                
                // "0" is kept only in the mix list.
                if (ismain && inputs[0].equals("0")) {
                    continue;
                    
                }
                if (!ismain) {
                    if (CsysMess.Dm.InSrc.InSrc1 == isrc) {
                        continue;
                    }
                    // Example: for product 0xf101 with main source 3, the mix list leaves out 3, 4
                    // and 6.
                    if (proid == 0xf101 || proid == 0xf104 || proid == 0xf107 || proid == 0xf10a || proid == 0xf111 || proid == 0xf115 || proid == 0xf118) {
                        if (CsysMess.Dm.InSrc.InSrc1 == 3) {
                            if (isrc == 4 || isrc == 6) {
                                continue;
                            }
                        } else if (CsysMess.Dm.InSrc.InSrc1 == 4) {
                            if (isrc == 3 || isrc == 6) {
                                continue;
                            }
                        } else if (CsysMess.Dm.InSrc.InSrc1 == 6) {
                            if (isrc == 3 || isrc == 4) {
                                continue;
                            }
                        }
                    } else if (proid == 0xf102 || proid == 0xf105 || proid == 0xf106 || proid == 0xf108 || proid == 0xf109) {
                        if (CsysMess.Dm.InSrc.InSrc1 == 3) {
                            if (isrc == 4 || isrc == 6 || isrc == 8) {
                                continue;
                            }
                        } else if (CsysMess.Dm.InSrc.InSrc1 == 4) {
                            if (isrc == 3 || isrc == 6 || isrc == 8) {
                                continue;
                            }
                        } else if (CsysMess.Dm.InSrc.InSrc1 == 6) {
                            if (isrc == 3 || isrc == 4 || isrc == 8) {
                                continue;
                            }
                        } else if (CsysMess.Dm.InSrc.InSrc1 == 8) {
                            if (isrc == 3 || isrc == 4 || isrc == 6) {
                                continue;
                            }
                        }
                    } else if (proid == 0xf103 || proid == 0xf111 || proid == 0xf115) {
                        if (CsysMess.Dm.InSrc.InSrc1 == 1) {
                            if (isrc == 7) {
                                continue;
                            }
                        } else if (CsysMess.Dm.InSrc.InSrc1 == 7) {
                            if (isrc == 1) {
                                continue;
                            }
                        }
                    } else if (proid == 0xf10b) {
                        if (CsysMess.Dm.InSrc.InSrc1 == 3) {
                            if (isrc == 6) {
                                continue;
                            }
                        } else if (CsysMess.Dm.InSrc.InSrc1 == 6) {
                            if (isrc == 3) {
                                continue;
                            }
                        }
                    } else if (proid == 0xf114) {
                        if (CsysMess.Dm.InSrc.InSrc1 == 3) {
                            if (isrc == 4) {
                                continue;
                            }
                        } else if (CsysMess.Dm.InSrc.InSrc1 == 4) {
                            if (isrc == 3) {
                                continue;
                            }
                        }
                    } else if (proid == 0xf117 || proid == 0xf11a) {
                        // For these products the conflicting mix source is cleared in the model
                        // instead of being filtered out, so opening the mix list alone can reset
                        // InSrc2 to 0. The change reaches the device only through the InsrcSet
                        // call that follows a selection.
                        if (CsysMess.Dm.InSrc.InSrc1 == 4) {
                            if (CsysMess.Dm.InSrc.InSrc2 == 6) {
                                CsysMess.Dm.InSrc.InSrc2 = 0;
                            }
                        } else {
                            if (CsysMess.Dm.InSrc.InSrc1 == 6) {
                                if (CsysMess.Dm.InSrc.InSrc2 == 4) {
                                    CsysMess.Dm.InSrc.InSrc2 = 0;
                                }
                            }
                        }
                    }
                }
                items.add(inputs[1]);
            }
        }
        // val carries the attenuation chosen in the dialog and is applied even when no source was
        // picked. An index of -1 means no source was picked and ends the callback after that.
        SrcDialog.showListSrcDialog(MainActivity.this, items, sId, ismain, new SrcDialog.OnSelectedListener() {
            @Override
            public void selected(long index, byte val) {
                if (val != CsysMess.Dm.SrcAtten.Value) {
                    CsysMess.Dm.SrcAtten.Value = val;
                    AmFunBuild.MainSrcAttenSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.SrcAtten, true);
                }
                if (index == -1) return;
                // Maps the picked label back to its id by text; if no label matches, the current
                // main source is kept.
                Set<Byte> keys = ilist.keySet();
                byte isrc = CsysMess.Dm.InSrc.InSrc1;
                for (byte key : keys) {
                    if (ilist.get(key).equals(items.get((int) index))) {
                        isrc = key;
                        break;
                    }
                }
                
                if (ismain) {
                    CsysMess.Dm.InSrc.InSrc1 = isrc;
                } else {
                    CsysMess.Dm.InSrc.InSrc2 = isrc;
                }
                // After assignment, the mix source is cleared when it equals the main source or
                // conflicts with it. The table repeats the filter above because changing the main
                // source can invalidate a mix source chosen earlier. For example, on 0xf102,
                // setting main to 4 while mix is 8 resets mix to 0.
                if (CsysMess.Dm.InSrc.InSrc1 == CsysMess.Dm.InSrc.InSrc2) {
                    CsysMess.Dm.InSrc.InSrc2 = 0;//两个信源相同时清除第二个信源
                }
                if (proid == 0xf101 || proid == 0xf104 || proid == 0xf107 || proid == 0xf10a || proid == 0xf111 || proid == 0xf115 || proid == 0xf118) {
                    if (CsysMess.Dm.InSrc.InSrc1 == 3) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 4 || CsysMess.Dm.InSrc.InSrc2 == 6) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    } else if (CsysMess.Dm.InSrc.InSrc1 == 4) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 3 || CsysMess.Dm.InSrc.InSrc2 == 6) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    } else if (CsysMess.Dm.InSrc.InSrc1 == 6) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 3 || CsysMess.Dm.InSrc.InSrc2 == 4) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    }
                } else if (proid == 0xf102 || proid == 0xf105 || proid == 0xf106 || proid == 0xf108 || proid == 0xf109) {
                    if (CsysMess.Dm.InSrc.InSrc1 == 3) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 4 || CsysMess.Dm.InSrc.InSrc2 == 6 || CsysMess.Dm.InSrc.InSrc2 == 8) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    } else if (CsysMess.Dm.InSrc.InSrc1 == 4) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 3 || CsysMess.Dm.InSrc.InSrc2 == 6 || CsysMess.Dm.InSrc.InSrc2 == 8) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    } else if (CsysMess.Dm.InSrc.InSrc1 == 6) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 3 || CsysMess.Dm.InSrc.InSrc2 == 4 || CsysMess.Dm.InSrc.InSrc2 == 8) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    } else if (CsysMess.Dm.InSrc.InSrc1 == 8) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 3 || CsysMess.Dm.InSrc.InSrc2 == 4 || CsysMess.Dm.InSrc.InSrc2 == 6) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    }
                } else if (proid == 0xf103 || proid == 0xf111 || proid == 0xf115) {
                    if (CsysMess.Dm.InSrc.InSrc1 == 1) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 7) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    } else if (CsysMess.Dm.InSrc.InSrc1 == 7) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 1) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    }
                } else if (proid == 0xf10b) {
                    if (CsysMess.Dm.InSrc.InSrc1 == 3) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 6) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    } else if (CsysMess.Dm.InSrc.InSrc1 == 6) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 3) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    }
                } else if (proid == 0xf114) {
                    if (CsysMess.Dm.InSrc.InSrc1 == 3) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 4) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    } else if (CsysMess.Dm.InSrc.InSrc1 == 4) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 3) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    }
                } else if (proid == 0xf117 || proid == 0xf11a) {
                    if (CsysMess.Dm.InSrc.InSrc1 == 4) {
                        if (CsysMess.Dm.InSrc.InSrc2 == 6) {
                            CsysMess.Dm.InSrc.InSrc2 = 0;
                        }
                    } else {
                        if (CsysMess.Dm.InSrc.InSrc1 == 6) {
                            if (CsysMess.Dm.InSrc.InSrc2 == 4) {
                                CsysMess.Dm.InSrc.InSrc2 = 0;
                            }
                        }
                    }
                }
                
                // Sends both sources in one frame, then relabels both buttons.
                AmFunBuild.InsrcSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.InSrc, true);
                
                RefreshIsrc();
            }
        });
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns false, so touches are never consumed here.
        return false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Guards against Bo not existing yet; the listeners are registered again on every resume.
        if (CsysMess.Bo == null) return;
        CsysMess.Bo.addDeviceCallbackListener(this);
        CsysMess.Bo.addDeviceOffLineListener(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every timer is stopped so that no task runs against the activity after it is gone.
        // Bluetooth is then released, if it was ever set up.
        if (mSendtimer != null) {
            mSendtimer.cancel();
            mSendtimer = null;
        }
        if (mBoostimer != null) {
            mBoostimer.cancel();
            mBoostimer = null;
        }
        if (mOnlinetimer != null) {
            mOnlinetimer.cancel();
            mOnlinetimer = null;
        }
        if (mBroadcasttimer != null) {
            mBroadcasttimer.cancel();
            mBroadcasttimer = null;
        }
        
        if (CsysMess.Ble != null) {
            CsysMess.Ble.disconnectAllDevice();
            CsysMess.Ble.destroy();
        }
    }
    
    // 连续按两次返回键退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 10000 ms stamps exitTime. A second press at 11500 ms falls within
        // 2000 ms and exits, while one at 12500 ms only restamps. Exiting detaches all device
        // callbacks and shuts Bo down before ending the process.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
            } else {
                CsysMess.Bo.removeAllDeviceCallbackListener();
                CsysMess.Bo.ShutDown();
                finish();
                System.exit(0);
            }
            // Returning true consumes each back press, so the default back behaviour never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public static final int REQUEST_CODE_OPT = 1;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes are checked without regard to the request code. OK starts the online poll
        // every 3000 ms if it is not running, 3 toggles the connection as the connect button does,
        // and 4 asks the handler for a full UI refresh.
        if (resultCode == RESULT_OK) {//result ok
            if (mOnlinetimer == null) {
                mOnlinetimer = new Timer();
                mOnlinetimer.schedule(new MyOnlineTask(), 3000, 3000);
            }
        } else if (resultCode == 3) {
            try {
                btn_connect_OnClick(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (resultCode == 4) {
            mHandler.sendEmptyMessage(4);
        }
        // When the location settings screen returns, the scan starts only if GPS is now on;
        // otherwise nothing further happens.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            if (checkGPSIsOpen()) {
                try {
                    SearchBle();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Created on the main thread, so its messages run there, and timer tasks post here to touch
     * views. Message 1 is one long-press volume step, 2 stops the repeat timer, 3 shows the
     * offline state and 4 redraws everything from the model.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setValue(_isAdd);
                    break;
                case 2:
                    if (mtimer != null) {
                        mtimer.cancel();
                        mtimer = null;
                    }
                    break;
                case 3:
                    CsysMess.Dm.Online = false;
                    
                    btn_connect.setImageResource(R.drawable.btn_style_offline);
                    btn_connect.setEnabled(true);
                    break;
                case 4:
                    LogUtils.i("===========开始刷新UI===========");
                    // With _refresh set, the preset names and highlighting, mute icon, channel
                    // map, bars and source labels are all reloaded without echoing sends.
                    _refresh = true;
                    if (CsysMess.Dm.Online) {
                        btn_connect.setImageResource(R.drawable.btn_style_online);
                    }
                    
                    String Ex = "p_";
                    int id = CsysMess.Dm.PstInfo.Current;
                    for (int i = 2; i < 8; i++) {
                        String name = Ex + i;
                        Button btn = (Button) getViewByName(name);
                        // A null preset name keeps the button's current text.
                        if (CsysMess.Dm.PstNames[i] != null) {
                            btn.setText(CsysMess.Dm.PstNames[i]);
                        }
                        
                        // Only the button whose index equals PstInfo.Current is drawn selected
                        // with white text; the others are drawn normal and gray.
                        int draId = i == id ? R.drawable.eq_btn_selected : R.drawable.eq_btn_normal;
                        btn.setBackgroundResource(draId);
                        draId = i == id ? Color.WHITE : Color.GRAY;
                        btn.setTextColor(draId);
                    }
                    
                    ImageButton btn_mute = (ImageButton) findViewById(R.id.btn_mute);
                    if (CsysMess.Dm.MainGain.Mute == 1) {//Mute
                        btn_mute.setImageResource(R.drawable.all_mute_select);
                    } else {
                        btn_mute.setImageResource(R.drawable.all_mute_normal);
                    }
                    
                    CCommon.GeqMap.clear();
                    for (int i = 0; i < CsysMess.Dm.ChGainList.keySet().size(); i++) {
                        String key = "Out" + i;
                        CCommon.GeqMap.put(key, false);
                    }
                    RefreshBoot();
                    RefreshIsrc();
                    _refresh = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Handles the master volume plus and minus buttons. A click steps once, a long press repeats
     * every 250 ms, and lifting the finger stops the repeat and sends the final gain.
     */
    class ButtonListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
        @Override
        public void onClick(View view) {
            boolean isadd = false;
            switch (view.getId()) {
                case R.id.btn_add:
                    isadd = true;
                    break;
                case R.id.btn_red:
                    isadd = false;
                    break;
                default:
                    break;
            }
            // When online, a single step arms one send 300 ms later; further steps within that
            // window do not arm another.
            setValue(isadd);
            if (CsysMess.Dm.Online) {
                if (mSendtimer == null) {
                    mSendtimer = new Timer();
                    mSendtimer.schedule(new MySendTask(), 300);
                }
            }
        }
        
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // On release, every pending volume and booster timer is cancelled and the gain is sent
            // at once, whether or not the device is online.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (mtimer != null) {
                        mtimer.cancel();
                        mtimer = null;
                    }
                    if (mBoostimer != null) {
                        mBoostimer.cancel();
                        mBoostimer = null;
                    }
                    if (mSendtimer != null) {
                        mSendtimer.cancel();
                        mSendtimer = null;
                    }
                    
                    AmFunBuild.MasterVolSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.MainGain, true);
                    break;
            }
            // Returning false leaves the event to the click and long-click handling.
            return false;
        }
    
    
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.btn_add:
                    _isAdd = true;
                    break;
                case R.id.btn_red:
                    _isAdd = false;
                    break;
                default:
                    break;
            }
            if (mtimer == null) {
                mtimer = new Timer();
            }
            // The first run comes after 250 ms, then one every 250 ms. Each run only posts message
            // 1, because the step touches views and must run on the main thread.
            mtimer.schedule(new MySetValueTask(), 250, 250);
    
            if (CsysMess.Dm.Online) {
                if (mSendtimer == null) {
                    mSendtimer = new Timer();
                    mSendtimer.schedule(new MySendTask(), 300);
                }
            }
            // Returning true consumes the long press, so no click fires on release and the first
            // step comes from the timer.
            return true;
        }
    }
 
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
            // Returns early before the model exists and during programmatic refreshes.
            if (CsysMess.Dm == null) return;
            if (_refresh) return;
            
            String text = "";
            boolean isMain = false;
            TextView txt;
            int vol;
            
            switch (seekBar.getId()) {
                case R.id.bar_0:
                    // Boosters store whole dB: progress 9 gives +3 and progress 0 gives -6. The
                    // model and the label change at once, while the device is updated by the
                    // delayed task.
                    vol = progress - 6;
                    CsysMess.Dm.BoosterList.get((byte) 0).Value = (short) vol;
                    
                    text = String.valueOf(vol);
                    txt = (TextView) getViewByName("txt_value_" + 0);
                    txt.setText(text + "dB");
                    isMain = false;
                    break;
                
                case R.id.bar_1:
                    vol = progress - 6;
                    CsysMess.Dm.BoosterList.get((byte) 1).Value = (short) vol;
                    
                    text = String.valueOf(vol);
                    txt = (TextView) getViewByName("txt_value_" + 1);
                    txt.setText(text + "dB");
                    isMain = false;
                    break;
                
                case R.id.bar_2:
                    vol = progress - 6;
                    CsysMess.Dm.BoosterList.get((byte) 2).Value = (short) vol;
                    
                    text = String.valueOf(vol);
                    txt = (TextView) getViewByName("txt_value_" + 2);
                    txt.setText(text + "dB");
                    isMain = false;
                    break;
                
                case R.id.bar_3:
                    vol = progress - 6;
                    CsysMess.Dm.BoosterList.get((byte) 3).Value = (short) vol;
                    
                    text = String.valueOf(vol);
                    txt = (TextView) getViewByName("txt_value_" + 3);
                    txt.setText(text + "dB");
                    isMain = false;
                    break;
                
                case R.id.bar_4:
                    // Example: progress 54 gives -6 dB, stored as -600.
                    vol = progress - 60;
                    CsysMess.Dm.MainGain.Gain = (short) (vol * 100);
                    
                    text = String.valueOf(vol);
                    txt = (TextView) getViewByName("txt_value_4");
                    txt.setText(text + "dB");
                    isMain = true;
                    break;
                
                default:
                    break;
            }
            
            // Master and booster changes use separate timers with a 500 ms delay. While one is
            // pending, further moves only update the model, and the task sends whatever values are
            // current when it runs. Dragging through ten positions in 300 ms therefore sends one
            // frame with the last value.
            if (CsysMess.Dm.Online) {
                if (isMain && mSendtimer == null) {//Main Gain
                    mSendtimer = new Timer();
                    mSendtimer.schedule(new MySendTask(), 500);
                }
                if (!isMain) {//Boost
                    if (mBoostimer == null) {
                        mBoostimer = new Timer();
                        mBoostimer.schedule(new MyBoostTask(), 500);
                    }
                }
            }
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        
        }
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        
        }
    };
    
    /**
     * Sends all boosters in one frame, so every bar moved since the timer was armed is sent, using
     * their values at the moment the task runs, then clears its own timer so the next change can
     * arm a new one.
     */
    private class MyBoostTask extends TimerTask {
        @Override
        public void run() {
            LogUtils.v("TimerSend", "***********TimerSend**********");
            AmFunBuild.BoosterMultiSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.BoosterList, true);
            if (mBoostimer != null) {
                mBoostimer.cancel();
                mBoostimer = null;
            }
        }
    }
    
    /**
     * Repeats the handshake broadcast until a reply marks the device online. Once online, each run
     * returns at once, but the timer keeps firing. Each sending run replaces its timer with a new
     * one whose first run comes 1000 ms later, so while offline the broadcasts follow each other
     * about a second apart.
     */
    private class MyBroadcastTask extends TimerTask {
        @Override
        public void run() {//每2 秒发送一次广播，直到连接成功
            if (CsysMess.Dm.Online) return;//已经链接上的设备不再发送广播消息
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            System.out.println(sdf.format(new Date()) + "  开始发送广播帧");
            // Clears the data Bo has received before each broadcast.
            CsysMess.Bo.ClearDataList();
            AmFunBuild.SendBroadcast();
            if (mBroadcasttimer != null) {
                mBroadcasttimer.cancel();
                mBroadcasttimer = null;
                mBroadcasttimer = new Timer();
                mBroadcasttimer.schedule(new MyBroadcastTask(), 1000, 2000);
            }
        }
    }
    
    /**
     * Sends the master gain as it stands when the task runs, then clears mSendtimer so the next
     * change can arm a new one.
     */
    private class MySendTask extends TimerTask {
        @Override
        public void run() {
            LogUtils.v("TimerSend", "***********TimerSend**********");
            AmFunBuild.MasterVolSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.MainGain, true);
            if (mSendtimer != null) {
                mSendtimer.cancel();
                mSendtimer = null;
            }
        }
    }
    
    /**
     * Posts message 1 so that the volume step runs on the main thread.
     */
    private class MySetValueTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    }
    
    /**
     * Keep-alive poll. It sends an online test frame only when connected, when no handshake or
     * preset load is running and when BleOpt has nothing queued, so it never interleaves with
     * other frames.
     */
    private class MyOnlineTask extends TimerTask {
        @Override
        public void run() {
            if (CsysMess.Bo == null) return;
            if (!CsysMess.Dm.Online) return;
            if (_sending) return;//有广播正在发送或执行预制项等操作时不发送在线监测帧
            if (BleOpt.queue.size() > 0) return;//有数据正在发送时不发送在线监测帧
            AmFunBuild.SendOnlineTest(CsysMess.Dm.DevInfo.ProId);
        }
    }
    
    /**
     * Selects preset p_2..p_7 from the button's tag. When online and Valids marks the preset
     * empty, only a toast is shown. Offline, the selection is kept locally only. Online, the
     * preset's frames plus a final load command are queued and the first is written;
     * onDeviceCallback writes the rest, one per reply.
     */
    public void preset_OnClick(View view) {
        int id = Integer.parseInt(view.getTag().toString());
        if (CsysMess.Dm.Online && CsysMess.Dm.PstInfo.Valids()[id] == 0) {
            Toast.makeText(MainActivity.this, getString(R.string.PresetNull), Toast.LENGTH_SHORT).show();
            return;
        }
        String Ex = "p_";
        for (int i = 2; i < 8; i++) {
            String name = Ex + i;
            Button btn = (Button) getViewByName(name);
            int draId = i == id ? R.drawable.eq_btn_selected : R.drawable.eq_btn_normal;
            btn.setBackgroundResource(draId);
            draId = i == id ? Color.WHITE : Color.GRAY;
            btn.setTextColor(draId);
        }
        CsysMess.Dm.PstInfo.Current = (byte) id;
        if (!CsysMess.Dm.Online) return;
        
        // The loading dialog stays up until onDeviceCallback drains the queue.
        ShowDialog(getString(R.string.Loading));
        pindex = id;
        queue = CCommon.GetDevPresetData((byte) id);
        byte[] data = AmFunBuild.PstLoad(CsysMess.Dm.DevInfo.ProId, (byte) pindex, false);
        queue.add(data);

        CsysMess.Bo.ClearDataList();
        // _sending must be set before the first write, or onDeviceCallback would ignore the reply
        // and the queue would stall.
        _sending = true;
        _isLoad = true;
        CsysMess.Bo.Write(queue.poll());
    }
    
    /**
     * Toggles Mute between 1 and 0, updates the icon and sends MainGain, which includes Mute,
     * whether or not the device is online.
     */
    public void mute_OnClick(View view) {
        ImageButton btn = (ImageButton) view;
        if (CsysMess.Dm.MainGain.Mute==1) {//Mute
            CsysMess.Dm.MainGain.Mute = 0;
            btn.setImageResource(R.drawable.all_mute_normal);
        } else {
            CsysMess.Dm.MainGain.Mute = 1;
            btn.setImageResource(R.drawable.all_mute_select);
        }
        AmFunBuild.MasterVolSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.MainGain, true);
        
        if (!CsysMess.Dm.Online) return;
        
    }
    
    public void btn_main_src_OnClick(View view) {
        setSrc(true, R.string.MainSrcSelect);
    }
    
    public void btn_mix_src_OnClick(View view) {
        setSrc(false, R.string.MixSrcSelect);
    }
    
    /**
     * Opens OptActivity with the layout geometry. It opens directly if admin is already granted or
     * the device password is empty; otherwise it goes through TipDialog, which is given the
     * expected password and whose selection callback grants admin. The result comes back through
     * onActivityResult.
     */
    public void btn_opt_OnClick(View view) {
        String pw = CsysMess.Dm.DevPw.GetPw();
        if (_isAdmin || pw.equals("")) {
            Intent lintent = new Intent(this, OptActivity.class);
            lintent.putExtra("data", ilist);
            startActivityForResult(lintent, REQUEST_CODE_OPT);
        } else {
            TipDialog.showTextDialog(MainActivity.this, R.string.EnterPw, "", true, true, pw, new TipDialog.OnSelectedListener() {
                @Override
                public void selected(String text, long id) {
                    _isAdmin = true;
                    Intent lintent = new Intent(MainActivity.this, OptActivity.class);
                    lintent.putExtra("data", ilist);
                    startActivityForResult(lintent, REQUEST_CODE_OPT);
                }
            });
        }
    }
    
    /**
     * Acts as a toggle. When online it disconnects every device, releases BleManager and shows
     * offline; when offline it starts ConnectBle. onActivityResult also calls it, passing a null
     * view.
     */
    public void btn_connect_OnClick(View view) throws IOException {
        if (CsysMess.Dm.Online) {
            CsysMess.Ble.disconnectAllDevice();
            CsysMess.Ble.destroy();
            if (CsysMess.Dm != null) {
                CsysMess.Dm.Online = false;
            }
            btn_connect.setImageResource(R.drawable.btn_style_offline);
            btn_connect.setEnabled(true);
        } else {
            ConnectBle();
        }
    }
    
    /**
     * With Bluetooth on there are three paths. First use creates and configures BleManager and
     * goes to the permission check. A remembered address that is still connected skips scanning
     * and restarts the broadcast handshake. Anything else goes through the permission check, which
     * leads to a scan. With Bluetooth off, checkPermissions only shows a toast.
     */
    private void ConnectBle() throws IOException {
        if (_bluetoothAdapter.isEnabled()) {
            if (CsysMess.Ble == null) {
                CsysMess.Ble = BleManager.getInstance();
                
                CsysMess.Ble.init(getApplication());
                // Allows up to 3 reconnect attempts 5000 ms apart, a 20000 ms connect timeout and
                // a 5000 ms timeout per operation.
                CsysMess.Ble.enableLog(true).setReConnectCount(3, 5000).setConnectOverTime(20000).setOperateTimeout(5000);
                //檢查安卓動態權限
                checkPermissions();
                
            } else if (!CsysMess.BleMac.equals("") && CsysMess.Ble.isConnected(CsysMess.BleMac)) {
                // The device is still linked, so only the handshake is repeated; its reply arrives
                // in onDeviceCallback as id 3.
                ShowDialog(getString(R.string.Loading));
                _sending = true;
                CsysMess.Bo.ClearDataList();
                AmFunBuild.SendBroadcast();
                // Only one broadcast timer is created; an existing one keeps running.
                if (mBroadcasttimer == null) {
                    mBroadcasttimer = new Timer();
                    mBroadcasttimer.schedule(new MyBroadcastTask(), 1000, 2000);
                }
            } else {
                checkPermissions();
            }
        } else {
            checkPermissions();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Layout runs on every focus gain because view sizes are zero until the first layout pass;
        // the setup below runs only while _isIniti is set.
        if (!hasFocus) {
            return;
        }
    
        initilControl();
        
        if (!_isIniti) return;
        
        // Requests PermissionUtils codes 5 and 7; their grants fall outside the switch in
        // mPermissionGrant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//安卓6.0以上需要手動申請動態權限
            PermissionUtils.requestPermission(this, 5, mPermissionGrant);
            PermissionUtils.requestPermission(this, 7, mPermissionGrant);
        }
    
        // From VERSION_CODES.S onward, a missing scan permission triggers a request and an early
        // return with _isIniti still true, so this block runs again on a later focus gain.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, REQUEST_CODE_PERMISSION_LOCATION);
            return;
        }
        
        // Fetches the adapter again. If Bluetooth is on, it sets up BleManager with the same
        // settings as ConnectBle and enters the permission check, which can open the scan dialog
        // at start-up.
        _bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (_bluetoothAdapter.isEnabled()) {
            CsysMess.Ble = BleManager.getInstance();
            CsysMess.Ble.init(getApplication());
            CsysMess.Ble.enableLog(true).setReConnectCount(3, 5000).setConnectOverTime(20000).setOperateTimeout(5000);
            try {
                checkPermissions();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // Cleared only here, so once this point is reached the start-up setup does not run again
        // in this process.
        _isIniti = false;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each granted permission in the result is passed on. onPermissionGranted acts only on
        // fine location, so a granted Bluetooth permission does nothing there.
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            onPermissionGranted(permissions[i]);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    
        // An empty result, such as from an interrupted request, stops here.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first entry decides whether the denial is handed to PermissionUtils.
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
        }
    }
    
    /**
     * Shows a toast for codes 0 to 4. Any other code, including the 5 and 7 requested at start-up,
     * does nothing.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 0:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
    
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    
    /**
     * Looks up a view by its resource id name, which lets the loops reach bar_0..bar_4,
     * txt_value_0..txt_value_4 and p_2..p_7 by building names.
     */
    private View getViewByName(String name) {
        return findViewById(getResources().getIdentifier(name, "id", getPackageName()));
    }
    
    private void initilControl() {
        Drawable drw = getResources().getDrawable(R.drawable.eq_btn_normal);
        int iHeight = drw.getIntrinsicHeight();
        String Ex = "p_";
        int sp = DisplayUtil.dip2px(getBaseContext(), 5);
    
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel_1);
        int w = rel.getWidth();

        Button btn1 = (Button) getViewByName("p_2");
        int mWidth = btn1.getWidth();
    
        // Worked example with rel width w = 1080 and preset width mWidth = 300: offset = (1080 -
        // 900) / 4 = 45, and y on the next line = (1080 - 900 - 180) / 2 = 0. y only takes half of
        // what integer division left over.
        int offset = (w - mWidth * 3) / 4;
        int y = (w - mWidth * 3 - offset * 4) / 2;
        
        int leftEx = 0;
        for (int i = 2; i < 5; i++) {
            String name = Ex + i;
            Button btn = (Button) getViewByName(name);
            btn.setWidth(mWidth);
            btn.setHeight(iHeight);
            // Columns start at y + offset + (i - 2) * (mWidth + offset), which gives 45, 390 and
            // 735 in the example. p_5..p_7 reuse the same columns as p_2..p_4.
            int left = (y + offset) + mWidth * (i - 2) + offset * (i - 2);
            CCommon.setLayoutX(btn, left);
            
            name = Ex + (i + 5 - 2);
            Button btn2 = (Button) getViewByName(name);
            btn2.setWidth(mWidth);
            btn2.setHeight(iHeight);
            CCommon.setLayoutX(btn2, left);
            
            leftEx = left;
        }
    
        // Simplifies to 3 * mWidth + 2 * offset, the span from the first column's left edge to the
        // third column's right edge: 990 in the example.
        int bra_w = y + offset + mWidth * 3 + offset * 2 - (y + offset);
        ilist[0] = y;
        ilist[1] = offset;
        ilist[2] = bra_w;
        
        RelativeLayout rel_bar = (RelativeLayout) findViewById(R.id.rel_bar);
        for (int i = 0; i < 4; i++) {
            String name = "bar_" + i;
            SeekBar bar = (SeekBar) getViewByName(name);
            RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) bar.getLayoutParams();
            // Centers each bar vertically in rel_bar, then shifts it down by 5 dp.
            int mheight = rel_bar.getHeight() - bar.getHeight();
            parm.width = bra_w;
            bar.setLayoutParams(parm);
            CCommon.setLayoutXY(bar, y + offset, mheight / 2 + sp);
            
            name = "txt_" + i;
            TextView txt = (TextView) getViewByName(name);
            CCommon.setLayoutX(txt, y + offset);
            
            name = "txt_value_" + i;
            TextView txt_value = (TextView) getViewByName(name);
            RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) txt_value.getLayoutParams();
            // Value labels are a fifth of the bar width and right-aligned to the bar's end: width
            // 198 at x = 990 + 45 - 198 = 837 in the example.
            par.width = bra_w / 5;
            txt_value.setLayoutParams(par);
            CCommon.setLayoutX(txt_value, bra_w + y + offset - par.width);
        }
        
        TextView lbl_main_src = (TextView) getViewByName("lbl_main_src");
        CCommon.setLayoutX(lbl_main_src, y + offset);
        Button btn_main_src = (Button) getViewByName("btn_main_src");
        CCommon.setLayoutX(btn_main_src, y + offset);
    
        TextView lbl_mix_src = (TextView) getViewByName("lbl_mix_src");
        Button btn_mix_src = (Button) getViewByName("btn_mix_src");
        // The mix source button and its label are right-aligned to the right edge of the last
        // preset column, 735 + 300 = 1035 in the example.
        CCommon.setLayoutX(btn_mix_src, (leftEx + mWidth) - btn_mix_src.getWidth());
        CCommon.setLayoutX(lbl_mix_src, (leftEx + mWidth) - btn_mix_src.getWidth());
        
        TextView zyl = (TextView) getViewByName("lbl_zyl");
        CCommon.setLayoutX(zyl, y + offset);
    
        ImageButton red = (ImageButton) getViewByName("btn_red");
        CCommon.setLayoutX(red, y + offset);
    
        ImageButton add = (ImageButton) getViewByName("btn_add");
        CCommon.setLayoutX(add, bra_w + y + offset - add.getWidth());
    
        ImageButton mute = (ImageButton) getViewByName("btn_mute");
        // The mute button is centered in rel's width, and the master gain label sits sp to its
        // right, centered vertically on it.
        CCommon.setLayoutX(mute, (w - mute.getWidth()) / 2);
    
        TextView tgain = (TextView) getViewByName("txt_value_" + 4);
        CCommon.setLayoutXY(tgain, (w - mute.getWidth()) / 2 + mute.getWidth() + sp, mute.getTop() + (mute.getHeight() - tgain.getHeight()) / 2);
    
        SeekBar mbar = (SeekBar) getViewByName("bar_4");
        RelativeLayout.LayoutParams mparm = (RelativeLayout.LayoutParams) mbar.getLayoutParams();
        // The master bar gets the same width as the booster bars.
        mparm.width = bra_w;
        mbar.setLayoutParams(mparm);
    }
    
    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data) {
        // Replies matter only during a handshake or preset load. The function id comes from bytes
        // 4 and 5, which pass through DataOpt.dataValueRollback and are read as a big-endian
        // short, so data must hold at least six bytes.
        if (!_sending) return;
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        byte[] barr = new byte[]{data[4], data[5]};
        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        bbuf.position(0);
        short fuId = bbuf.getShort();
        switch (fuId) {
            // Id 2 is ignored.
            case 2:
                break;
            case 3:
                // Handshake reply: a fresh model is built for the current DevInfo's product id,
                // keeping that DevInfo, and an unknown product leaves the old model and stops.
                // Otherwise the device becomes online, admin access is reset, every readback frame
                // is queued and the first is written now.
                M_Info info = CsysMess.Dm.DevInfo;
                DevMess dm = CCommon.InlitDevMess(info.ProId);
                if (dm == null) return;
                CsysMess.Dm = dm;
                CsysMess.Dm.DevInfo = info;
                CsysMess.Bo.ClearDataList();
                _isAdmin = false;
                CsysMess.Dm.Online = true;
                queue = CCommon.GetDevAllData((byte) 0);
                CsysMess.Bo.Write(queue.poll());
                break;
            default:
                // Any other reply advances the queue by one frame. Once the queue is empty the
                // load is over: the UI is redrawn, the loading dialog closed and the flags
                // cleared. The online poll then starts every 6000 ms unless it is already running.
                if (queue.size() > 0) {
                    CsysMess.Bo.Write(queue.poll());
                } else {
                    System.out.println("********************关闭页面*************************");
                    mHandler.sendEmptyMessage(4);
                    if (pDlog != null) {
                        pDlog.dismiss();
                        pDlog = null;
                    }
                    _isLoad = false;
                    _sending = false;
                    
                    if (mOnlinetimer == null) {
                        mOnlinetimer = new Timer();
                        mOnlinetimer.schedule(new MyOnlineTask(), 6000, 6000);
                    }
                }
                break;
        }
    }
    
    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {
        // Stops every timer that sends or steps values, then posts message 3 so the offline state
        // is shown on the main thread. The broadcast timer is left running, and with Online false
        // its task sends broadcasts again.
        if (mSendtimer != null) {
            mSendtimer.cancel();
            mSendtimer = null;
        }
        if (mBoostimer != null) {
            mBoostimer.cancel();
            mBoostimer = null;
        }
        if (mOnlinetimer != null) {
            mOnlinetimer.cancel();
            mOnlinetimer = null;
        }
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
        
        mHandler.sendEmptyMessage(3);
        
    }
    
    private void ShowDialog(String text) {
        // Each call builds a new progress dialog and stores it in pDlog, which onDeviceCallback
        // dismisses when a load finishes; the user can also cancel it.
        pDlog = new Dialog(this, R.style.progress_dialog);
        pDlog.setContentView(R.layout.dialog);
        pDlog.setCancelable(true);
        pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) pDlog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(text);
        pDlog.show();
    }
    
    private AlertDialog alertDialog;
    
    /**
     * Shows a fixed list in a custom dialog and writes the tapped item's text onto the given
     * button.
     */
    public void showListAlertDialog(final Button button) {
        
        String[] items = {"Struts2", "Spring", "Hibernate", "Mybatis", "Spring MVC"};
        
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.alertdialog, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
        ListView lv = (ListView) view.findViewById(R.id.lv);
        TextView title = (TextView) view.findViewById(R.id.txt_title);
        title.setText(R.string.Input);
        
        List<String> list = Arrays.asList(items);
        DialogItemAdapter adapter = new DialogItemAdapter(MainActivity.this, list);
        lv.setAdapter(adapter);
        // The empty ViewStub header and footer shift list positions by one. This does not matter,
        // because the click handler reads the tapped row's text instead of using position.
        lv.addHeaderView(new ViewStub(MainActivity.this));
        lv.addFooterView(new ViewStub(MainActivity.this));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                TextView tv = (TextView) itemView.findViewById(R.id.typeTextview);
                String str = tv.getText().toString();
                button.setText(str);
                alertDialog.dismiss();
                
            }
        });
        Button btn = (Button) view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // alertDialog must be assigned before either listener runs, since both dismiss through
        // this field.
        alertDialog = alertBuilder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        // The division comes before the multiply: 1080 / 5 * 4 = 864 pixels.
        lp.width = dm.widthPixels / 5 * 4;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // The custom view is set on the window after the dialog is shown, replacing the builder's
        // content.
        window.setContentView(view);
    }
    
    private void SearchBle() throws IOException {
        // Opens the scan dialog. On connection, Bo is bound to the device and GATT, the loading
        // dialog is shown, _sending is set, the data list is cleared, the broadcast is sent and
        // the broadcast timer starts if absent. The reply arrives in onDeviceCallback as id 3.
        BleDialog bd = new BleDialog();
        bd.showBleDialog(MainActivity.this, new BleDialog.OnConnectedListener() {
            @Override
            public void connected(BleDevice device, BluetoothGatt gatt, int status) throws Exception {
                CsysMess.Bo.Initl(device, gatt);
    
                Log.i("MainActivity", "==============蓝牙连接成功，开始发送广播帧===============");
                ShowDialog(getString(R.string.Loading));
                _sending = true;
                CsysMess.Bo.ClearDataList();
                AmFunBuild.SendBroadcast();
                if (mBroadcasttimer == null) {
                    mBroadcasttimer = new Timer();
                    mBroadcasttimer.schedule(new MyBroadcastTask(), 1000, 2000);
                }
            }
        });
    }
    
    private void setTopResource(Button btn, int rec) {
        // Places the drawable above the button text. setCompoundDrawables, unlike its
        // intrinsic-bounds variant, draws with the drawable's current bounds, which start empty,
        // hence the setBounds call.
        Drawable drawable = getResources().getDrawable(rec);
        /// 这一步必须要做,否则不会显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn.setCompoundDrawables(null, drawable, null, null);
    }
    
    private void checkPermissions() throws IOException {
        // Reads the adapter fresh; with Bluetooth off it only asks the user, through a toast, to
        // turn it on. Only fine location is checked. If granted it goes straight to
        // onPermissionGranted; if denied it is requested, and the answer comes back through
        // onRequestPermissionsResult.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_LONG).show();
            return;
        }
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }
    
    private void onPermissionGranted(String permission) throws IOException {
        // For fine location, from VERSION_CODES.M onward with GPS off, a non-cancelable dialog
        // offers the location settings screen, whose return is handled in onActivityResult;
        // otherwise the scan dialog opens. Other permission names do nothing.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new android.app.AlertDialog.Builder(this).setTitle(R.string.notifyTitle).setMessage(R.string.gpsNotifyMsg).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                        }
                    }).setCancelable(false).show();
                } else {
                    SearchBle();
                }
                break;
        }
    }
    
    private boolean checkGPSIsOpen() {
        // Reports false when no LocationManager is available. For the one brand named in the check
        // it reports true without asking; otherwise it reports whether the GPS provider is
        // enabled.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        
        if (Build.BRAND.equals("OPPO")) {
            return true;
        }
        
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
}

/*
 * Runs a request-and-reply exchange with a BLE device through the CsysMess.Ble client. Callers
 * queue command frames with Write, and a daemon thread in SendCmd takes them one at a time, sends
 * each with Send and waits for its reply before taking the next. Reply chunks arrive from the
 * subscription made in StartNotify; RecData reassembles and checksum-verifies them, sets _resucc
 * to end the sender's wait, and posts the frame to mHandler, which parses it in AnalRecData and
 * passes it to every DeviceCallback. A command still unanswered after three sends, other than
 * FUN_DEV_INFO_GET, marks the device offline, empties the queue and notifies every
 * DeviceOffLineListener. Initl must run with a connected device before anything is sent, and the
 * queue, listener lists and receive state are static, so all instances share them.
 */
package com.ixreno;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.cyvotra.comm.AmAnalFun;
import com.cyvotra.comm.CFunIndex;
import com.cyvotra.comm.CsysMess;
import com.ui.common.DataOpt;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * The Observer method disConnected is empty, so this class reacts to disconnects only through the
 * callback it passes in connect.
 */
public class BleOpt implements  Observer{
    private Context _context=null;
    /**
     * Set by Initl and read by Send, StartNotify, ShutDown and SendCmd; while it is null, SendCmd
     * discards each command it polls.
     */
    private static BleDevice _bleDevice=null;
    private static BluetoothGatt _gatt=null;
    /**
     * Set by ShutDown to end SendCmd and nextPacket; StartWriterThread sets it back to false.
     */
    private static boolean done=false;
    /**
     * Cleared by SendCmd when it takes a command and set again by a valid reply, SetOnlineState,
     * Initl and StartWriterThread; only nextPacket checks it, SendCmd does not.
     */
    private static boolean enableWrite = false;
    /**
     * Reply timeout for the command in flight; every branch of the switch in SendCmd overwrites it
     * with 2000 or 3000 ms before the first send, so the initial 1000 is never used for a wait.
     */
    private static int timeout=1000;//毫秒
    /**
     * Reassembly state: buffer holds bytes from the first 0x55 onward and received_count how many
     * of them are valid; both are reset before each send and after each complete, bad or
     * overflowing frame.
     */
    private static int received_count=0;
    private static byte[] buffer=new byte[2048];
    /**
     * Set true by RecData on a checksum-valid frame; SendCmd clears it before the first send of
     * each command and polls it to end its waits.
     */
    private static boolean _resucc=false;
    /**
     * Poll interval of SleepTheard, used both for the idle queue check and for the reply wait.
     */
    private final long SLEEP_WRITE_TIME = 2;//ms，发送间隔
    /**
     * SendCmd loops only while this still refers to its own thread, so a later StartWriterThread
     * call retires the previous thread at its next loop check.
     */
    private Thread writerThread;
    /**存放数据的队列*/
    public static BlockingQueue<byte[]> queue;
    /**
     * Static like the queue, so every constructor replaces the lists and queue that earlier
     * instances registered or filled.
     */
    private static List<DeviceCallback> mCallbackListeners =null;
    private static List<DeviceOffLineListener> mOffLineListeners=null;
    /**
     * Leaves _context null. The mHandler field is built with the no-argument Handler constructor
     * during construction, so a BleOpt must be created on a thread that has a Looper, and its
     * messages are handled on that thread.
     */
    public BleOpt(){
        mCallbackListeners = new ArrayList<DeviceCallback>();
        mOffLineListeners=new ArrayList<DeviceOffLineListener>();
        /**最大能放入10000个byte[]存储空间的队列*/
        queue = new ArrayBlockingQueue<>(10*1000, true);
    }
    /**
     * Keeps the context that the toast cases of mHandler use; otherwise the same as the
     * no-argument constructor.
     */
    public BleOpt(Context context) {
        _context=context;
        mCallbackListeners = new ArrayList<DeviceCallback>();
        mOffLineListeners=new ArrayList<DeviceOffLineListener>();
        /**最大能放入10000个byte[]存储空间的队列*/
        queue = new ArrayBlockingQueue<>(10 * 1000, true);
    }


    /**
     * Stores the device before subscribing because StartNotify and Send read the static
     * _bleDevice, not the gatt argument. When connect calls this again after a reconnect, the new
     * sender thread replaces the old one.
     */
    public void Initl(BleDevice bleDevice,BluetoothGatt gatt){
        _bleDevice=bleDevice;
        _gatt=gatt;
        setEnableWrite(true);
        StartNotify(gatt);
        StartWriterThread();
    }


    /**
     * 数据回调
     */
    public void addDeviceCallbackListener(DeviceCallback listener) {
        // Null and already-registered listeners are ignored, so each listener receives a frame
        // once; the duplicate check runs outside the lock.
        if (listener == null) {
            return;
        }
        if (mCallbackListeners.contains(listener)) {
            return;
        }

        synchronized (mCallbackListeners) {
            mCallbackListeners.add(listener);
        }
    }

    /**
     * A removal made while mHandler is dispatching takes effect from the next frame, because
     * dispatch iterates a copied array.
     */
    public void removeDeviceCallbackListener(DeviceCallback listener) {
        if (listener == null) {
            return;
        }
        synchronized (mCallbackListeners) {
            mCallbackListeners.remove(listener);
        }
    }

    /**
     * Empties the offline listeners too, so after this no frame or offline event reaches any
     * caller until listeners are added again.
     */
    public void removeAllDeviceCallbackListener(){
        synchronized (mCallbackListeners){
            mCallbackListeners.clear();
        }
        synchronized (mOffLineListeners){
            mOffLineListeners.clear();
        }
    }

    /**
     * 设备断线回调
     */
    public  void addDeviceOffLineListener(DeviceOffLineListener listener){
        // Null and duplicate listeners are ignored, as in addDeviceCallbackListener.
        if (listener == null) {
            return;
        }
        if (mOffLineListeners.contains(listener)) {
            return;
        }
        synchronized (mOffLineListeners) {
            mOffLineListeners.add(listener);
        }
    }


    public void removeDeviceOffLineListener(DeviceOffLineListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mOffLineListeners) {
            mOffLineListeners.remove(listener);
        }
    }


    //*****************************向队列中添加byte[]指令********************
    public void Write(byte[] data){
        // put blocks while 10000 commands are waiting; if the thread is interrupted meanwhile,
        // this command is dropped and the interrupt is only printed.
        try {
            queue.put(data);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            return;
        }
        // Wakes a thread waiting in nextPacket; SendCmd does not wait on the monitor and finds the
        // command on its next 2 ms poll.
        synchronized (queue) {
            queue.notifyAll();
        }
    }
    /**
     * Only changes the flag; it neither starts nor stops the sender thread.
     */
    public void setEnableWrite(boolean enableWriteCmd) {
        enableWrite = enableWriteCmd;
        LogUtils.d("BleOpt", "set write enable:" + enableWrite);
    }
    /**
     * 启动命令发送线程
     */
    public void StartWriterThread() {
        // Clearing done lets a sender run again after ShutDown has stopped the previous one.
        enableWrite = true;
        done = false;
        // The thread passes itself to SendCmd so the loop can compare it with writerThread.
        writerThread = new Thread() {
            public void run() {

                SendCmd(this);

            }
        };
        writerThread.setName("SendCmd Thread");
        // Daemon, so a sender looping in its wait does not keep the process alive.
        writerThread.setDaemon(true);
        writerThread.start();
    }
    /**
     * Setting done makes the sender thread exit after its current command, which is then neither
     * resent nor reported offline; the queue is cleared so nothing is left for a later connection.
     */
    public void ShutDown(){
        //关闭发送线程
        enableWrite=false;
        done=true;
        ClearDataList();
        // Without a device from Initl there is nothing to unsubscribe or disconnect, so only the
        // sender is stopped and the queue cleared.
        if (_bleDevice!=null){
            CsysMess.Ble.stopNotify(_bleDevice, BUUID.UUID_SERVICE_READ, BUUID.UUID_CHAR_READ);
            CsysMess.Ble.disconnect(_bleDevice);
            Log.i("BleOpt","。。。。。关闭BleDevice。。。。");
        }
    }
    /**
     * notifyAll wakes a nextPacket waiter so it re-checks done and enableWrite. Also used by
     * SetOnlineState, where it drops every command still pending behind the failed one.
     */
    public void ClearDataList() {
        if (this.queue == null) {
            return;
        }

        synchronized (this.queue) {
            this.queue.clear();
            this.queue.notifyAll();
        }
    }
    /**
     * Returns the next queued command, waiting on the queue monitor while it is empty; Write and
     * ClearDataList notify it. It returns null as soon as done is true or enableWrite is false,
     * even if commands are still queued.
     */
    private byte[] nextPacket() {
        byte[] cmd = null;
        while (!done && enableWrite) {
            cmd = queue.poll();
            if (cmd != null) {
                break;
            }
            try {
                synchronized (queue) {
                    queue.wait();
                }
            } catch (InterruptedException ie) {
                Log.d("BleOpt", "cmd err:" + ie.getMessage());
            }
        }
        return cmd;
    }

    /**
     * On success Initl subscribes again and starts a replacement sender thread; an unrequested
     * disconnect is reported to ObserverManager with the device.
     */
    private void connect(BleDevice bleDevice){
        CsysMess.Ble.connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.i("BleOpt","。。。。。开始重连。。。。");
            }
            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.i("BleOpt","。。。。。重连失败。。。。");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) throws Exception {
                Log.i("BleOpt","。。。。。重连成功。。。。");
                Initl(bleDevice,gatt);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.i("BleOpt","。。。。。蓝牙已断开。。。。");
                // isActiveDisConnected is true when the disconnect was requested through the
                // client, so only unrequested drops are passed on.
                if (!isActiveDisConnected){
                    ObserverManager.getInstance().notifyObserver(bleDevice);
                }
            }
        });
    }
    @Override
    public void disConnected(BleDevice bleDevice) {
    }
    /**
     * 发送命令
     */
    private void SendCmd(final Thread thisThread){
        byte[] output = null;
        while (!done && ((writerThread == thisThread))){
            output = queue.poll();
            if(output != null) {
                Log.i("BleOpt", "ouput:" + byteArray2HexStr(output));

                // Stays false while this command awaits its reply; RecData or SetOnlineState set
                // it again.
                enableWrite = false;

                List<Short> FunIndexList = new ArrayList<>();

                if(CsysMess.Ble != null && _bleDevice != null){
                    short fuId ;
                    ByteBuffer bbuf = ByteBuffer.allocate(2);
                    // The function code is read from command bytes 4 and 5 after
                    // DataOpt.dataValueRollback, then read big-endian, the same decoding
                    // AnalRecData applies to replies. A command shorter than 6 bytes throws here,
                    // which ends the sender thread.
                    byte[] barr = new byte[]{ output[4],output[5]};
                    barr = DataOpt.dataValueRollback(barr);
                    bbuf.put(barr);
                    bbuf.position(0);
                    fuId  = bbuf.getShort();
                    // 按功能码设置应答超时
                    switch (fuId){
                        case CFunIndex.FUN_LINK_STATUS_GET:
                            timeout=2000;
                            break;
                        case CFunIndex.FUN_DEV_INFO_GET:
                            timeout=2000;
                            break;
                        case CFunIndex.FUN_PRESET_INFO_GET:
                            timeout=2000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_PRESET_LOAD:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_PRESET_WR:
                            timeout=2000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_GAIN_MULTI_GET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_GAIN_MULTI_SET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_DELAY_MULTI_GET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_DELAY_MULTI_SET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_EQ_MULTI_GET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_EQ_MULTI_SET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_EQ_BYPASS_SET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_HPF_MULTI_GET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_HPF_MULTI_SET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_LPF_MULTI_GET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_LPF_MULTI_SET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_OUTMODE_MULTI_GET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_OUTMODE_MULTI_SET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_BOOSTER_MULTI_GET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_BOOSTER_MULTI_SET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_MIXERS_MULTI_GET:
                            timeout=2000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.FUN_AM_MIXERS_MULTI_SET:
                            timeout=3000;
                            FunIndexList.add(fuId);
                            break;
                        default:
                            timeout=2000;
                            break;
                    }

                    // Resetting before the send discards any partial frame and any _resucc left by
                    // an earlier reply, so only a frame completed after this point can end the
                    // wait.
                    _resucc = false;
                    received_count = 0;
                    buffer = new byte[2048];
                    Send(output);  //发送指令

                    // Polls in 2 ms steps until a valid reply arrives or timeout ms pass; for a
                    // 3000 ms code the three attempts wait about 9000 ms in total at most.
                    Long millis = System.currentTimeMillis();
                    while ( (millis+timeout > System.currentTimeMillis()) && !_resucc ){
                        SleepTheard();
                    }
                    // Resends only if no reply came and ShutDown has not run; _resucc is not
                    // cleared again, so a late reply to the first send also ends the retry wait.
                    if (!_resucc && !done){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                        Log.i("BleOpt", sdf.format(new Date()) + "  接收超时，将第1次重发数据");
                        // The retry's reply is assembled from an empty buffer, so leftover bytes
                        // from the first attempt cannot corrupt it.
                        received_count = 0;
                        buffer = new byte[2048];
                        Send(output);

                        millis = System.currentTimeMillis();
                        while ((millis + timeout > System.currentTimeMillis()) && !_resucc) {
                            SleepTheard();
                        }
                    }

                    // Second and last resend, under the same conditions as the first.
                    if (!_resucc && !done){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                        Log.i("BleOpt", sdf.format(new Date()) + "  接收超时，将第2次重发数据");

                        received_count = 0;
                        buffer = new byte[2048];
                        Send(output);

                        millis = System.currentTimeMillis();
                        while ((millis + timeout > System.currentTimeMillis()) && !_resucc) {
                            SleepTheard();
                        }
                    }

                    // Function code 3 is exempt: after three unanswered sends it is dropped
                    // without marking the device offline. After ShutDown nothing is resent or
                    // marked offline.
                    if (!_resucc && fuId!= CFunIndex.FUN_DEV_INFO_GET && !done){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                        Log.i("BleOpt", sdf.format(new Date()) + "  HEHEHEHE,断线了。。。。断线了。。。。");
                        // The shared online flag is cleared before the listeners run, so a
                        // listener reading CsysMess.Dm.Online already sees the device as offline.
                        CsysMess.Dm.Online=false;
                        // SetOnlineState empties the queue, so commands queued behind this one are
                        // never sent.
                        SetOnlineState(0L, output);
                    }
                }
                else {
                    // The polled command is not put back, so it is lost while the client or device
                    // is missing.
                    SleepTheard();

                }
            }
            else {
                // Queue empty: pause 2 ms, then poll again.
                SleepTheard();

            }
        }
    }

    /**
     * 开始监听订阅的数据
     */
    private void StartNotify(BluetoothGatt gatt){

        // Subscribes to the read characteristic of _bleDevice, which Initl must have set; each
        // notification chunk is logged and handed to RecData, which may need several chunks for
        // one frame.
        CsysMess.Ble.notify(_bleDevice, BUUID.UUID_SERVICE_READ, BUUID.UUID_CHAR_READ, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Log.i("BleOpt", "开始数据接收监听成功。。。。");
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                Log.i("BleOpt", "开始数据接收监听异常：" + exception.toString());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                String s=HexUtil.formatHexString(data);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                Log.i("BleOpt",sdf.format(new Date())+"收到长度为"+data.length+"的数据："+s);
                RecData(data);
            }
        });

    }

    /**
     * 数据接收处理
     */
    public void RecData(byte[] data){
        // Reassembles one reply frame. The frame starts with 0x55, holds the function code at
        // bytes 4 and 5 and the payload length at bytes 6 and 7, low byte first; the payload
        // starts at byte 8 and two checksum bytes follow it, so the whole frame is length plus 10
        // bytes. Chunks accumulate in buffer until that many bytes are present.
        try {
            int leng=data.length;
            // A chunk that would run past the 2048-byte buffer is dropped together with everything
            // collected so far, so the next chunk begins a new search for 0x55.
            if ( (received_count+data.length)>buffer.length){
                buffer=new byte[2048];
                received_count=0;
                Log.i("BleOpt","*******数据超出范围********"+byteArray2HexStr(data));
                return;
            }

            // At the start of a frame, bytes before the first 0x55 are skipped, and a chunk
            // without 0x55 is discarded whole; for a chunk 00 55 01 the copy starts at the 55 and
            // counts two bytes.
            if (received_count==0) {//查找帧头
                int index = -1;
                for (int i = 0; i < data.length; i++) {
                    if (data[i] == 0x55) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    System.arraycopy(data, index, buffer, received_count, leng - index);
                    received_count += (leng - index);
                }
            }
            else {
                // Later chunks are appended whole, without looking for a header.
                System.arraycopy(data,0,buffer,received_count,data.length);
                received_count+=data.length;
            }

            // The first 8 bytes reach through the length field, so the frame size cannot be known
            // before then.
            if (received_count < 8) {
                return;
            }
            //数据头是否合法
            byte head=buffer[0];
            if (head!=0x55){
                Log.i("BleOpt","*******帧头不正确********"+byteArray2HexStr(buffer));
                buffer=new byte[2048];
                received_count=0;
                return;
            }

            // buffer[7] is the high byte: bytes 06 00 give len 6 and alllen 16, that is 8 header
            // bytes, 6 payload bytes and 2 checksum bytes.
            byte[] blen=new byte[]{buffer[7],buffer[6]};
            ByteBuffer bbuf = ByteBuffer.allocate(2);
            bbuf.put(blen);
            bbuf.position(0);
            short len = bbuf.getShort();
            // The sum is cast to short, so a length above 32757 wraps to a negative total, which
            // the check below rejects; a negative length that still gives a positive total makes
            // VerifyCheckSum throw, and the catch resets the state.
            short alllen=(short) (len+10);
            // Too few bytes for the frame yet: keep them and wait for the next chunk.
            if (alllen>received_count){
                Log.i("BleOpt","接收数据长度不够");
                return;
            }
            else {
                if (alllen<=0){
                    Log.i("BleOpt","alllen数据长度异常");
                    return;
                }
            }

            // Only the first alllen bytes form the frame; any bytes received after it are
            // discarded when buffer is replaced below.
            byte[] ObjectiveData = new byte[alllen];
            System.arraycopy(buffer,0,ObjectiveData,0,alllen);
            Log.i("BleOpt","*******分析后的数据*******："+byteArray2HexStr(ObjectiveData));
            // ObjectiveData is exactly alllen long, which VerifyCheckSum needs because it reads
            // the checksum from the last two bytes.
            boolean succ=VerifyCheckSum(ObjectiveData,len);
            if( succ == true){
                buffer=new byte[2048];
                // Parsing and listener calls are moved to the looper thread of mHandler instead of
                // running on the notification thread.
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", ObjectiveData);
                msg.setData(bundle);
                mHandler.sendMessage(msg);

                received_count=0;
                // Ends the SendCmd wait, which then moves on to the next queued command.
                _resucc=true;
                enableWrite=true;
            }
            else {
                // A checksum mismatch drops the frame; SendCmd keeps waiting and resends after its
                // timeout.
                buffer=new byte[2048];
                received_count=0;
                Log.i("BleOpt","数据校验失败！");
            }
        }
        catch (Exception ex){
            // Any exception while parsing drops the partial frame, so the next chunk starts a new
            // frame.
            Log.i("BleOpt",ex.getMessage());
            buffer=new byte[2048];
            received_count=0;
        }

    }


    /**
     * 数据处理Handler
     */
    public Handler mHandler = new Handler() {
        // For what 1 the verified frame under the key data is parsed first, then every
        // DeviceCallback receives it with 0L and 0 as the first two arguments. Listeners are
        // copied under the lock and called outside it, so a listener may add or remove listeners
        // during its call.
        public void handleMessage(android.os.Message msg) {

            switch (msg.what){
                case 1://数据接收完成
                    byte[] data = msg.getData().getByteArray("data");
                    AnalRecData(data);
                    DeviceCallback[] listeners;
                    synchronized (mCallbackListeners) {

                        listeners = new DeviceCallback[mCallbackListeners.size()];
                        mCallbackListeners.toArray(listeners);
                    }
                    int i=0;
                    for (i = 0; i < listeners.length; i++) {
                        listeners[i].onDeviceCallback(0L,0, data);
                    }
                    break;


                // Cases 2 and 3 only show a toast and use the context given to the constructor.
                case 2://接收超时，第1次重发数据
                    Toast.makeText(_context, "接收超时，将第1次重发数据", Toast.LENGTH_LONG).show();
                    break;
                case 3://接收超时，第2次重发数据
                    Toast.makeText(_context, "接收超时，将第2次重发数据", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;

            }
            super.handleMessage(msg);
        };
    };


    /**
     * Little-endian: b[0] is the low byte, so {0x34, 0x12} gives 0x1234; b must hold at least two
     * bytes.
     */
    public static short byteToShort(byte[] b) {
        return (short) ((( b[0] & 0xff) | ((b[1] & 0xff)<<8) )) ;
    }


    /**
     * The checksum is the two's complement of the 16-bit sum of the payload bytes, each taken
     * unsigned, and is stored low byte first in the last two frame bytes; header bytes are not
     * summed. For payload 01 02 the sum is 3, its negation 0xFFFD, so the frame must end with FD
     * FF. The short arithmetic wraps the sum at 16 bits.
     */
    private boolean VerifyCheckSum(byte[] buf,short len) {
        byte[] temp = new byte[len];
        System.arraycopy(buf,8,temp,0,len);

        short PL_CRC = 0;
        for (int i = 0;i<len;i++){
            PL_CRC += (temp[i] & 0xff);
        }
        PL_CRC = (short) (~PL_CRC + 1);
        byte[] checkarr=new byte[]{buf[buf.length-1],buf[buf.length-2]};


        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(checkarr);
        bbuf.position(0);
        short checksum = bbuf.getShort();

        if (PL_CRC == checksum){
            return true;
        }else {
            return false;
        }

    }


    /**
     * Runs after a command goes unanswered: pending commands are dropped, writing is re-enabled,
     * and each offline listener receives the unanswered command with 0L as the first argument,
     * from a copy of the list taken under the lock.
     */
    private void SetOnlineState(Long proId, byte[] writedata){
        ClearDataList();
        DeviceOffLineListener[] listeners;
        synchronized (mOffLineListeners) {
            listeners = new DeviceOffLineListener[mOffLineListeners.size()];
            mOffLineListeners.toArray(listeners);
        }
        enableWrite = true;
        for (int i=0; i<listeners.length; i++) {
            listeners[i].onDeviceOffLine(0L,writedata);
        }
    }


    /**
     * 发送数据
     */
    public void Send(byte[] sendData){
        // The callbacks only log, so a failed write shows up only as a missing reply, after which
        // SendCmd resends.
        CsysMess.Ble.write(_bleDevice, BUUID.UUID_SERVICE_WRITE, BUUID.UUID_CHAR_WRITE, sendData, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                Log.i("BleOpt",sdf.format(new Date())+" 发送数据:"+byteArray2HexStr(justWrite) + "成功");
            }
            @Override
            public void onWriteFailure(BleException exception) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                Log.i("BleOpt", sdf.format(new Date()) + "  发送失败，原因："+exception.toString());
            }
        });
    }

    /**
     * An interrupt cuts the 2 ms pause short and is only printed; callers just loop again.
     */
    private void SleepTheard(){
        try {
            Thread.sleep(SLEEP_WRITE_TIME);
        }
        catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Null or empty input gives null rather than an empty string. Each byte becomes two lowercase
     * hex digits and a space, so {0x0A, 0xFF} gives 0a ff with a trailing space.
     */
    public static String byteArray2HexStr(byte[] bs) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (bs == null || bs.length <= 0) {
            return null;
        }
        for (int i = 0; i < bs.length; i++) {
            int v = bs[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();
    }
    /**
     * Decodes the function code from reply bytes 4 and 5 the same way SendCmd does for commands
     * and passes the whole frame to the matching AmAnalFun parser before mHandler calls the
     * listeners; a code with no matching case is not parsed here, though the frame still reaches
     * the listeners.
     */
    private void AnalRecData(byte[] recdata){

        ByteBuffer bbuf = ByteBuffer.allocate(2);
        byte[] barr = new byte[]{ recdata[4],recdata[5]};
        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        bbuf.position(0);
        short comId = bbuf.getShort();

        switch (comId){
            case CFunIndex.FUN_DEV_INFO_GET:
                AmAnalFun.AnalInfo(recdata);
                break;
            case CFunIndex.FUN_AM_MIXERS_GET:
                AmAnalFun.AnalMix(recdata);
                break;
            case CFunIndex.FUN_AM_MIXERS_MULTI_GET:
                AmAnalFun.AnalMixs(recdata);
                break;
            case CFunIndex.FUN_AM_BOOSTER_GET:
                AmAnalFun.AnalBooster(recdata);
                break;
            case CFunIndex.FUN_AM_BOOSTER_MULTI_GET:
                AmAnalFun.AnalBoosters(recdata);
                break;
            case CFunIndex.FUN_PASSWORD_GET:
                AmAnalFun.AnalPw(recdata);
                break;
            case CFunIndex.FUN_AM_MASTERVOL_GET:
                AmAnalFun.AnalMainGain(recdata);
                break;
            case CFunIndex.FUN_AM_OUTMODE_GET:
                AmAnalFun.AnalOutMode(recdata);
                break;
            case CFunIndex.FUN_AM_OUTMODE_MULTI_GET:
                AmAnalFun.AnalOutModes(recdata);
                break;
            case CFunIndex.FUN_AM_GAIN_GET:
                AmAnalFun.AnalChGain(recdata);
                break;
            case CFunIndex.FUN_AM_GAIN_MULTI_GET:
                AmAnalFun.AnalChGains(recdata);
                break;
            case CFunIndex.FUN_AM_LPF_GET:
                AmAnalFun.AnalChLp(recdata);
                break;
            case CFunIndex.FUN_AM_LPF_MULTI_GET:
                AmAnalFun.AnalChLps(recdata);
                break;
            case CFunIndex.FUN_AM_HPF_GET:
                AmAnalFun.AnalChHp(recdata);
                break;
            case CFunIndex.FUN_AM_HPF_MULTI_GET:
                AmAnalFun.AnalChHps(recdata);
                break;
            case CFunIndex.FUN_AM_EQ_GET:
                AmAnalFun.AnalEq(recdata);
                break;
            case CFunIndex.FUN_AM_EQ_MULTI_GET:
                AmAnalFun.AnalEqs(recdata);
                break;
            case CFunIndex.FUN_AM_DELAY_GET:
                AmAnalFun.AnalChDelay(recdata);
                break;
            case CFunIndex.FUN_AM_DELAY_MULTI_GET:
                AmAnalFun.AnalChDelays(recdata);
                break;
            case CFunIndex.FUN_AM_DELAY_MODE_GET:
                AmAnalFun.AnalChDelayMode(recdata);
                break;
            case CFunIndex.FUN_AM_INSRC_GET:
                AmAnalFun.AnalInSrc(recdata);
                break;
            case CFunIndex.FUN_AM_MAIN_SRC_ATTEN_GET:
                AmAnalFun.AnalSrcAtten(recdata);
                break;
            case CFunIndex.FUN_AM_NG_GET:
                AmAnalFun.AnalNoiseGate(recdata);
                break;
            case CFunIndex.FUN_AM_REMOUT_GET:
                AmAnalFun.AnalRemDelay(recdata);
                break;
            case CFunIndex.FUN_PRESET_INFO_GET:
                AmAnalFun.AnalPstInfo(recdata);
                break;
            case CFunIndex.FUN_PRESET_NAME_GET:
                AmAnalFun.AnalPstName(recdata);
                break;
            case CFunIndex.FUN_PRESET_NAME_MULTI_GET:
                AmAnalFun.AnalPstNames(recdata);
                break;
        }


    }


}

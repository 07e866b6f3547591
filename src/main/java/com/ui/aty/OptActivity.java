/*
 * Hosts five option pages as fragments stacked in one container and switches between them from a
 * tab bar, showing one at a time. onCreate adds all five in one transaction, and the first time
 * the window gains focus each page's controls are filled from the int array passed in the intent,
 * and only the page at _selectIndex is shown. Tab clicks fill and refresh the chosen page again. A
 * device-offline callback posts message 1 to mHandler, which resets the connect icon and the
 * shared Chn value. Every exit path unregisters the fragments from CsysMess.Bo and finishes: back
 * key and back button with result 4, connect button with result 3.
 */
package com.ui.aty;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvotra.comm.CsysMess;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.IFragment;
import com.ui.mydialog.AboutDialog;

import java.util.ArrayList;
import java.util.List;

public class OptActivity extends FragmentActivity implements DeviceOffLineListener {
    private FragmentManager mSupportFragmentManager;
    private FragmentTransaction mTransaction;
    public static final int REQUEST_ENABLE_BT = 1;
    private boolean _sending = false;
    private boolean _isIniti = true;
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Shared static channel name, readable from other classes; the offline handler sets it back to
     * "Out0".
     */
    public static String Chn = "Out0";
    public static  String DelayDw = "cm";
    /**
     * Int array from the intent extra "data", handed unchanged to every page's initilControl; null
     * when the extra is absent.
     */
    private int[] ilist;
    /**
     * Index into mFragments of the page shown after first focus; 4 is ChnFragment under the order
     * set in onCreate.
     */
    private int _selectIndex=4;
    /**
     * 设备下线监听
     */
    public Handler mHandler = new Handler() {
        // Only message 1, sent by onDeviceOffLine, is acted on; other codes go straight to the
        // base handler.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ImageView btn_opt_connect = (ImageView) findViewById(R.id.btn_opt_connect);
                btn_opt_connect.setImageResource(R.drawable.btn_style_offline);
                // Switches the connect icon to its offline image and enables it, so it can be
                // tapped again.
                btn_opt_connect.setEnabled(true);
                Chn="Out0";
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The five fragments are made anew below, so none is restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.act_opt);
        ilist = getIntent().getIntArrayExtra("data");
        mSupportFragmentManager = getSupportFragmentManager();
        // This first transaction is replaced by a fresh one on every hideOthersFragment call.
        mTransaction = mSupportFragmentManager.beginTransaction();
        ImageView btn_opt_connect = (ImageView) findViewById(R.id.btn_opt_connect);
        // The icon reflects the online flag only at creation; later drops arrive through
        // onDeviceOffLine.
        if (CsysMess.Dm.Online)
            btn_opt_connect.setImageResource(R.drawable.btn_style_online);
        else
            btn_opt_connect.setImageResource(R.drawable.btn_style_offline);

        // The add order fixes the indexes the tab handler and _selectIndex rely on: 0 save, 1 mix,
        // 2 delay, 3 eq, 4 channel.
        SaveFragment saves = new SaveFragment();
        mFragments.add(saves);
        mTransaction.add(R.id.fl, saves);

        MixFragment mix = new MixFragment();
        mFragments.add(mix);
        mTransaction.add(R.id.fl, mix);

        DelayFragment delay = new DelayFragment();
        mFragments.add(delay);
        mTransaction.add(R.id.fl, delay);

        EqFragment eq = new EqFragment();
        mFragments.add(eq);
        mTransaction.add(R.id.fl, eq);

        ChnFragment chn = new ChnFragment();
        mFragments.add(chn);
        mTransaction.add(R.id.fl, chn);

        // All five pages stay visible in the same container until the first focus gain hides all
        // but one.
        mTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CsysMess.Bo == null)
            return;
        // Registers for offline reports on each resume; removal happens only in onDestroy.
        CsysMess.Bo.addDeviceOffLineListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CsysMess.Bo == null)
            return;
        CsysMess.Bo.removeDeviceOffLineListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handling only ACTION_DOWN acts once per press, and returning true keeps the default back
        // handling from running too.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // As in onResume, there is nothing to unregister while Bo does not exist.
            for (int i = 0; CsysMess.Bo != null && i < mFragments.size(); i++) {
                if (mFragments.get(i) instanceof DeviceCallback) {
                    CsysMess.Bo.removeDeviceCallbackListener((DeviceCallback) mFragments.get(i));
                }
                if (mFragments.get(i) instanceof DeviceOffLineListener) {
                    CsysMess.Bo.removeDeviceOffLineListener((DeviceOffLineListener) mFragments.get(i));
                }
            }
            // Result 4 matches the back button, so the caller sees both exits alike.
            setResult(4);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 选项卡按钮
     */
    public void btn_td_OnClick(View v) {
        Button btn_ch = (Button) findViewById(R.id.btn_ch);
        Button btn_delay = (Button) findViewById(R.id.btn_delay);
        Button btn_eq = (Button) findViewById(R.id.btn_eq);
        Button btn_save = (Button) findViewById(R.id.btn_saves);
        Button btn_mix = (Button) findViewById(R.id.btn_mix);
        TextView title=(TextView)findViewById(R.id.txt_opt_title);
        IFragment tab = null;
        // Each case shows one page, marks only its own tab icon as selected, and sets the title.
        switch (v.getId()) {
            case R.id.btn_ch:
                hideOthersFragment(mFragments.get(4));
                tab = (IFragment) mFragments.get(4);
                setTopResource(btn_ch, R.drawable.opt_td_selected);
                setTopResource(btn_delay, R.drawable.opt_delay_normal);
                setTopResource(btn_eq, R.drawable.opt_eq_normal);
                setTopResource(btn_save, R.drawable.opt_save_normal);
                setTopResource(btn_mix, R.drawable.opt_mix_normal);
                title.setText(R.string.Channel);
                break;
            case R.id.btn_delay:
                hideOthersFragment(mFragments.get(2));
                tab = (IFragment) mFragments.get(2);
                setTopResource(btn_ch, R.drawable.opt_td_normal);
                setTopResource(btn_delay, R.drawable.opt_delay_selected);
                setTopResource(btn_eq, R.drawable.opt_eq_normal);
                setTopResource(btn_save, R.drawable.opt_save_normal);
                setTopResource(btn_mix, R.drawable.opt_mix_normal);
                title.setText(R.string.Delay);
                break;
            case R.id.btn_eq:
                hideOthersFragment(mFragments.get(3));
                tab = (IFragment) mFragments.get(3);
                setTopResource(btn_ch, R.drawable.opt_td_normal);
                setTopResource(btn_delay, R.drawable.opt_delay_normal);
                setTopResource(btn_eq, R.drawable.opt_eq_selected);
                setTopResource(btn_save, R.drawable.opt_save_normal);
                setTopResource(btn_mix, R.drawable.opt_mix_normal);
                title.setText(R.string.EqCh);
                break;
            case R.id.btn_mix:
                hideOthersFragment(mFragments.get(1));
                tab = (IFragment) mFragments.get(1);
                setTopResource(btn_ch, R.drawable.opt_td_normal);
                setTopResource(btn_delay, R.drawable.opt_delay_normal);
                setTopResource(btn_eq, R.drawable.opt_eq_normal);
                setTopResource(btn_save, R.drawable.opt_save_normal);
                setTopResource(btn_mix, R.drawable.opt_mix_select);
                title.setText(R.string.Mix);
                break;
            case R.id.btn_saves:
                hideOthersFragment(mFragments.get(0));
                tab = (IFragment) mFragments.get(0);
                setTopResource(btn_ch, R.drawable.opt_td_normal);
                setTopResource(btn_delay, R.drawable.opt_delay_normal);
                setTopResource(btn_eq, R.drawable.opt_eq_normal);
                setTopResource(btn_save, R.drawable.opt_save_selected);
                setTopResource(btn_mix, R.drawable.opt_mix_normal);
                title.setText(R.string.Saves);

                break;
        }
        // The tag must parse as a decimal int or this throws; the stored index is read only by the
        // one-time setup in onWindowFocusChanged.
        _selectIndex=Integer.parseInt(v.getTag().toString());
        // tab stays null if a view whose id matches no case is wired to this handler, and the
        // call then throws.
        tab.initilControl(ilist);
        // The page gets the intent data first and is then redrawn, so refreshForm works on freshly
        // set controls.
        tab.refreshForm();

    }

    private void setTopResource(Button btn, int rec) {
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
        // size here; with no bounds it has no size to draw at.
        Drawable drawable = getResources().getDrawable(rec);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn.setCompoundDrawables(null, drawable, null, null);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on gaining focus, by which time the fragments' views are laid out.
        if (!hasFocus) {
            return;
        }
        if (!_isIniti) {
            return;
        }
        // This callback is already on the UI thread, so runOnUiThread runs the block at once
        // rather than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Fragment fragment : mFragments
                     ) {
                    // Every fragment in the list must implement IFragment, or this cast throws
                    // ClassCastException.
                    IFragment tab = (IFragment) fragment;
                    tab.initilControl(ilist);
                }
                hideOthersFragment(mFragments.get(_selectIndex));
                // Cleared so later focus gains, such as after the about dialog closes, neither
                // refill the pages nor change the shown page.
                _isIniti = false;
            }
        });
    }

    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {
        // Handing the work to mHandler keeps view changes on the thread that owns the views,
        // whichever thread reports the drop.
        mHandler.sendEmptyMessage(1);
    }


    /**
     * 切换Fragment页面
     */
    private void hideOthersFragment(Fragment showFragment) {
        // A committed transaction cannot be committed again, so each switch starts a new one.
        mTransaction = mSupportFragmentManager.beginTransaction();
        for (Fragment fragment : mFragments) {
            // Fragment equality is identity, so exactly the passed instance is shown and the other
            // four are hidden.
            if (showFragment.equals(fragment)) {
                mTransaction.show(fragment);
            } else {
                mTransaction.hide(fragment);
            }
        }
        mTransaction.commit();
    }

    /**
     * 连接按钮事件
     */
    public void btn_opt_connect(View v) {
        // Same unregistering as the back paths, but the result code 3 tells the caller the connect
        // button was used.
        for (int i = 0; CsysMess.Bo != null && i < mFragments.size(); i++) {
            if (mFragments.get(i) instanceof DeviceCallback) {
                CsysMess.Bo.removeDeviceCallbackListener((DeviceCallback) mFragments.get(i));
            }
            if (mFragments.get(i) instanceof DeviceOffLineListener) {
                CsysMess.Bo.removeDeviceOffLineListener((DeviceOffLineListener) mFragments.get(i));
            }
        }
        setResult(3);
        finish();
    }

    /**
     * 返回按钮事件
     */
    public void btn_back_OnClick(View v) {
        for (int i = 0; CsysMess.Bo != null && i < mFragments.size(); i++) {
            if (mFragments.get(i) instanceof DeviceCallback) {
                CsysMess.Bo.removeDeviceCallbackListener((DeviceCallback) mFragments.get(i));
            }
            if (mFragments.get(i) instanceof DeviceOffLineListener) {
                CsysMess.Bo.removeDeviceOffLineListener((DeviceOffLineListener) mFragments.get(i));
            }
        }
        setResult(4);
        finish();
    }

    /**
     * 关于按钮事件
     */
    public void btn_opt_about_OnClick(View v) {
        // Opens the about dialog over this activity, which stays open underneath.
        AboutDialog.showAboutDialog(OptActivity.this);
    }
}

/*
 * Shows an editor for per-output delay times, with speaker views arranged around a draggable
 * centre button, and writes every change into CsysMess.Dm.DelayList, where Time holds the delay
 * times 100. Tapping a speaker opens a value dialog. The new value is stored and a single-channel
 * send is scheduled 300 ms later. Dragging the button turns its position into grid coordinates,
 * derives every output's delay from its distance to fixed reference points, redraws the values and
 * schedules a multi-channel send with the mode. The unit in _dw is shared with OptActivity.DelayDw
 * and picks how stored values are converted for display. initilControl reads measured sizes, so it
 * must run after layout, and it sets the scale factors the drag handler divides by.
 */
package com.ui.aty;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ixreno.LogUtils;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DisplayUtil;
import com.ui.common.IFragment;
import com.ui.mydialog.DelayValueDialog;
import com.ui.widget.DelayView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The IFragment overrides (initilControl, refreshForm) let the host lay out and refresh this
 * screen from outside.
 */
public class DelayFragment extends Fragment implements IFragment {

	private boolean _sending = false;
	private Queue<byte[]> queue = new LinkedList<byte[]>();
	/**
	 * Non-null only while a single-channel send is pending; MySendTask sets it back to null after
	 * sending, so edits made in the meantime start no second timer.
	 */
	private Timer mSendtimer;
	/**
	 * Non-null only while a multi-channel send is pending; MyDelayTask clears it before sending.
	 */
	private Timer mDelaytimer;
	/**
	 * Current unit tag; the code compares it against "cm", "ms" and "in", and passes it to every
	 * CCommon conversion.
	 */
	private String _dw = "cm";
	/**
	 * Key ("Out" plus index) of the last edited speaker; MySendTask reads it when it fires, not
	 * when it is scheduled.
	 */
	private String _chn = "Out0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgt_delay, container, false);
		
		// Starts with the unit last chosen anywhere, since OptActivity.DelayDw is static and
		// survives this view.
		_dw = OptActivity.DelayDw;
		
		final Button btn_cm = (Button) view.findViewById(R.id.btn_cm);
		final Button btn_ms = (Button) view.findViewById(R.id.btn_ms);
		final Button btn_inch = (Button) view.findViewById(R.id.btn_inch);
		
		// If DelayDw matches none of the three tags, no button gets an icon until one is clicked.
		if(OptActivity.DelayDw.equals("cm"))
		{
			setLefResource(btn_cm,R.drawable.btn_uint_selected);
			setLefResource(btn_ms,R.drawable.btn_uint_normal);
			setLefResource(btn_inch,R.drawable.btn_uint_normal);
		}
		else if(OptActivity.DelayDw.equals("ms"))
		{
			setLefResource(btn_cm,R.drawable.btn_uint_normal);
			setLefResource(btn_ms,R.drawable.btn_uint_selected);
			setLefResource(btn_inch,R.drawable.btn_uint_normal);
		}
		else if(OptActivity.DelayDw.equals("in"))
		{
			setLefResource(btn_cm,R.drawable.btn_uint_normal);
			setLefResource(btn_ms,R.drawable.btn_uint_normal);
			setLefResource(btn_inch,R.drawable.btn_uint_selected);
		}
		
		btn_cm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button's tag becomes the unit, so tags in the layout must be the same
				// strings the other checks compare against.
				_dw = v.getTag().toString();
				OptActivity.DelayDw = _dw;
				// Re-converts every shown value into the new unit before the icons are switched.
				refreshForm(view);
				setLefResource(btn_cm,R.drawable.btn_uint_selected);
				setLefResource(btn_ms,R.drawable.btn_uint_normal);
				setLefResource(btn_inch,R.drawable.btn_uint_normal);
			}
		});

		btn_ms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_dw = v.getTag().toString();
				OptActivity.DelayDw = _dw;
				refreshForm(view);
				setLefResource(btn_cm,R.drawable.btn_uint_normal);
				setLefResource(btn_ms,R.drawable.btn_uint_selected);
				setLefResource(btn_inch,R.drawable.btn_uint_normal);
			}
		});

		btn_inch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_dw = v.getTag().toString();
				OptActivity.DelayDw = _dw;
				refreshForm(view);
				setLefResource(btn_cm,R.drawable.btn_uint_normal);
				setLefResource(btn_ms,R.drawable.btn_uint_normal);
				setLefResource(btn_inch,R.drawable.btn_uint_selected);
			}
		});

		// Speaker views are found by id name: fl and fr use indices 0 to 5, and rl, rr, c and sub
		// use 0 to 2, which is 24 views in all. PLine, initilControl and refreshForm walk the same
		// set.
		for (int i = 0; i < 6; i++) {

			String name = "spk_fl_" + i;
			DelayView spk = (DelayView) getViewByName(view, name);
			spk.setOnMyClickListener(new DelayView.IMyClick() {
				public void onMyClick(View v) {
					setDelayVal(view, v);
				}
			});

			name = "spk_fr_" + i;
			spk = (DelayView) getViewByName(view, name);
			spk.setOnMyClickListener(new DelayView.IMyClick() {
				public void onMyClick(View v) {
					setDelayVal(view, v);
				}
			});

			if (i < 3) {
				name = "spk_rl_" + i;
				spk = (DelayView) getViewByName(view, name);
				spk.setOnMyClickListener(new DelayView.IMyClick() {
					public void onMyClick(View v) {
						setDelayVal(view, v);
					}
				});

				name = "spk_rr_" + i;
				spk = (DelayView) getViewByName(view, name);
				spk.setOnMyClickListener(new DelayView.IMyClick() {
					public void onMyClick(View v) {
						setDelayVal(view, v);
					}
				});

				name = "spk_c_" + i;
				spk = (DelayView) getViewByName(view, name);
				spk.setOnMyClickListener(new DelayView.IMyClick() {
					public void onMyClick(View v) {
						setDelayVal(view, v);
					}
				});

				name = "spk_sub_" + i;
				spk = (DelayView) getViewByName(view, name);
				spk.setOnMyClickListener(new DelayView.IMyClick() {
					public void onMyClick(View v) {
						setDelayVal(view, v);
					}
				});
			}
		}

		// The button is kept in a field because PLine and initilControl read its position and
		// size, so they depend on onCreateView having run.
		button = (Button) view.findViewById(R.id.btn);
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the Button's own touch handling in place; the Button
				// consumes the down event, so move and up events keep arriving here.
				mYTouch(v, event);
				return false;
			}
		});

		// Fills values and visibility from the stored data before the view is shown.
		refreshForm(view);

		return view;
	}

	// 画线
	private void PLine(Canvas canvas, View view) {
		// One semi-transparent paint (alpha 100 of 255) is set up and reused for every line drawn
		// below.
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#048efd"));
		paint.setAlpha(100);

		RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.rel);
		RelativeLayout rel_r = (RelativeLayout) view.findViewById(R.id.rel_r);
		RelativeLayout rel_cen = (RelativeLayout) view.findViewById(R.id.rel_cen);
		RelativeLayout rel_fl = (RelativeLayout) view.findViewById(R.id.rel_fl);
		RelativeLayout rel_rl = (RelativeLayout) view.findViewById(R.id.rel_rl);
		RelativeLayout rel_fr = (RelativeLayout) view.findViewById(R.id.rel_fr);
		RelativeLayout rel_rr = (RelativeLayout) view.findViewById(R.id.rel_rr);
		RelativeLayout rel_c = (RelativeLayout) view.findViewById(R.id.rel_c);
		RelativeLayout rel_sub = (RelativeLayout) view.findViewById(R.id.rel_sub);

		RelativeLayout rll_delay = (RelativeLayout) view.findViewById(R.id.rll_delay);

		// Start point of every line is the centre of the drag button, shifted by the offsets of
		// rll_delay and rel_cen into the canvas frame.
		int x1 = rll_delay.getLeft() + button.getLeft() + button.getWidth() / 2 + rel_cen.getLeft();
		int y1 = rll_delay.getTop() + button.getTop() + button.getHeight() / 2;

		int x, y;
		for (int i = 0; i < 6; i++) {
			DelayView spk;
			String name = "spk_fl_" + i;
			spk = (DelayView) getViewByName(view, name);
			if (spk.getVisibility() == View.VISIBLE) {
				// Left-side speakers add getSpkLeft so the line ends at the centre of the icon
				// inside the view, not at the view's own centre. Hidden speakers get no line.
				x = rel_fl.getLeft() + spk.getLeft() + spk.getSpkLeft() + spk.getSpkWidth() / 2;
				y = rel_fl.getTop() + spk.getTop() + spk.getHeight() / 2;
				canvas.drawLine(x1, y1, x, y, paint);
			}

			name = "spk_fr_" + i;
			spk = (DelayView) getViewByName(view, name);
			if (spk.getVisibility() == View.VISIBLE) {
				// Right-side speakers take their x from rel_r, while y comes from their own row
				// group.
				x = rel_r.getLeft() + spk.getLeft() + spk.getSpkWidth() / 2;
				y = rel_fr.getTop() + spk.getTop() + spk.getHeight() / 2;
				canvas.drawLine(x1, y1, x, y, paint);
			}

			if (i < 3) {
				name = "spk_rl_" + i;
				spk = (DelayView) getViewByName(view, name);
				if (spk.getVisibility() == View.VISIBLE) {
					x = rel_rl.getLeft() + spk.getLeft() + spk.getSpkLeft() + spk.getSpkWidth() / 2;
					y = rel_rl.getTop() + spk.getTop() + spk.getHeight() / 2;
					canvas.drawLine(x1, y1, x, y, paint);
				}

				name = "spk_rr_" + i;
				spk = (DelayView) getViewByName(view, name);
				if (spk.getVisibility() == View.VISIBLE) {
					x = rel_r.getLeft() + spk.getLeft() + spk.getSpkWidth() / 2;
					y = rel_rr.getTop() + spk.getTop() + spk.getHeight() / 2;
					canvas.drawLine(x1, y1, x, y, paint);
				}

				name = "spk_c_" + i;
				spk = (DelayView) getViewByName(view, name);
				if (spk.getVisibility() == View.VISIBLE) {
					// Centre-row endpoints are offset by the icon's top and its half height
					// instead of the view's centre.
					x = rel.getLeft() + rel_c.getLeft() + spk.getLeft() + spk.getSpkWidth() / 2;
					y = rel_c.getTop() + spk.getTop() + spk.getSpkTop() - spk.getSpkHeight() / 2;
					canvas.drawLine(x1, y1, x, y, paint);
				}

				name = "spk_sub_" + i;
				spk = (DelayView) getViewByName(view, name);
				if (spk.getVisibility() == View.VISIBLE) {
					x = rel.getWidth() + rel_sub.getLeft() + spk.getLeft() + spk.getWidth() / 2;
					y = rel_sub.getTop() + spk.getTop() + spk.getSpkHeight() / 2;
					canvas.drawLine(x1, y1, x, y, paint);
				}
			}
		}
	}

	/// 点击喇叭时的处理 ,展示延时编辑界面
	/// @param rootView 以messageBox作用域展示
	/// @param v 被点击的view
	private void setDelayVal(final View rootView, View v) {
		// Only speaker views register this listener, so the cast holds for every caller in this
		// class.
		final DelayView delay = (DelayView) v;

		int bj = 100;
		String uint =_dw;
		// Only the dialog label says "inch"; the conversions keep the tag "in".
		if(_dw.equals("in")) uint = "inch";
		// Stored Time is divided by 100 and then converted; for example, Time 250 becomes 2.5
		// before MsToOther turns it into the current unit.
		float time = CCommon.MsToOther(CsysMess.Dm.DelayList.get(delay.getChn()).Time / 100.0f,_dw);
		// Channel labels are 1-based: "Out0" is shown as CH1.
		int n = Integer.parseInt( delay.getChn().replace("Out", "")) +1;
		String title = rootView.getContext().getString(R.string.DelaySet);
		// The upper limit comes from getMaxValue, which setDelayMax filled in during the last
		// refreshForm in the current unit.
		DelayValueDialog.showListAlertDialog(rootView.getContext(), 0f, delay.getMaxValue(), bj, title, time, uint,"CH" + n,
				new DelayValueDialog.OnValueChangedListener() {
					public void valuechanged(float val) {
						delay.setValue(val);
						// The value is converted back, multiplied by 100 and truncated to short;
						// for example, 2.5 is stored as 250.
						float ms = CCommon.OtherToMs(val,_dw);
						CsysMess.Dm.DelayList.get(delay.getChn()).Time = (short) (ms*100);
						_chn = delay.getChn();
						// A timer is started only if none is pending. Later edits in the 300 ms
						// window just update the shared data that the pending task reads.
						if(mSendtimer == null){
							mSendtimer = new Timer();
							mSendtimer.schedule(new MySendTask(), 300);
						}
					}
				});
	}

	// 设置左侧图标
	private void setLefResource(Button btn, int rec){
		Drawable img = getResources().getDrawable(rec);
		// setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
		// minimum size first.
		img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		btn.setCompoundDrawables(img, null, null, null);
	}
	
	private View getViewByName(View rootview, String name) {
		// Resolves the id from its name at runtime. An unknown name gives id 0, and findViewById
		// then returns null, so every caller's cast and use depend on the layout using these exact
		// names.
		int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
		return rootview.findViewById(id);
	}

	@Override
	public void initilControl(int[] ilist) {

		// Six dp, converted to pixels, is the spacing unit for every offset below, which all use
		// measured sizes and so need a finished layout.
		int sp = DisplayUtil.dip2px(getContext(), 6);
		
		RelativeLayout rel_fl = (RelativeLayout) getView().findViewById(R.id.rel_fl);
		RelativeLayout rel_rl = (RelativeLayout) getView().findViewById(R.id.rel_rl);
		RelativeLayout rel_fr = (RelativeLayout) getView().findViewById(R.id.rel_fr);
		RelativeLayout rel_rr = (RelativeLayout) getView().findViewById(R.id.rel_rr);
		RelativeLayout rel_c = (RelativeLayout) getView().findViewById(R.id.rel_c);
		RelativeLayout rel_sub = (RelativeLayout) getView().findViewById(R.id.rel_sub);

		RelativeLayout rll_delay = (RelativeLayout) getView().findViewById(R.id.rll_delay);

		// The centre and sub rows are made as wide as rll_delay, so their thirds and edges line up
		// with it.
		RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) rel_c.getLayoutParams();
		parm.width = rll_delay.getWidth();
		rel_c.setLayoutParams(parm);

		parm = (RelativeLayout.LayoutParams) rel_sub.getLayoutParams();
		parm.width = rll_delay.getWidth();
		rel_sub.setLayoutParams(parm);

		for (int i = 0; i < 6; i++) {
			DelayView spk;
			String name = "spk_fl_" + i;
			spk = (DelayView) getViewByName(getView(), name);
			spk.setTextAlin(DelayView.TextSite.Left);

			// Each column is centred horizontally and stacked with a stride of height plus sp;
			// with height 40 and sp 12, the rows land at y = 0, 52 and 104.
			CCommon.setLayoutXY(spk, (rel_fl.getWidth() - spk.getWidth()) / 2, spk.getHeight() * i + sp * i);

			name = "spk_fr_" + i;
			spk = (DelayView) getViewByName(getView(), name);
			spk.setTextAlin(DelayView.TextSite.Right);
			spk.setImage(R.drawable.btn_style_spk_right);
			CCommon.setLayoutXY(spk, (rel_fr.getWidth() - spk.getWidth()) / 2, spk.getHeight() * i + sp * i);

			if (i < 3) {
				name = "spk_rl_" + i;
				spk = (DelayView) getViewByName(getView(), name);
				spk.setTextAlin(DelayView.TextSite.Left);
				CCommon.setLayoutXY(spk, (rel_rl.getWidth() - spk.getWidth()) / 2, spk.getHeight() * i + sp * i);

				name = "spk_rr_" + i;
				spk = (DelayView) getViewByName(getView(), name);
				spk.setTextAlin(DelayView.TextSite.Right);
				spk.setImage(R.drawable.btn_style_spk_right);
				CCommon.setLayoutXY(spk, (rel_rr.getWidth() - spk.getWidth()) / 2, spk.getHeight() * i + sp * i);

				name = "spk_c_" + i;
				spk = (DelayView) getViewByName(getView(), name);
				spk.setTextAlin(DelayView.TextSite.Top);
				spk.setImage(R.drawable.btn_style_spk_top);

				name = "spk_sub_" + i;
				DelayView spk_sub = (DelayView) getViewByName(getView(), name);
				spk_sub.setTextAlin(DelayView.TextSite.Bottom);
				spk_sub.setImage(R.drawable.btn_style_spk_bottom);

				// With row width W and view width w, the gap g = (W - 2w) / 3 puts views 0 and 1
				// at g and 2g + w, and view 2 in the middle; W = 300 and w = 60 give 60, 180 and
				// 120. Sub views go to the left edge, the centre and the right edge.
				switch (i) {
				case 0:
					CCommon.setLayoutXY(spk, (rel_c.getWidth() - spk.getWidth() * 2) / 3, 0);
					CCommon.setLayoutXY(spk_sub, 0, 0);
					break;
				case 1:
					CCommon.setLayoutXY(spk, (rel_c.getWidth() - spk.getWidth() * 2) / 3 * 2 + spk.getWidth(), 0);
					CCommon.setLayoutXY(spk_sub, (rel_sub.getWidth() - spk_sub.getWidth()) / 2, 0);
					break;
				case 2:
					CCommon.setLayoutXY(spk, (rel_c.getWidth() - spk.getWidth()) / 2, 0);
					CCommon.setLayoutXY(spk_sub, rel_sub.getWidth() - spk_sub.getWidth(), 0);
					break;
				default:
					break;
				}
			}
		}

		// Front groups start 2 sp below the top of rll_delay; rear groups start 8 sp below its
		// vertical middle.
		CCommon.setLayoutY(rel_fl, rll_delay.getTop() + sp * 2);
		CCommon.setLayoutY(rel_rl, rll_delay.getTop() + rll_delay.getHeight() / 2 + sp * 8);
		CCommon.setLayoutY(rel_fr, rll_delay.getTop() + sp * 2);
		CCommon.setLayoutY(rel_rr, rll_delay.getTop() + rll_delay.getHeight() / 2 + sp * 8);

		// The centre row sits 3 sp above rll_delay and the sub row 3 sp below it.
		CCommon.setLayoutXY(rel_c, 0, rll_delay.getTop() - rel_c.getHeight() - sp * 3);
		CCommon.setLayoutXY(rel_sub, 0, rll_delay.getBottom() + sp * 3);

		RelativeLayout rel = (RelativeLayout) getView().findViewById(R.id.rel_uint);
		Button btn_cm = (Button) getView().findViewById(R.id.btn_cm);
		Button btn_ms = (Button) getView().findViewById(R.id.btn_ms);
		Button btn_inch = (Button) getView().findViewById(R.id.btn_inch);

		// The cm and inch buttons are inset from each side by ilist[0] + ilist[1], ms is centred,
		// and all three are centred vertically.
		CCommon.setLayoutXY(btn_cm, ilist[0] + ilist[1], (rel.getHeight() - btn_cm.getHeight()) / 2);
		CCommon.setLayoutXY(btn_ms, (rel.getWidth() - btn_ms.getWidth()) / 2,
				(rel.getHeight() - btn_ms.getHeight()) / 2);
		CCommon.setLayoutXY(btn_inch, rel.getWidth() - btn_inch.getWidth() - ilist[0] - ilist[1],
				(rel.getHeight() - btn_inch.getHeight()) / 2);

		RelativeLayout rll = (RelativeLayout) getView().findViewById(R.id.rll_delay);
		// These sizes bound the drag in mYTouch and scale pixels to grid units.
		screenWidth = rll.getWidth();
		screenHeight = rll.getHeight();

		btnW = button.getWidth();
		btnH = button.getHeight();

		// Pixels per grid unit; for example, a width of 700 over pcW 140 gives 5.
		_per_w = screenWidth / pcW;
		_per_h = screenHeight / pcH;

	}

	@Override
	public void refreshForm() {
		refreshForm(getView());
	}

	private void refreshForm(View view) {
		// Each view's visibility is decided first, because checkSpk also binds the view to its
		// channel, which getChn then needs. INVISIBLE keeps the space so positions set by
		// initilControl stay put.
		for (int i = 0; i < 6; i++) {
			DelayView spk;
			String name = "spk_fl_" + i;
			spk = (DelayView) getViewByName(view, name);
			boolean vi = checkSpk(spk);
			spk.setVisibility(vi ? View.VISIBLE : View.INVISIBLE);
			if (vi) {
				// The maximum is refreshed in the current unit before the converted value is
				// applied.
				float val = CCommon.MsToOther(CsysMess.Dm.DelayList.get(spk.getChn()).Time / 100f,_dw);
				setDelayMax(spk);
				spk.setValue(val);
			}

			name = "spk_fr_" + i;
			spk = (DelayView) getViewByName(view, name);
			vi = checkSpk(spk);
			spk.setVisibility(vi ? View.VISIBLE : View.INVISIBLE);
			if (vi) {
				float val = CCommon.MsToOther(CsysMess.Dm.DelayList.get(spk.getChn()).Time / 100f,_dw);
				setDelayMax(spk);
				spk.setValue(val);
			}

			if (i < 3) {
				name = "spk_rl_" + i;
				spk = (DelayView) getViewByName(view, name);
				vi = checkSpk(spk);
				spk.setVisibility(vi ? View.VISIBLE : View.INVISIBLE);
				if (vi) {
					float val = CCommon.MsToOther(CsysMess.Dm.DelayList.get(spk.getChn()).Time / 100f,_dw);
					setDelayMax(spk);
					spk.setValue(val);
				}

				name = "spk_rr_" + i;
				spk = (DelayView) getViewByName(view, name);
				vi = checkSpk(spk);
				spk.setVisibility(vi ? View.VISIBLE : View.INVISIBLE);
				if (vi) {
					float val = CCommon.MsToOther(CsysMess.Dm.DelayList.get(spk.getChn()).Time / 100f,_dw);
					setDelayMax(spk);
					spk.setValue(val);
				}

				name = "spk_c_" + i;
				spk = (DelayView) getViewByName(view, name);
				vi = checkSpk(spk);
				spk.setVisibility(vi ? View.VISIBLE : View.INVISIBLE);
				if (vi) {
					float val = CCommon.MsToOther(CsysMess.Dm.DelayList.get(spk.getChn()).Time / 100f,_dw);
					setDelayMax(spk);
					spk.setValue(val);
				}

				name = "spk_sub_" + i;
				DelayView spk_sub = (DelayView) getViewByName(view, name);
				vi = checkSpk(spk_sub);
				spk_sub.setVisibility(vi ? View.VISIBLE : View.INVISIBLE);
				if (vi) {
					float val = CCommon.MsToOther(CsysMess.Dm.DelayList.get(spk_sub.getChn()).Time / 100f,_dw);
					setDelayMax(spk_sub);
					spk_sub.setValue(val);
				}
			}
		}
	}

	private void setDelayMax(DelayView spk) {
		
		CCommon.MsToOther(8,_dw);
		// The upper limit is 25 in the source unit, converted to the current one.
		float t = CCommon.MsToOther(25,_dw);
		spk.setMaxValue(t);		
	}

	private boolean checkSpk(DelayView v) {
		// A tag has the form Site,Side,Spk and is matched against each output's mode. The first
		// match binds the view to that output, and an empty tag or no match hides it.
		String tj = v.getTag().toString();
		boolean succ = false;

		if (tj.equals("")) {
			return succ;
		}
		// Keys are assumed to run from Out0 to Out(size-1) with no gaps.
		for (int i = 0; i < CsysMess.Dm.OutModeList.size(); i++) {
			String key = "Out" + i;
			String s = CsysMess.Dm.OutModeList.get(key).Site + "," + CsysMess.Dm.OutModeList.get(key).Side + ","
					+ CsysMess.Dm.OutModeList.get(key).Spk;
			if (s.equals(tj)) {
				v.setChn(key);
				succ = true;
				break;
			}
		}
		return succ;
	}

	/**
	 * The drag grid is 140 by 246 units. The marker takes 28 units, which is why 28 / 2 is
	 * subtracted when converting.
	 */
	float pcW = 140, pcH = 246;
	float _per_w, _per_h;
	float screenWidth, screenHeight;
	/**
	 * Raw screen coordinates of the previous event, because view-relative coordinates shift as the
	 * button moves.
	 */
	float lastX, lastY;
	Button button;
	float btnW, btnH;

	private Paint paint;

	private void mYTouch(View v, MotionEvent event) {
		int action = event.getAction();
		Log.i("@@@@@@", "Touch:" + action);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
			lastY = (int) event.getRawY();
			break;
		// On release while online, one multi-channel send is scheduled 300 ms later unless one is
		// already pending.
		case MotionEvent.ACTION_UP:
			if(CsysMess.Dm.Online){
				if(mDelaytimer == null){
					mDelaytimer = new Timer();
					mDelaytimer.schedule(new MyDelayTask(), 300);
				}	
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The movement since the last event is added to all four edges, so the button keeps
			// its size.
			float dx = event.getRawX() - lastX;
			float dy = event.getRawY() - lastY;
			float left = v.getLeft() + dx;
			float top = v.getTop() + dy;
			float right = v.getRight() + dx;
			float bottom = v.getBottom() + dy;
			// Clamped to the 0..screenWidth by 0..screenHeight area; with a width of 700 and a
			// view of 80, a right edge of 720 becomes 700 and the left edge 620.
			if (left < 0) {
				left = 0;
				right = left + v.getWidth();
			}
			if ((int) right > screenWidth) {
				right = screenWidth;
				left = right - v.getWidth();
			}
			if (top < 0) {
				top = 0;
				bottom = top + v.getHeight();
			}
			if (bottom > screenHeight) {
				bottom = screenHeight;
				top = bottom - v.getHeight();
			}
			v.layout((int) left, (int) top, (int) right, (int) bottom);
			lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
			lastY = (int) event.getRawY();

			// Centre pixel to grid units, minus half the marker; left 310, btnW 80 and _per_w 5
			// give (310 + 40) / 5 - 14 = 56. The result is truncated to short when stored.
			float lx = ((left + (btnW / 2)) / _per_w) - (28 / 2);
			CsysMess.Dm.DelayMode.X = (short) lx;
			float ly = ((top + (btnH / 2)) / _per_h) - (28 / 2);
			CsysMess.Dm.DelayMode.Y = (short) ly;

			
			// (x, y) is the marker origin when centred. ex and ey are offsets from the grid
			// centre, with y flipped so up is positive. At the centre, ex = 56 - 56 = 0.
			float x = (pcW - 28) / 2;
			float y = (pcH - 28) / 2;
			// 设置发送集合模式
			CsysMess.Dm.DelayMode.Mode = 1;
			float ex = CsysMess.Dm.DelayMode.X - x;
			float ey = y - CsysMess.Dm.DelayMode.Y;
			
			// Offsets are measured from the grid centre with up positive, in the same units as the
			// reference points.
			ConputeDelay(ex, ey);
		default:
			break;
		}
	}

	private void ConputeDelay(float x, float y) {
		// Fixed reference points per output: x is -100 on the left and 100 on the right, with rows
		// at y 150, 0 and -150. Out4 and Out5 are added only with more than 4 entries, and Out6
		// and Out7 only with exactly 8, reusing the bottom row.
		HashMap<String, Point> dic = new HashMap<String, Point>();
		Point p0 = new Point(-100, 150);
		Point p1 = new Point(100, 150);
		Point p2 = new Point(-100, 0);
		Point p3 = new Point(100, 0);
		Point p4 = new Point(-100, -150);
		Point p5 = new Point(100, -150);
		
		dic.put("Out0", p0);
		dic.put("Out1", p1);
		dic.put("Out2", p2);
		dic.put("Out3", p3);
		
		if(CsysMess.Dm.DelayList.size()>4){
			dic.put("Out4", p4);
			dic.put("Out5", p5);
		}
		if(CsysMess.Dm.DelayList.size()==8){
			Point p6 = new Point(-100, -150);
			Point p7 = new Point(100, -150);

			dic.put("Out6", p6);
			dic.put("Out7", p7);
		}

		DecimalFormat df = new DecimalFormat("######0.000");
		Iterator<Map.Entry<String, Point>> iter = dic.entrySet().iterator();
		while (iter.hasNext()) {

			Map.Entry<String, Point> entry = iter.next();
			String key = entry.getKey();
			Point p = entry.getValue();
			// Delay is 8 minus distance / 34, floored at 0. At the centre, Out0 is about 180.28
			// away, giving 2.698, which is stored as 269. Out2 is 100 away, giving 5.059, stored
			// as 505.
			double x1 = Math.pow((x - p.x), 2);
			double y1 = Math.pow((y - p.y), 2);
			double dis = Math.sqrt(x1 + y1);

			if (CsysMess.Dm.DevInfo.ProId == -3830) {
				// For this ProId the base is 6 instead of 8, and Out4 and Out5 are capped at 4.
				double time = 6 - dis / 34;
				if (time < 0) {
					time = 0;
				}
				if ((key == "Out4" || key == "Out5") && time > 4) {
					time = 4;
				}
				// The format rounds to three decimals, but the default locale may print a comma as
				// the separator, so it is replaced before Float.valueOf parses the text.
				String s = df.format(time);
				float value = Float.valueOf(s.replace(',', '.'));
				CsysMess.Dm.DelayList.get(key).Time = (short) (value*100);
			} else if (CsysMess.Dm.DevInfo.ProId == -3834) {
				double time = 8 - dis / 34;
				if (time < 0) {
					time = 0;
				}
				String s = df.format(time);
				float value = Float.valueOf(s.replace(',', '.'));
				CsysMess.Dm.DelayList.get(key).Time = (short) (value*100);
			} else if (CsysMess.Dm.DevInfo.ProId == -3832) {
				double time = 8 - dis / 34;
				if (time < 0) {
					time = 0;
				}
				String s = df.format(time);
				float value = Float.valueOf(s.replace(',', '.'));
				CsysMess.Dm.DelayList.get(key).Time = (short) (value*100);
			}else{
				double time = 8 - dis / 34;
				if (time < 0) {
					time = 0;
				}
				String s = df.format(time);
				float value = Float.valueOf(s.replace(',', '.'));
				CsysMess.Dm.DelayList.get(key).Time = (short) (value*100);
			}
		}
		// Shows the new values at once; the device is updated 500 ms later, and only one send is
		// pending at a time.
		refreshForm(getView());
		if(CsysMess.Dm.Online){
			if(mDelaytimer == null){
				mDelaytimer = new Timer();
				mDelaytimer.schedule(new MyDelayTask(), 500);
			}	
		}
	}

	private class MySendTask extends TimerTask{
		public void run() {
			LogUtils.v("TimerSend", "***********TimerSend**********");
			// Runs on the Timer thread. The channel byte is the digits after "Out", taken from
			// _chn as it is when the task fires.
			byte chId = Byte.valueOf(_chn.replace("Out", ""));
			// 单个延时发送   
			AmFunBuild.ChDelaySet(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, CsysMess.Dm.DelayList.get(_chn),true);
			
			// Clearing the field after the send lets the next edit schedule a fresh timer.
			if(null != mSendtimer){
				mSendtimer.cancel();
				mSendtimer = null;				
			}	
		}		
	}
	
	private class MyDelayTask extends TimerTask{
		public void run() {
			LogUtils.v("TimerSend", "***********DELAY====TimerSend**********");
			
			// The field is cleared before sending, so a drag during the send schedules another
			// one. The full delay list goes first, then the mode.
			if(mDelaytimer != null){
				mDelaytimer.cancel();
				mDelaytimer = null;
			}
			
			AmFunBuild.ChDelayMultiSet(CsysMess.Dm.DevInfo.ProId,(byte) 0,CsysMess.Dm.DelayList,true);
			AmFunBuild.ChDelayModeSet(CsysMess.Dm.DevInfo.ProId, (byte) 0,CsysMess.Dm.DelayMode,true);			
		}		
	}
}

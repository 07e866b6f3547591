/*
 * Shows a dialog for choosing which speaker position an output channel drives. Each speaker button
 * carries a "site,side,speaker" tag, which is compared against every channel's entry in
 * CsysMess.Dm.OutModeList. Positions that some channel already holds are drawn pressed, and
 * SetLimit greys out positions that conflict with other channels on the same row. Every show and
 * every pick rebuilds the buttons with initilControl and then reapplies the six SetLimit calls,
 * one per row layout. A pick is held in _site, _side, _spk and _selectText, and only the OK button
 * passes it to the OnSelectedListener.
 */
package com.ui.mydialog;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cyvotra.comm.CsysMess;
import com.ui.aty.R;
import com.ui.common.CCommon;
import com.ui.widget.OutModeButton;

public class OutDialog { 
	/**
	 * Called only from the OK button, with the picked button's label and the three bytes parsed
	 * from its tag.
	 */
	public interface OnSelectedListener { 
		public void selected(String text,byte site,byte side,byte spk); 
	} 
	private AlertDialog alertDialog;  
	private  OnSelectedListener _mListener; 
	private String _chn;
	private View view;
	private String _selectText=null;
	/**
	 * Parsed from the picked button's tag; they mean nothing until _selectText is non-null.
	 */
	private byte _site,_side,_spk;
	private byte[] _f1={1,2,4};
    private byte[] _f2={3,4};
	private byte[] _f3={1,6,};
	private byte[] _f4={3,6};
	private byte[] _r1={1,4};
	
	
	public void showOutDialog(Context context ,String chn, OnSelectedListener mListener)
	{ 	
		 view = LayoutInflater.from(context).inflate(R.layout.delaydialog, null,false); 
		 AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle);
		 
		 TextView txt_title=(TextView)view.findViewById(R.id.txt_title3);
		 txt_title.setText(R.string.OutModeSet);
		 
		 // chn must be "Out" followed by an integer, or parseInt throws; for example "Out3" gives
		 // 3+1, shown as "CH 4".
		 int n=Integer.parseInt(chn.replace("Out", ""))+1;
		 TextView txtch=(TextView)view.findViewById(R.id.txt_ch);
		 txtch.setText("CH "+n);
		 
		 // Cleared on every show, so OK refuses to report until a button is picked in this dialog.
		 _selectText=null;
		 _mListener=mListener;
		 _chn=chn;
		 
		 Button btn=(Button)view.findViewById(R.id.btn_close);
		 btn.setOnClickListener(new View.OnClickListener(){   
	           public void onClick(View v){ 
	           	alertDialog.dismiss(); 
	           }}); 
		 
		 Button btnok=(Button)view.findViewById(R.id.btn_ok);
		 btnok.setOnClickListener(new View.OnClickListener(){   
	           public void onClick(View v){ 
	        	   // With nothing picked, OK only shows a toast and leaves the dialog open.
	        	   if (_selectText==null)
	        	   {
	        		   Toast.makeText(view.getContext(), view.getContext().getString(R.string.Choice),Toast.LENGTH_SHORT).show();
	        		   return;
	        	   }	        	   
	           	   if (_mListener!=null)_mListener.selected(_selectText,_site,_side,_spk);
	           	   alertDialog.dismiss(); 
	           }}); 
		 
		 alertDialog = alertBuilder.create(); 
		 alertDialog.show(); 
		 Window window = alertDialog.getWindow();   
		 window.setBackgroundDrawableResource(R.drawable.free_dialog_bg); 

		 DisplayMetrics dm = context.getResources().getDisplayMetrics();  
		 WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		 // Integer division runs first, so 1080 pixels gives 1080/20=54, then 54*19=1026.
		 lp.width=dm.widthPixels/20*19;  
		 lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		 window.setAttributes(lp); 
		 window.setContentView(view);  
		 initilControl();
		 
		 // SetLimit must run after initilControl, since initilControl re-enables every button and
		 // its look and SetLimit then greys out the combinations that conflict with other channels.
		 SetLimit((byte)0,(byte)1,R.id.rel_fl);
		 SetLimit((byte)0,(byte)2,R.id.rel_fr);
		 SetLimit((byte)1,(byte)1,R.id.rel_rl);
		 SetLimit((byte)1,(byte)2,R.id.rel_rr);
		 SetLimit((byte)2,(byte)3,R.id.rel_c);
		 SetLimit((byte)3,(byte)3,R.id.rel_sub);
	}
	
	public void initilControl()
	{
		ButtonListener listener=new ButtonListener();
		
		Button btn=(Button)view.findViewById(R.id.btn_null);
		btn.setOnClickListener(listener);
		btn.setBackgroundResource(R.drawable.md_normal);
		btn.setTextColor(Color.DKGRAY);
		
		// The front-left and front-right rows have six buttons (0 to 5); the rear, centre and sub
		// rows have three (0 to 2).
		for (int i = 0; i < 6; i++) {
			String name = "spk_fl_" + i;
			OutModeButton spk = (OutModeButton) CCommon.getViewByName(view, name);
			setState(spk);
			spk.setOnClickListener(listener);

			name = "spk_fr_" + i;
			spk = (OutModeButton) CCommon.getViewByName(view, name);
			setState(spk);
			spk.setOnClickListener(listener);

			if (i<3){
				name = "spk_rl_" + i;
				spk = (OutModeButton) CCommon.getViewByName(view, name);
				setState(spk);
				spk.setOnClickListener(listener);

				name = "spk_rr_" + i;
				spk = (OutModeButton) CCommon.getViewByName(view, name);
				setState(spk);
				spk.setOnClickListener(listener);

				name = "spk_c_" + i;
				spk = (OutModeButton) CCommon.getViewByName(view, name);
				setState(spk);
				spk.setOnClickListener(listener);

				String subname = "spk_sub_" + i;
				OutModeButton subspk = (OutModeButton) CCommon.getViewByName(view, subname);
				setState(subspk);
				subspk.setOnClickListener(listener);
			}
		}
	}
	
	
	private void setState(OutModeButton spk) {
		// The tag must hold three comma-separated byte values, site first, then side, then
		// speaker, or parseByte throws.
		String[] arr = spk.getTag().toString().split(",");
		byte site = Byte.parseByte(arr[0]);
		byte side = Byte.parseByte(arr[1]);
		byte speak = Byte.parseByte(arr[2]);
		spk.setText(CCommon.getOutputText(view.getContext(), site, side, speak));
		// Re-enabling here undoes any greying from an earlier SetLimit pass, so each rebuild
		// starts from a full set.
		spk.setEnabled(true);
		if (spkUsed(spk)) {
			spk.setBackgroundResource(R.drawable.md_pressed);
			spk.setTextColor(Color.WHITE);
		} else {
			spk.setBackgroundResource(R.drawable.md_normal);
			spk.setTextColor(Color.DKGRAY);
		}
	}

	/**
	 * Returns true when some channel, this one included, already holds this tag's site/side/speaker
	 * triple, and records that channel key on the button.
	 */
	private boolean spkUsed(OutModeButton spk) {
		String s,tj;
		tj=spk.getTag().toString();
		boolean succ=false;
		// An empty tag never matches a channel.
		if(tj.equals("")) return succ;
		// Looks channels up as Out0 through Out(size-1), so the map is expected to use exactly
		// those keys.
		for (int i = 0; i < CsysMess.Dm.OutModeList.size(); i++) 
		{
			String key="Out"+i;
			// The comparison is on exact text, so a tag such as "0,1,4" matches only a channel
			// with Site 0, Side 1 and Spk 4.
			s=CsysMess.Dm.OutModeList.get(key).Site+","+CsysMess.Dm.OutModeList.get(key).Side+","+CsysMess.Dm.OutModeList.get(key).Spk;
			if (s.equals(tj))
			{
				// Only the first matching channel is recorded, because the loop stops there.
				spk.setChannel(key);
				succ=true;
				break;
			}
		}
		return succ;
	}
	
	

	private void SetLimit(byte site,byte side,int vid)
	{
		byte spk,lr;
		LinearLayout ll_root=(LinearLayout)view.findViewById(vid);
		for (int i = 0; i < CsysMess.Dm.OutModeList.size(); i++) 
		{
			// In the test below, && binds tighter than ||, so a channel whose Spk is 8 enters the
			// branch even when it is _chn; otherwise only other channels with this row's site and
			// side do.
			String key="Out"+i;
			//特别注意，CHN是不需要做限制的
			if (CsysMess.Dm.OutModeList.get(key).Spk==8 
					|| (CsysMess.Dm.OutModeList.get(key).Site==site && CsysMess.Dm.OutModeList.get(key).Side==side)&& !key.equals(_chn))
			{
				// Every child of the row layout is cast to OutModeButton and must carry a tag in
				// the same three-field form.
				for (int j = 0; j < ll_root.getChildCount(); j++) 
				{
					OutModeButton btn=(OutModeButton)ll_root.getChildAt(j);
					// A button an earlier channel ruled out stays out.
					if (!btn.isEnabled()) continue;
				    String[] arr=btn.getTag().toString().split(",");
				    // Field 2 of the tag is the speaker, which the front and rear rules use; field
				    // 1 is the side, which the sub row uses.
				    spk=Byte.parseByte(arr[2]);
				    lr=Byte.parseByte(arr[1]);
				    //Front Out
					if (site==0)
					{
						// The speaker held by the other channel decides which speakers stay
						// allowed: 4 keeps 1-4, 6 keeps 1, 3 and 6, 1 keeps 1, 2, 4 and 6, 2 keeps
						// 1, 2 and 4, 3 keeps 3, 4 and 6, and 7 keeps only 7. Any other value
						// changes nothing. For example, another channel on front-left with speaker
						// 6 greys the buttons for speakers 2 and 4.
						switch(CsysMess.Dm.OutModeList.get(key).Spk)
						{
						case 4:
							if (spk!=4 && spk!=2 && spk!=1 && spk!=3)
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							else
								btn.setEnabled(true);				
							break;
						case 6:
							if (spk!=3 && spk!=1 && spk!=6)
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							else
								btn.setEnabled(true);				
							break;
						case 1:
							if (spk!=6 && spk!=4 && spk!=2 && spk!=1)
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							else
								btn.setEnabled(true);				
							break;
						case 2:
							if (spk!=4 && spk!=1 && spk!=2)
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							else
								btn.setEnabled(true);				
							break;
						case 3:
							if (spk!=3 && spk!=6 && spk!=4)
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							else
								btn.setEnabled(true);				
							break;
						case 7:
							if (spk!=7)
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							else
								btn.setEnabled(true);				
							break;
						}
					}
					//Rear Out
					else if (site!=3)
					{
						// Site 2, the centre row, also falls into this branch: there a held
						// speaker 1 or 4 keeps 1 and 4, and 7 keeps only 7.
						switch(CsysMess.Dm.OutModeList.get(key).Spk)
						{
						case 1:
							if (spk!=1 && spk!=4)
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							else
								btn.setEnabled(true);				
							break;
						case 4:
							if (spk!=4 && spk!=1)
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							else
								btn.setEnabled(true);				
							break;
						case 7:
							if (spk!=7)
							{
								btn.setEnabled(false);
								btn.setTextColor(Color.rgb(176, 176, 176));
							}
							else
								btn.setEnabled(true);				
							break;
						}
					}
					else
					{
						// The sub row is filtered by side rather than speaker: a held side 3 keeps
						// only side 3, and a held side 1 or 2 keeps sides 1 and 2.
						switch (CsysMess.Dm.OutModeList.get(key).Side)
						{
						case 3:
						{
							if (!key.equals(_chn))
							{
								if (lr!=3)
								{
									btn.setEnabled(false);
									btn.setTextColor(Color.rgb(176, 176, 176));				
								}
								else
									btn.setEnabled(true);				
							}
						}
						break;
						case 2:
						{
							if (!key.equals(_chn))
							{
								if (lr!=1 && lr!=2)
								{
									btn.setEnabled(false);
									btn.setTextColor(Color.rgb(176, 176, 176));				
								}
								else
									btn.setEnabled(true);				
							}
						}
						break;
						case 1:
						{
							if (!key.equals(_chn))
							{
								if (lr!=1 && lr!=2)
								{
									btn.setEnabled(false);
									btn.setTextColor(Color.rgb(176, 176, 176));				
								}
								else
									btn.setEnabled(true);				
							}
						}
						break;	
						}
					}
				}						
			}
		}
	}
	
	
	/**
	 * One instance is created on each rebuild and attached to every speaker button and the null
	 * button.
	 */
	class ButtonListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

		@Override
		public void onClick(View v) {
			OutModeButton btn=(OutModeButton)v;
			String[] arr = v.getTag().toString().split(",");
			// A tag whose speaker is 0 skips the used check, so it can always be picked; any other
			// position already held by a channel ignores the click.
			if (Byte.parseByte(arr[2])!=0 && spkUsed(btn))
			{
				return;
			}
			_site=Byte.parseByte(arr[0]);
			_side=Byte.parseByte(arr[1]);
			_spk=Byte.parseByte(arr[2]);
			
			_selectText=btn.getText().toString();
			// The rebuild and limits run before highlighting, because initilControl resets every
			// background and would otherwise erase the selection mark.
			initilControl();
			SetLimit((byte)0,(byte)1,R.id.rel_fl);
			SetLimit((byte)0,(byte)2,R.id.rel_fr);
			SetLimit((byte)1,(byte)1,R.id.rel_rl);
			SetLimit((byte)1,(byte)2,R.id.rel_rr);
			SetLimit((byte)2,(byte)3,R.id.rel_c);
			SetLimit((byte)3,(byte)3,R.id.rel_sub);
			
			btn.setBackgroundResource(R.drawable.md_selected);
			btn.setTextColor(Color.WHITE);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}

		@Override
		public boolean onLongClick(View v) {
			return true;
		}
		
	}
	
	
}

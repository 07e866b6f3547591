/*
 * Shows a list dialog and reports the choice through OnSelectedListener, together with a source
 * attenuation percentage. The picked item's id (or -1) and the attenuation are held in static
 * fields. Each call resets them, and the handlers read them when the user picks an item or closes
 * the dialog. Picking an item reports at once. The attenuation spinner only changes _val, which is
 * sent with the next report. When ismain is true, the attenuation row is hidden and _val stays at
 * the device's current value.
 */
package com.ui.mydialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvotra.comm.CsysMess;
import com.ui.aty.R;
import com.ui.widget.MySpinner;

import java.util.ArrayList;
import java.util.List;

public class SrcDialog {
	public interface OnSelectedListener {
		/**
		 * index is the adapter's id for the clicked item, or -1 when the dialog is closed without
		 * a pick.
		 */
		public void selected(long index,byte val);
	}
	
	/**
	 * These fields are static and shared by every call, so the handlers always act on the most
	 * recently shown dialog and its listener.
	 */
	private static AlertDialog alertDialog;  
	private static OnSelectedListener _mListener;
	private static long _selectIndex=-1;
	private static byte _val=0;
	
	public static void showListSrcDialog(Context context, List<String> list, int title, boolean ismain, OnSelectedListener mListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.srcdialog, null,false);
    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle);
    	ListView lv=(ListView)view.findViewById(R.id.lv);
    	
    	TextView txt=(TextView)view.findViewById(R.id.txt_title);
		txt.setText(title);
		// -1 is passed to the listener when the dialog is closed without picking an item; _val
		// starts from the device's attenuation, so it comes back unchanged unless one is picked.
		_selectIndex=-1;
		_val=CsysMess.Dm.SrcAtten.Value;
    	
    	if (ismain)//主选择的话，要屏蔽SRC衰减设定
    	{
    		LinearLayout ll_src_value = (LinearLayout)view.findViewById(R.id.ll_src_value);
    		ll_src_value.setVisibility(View.GONE);    		 
    	}    	
    	
		DialogItemAdapter adapter=new DialogItemAdapter(context,list);
		lv.setAdapter(adapter);
		
		_mListener=mListener;
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){   
		      public void onItemClick(AdapterView<?> parent, View view, int position, long id){  
		    	  // The adapter's item id is reported, not the list position.
		    	  _selectIndex=id;
		    	  if (_mListener!=null)_mListener.selected(_selectIndex,_val);
		           	alertDialog.dismiss();
		      }}); 
		
		Button btn=(Button)view.findViewById(R.id.btn_close);
		btn.setOnClickListener(new View.OnClickListener(){   
	           public void onClick(View v){ 
	        	   // An item click dismisses the dialog itself, so reaching the close button means
	        	   // no item was picked and -1 is sent along with the current _val.
	        	   if (_mListener!=null)_mListener.selected(_selectIndex,_val);
	           	   alertDialog.dismiss(); 
	           }}); 

		// SRC 衰减设定
		final MySpinner btn_atten = (MySpinner)view.findViewById(R.id.btn_atten_value);
		btn_atten.setTextColor(R.color.darkgray);
		btn_atten.setText(CsysMess.Dm.SrcAtten.Value+"%");
		btn_atten.setTextSize(14);
		btn_atten.setBackImage(R.drawable.btn_style_arcatt);
		// Each label is a whole percentage; removing "%" leaves digits that fit in a byte.
		final List<String> vlist = new ArrayList<String>();
		vlist.add("0%");
		vlist.add("30%");
		vlist.add("50%");
		vlist.add("80%");
		vlist.add("100%");
		btn_atten.setData(vlist);
		btn_atten.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener(){
            @Override
           public void onItemSelected(Context context, int position) {
			   String s = vlist.get(position).replace("%", "");
			   // For example, "80%" becomes "80" and then the byte 80.
			   _val = Byte.valueOf(s);
			   btn_atten.setText(vlist.get(position));
           }

       });
		
		alertDialog = alertBuilder.create(); 
		alertDialog.show(); 
		Window window = alertDialog.getWindow();   
		window.setBackgroundDrawableResource(R.drawable.free_dialog_bg); 
		DisplayMetrics dm = context.getResources().getDisplayMetrics();  
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		// 1080 pixels gives 1080/5=216, then 216*4=864.
		lp.width=dm.widthPixels/5*4;  
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp); 
		
		
		window.setContentView(view);
    }
}

/*
 * Fragment that edits the mix of the selected output channel: one MixView row per device input,
 * plus sixteen buttons Out0..Out15 for picking the channel. The selected channel key is the static
 * OptActivity.Chn; gains live in CsysMess.Dm.MixList, keyed by output then input. Moving a row
 * writes its gain there and passes that channel's whole input map to AmFunBuild.MixSet.
 * onCreateView parses the product input-name table, initilControl lays out the buttons and then
 * builds the rows, and refreshForm loads the stored gains and calls setEnableEx on each row from
 * the selected input sources. It registers for device and offline callbacks in onCreateView and
 * removes them in onDestroyView.
 */
package com.ui.aty;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.DisplayUtil;
import com.ui.common.IFragment;
import com.ui.table.DataTable;
import com.ui.widget.MixView;

import java.util.Arrays;
import java.util.HashMap;

public class MixFragment extends Fragment implements IFragment,DeviceCallback,DeviceOffLineListener{
	private boolean _refresh=false;
	/**
	 * Product id text to its input-name spec "In0-Name|In1-Name|...", from the DevSrcList string
	 * resource.
	 */
	HashMap<String,String> _devSrcList=new HashMap<String,String>();
	/**
	 * Source code byte to the comma-separated input keys fed by that source; InitiMixList rebuilds
	 * it from the device row.
	 */
	HashMap<Byte,String> _srcToInList=new HashMap<Byte,String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fgt_mix, container, false);
    	if(CsysMess.Bo!=null){CsysMess.Bo.addDeviceCallbackListener(this);
		CsysMess.Bo.addDeviceOffLineListener(this);}
		// Each ';' entry maps the product id before ':' to the spec after it; a later duplicate id
		// overwrites an earlier one.
		String[] devSrcs=this.getResources().getString(R.string.DevSrcList).split(";");
		for(String s: devSrcs){
		  String[] mList=s.split(":");//产品ID:In0-名称|In1-名称|...
		  _devSrcList.put(mList[0], mList[1]);
		}
		// The button this names also gets red text but keeps the normal background.
		String other=CCommon.FindLinkChannel(OptActivity.Chn);
	    String Ex="Out";
        // The layout must hold buttons with ids Out0..Out15; getViewByName resolves them by name
        // at run time.
        for(int i=0;i<16;i++){
        	String name=Ex+i;
        	Button btn=(Button)getViewByName(view,name);
        	btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					MixFragment.this.setChn(v);
				}});
        	int id=name.equals(OptActivity.Chn)?Color.RED:Color.GRAY;
        	btn.setTextColor(id);
        	id=(name.equals(OptActivity.Chn)?R.drawable.opt_ch_selected:R.drawable.opt_ch_normal);
        	btn.setBackgroundResource(id);
        	if(name.equals(other)){
        		btn.setTextColor(Color.RED);
        	}
        }
        // The new view is passed in directly because getView() returns null until onCreateView has
        // returned.
        _refresh=true;
     	refreshForm(view);
     	_refresh=false;
		return view;
	}

	@Override
	public void onDestroyView() {
		// Undoes onCreateView's registration, so a destroyed view gets no more device callbacks.
		if(CsysMess.Bo!=null){CsysMess.Bo.removeDeviceCallbackListener(this);
		CsysMess.Bo.removeDeviceOffLineListener(this);}
		super.onDestroyView();
	}
	
	private View getViewByName(View rootview,String name){
 		// The id is looked up by name, so a layout id renamed without these strings finds no view.
 		return rootview.findViewById(getResources().getIdentifier(name,"id", getContext().getPackageName()));
    }
	

	@Override
	public void onDeviceCallback(Long proId, int err, byte[] data) {
	}


	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
	}

	private void setChn(View v){
		// The tag holds a key such as "Out3"; it must match MixList's outer keys and the "Out"
		// plus number form that the row handler parses.
		OptActivity.Chn=v.getTag().toString();
		refreshForm(getView());
        String other=CCommon.FindLinkChannel(OptActivity.Chn);
        for(int j=0;j<16;j++){
        	String mc="Out"+j;
        	Button btn1=(Button)getView().findViewById(getResources().getIdentifier(mc, "id", getContext().getPackageName()));
        	int id=(mc.equals(OptActivity.Chn)?Color.RED:Color.GRAY);
        	btn1.setTextColor(id);
        	id=(mc.equals(OptActivity.Chn)?R.drawable.opt_ch_selected:R.drawable.opt_ch_normal);
        	btn1.setBackgroundResource(id);
        	if(mc.equals(other)){
        		btn1.setTextColor(Color.RED);
        	}
        }
	}

	@Override
	public void initilControl(int[] ilist) {
		String Ex="Out";
		// Spacing of 4dp, converted to pixels for this screen.
		int sp=DisplayUtil.dip2px(getContext(),4.0F);
		RelativeLayout rel=(RelativeLayout)getView().findViewById(R.id.rel_ch);
		Button btn1=(Button)getViewByName(getView(),"Out0");
		// Width comes from Out0, so this needs a laid-out view; before layout it is 0 and each
		// button would sit at sp*(i+1).
		int mWidth=btn1.getWidth();
		// Falls back to 8 buttons when no device model is loaded.
		int count=8;
		if(CsysMess.Dm!=null){
			count=CsysMess.Dm.ChGainList.size();
		}
		for(int i=0;i<16;i++){
			String name=Ex+i;
			Button btn=(Button)getViewByName(getView(),name);
			if(i<count){
			   btn.setVisibility(View.VISIBLE);
			   // With mWidth 100 and sp 8, button 3 gets left 300+8+24=332.
			   int left=mWidth*i+sp+sp*i;
			   // Vertically centres the button in the channel bar.
			   CCommon.setLayoutXY(btn, left, (rel.getHeight()-btn.getHeight())/2);
			}else{
			   btn.setVisibility(View.INVISIBLE);
		    }
			
		}
		FrameLayout.LayoutParams parm=(FrameLayout.LayoutParams)rel.getLayoutParams();
		// Fits all visible buttons: 8 buttons of 100 with sp 8 give 8*100+8+64=872.
		parm.width=mWidth*count+sp+sp*count;
		rel.setLayoutParams(parm);
		InitiMixList();
	}
	
	
	public void InitiMixList(){
		LinearLayout rel= (LinearLayout) getView().findViewById(R.id.ll_mix);
		ScrollView scrollView=(ScrollView)getView().findViewById(R.id.sw_mix);
		// Each row is one eighth of the scroll view's height, so eight rows fill it and any more
		// scroll.
		int hei=scrollView.getHeight()/8;
		// Clears the old rows so repeated calls do not stack duplicates.
		rel.removeAllViews();
		// Reads the short as unsigned so ids above 32767 match the table; -1 becomes 65535.
		int proid=CsysMess.Dm.DevInfo.ProId&0xFFFF;
		DataTable dev=CsysMess.DeviceDt.Select("proid",String.valueOf(proid));
		// Only the first matching device row is used; innum sets how many input rows to build.
		int inum=Integer.valueOf(dev.GetRow(0).getValue("innum").toString());
		_srcToInList.clear();
		String[] inputs=dev.GetRow(0).getValue("inputs").toString().split("\\|");
		for(String s: inputs){
		  String[] iList=s.split(":");//1:In0,In1,...
		  // Keys are parsed as bytes to match the byte InSrc fields they are looked up with.
		  _srcToInList.put(Byte.valueOf(iList[0]),iList[1]);
		}
		// Each "In0-Name" piece is split at '-' into the input key and the row label.
		String[] arr=_devSrcList.get(String.valueOf(proid)).split("\\|");
		HashMap<String,String> texts=new HashMap<String,String>();
		for(String s:arr){
		   String[] ss=s.split("-");
		   texts.put(ss[0], ss[1]);
		}
		for(int i=0;i<inum;i++){
			String ikey="In"+i;
			MixView mbar=new MixView(getContext());
			mbar.setIkey(ikey);
			mbar.setText(texts.get(ikey));
			// Placeholder until refreshForm loads the stored gain.
			mbar.setGain((byte)0);
			LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layout.height=hei;
			mbar.setLayoutParams(layout);
			rel.addView(mbar);
			mbar.setOnMyValueChanged(new MixView.MyValueChanged(){
				@Override
				public void OnMyValueChanged(View v) {
					MixView ev=(MixView)v;
					String ikey=ev.getIkey();
				    byte val=ev.getGain();
				    // The channel is read when the value changes, so the gain goes to whichever
				    // channel is selected then.
				    CsysMess.Dm.MixList.get(OptActivity.Chn).get(ikey).Gain=val;
				    // Strips the prefix, so "Out5" becomes channel 5.
				    byte chId=Byte.valueOf(OptActivity.Chn.replace("Out", ""));
				    AmFunBuild.MixSet(CsysMess.Dm.DevInfo.ProId, chId, CsysMess.Dm.MixList.get(OptActivity.Chn), true);
				}});
		}
	}
	
	@Override
	public void refreshForm() {
		refreshForm(getView());
	}
	
	private void refreshForm(View view) {
		LinearLayout rel=(LinearLayout)view.findViewById(R.id.ll_mix);
		int count=rel.getChildCount();
		for(int i=0;i<count;i++){
			MixView mbar=(MixView)rel.getChildAt(i);
		    String ikey=mbar.getIkey();
		    // MixList must hold the selected channel and every row's input key.
		    mbar.setGain(CsysMess.Dm.MixList.get(OptActivity.Chn).get(ikey).Gain);
		    // A row is enabled when its input is fed by InSrc1, or else by InSrc2 unless it is 0
		    // (off). With InSrc1 mapped to "In0,In1" and InSrc2 0, row In2 is disabled.
		    String[] arr1=_srcToInList.get(CsysMess.Dm.InSrc.InSrc1).split(",");
		    if(Arrays.asList(arr1).contains(ikey)){
		    	mbar.setEnableEx(true);
		    }else{
		    	if(CsysMess.Dm.InSrc.InSrc2!=0){
		    		String[] arr2=_srcToInList.get(CsysMess.Dm.InSrc.InSrc2).split(",");
		    		mbar.setEnableEx(Arrays.asList(arr2).contains(ikey));
		    	}else{
		    		mbar.setEnableEx(false);
		    	}
		    }
		}
		
		// Recolours the buttons the same way setChn does.
		String other=CCommon.FindLinkChannel(OptActivity.Chn);
	    String Ex="Out";
        for(int i=0;i<16;i++){
        	String name=Ex+i;
        	Button btn=(Button)getViewByName(view,name);
        	int id=name.equals(OptActivity.Chn)?Color.RED:Color.GRAY;
        	btn.setTextColor(id);
        	id=(name.equals(OptActivity.Chn)?R.drawable.opt_ch_selected:R.drawable.opt_ch_normal);
        	btn.setBackgroundResource(id);
        	if(name.equals(other)){
        		btn.setTextColor(Color.RED);
        	}
        }
	}
	
}

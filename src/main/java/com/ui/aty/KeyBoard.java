/*
 * Activity acting as a numeric keypad: it shows the static Val, appends each tapped button's tag,
 * and on OK parses the text, clamps it to Min..Max and returns it as extra "val" with result code
 * 1. Callers set the static Min, Max and Val before starting it; Val keeps the last accepted
 * value, so the next opening shows it.
 */
package com.ui.aty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixreno.LogUtils;

import java.math.BigDecimal;

public class KeyBoard extends Activity{
	
	public static float Min=20,Max=20000,Val=0;
	private TextView txt_key_val=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_keyboard_view);
		
		txt_key_val = (TextView)findViewById(R.id.txt_key_val);
		// Plain digits, never scientific notation: 1.0E7 shows as "10000000", 5.0E-4 as "0.0005".
		String val = new BigDecimal(String.valueOf(Val)).stripTrailingZeros().toPlainString();
		txt_key_val.setText(val);
		// A whole value has no '.' here, so parts[1] may not exist. For example 20.0 shows as "20".
		String[] parts = val.split("\\.");
		LogUtils.v("KeyBoard",parts.length);
		if(parts.length==1 || Integer.parseInt(parts[1])==0){
			txt_key_val.setText(parts[0]);
		}
		//设置不弹出软键盘
		txt_key_val.setFocusableInTouchMode(false);
		InputMethodManager im = ((InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
	}
	
	public void btn_key_OnClick(View v){
		String s = txt_key_val.getText().toString();
		String t = v.getTag().toString();
		// A tag ending in '.' is the decimal key; it is dropped when the text is empty or already
		// has a point, so "1.2.3" cannot be typed.
		if (t.endsWith(".")){
			if (s.contains(".")) return;
			if (s.matches("")) return;
			s = s + t;
		}else{
			s = s + t;
		}
		LogUtils.v("KeyBoard",s);
		txt_key_val.setText(s);
	}
	
	public void btn_neg_OnClick(View v){

		if(Min>=0){//只允许正数输入
			return;
		}
		String s = txt_key_val.getText().toString();
		String t = v.getTag().toString();
		// The minus sign is accepted only into empty text, so it can only lead.
		if (s.length()>0) return;
		s = s + t;
		txt_key_val.setText(s);
	}
	
	public void btn_del_OnClick(View v){
		String s = txt_key_val.getText().toString();
		LogUtils.v("KeyBoard",s);
		if (s.matches("")) return;
		// Drops the last character; empty text is left alone.
		s=s.substring(0, s.length()-1);//删除
		txt_key_val.setText(s);
	}
	
	public void btn_back_OnClick(View v){
		finish();
	}
	
	public void btn_ok_OnClick(View v){
		String s = txt_key_val.getText().toString();
		// Empty text or a lone minus is not a number, so OK does nothing and the keypad stays
		// open.
		if (s.matches("") ||s.matches("-")) return;
		Float tem = Val;
		try{
			// A comma counts as the decimal point. With Min 20 and Max 20000, typing 5 returns 20;
			// text that fails to parse, such as "-.", keeps the old Val.
			tem = Float.valueOf(s.replace(',', '.'));
			
			if (tem>Max) tem=Max;
			if (tem<Min) tem=Min;
		}catch(NumberFormatException e){
			LogUtils.v("KeyBoard",e);
		}
		// Updates the static value so the next opening shows it too.
		Val=tem;
		Intent intent=new Intent();
		intent.putExtra("val",Val);
		setResult(1, intent);
		finish();
	}
}

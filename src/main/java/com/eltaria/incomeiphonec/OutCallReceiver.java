/*
 * Turns call broadcasts into the state that CallService reads. An outgoing call or a ringing phone
 * has its number cleaned by getRealCallNumber and stored with the call direction in CallService's
 * static fields, and then the service is started. Going off hook after an incoming call starts it
 * again with onConnect set, and going idle stops it. The "showOpen" preference, read on each
 * broadcast, gates every start.
 */
package com.eltaria.incomeiphonec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class OutCallReceiver extends BroadcastReceiver {
	static final String unknow_number = "******" ;

	/**
	 * Keeps only the characters '0' to '9', so "+86 138-0013-8000" becomes "8613800138000". That
	 * is 13 digits starting with "861", so a "+" is put back. Input with no digits gives "".
	 */
	String getRealCallNumber(String orgNumber){
		String resultNumber = "" ;
		for(int i=0;i<orgNumber.length();i++)
		{
			String subOne = orgNumber.substring(i, i+1) ;
			if(subOne.compareTo("0")>= 0 && subOne.compareTo("9") <=0){
				resultNumber = resultNumber + subOne ;
			}
		}
		if(resultNumber.length() == 13 && resultNumber.subSequence(0, 3).equals("861")){
			resultNumber = "+" + resultNumber ;
		}
		return resultNumber ;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context) ;
		boolean showOpen = prefs.getBoolean("showOpen", true) ;

		// Any action other than an outgoing call falls to the else branch, which goes by the
		// current call state rather than by the action.
		if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL") /*OUT_CALL*/)    
		{
			// This is cleared before the showOpen check, so a later OFFHOOK is not taken as an
			// answered incoming call even when display is off.
			CallService.isIncome = false ;
			if(!showOpen){
				return ;
			}
			//飞行模式下不再执行
			boolean isFly = (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,0)!=0);
			if(!isFly){

				String orgNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
				// A null number still shows the call as unknow_number, but a non-null number
				// shorter than 3 characters shows nothing.
				if(orgNumber == null || orgNumber.length() >= 3){
					if(orgNumber == null)
						orgNumber = unknow_number ;
					else
					{
						orgNumber = getRealCallNumber(orgNumber) ;
					}
					// The Intent carries no extras, so these static fields are the only data
					// handed to CallService and must be set before startService.
					CallService.onConnect = false ;
					CallService.number = orgNumber ;
					CallService.isIncome = false ;
					context.startService(new Intent(context,CallService.class)) ;
				}

			}

		}else{    //呼入
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				CallService.isIncome = true ;
				if(!showOpen)
				{
					break ;
				}
				String orgNumber = intent.getStringExtra("incoming_number");
				if(orgNumber != null && orgNumber.length()<3)
				{
					break ;
				}
				if(orgNumber == null)
					orgNumber = unknow_number ;
				else
				{
					orgNumber = getRealCallNumber(orgNumber) ;
				}
				CallService.onConnect = false ;
				CallService.number = orgNumber ;
				CallService.isIncome = true ;
				context.startService(new Intent(context,CallService.class)) ;
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Stopping happens whatever showOpen is set to.
				context.stopService(new Intent(context,CallService.class)) ;	
				AppReceiver.sendGetAdMessage(context) ;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// OFFHOOK also follows an outgoing call; only an answered incoming call restarts
				// the service with onConnect set, and only while the display setting is on.
				if(CallService.isIncome && showOpen)
				{
					CallService.onConnect = true ;
					context.startService(new Intent(context,CallService.class)) ;
				}
				break;
			}
		}
	}

}

/*
 * Callback contract with yes, no and hide replies, plus an Hf reply carrying a boolean mode.
 */
package com.eltaria.incomeiphonec;

// 回复监听
public interface ICallReplyListener {
	
	public void onYesReply();
	public void onNoReply();
	
	public void onHfReply(boolean hfMode);
	
	public void onHideReply();
}

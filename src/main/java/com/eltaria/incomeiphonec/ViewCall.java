/*
 * Abstract base for call-screen views: it holds the reply listener that subclasses notify and
 * declares the hooks used to refresh the time, caller info and button layouts.
 */
package com.eltaria.incomeiphonec;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

abstract public class ViewCall extends LinearLayout {
	
	ICallReplyListener replyListen;
	
	
	public ViewCall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewCall(Context context) {
		super(context);
	}
	
	//更新界面上的时间显示
	abstract void updateTimeView();
	
	// 在开始通话后更新拨号界面
	abstract void setTalkingBtnStyle();
	
	// 初始化从来电到通话被应答的过渡界面
	abstract void initSlideLayout();
	
	abstract void updateInfoView(String name , String location);

}

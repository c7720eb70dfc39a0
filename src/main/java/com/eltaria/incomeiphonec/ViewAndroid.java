/*
 * Draws the call screen and turns taps and drags into calls on the inherited reply listener. The
 * constructor shows one of three button rows: the slide row for an incoming call with answerMode
 * 0, the yes/no row for other incoming calls, or the hide/break/hands-free row for outgoing calls.
 * setTalkingBtnStyle switches to that last row. Dragging the slide button moves it sideways and
 * fires yes or no once it reaches either end.
 */
package com.eltaria.incomeiphonec;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class ViewAndroid extends ViewCall {
	
	SharedPreferences prefs;
	
	LinearLayout yesnoLayout , hidenoLayout;
	
	RelativeLayout dragBtn,slideLayout;
	LinearLayout dragYesBlock , dragNoBlock;
	RelativeLayout.LayoutParams dragBtnFp;
	
	/**
	 * Raw screen x of the finger at ACTION_DOWN; each move offset is measured from it.
	 */
	int inX;//按钮按在的位置的坐标
	// 移动的最大距离
	int maxSpace ;
	int screenWidth ;
	float density;
	int viewHeight ;
	int dragBtnLen , dragBlockLen;
	ImageView dragBtnLine , dragYesIcon , dragNoIcon;
	
	TextView timeView , nameView , locationView;
	
	//接电话基本按钮
    ImageView yesBtn ,noBtn;
    //拨打电话的基本按钮
    ImageView hideBtn , breakBtn , hfBtn;
	
	//记录是否开始了动画
	boolean animStarted ;
    Animation noteAnim;
    
    /**
     * Set to true once a drag reaches either end, so the answer fires only once and later moves
     * and the release are ignored. Only initSlideLayout clears it.
     */
    boolean toTarget;
	
	gridViewOnClickListener clickListen = new gridViewOnClickListener();
	boolean isHFed = false;
	// 时间显示中秒前的分隔符交替闪烁
	boolean showSecond = true;
	
	dragBtnOnTouchListen dragBtnListen = new dragBtnOnTouchListen();
	
	public ViewAndroid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewAndroid(Context context , boolean isIncomeCall , int answerMode) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_android, this);
		// Both init calls must run before the branches below, because the branches hide views that
		// these calls look up.
		initCallInfoView();
		initCallReplyView();
		if(isIncomeCall){
			if(answerMode == 0){
				hidenoLayout.setVisibility(View.GONE);
				yesnoLayout.setVisibility(View.GONE);
				initSlideLayout();
			}else{
				hidenoLayout.setVisibility(View.GONE);
				slideLayout.setVisibility(View.GONE);				
			}		
		}else{
			slideLayout.setVisibility(View.GONE);
			yesnoLayout.setVisibility(View.GONE);
		}

	}
	
	void setTalkingBtnStyle(){
		slideLayout.setVisibility(GONE);
		yesnoLayout.setVisibility(GONE);
		hidenoLayout.setVisibility(VISIBLE);
	}
	
	void initCallReplyView(){
		yesnoLayout = (LinearLayout) findViewById(R.id.yes_no_layout);
		hidenoLayout = (LinearLayout) findViewById(R.id.hide_no_layout);	
		slideLayout = (RelativeLayout) findViewById(R.id.slider_yes_no_layout);
		
		// 初始化基本按钮
		yesBtn = (ImageView) yesnoLayout.findViewById(R.id.yes_btn);
		noBtn = (ImageView) yesnoLayout.findViewById(R.id.no_btn);		
        hideBtn = (ImageView) hidenoLayout.findViewById(R.id.hide_btn);
        breakBtn = (ImageView) hidenoLayout.findViewById(R.id.break_btn);
        hfBtn = (ImageView) hidenoLayout.findViewById(R.id.hf_btn);
        yesBtn.setOnClickListener(clickListen);
		noBtn.setOnClickListener(clickListen);
		hideBtn.setOnClickListener(clickListen);
		breakBtn.setOnClickListener(clickListen);
		hfBtn.setOnClickListener(clickListen);
	}
	
	void initCallInfoView(){
		nameView = (TextView) findViewById(R.id.call_contact_name);
		locationView = (TextView) findViewById(R.id.call_contact_location);
		timeView = (TextView) findViewById(R.id.call_time_view);;
	}
	
	void updateInfoView(String name , String location){     
	    // name must not be null because its length is read. A name under three characters, such as
	    // "Al", is shown as "~Al~".
	    if(name.length() < 3){
	    	name = "~" + name + "~";
	    }
		nameView.setText(name);
		locationView.setText(location);
		
	}
	
	void updateTimeView(){
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		// Minutes and seconds are zero-padded but the hour is not. At 9:05:07 this builds "9 : 05
		// : 07", and the next call, with showSecond flipped, builds "9 : 05   07".
		String timeString = hour + " : ";
		if(minute < 10)
			timeString += 0;
		timeString += minute;
		if(showSecond){
			timeString += " : ";
		}else {			
			timeString += "   ";
		}
		if(second < 10)
			timeString += 0;
		timeString += second;
		timeView.setText(timeString);
		showSecond = !showSecond ? true : false;
	}
	
	void initSlideLayout(){
		//初始化
		if(dragBtn == null){
			noteAnim = AnimationUtils.loadAnimation(getContext() ,R.anim.drag_icon_show);
			dragYesBlock = (LinearLayout) slideLayout.findViewById(R.id.drag_yes_block);
			dragNoBlock = (LinearLayout) slideLayout.findViewById(R.id.drag_no_block);
			dragYesIcon = (ImageView) dragYesBlock.findViewById(R.id.drag_yes_icon);
			dragNoIcon = (ImageView) dragNoBlock.findViewById(R.id.drag_no_icon);
			dragBtn = (RelativeLayout) slideLayout.findViewById(R.id.drag_btn);	
			dragBtn.setOnTouchListener(dragBtnListen);
			dragBtnFp = (RelativeLayout.LayoutParams) dragBtn.getLayoutParams();
			dragBtnLine = (ImageView) dragBtn.findViewById(R.id.drag_btn_line);
		}
		density = getResources().getDisplayMetrics().density;
		screenWidth =  getResources().getDisplayMetrics().widthPixels;
		viewHeight = (int) (80 * density);
		dragBtnLen = (int) (70 * density);
		dragBlockLen = (int) (50 * density);
		// With density 2 this is 160 + 50 = 210 px, the farthest the button may move to either
		// side of centre.
		maxSpace = (int) (80 * density) + dragBlockLen / 2; 
		toTarget = false;
		setDragBtnParams(0);
		showNoteText(0);
		dragBtnLine.clearAnimation();
		dragBtnLine.startAnimation(noteAnim);
	}
	
	/**
	 * 0 shows both icons, 1 (dragging right toward yes) hides the yes icon, and any other value
	 * hides the no icon.
	 */
	void showNoteText(int what){
		//显示文字提示区
		if(what == 0){
			dragYesIcon.setVisibility(View.VISIBLE);
			dragNoIcon.setVisibility(View.VISIBLE);			
		}else if(what == 1){
			dragYesIcon.setVisibility(View.GONE);
			dragNoIcon.setVisibility(View.VISIBLE);
		}else {
			dragYesIcon.setVisibility(View.VISIBLE);
			dragNoIcon.setVisibility(View.GONE);
		}
	}
	
	void setDragBtnParams(int x){
		// x is added to the centred margin. With a 1080 px screen and a 140 px button, the margin
		// is 470 + x.
		dragBtnFp.leftMargin = (screenWidth - dragBtnLen) / 2 + x;
		dragBtn.setLayoutParams(dragBtnFp);
	}
	
	class gridViewOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.hide_btn:
				if(replyListen != null)
					replyListen.onHideReply();
				break;
			case R.id.break_btn:
				if(replyListen != null)
					replyListen.onNoReply();
				break;
			case R.id.hf_btn:
				isHFed = ! isHFed;
	        	if(isHFed)
	        		hfBtn.setBackgroundResource(R.drawable.android_yes_btn_press);
	        	else
	        		hfBtn.setBackgroundResource(R.drawable.android_hf_btn);
	        	if(replyListen != null)
					replyListen.onHfReply(isHFed);
				break;
			case R.id.yes_btn:
				if(replyListen != null)
	        		replyListen.onYesReply();
				break;
			case R.id.no_btn:
				if(replyListen != null)
	        		replyListen.onNoReply();
				break;
			}
		}
	}
	
	class dragBtnOnTouchListen implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int rawX = (int) event.getRawX();
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				inX = rawX;
				dragBtnLine.setVisibility(View.GONE);
				dragBtnLine.clearAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				if(!toTarget){
					// 判断位移方向
					int changeX = rawX - inX;
					if(changeX > 0){
						if(changeX > maxSpace)
							changeX = maxSpace;
						showNoteText(1);
					}else if(changeX < 0){
						if(changeX < -maxSpace)
							changeX = -maxSpace;
						showNoteText(2);
					}else{
						showNoteText(0);
						
					}
					setDragBtnParams(changeX);
					// The offset is clamped to ±maxSpace, so reaching an end shows up as an exact
					// match here. +maxSpace answers and -maxSpace rejects.
					if(Math.abs(changeX) == maxSpace){
						toTarget = true;
						if(changeX == maxSpace){
							if(replyListen != null)
								replyListen.onYesReply();
						}else{
							if(replyListen != null)
								replyListen.onNoReply();
						}							
					}
				}				
				break;
			case MotionEvent.ACTION_UP:
				// A release short of either end snaps the button back to centre and restarts the
				// hint animation.
				if(!toTarget){
					showNoteText(0);
					setDragBtnParams(0);
					dragBtnLine.setVisibility(View.VISIBLE);
					dragBtnLine.startAnimation(noteAnim);
				}							
				break;
			}
			// Returning true consumes every event, so the move and up events that follow a down
			// keep arriving here.
			return true;
		}	
	}
	
}

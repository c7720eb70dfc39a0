package com.eltaria.incomeiphonec;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class ViewIphone extends ViewCall {

	gridViewOnClickListener clickListen = new gridViewOnClickListener();
	boolean isHFed;
	LinearLayout yesBtn;
	LinearLayout noBtn;
	LinearLayout hideBtn;
	LinearLayout breakBtn;
	LinearLayout hfBtn;
	LinearLayout hidenoLayout;
	LinearLayout yesnoLayout;
	LinearLayout slideLayout;
	
	Button slideYesBtn;
	Button slideNoBtn;
	TextView slideNoteView;
	TextView yesNoteView;
	TextView noNoteView;
	
	TextView nameView;
	TextView timeView;
	boolean showSecond = true;
	TextView locationView;
	boolean toRight;
	boolean toLeft;
	float inX;
	int screenHeight;
	int screenWidth;
	/**
	 * Both values are in dp and are multiplied by density before use as pixels.
	 */
	static final int space = 24;
	static final int btn_width = 70;
	int maxSpace;
	float density;
	slideYesOnTouchListen slideYesListen = new slideYesOnTouchListen();
	slideNoOnTouchListen slideNoListen = new slideNoOnTouchListen();
	
	SharedPreferences prefs;
	
	public ViewIphone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * comein with typeOfCheck 0 shows only the slide row, any other typeOfCheck shows the yes/no
	 * row; an outgoing call (comein false) shows only the hide/break/hf row.
	 */
	public ViewIphone(Context context,boolean comein,int typeOfCheck) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_iphone, this);
		initCallInfoView();
		initCallReplyView();
		if(comein){
			if(typeOfCheck==0){
				hidenoLayout.setVisibility(View.GONE);//the hide_no invisible
				yesnoLayout.setVisibility(View.GONE);//the yes_no invisible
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
		slideLayout.setVisibility(View.GONE);//the slide_yes_no invisible
		yesnoLayout.setVisibility(View.GONE);//the yes_no invisible
		hidenoLayout.setVisibility(View.VISIBLE);//the hide_no visible
	}
	
	void initCallReplyView() {
		yesnoLayout = (LinearLayout) findViewById(R.id.yes_no_layout);
		hidenoLayout = (LinearLayout) findViewById(R.id.hide_no_layout);
		slideLayout = (LinearLayout) findViewById(R.id.slider_yes_no_layout);
		yesBtn = (LinearLayout) yesnoLayout.findViewById(R.id.yes_layout);
		noBtn = (LinearLayout) yesnoLayout.findViewById(R.id.no_layout);
		hideBtn = (LinearLayout) hidenoLayout.findViewById(R.id.hide_layout);
		breakBtn = (LinearLayout) hidenoLayout.findViewById(R.id.break_layout);
		hfBtn = (LinearLayout) hidenoLayout.findViewById(R.id.hf_layout);
		yesBtn.setOnClickListener(clickListen);
		noBtn.setOnClickListener(clickListen);
		hideBtn.setOnClickListener(clickListen);
		breakBtn.setOnClickListener(clickListen);
		hfBtn.setOnClickListener(clickListen);
	}
	
	void initCallInfoView(){
		nameView = (TextView)findViewById(R.id.call_contact_name);
		locationView = (TextView)findViewById(R.id.call_contact_location);
		timeView = (TextView)findViewById(R.id.call_time_view);
	}
	
	@Override
	void updateInfoView(String name,String addres){
		String text;
		// Names shorter than three characters are wrapped in tildes, so "Al" shows as "~Al~"; a
		// null name throws here.
		if(name.length()<3){
			text = "~"+name+"~";
		}else{
			text = name;
		}
		nameView.setText(text);//the contact name
		locationView.setText(addres);
	}

	@Override
	void updateTimeView() {
		String showText = "";
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int mi = c.get(Calendar.MINUTE);
		int se = c.get(Calendar.SECOND);
		// Hour is not zero-padded but minutes and seconds are, e.g. 9:05:07 shows as "9 : 05 :
		// 07".
		showText = hour+" : ";
		if(mi<10){
			showText += 0;
		}
		showText += mi;
		// The seconds separator is swapped for blanks on every other call, so the colon blinks if
		// this runs once per second.
		if(showSecond){
			showText += " : ";
		}else{
			showText += "   ";
		}
		if(se<10){
			showText += 0;
		}
		showText+=se;
		timeView.setText(showText);
		showSecond = !showSecond;
	}
	
	
	/**
	 * The finds and listener hookup run only once; the sizes are recomputed and both buttons reset
	 * each time this is called.
	 */
	void initSlideLayout(){
		if(slideNoteView==null){
			slideNoteView = (TextView)slideLayout.findViewById(R.id.slide_text);
			yesNoteView = (TextView)slideLayout.findViewById(R.id.slide_yes_text);
			noNoteView = (TextView)slideLayout.findViewById(R.id.slide_no_text);
			slideYesBtn = (Button)slideLayout.findViewById(R.id.slide_yes_btn);
			slideNoBtn = (Button)slideLayout.findViewById(R.id.slide_no_btn);
			slideYesBtn.setOnTouchListener(slideYesListen);
			slideNoBtn.setOnTouchListener(slideNoListen);
		}
		density = getResources().getDisplayMetrics().density;
		// screenHeight drops a fixed 25 dp from the display height.
		screenHeight = getResources().getDisplayMetrics().heightPixels - (int)(25*density);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// maxSpace is the farthest a slide button may travel; at density 2 on a 720 px screen it
		// is 720-96-140-90 = 394 px.
		maxSpace = (int) (screenWidth-2*space*density-btn_width*density-45*density);
		toRight = false;
		toLeft = false;
		setSlideYesBtnParams(0);
		setSlideNoBtnParams(0);
	}
	
	void setSlideYesBtnParams(int x){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slideYesBtn.getLayoutParams();
		lp.leftMargin = x;
		slideYesBtn.setLayoutParams(lp);
		// A margin of 0 means the button is at rest; any other value, even 1, counts as dragging
		// and hides the other button and hint.
		if(x==0){
			slideNoBtn.setVisibility(View.VISIBLE);
			slideNoteView.setVisibility(View.VISIBLE);
			yesNoteView.setVisibility(View.GONE);
		}else{
			yesNoteView.setVisibility(View.VISIBLE);
			slideNoteView.setVisibility(View.GONE);
			slideNoBtn.setVisibility(View.GONE);
			noNoteView.setVisibility(View.GONE);
		}
	}

	void setSlideNoBtnParams(int x){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slideNoBtn.getLayoutParams();
		lp.rightMargin = x;
		slideNoBtn.setLayoutParams(lp);
		if(x==0){
			slideYesBtn.setVisibility(View.VISIBLE);
			slideNoteView.setVisibility(View.VISIBLE);
			noNoteView.setVisibility(View.GONE);
		}else{
			noNoteView.setVisibility(View.VISIBLE);
			slideNoteView.setVisibility(View.GONE);
			slideYesBtn.setVisibility(View.GONE);
			yesNoteView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Dragging the yes button right to maxSpace answers once; toRight then locks it there until
	 * initSlideLayout clears it.
	 */
	class slideYesOnTouchListen implements OnTouchListener{
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			float nowX = event.getRawX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				inX = event.getX();
				// A margin of 1 instead of 0 switches to the dragging look without visibly moving
				// the button.
				setSlideYesBtnParams(1);
				break;
				
			case MotionEvent.ACTION_UP:
				if(!toRight){
					setSlideYesBtnParams(0);
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				if(toRight){
					return true;
				}
				// Raw screen x less the start gap and the finger's offset inside the button gives
				// the new left margin; it is clamped to 1..maxSpace so it never reads as resting.
				int moveTo = (int) (nowX-space*density-inX);
				if(moveTo<=0){
					moveTo = 1;
				}else if(moveTo>maxSpace){
					moveTo = maxSpace;
				}
				setSlideYesBtnParams(moveTo);
				if(moveTo==maxSpace){
					toRight = true;
					if(replyListen!=null){
						replyListen.onYesReply();
					}
				}
				break;
				
			default:
				break;
			}
			return true;
		}
	}
	
	/**
	 * Mirror of the yes slider: the no button travels left by growing its right margin, and
	 * reaching maxSpace rejects once via toLeft.
	 */
	class slideNoOnTouchListen implements OnTouchListener{
		
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			float nowX = event.getRawX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				inX = event.getX();
				setSlideNoBtnParams(1);
				break;
				
			case MotionEvent.ACTION_UP:
				if(!toLeft){
					setSlideNoBtnParams(0);
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				if(toLeft){
					return true;
				}
				// Distance of the finger from the right edge, less the gap and the part of the
				// button right of the touch point.
				int moveTo = (int) (screenWidth-nowX-space*density-(btn_width*density-inX));
				if(moveTo<=0){
					moveTo = 1;
				}else if(moveTo>maxSpace){
					moveTo = maxSpace;
				}
				setSlideNoBtnParams(moveTo);
				if(moveTo==maxSpace){
					toLeft = true;
					if(replyListen!=null){
						replyListen.onNoReply();
					}
				}
				break;
				
			default:
				break;
			}
			return true;
		}
	}

	class gridViewOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.yes_layout:
				if(replyListen!=null){
					replyListen.onYesReply();
				}
				break;
			case R.id.no_layout:
				if(replyListen!=null){
					replyListen.onNoReply();
				}
				break;
			case R.id.hide_layout:
				if(replyListen!=null){
					replyListen.onHideReply();
				}
				break;
			case R.id.break_layout:
				// The break button ends the call through the same callback as rejecting.
				if(replyListen!=null){
					replyListen.onNoReply();
				}
				break;
			case R.id.hf_layout:
				// Hands-free state is kept here and flipped on each tap; the listener gets the new
				// state.
				isHFed = !isHFed;
				if(isHFed){
					hfBtn.setBackgroundResource(R.drawable.yes_btn);
				}else{
					hfBtn.setBackgroundResource(R.drawable.hf_btn);
				}
				if(replyListen!=null){
					replyListen.onHfReply(isHFed);
				}
				break;
			default:
				break;
			}
		}
		
	}

	
}

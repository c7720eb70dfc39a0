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

/**
 * Same call screen in the tile style: the slide buttons are sized at run time to a third of the
 * screen width.
 */
public class ViewWin extends ViewCall {

	gridViewOnClickListener clickListen = new gridViewOnClickListener();
	boolean isHFed;
	LinearLayout yesBtn;
	LinearLayout noBtn;
	LinearLayout hideBtn;
	LinearLayout breakBtn;
	LinearLayout hfBtn;
	LinearLayout hidenoLayout;
	LinearLayout yesnoLayout;
	RelativeLayout slideLayout;
	
	Button slideYesBtn;
	Button slideNoBtn;
	TextView slideNoteView;
	TextView yesNoteView;
	TextView noNoteView;
	
	TextView nameView;
	TextView timeMinuteView;
	TextView timeSecondView;
	boolean showSecond = true;
	TextView locationView;
	boolean toRight;
	boolean toLeft;
	float inX;
	int screenHeight;
	int screenWidth;
	/**
	 * space and height are dp; btnWidth is computed in pixels in initSlideLayout.
	 */
	static final int space = 6;
	int btnWidth;
	static final int height = 70;
	int maxSpace;
	float density;
	slideYesOnTouchListen slideYesListen = new slideYesOnTouchListen();
	slideNoOnTouchListen slideNoListen = new slideNoOnTouchListen();
	
	SharedPreferences prefs;
	
	public ViewWin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Same layout choice as ViewIphone: slide row, yes/no row or in-call row depending on comein
	 * and typeOfCheck.
	 */
	public ViewWin(Context context,boolean comein,int typeOfCheck) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_win, this);
		initCallInfoView();
		initCallReplyView();
		if (comein) {
			if (typeOfCheck == 0) {
				hidenoLayout.setVisibility(View.GONE);// the hide_no invisible
				yesnoLayout.setVisibility(View.GONE);// the yes_no invisible
				initSlideLayout();
			} else {
				hidenoLayout.setVisibility(View.GONE);
				slideLayout.setVisibility(View.GONE);
			}
		} else {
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
		slideLayout = (RelativeLayout) findViewById(R.id.slider_yes_no_layout);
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
		timeMinuteView = (TextView)findViewById(R.id.call_time_minute);
		timeSecondView = (TextView)findViewById(R.id.call_time_second);
	}
	
	@Override
	void updateInfoView(String name,String addres){
		String text;
		// Names shorter than three characters get tildes around them; a null name throws here.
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
		// Minutes and seconds go to separate views, so the blinking colon is at the start of the
		// seconds text.
		showText = hour+":";
		if(mi<10){
			showText+= 0;
		}
		showText+=mi;
		timeMinuteView.setText(showText);
		if(showSecond){
			// With the colon hidden the seconds text has no placeholder, so it is one character
			// shorter on alternate ticks.
			showText = ":";
		}else{
			showText = "";
		}
		if(se<10){
			showText+=0;
		}
		showText+=se;
		timeSecondView.setText(showText);
		showSecond = !showSecond;
	}
	
	
	void initSlideLayout(){
		// Views are looked up only once; sizes and lock flags are reset on every call.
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
		screenHeight = getResources().getDisplayMetrics().heightPixels - (int)(25*density);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Three buttons and four gaps fill the width; at density 2 on 720 px the width is
		// (720-48)/3 = 224 px.
		btnWidth = (int) ((screenWidth-space*4*density)/3);
		// At density 2 on 720 px maxSpace is 720-24-224 = 472 px.
		maxSpace = (int) (screenWidth-2*space*density-btnWidth);
		toRight = false;
		toLeft = false;
		setSlideYesBtnParams(0);
		setSlideNoBtnParams(0);
	}
	
	void setSlideYesBtnParams(int x){
		// New params every call, so any rules set on the yes button in the layout file are dropped
		// and it sits at the parent's top left plus the margin.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWidth,(int) (height*density));
		lp.leftMargin = x;
		slideYesBtn.setLayoutParams(lp);
		// A margin of 0 is the resting look; any other value shows the yes hint and hides the no
		// button.
		if(x==0){
			yesNoteView.setVisibility(View.INVISIBLE);
			noNoteView.setVisibility(View.INVISIBLE);
			slideNoBtn.setVisibility(View.VISIBLE);
			slideNoteView.setVisibility(View.VISIBLE);
		}else{
			yesNoteView.setVisibility(View.VISIBLE);
			noNoteView.setVisibility(View.INVISIBLE);
			slideNoteView.setVisibility(View.INVISIBLE);
			slideNoBtn.setVisibility(View.GONE);
		}
	}

	void setSlideNoBtnParams(int x){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slideNoBtn.getLayoutParams();
		lp.width = btnWidth;
		lp.height = (int) (height*density);
		// The right margin always keeps one gap of space on top of the slide distance, so the
		// resting button is not flush with the edge.
		lp.rightMargin = x+(int) (density*space);
		slideNoBtn.setLayoutParams(lp);
		if(x==0){
			yesNoteView.setVisibility(View.INVISIBLE);
			noNoteView.setVisibility(View.INVISIBLE);
			slideYesBtn.setVisibility(View.VISIBLE);
			slideNoteView.setVisibility(View.VISIBLE);
		}else{
			noNoteView.setVisibility(View.VISIBLE);
			yesNoteView.setVisibility(View.INVISIBLE);
			slideNoteView.setVisibility(View.INVISIBLE);
			slideYesBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Dragging the yes button right to maxSpace answers once; toRight then keeps further moves and
	 * the release from resetting it.
	 */
	class slideYesOnTouchListen implements OnTouchListener{
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			float nowX = event.getRawX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				inX = event.getX();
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
				// Finger raw x less one gap and the touch offset inside the button, clamped to
				// 1..maxSpace so a drag never reads as resting.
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
	 * Mirror of the yes slider; reaching maxSpace rejects once and sets toLeft.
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
				int moveTo = (int) (screenWidth-nowX-space*density-(btnWidth-inX));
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
				// The break button ends the call through the reject callback.
				if(replyListen!=null){
					replyListen.onNoReply();
				}
				break;
			case R.id.hf_layout:
				// Hands-free state is flipped per tap and shown by the background colour before
				// the listener is told.
				isHFed = !isHFed;
				if(isHFed){
					hfBtn.setBackgroundColor(getResources().getColor(R.color.win_btn_hf_press));
				}else{
					hfBtn.setBackgroundColor(getResources().getColor(R.color.win_btn_hf));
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

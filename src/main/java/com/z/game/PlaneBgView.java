/*
 * Runs a top-down shooter on a custom View. A Handler chain calls logic() to cull, spawn and
 * collide sprites, then invalidate() so onDraw paints them, and it reposts itself every 5 ms.
 * Sprites live in four lists: enemies, player shots, enemy bullets and explosions. Their draw
 * methods paint each sprite and, when passed true, move it and may set removeAble, which logic()
 * acts on during the next pass. init(activity) must run before animation starts, since it decodes
 * and slices every bitmap and builds the player, background and cloud. Kills, gold and deaths go
 * back through the PlaneActivity callbacks.
 */
package com.z.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class PlaneBgView extends View {

	/**
	 * Cap on live enemies. While planeList is full the spawn counter is left at its limit, so a
	 * new enemy appears on the first tick that has room.
	 */
	private static final int count_plane = 12;
	/**
	 * Ticks between enemy volleys. The counter climbs from 0 and fires on the tick it reads 24, so
	 * there is one volley every 25 logic() calls; the two constants below work the same way (11
	 * and 7 calls).
	 */
	private static final int time_hit = 24;
	private static final int time_plane = 10;
	private static final int time_shoot = 6;

	PlaneBg bgDraw;
	PlaneCloud cloud;
	int screenWidth,screenHeight;
	boolean animAble;
	Rect mainRect;
	Bitmap bgBitmap;
	List<Bitmap> cloudArray = new ArrayList<Bitmap>();
	List<Bitmap> play1Array = new ArrayList<Bitmap>();
	List<Bitmap> effectArray = new ArrayList<Bitmap>();
	List<Bitmap> goldArray = new ArrayList<Bitmap>();
	List<Bitmap> planeArray = new ArrayList<Bitmap>();

	Bitmap bullet1,bullet2;

	PlanePlayer player;
	private List<PlaneLayer> planeList = new ArrayList<PlaneLayer>();
	private List<PlaneLayer> shootList = new ArrayList<PlaneLayer>();
	private List<PlaneLayer> effectList = new ArrayList<PlaneLayer>();
	private List<PlaneLayer> hitList = new ArrayList<PlaneLayer>();
	/**
	 * Per-tick counters for the three timers above; each is reset to 0 when its action fires.
	 */
	private int time_count_plane,time_count_shoot,time_count_hit;
	Random random = new Random();
	/**
	 * Adds bitmap filtering and anti-aliasing; onDraw installs it only after the background is
	 * painted.
	 */
	PaintFlagsDrawFilter paintFLag = new PaintFlagsDrawFilter(0,Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
	/**
	 * Frames left to flash the screen white; onDraw counts it down.
	 */
	int markDied;
	float density;
	
	private final Handler handler = new Handler();
	/**
	 * Reposts itself before the collision check, so the loop keeps running until stopDraw removes
	 * the callback. The check runs after logic() has culled hitList, and every enemy bullet
	 * touching the player makes its own playerDied call.
	 */
	private final Runnable drawRunnable = new Runnable() {
		public void run() {
			logic();
			invalidate();
			handler.postDelayed(drawRunnable, 5);
			for (PlaneLayer plane : hitList) {
				if (plane.destRect.intersect(player.destRect)) {
					plane.removeAble = true;
					markDied = 5;
					if(mActivity!=null) mActivity.playerDied();
				}
			}
		}
	};
	
	public PlaneBgView(Context context) {
		super(context);
	}

	public PlaneBgView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	/**
	 * The order is: cull enemies and maybe spawn one, cull bullets and maybe volley, cull shots
	 * and maybe fire, collide shots with enemies, cull effects. Anything flagged in this pass
	 * stays in its list until the next pass, so it is still drawn once more. Removal uses the
	 * iterator so the list can shrink while being walked.
	 */
	void logic(){
		Iterator<PlaneLayer> iter_plane = planeList.iterator();
		while(iter_plane.hasNext()){
			PlaneLayer plane = iter_plane.next();
			if(plane.removeAble){
				iter_plane.remove();
			}
		}
		if(time_count_plane>=time_plane){
			if(planeList.size()<count_plane){
				// Picks one of the three enemy frames cut in init.
				int index = random.nextInt(planeArray.size());
				PlaneLayer plane = new PlaneEnemy(screenWidth, screenHeight, planeArray.get(index));
				planeList.add(plane);
				time_count_plane = 0;
			}
		}else{
			time_count_plane++;
		}
		
		iter_plane = hitList.iterator();
		while(iter_plane.hasNext()){
			PlaneLayer plane = iter_plane.next();
			if(plane.removeAble){
				iter_plane.remove();
			}
		}
		// Every enemy that has fired fewer than 3 bullets fires one from its bottom centre, in the
		// direction it drew at creation, so each enemy fires at most three in its life.
		if(time_count_hit>=time_hit){
			for (PlaneLayer plane : planeList) {
				// planeList only ever receives PlaneEnemy instances, which is what makes this cast
				// hold.
				if(((PlaneEnemy)plane).hitCount<3){
					((PlaneEnemy)plane).hitCount++;
					PlaneLayer hit = new PlaneHit(screenWidth, screenHeight, plane.x+plane.width/2, plane.y+plane.height, bullet2, ((PlaneEnemy)plane).des);
					hitList.add(hit);
				}
			}
			time_count_hit = 0;
		}else{
			time_count_hit++;
		}
		
		iter_plane = shootList.iterator();
		while(iter_plane.hasNext()){
			PlaneLayer plane = iter_plane.next();
			if(plane.removeAble){
				iter_plane.remove();
			}
		}

		if(time_count_shoot>=time_shoot){
			// The shot starts at the top centre of the player.
			PlaneLayer shoot = new PlaneShoot(screenWidth, screenHeight, player.x+player.width/2, player.y, bullet1);
			shootList.add(shoot);
			time_count_shoot = 0;
		}else{
			time_count_shoot++;
		}
		
		// A single shot can destroy several overlapping enemies in one pass. Each destroyed enemy
		// scores 1 and leaves an explosion centred on it, and the shot is flagged once if it hit
		// anything.
		for (PlaneLayer shoot : shootList) {
			boolean hited = false;
			for (PlaneLayer plane : planeList) {
				if(plane.destRect.intersect(shoot.destRect)){					
					hited = true;
					plane.removeAble = true;
					if(mActivity!=null) mActivity.addPlane(1);
					float dx = plane.x+plane.width/2;
					float dy = plane.y+plane.height/2;
					PlaneLayer effect = new PlaneEffect(screenWidth, screenHeight, dx, dy, effectArray, goldArray);
					effectList.add(effect);
				}
			}
			if(hited){
				shoot.removeAble = true;
			}
		}

		iter_plane = effectList.iterator();
		while(iter_plane.hasNext()){
			PlaneLayer plane = iter_plane.next();
			if(plane.removeAble){
				iter_plane.remove();
			}
		}
	}

	PlaneActivity mActivity;
	/**
	 * Sizes the game world from the display metrics rather than the view's own size, which matches
	 * the raw touch coordinates used in onTouchEvent. Sprite sheets are read from the classpath
	 * and cut by integer division: the player sheet into 2 columns, explosions into 11, gold into
	 * 4 rows and enemies into 3. Leftover pixels are dropped; for example, a 100 px wide explosion
	 * sheet gives 9 px frames and leaves 1 px unused.
	 */
	void init(PlaneActivity activity){
		mActivity = activity;
		DisplayMetrics dm;
		dm = getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mainRect = new Rect(0, 0, screenWidth, screenHeight);
		bgBitmap = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/res/raw/plane_bg.jpg"));
		bullet1 = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/res/raw/plane_bullet2.png"));
		bullet2 = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/res/raw/plane_bullet1.png"));
		for (int i = 1; i <=2; i++) {
			Bitmap bit = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/res/raw/plane_cloud"+i+".png"));
			cloudArray.add(bit);
		}
		
		Bitmap itemsBit = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/res/raw/plane_user.png"));
		int w = itemsBit.getWidth();
		int h = itemsBit.getHeight();
		int itemw = w/2;
		for (int i = 0; i < 2; i++) {
			Bitmap item = Bitmap.createBitmap(itemsBit,i*itemw, 0, itemw, h);
			play1Array.add(item);
		}
		// The sheet is recycled once its frames have been cut from it.
		itemsBit.recycle();
		
		itemsBit = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/res/raw/plane_effect.png"));
		w = itemsBit.getWidth();
		h = itemsBit.getHeight();
		itemw = w/11;
		for (int i = 0; i < 11; i++) {
			Bitmap item = Bitmap.createBitmap(itemsBit,i*itemw, 0, itemw, h);
			effectArray.add(item);
		}
		itemsBit.recycle();
		
		itemsBit = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/res/raw/plane_gold.png"));
		w = itemsBit.getWidth();
		int itemh = itemsBit.getHeight()/4;
		for (int i = 0; i < 4; i++) {
			Bitmap item = Bitmap.createBitmap(itemsBit, 0, i*itemh, w, itemh);
			goldArray.add(item);
		}
		itemsBit.recycle();

		itemsBit = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/res/raw/plane_enemy.png"));
		w = itemsBit.getWidth();
		h = itemsBit.getHeight();
		itemw = w/3;
		for (int i = 0; i < 3; i++) {
			Bitmap item = Bitmap.createBitmap(itemsBit,i*itemw, 0, itemw, h);
			planeArray.add(item);
		}
		itemsBit.recycle();

		player = new PlanePlayer(screenWidth, screenHeight, play1Array);
		bgDraw = new PlaneBg(screenWidth, screenHeight, bgBitmap);
		cloud = new PlaneCloud(screenWidth, screenHeight, cloudArray);
	}
	/**
	 * Recycles the decoded frames, then stops the loop and empties every sprite list. Because
	 * bgBitmap is null afterwards, onDraw falls through to its transparent branch.
	 */
	void freeBitmap(){
		if(bgBitmap!=null){
			bgBitmap.recycle();
			bgBitmap = null;
		}
		for (Bitmap item : play1Array) {
			item.recycle();
		}
		play1Array.clear();
		for (Bitmap item : cloudArray) {
			item.recycle();
		}
		cloudArray.clear();
		for (Bitmap item : goldArray) {
			item.recycle();
		}
		goldArray.clear();
		for (Bitmap item : effectArray) {
			item.recycle();
		}
		effectArray.clear();
		for (Bitmap item : planeArray) {
			item.recycle();
		}
		planeArray.clear();
		
		setAnimAble(false, true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(bgBitmap!=null){
			bgDraw.draw(canvas,animAble);			
			canvas.setDrawFilter(paintFLag);
			for (PlaneLayer effect : effectList) {
				effect.draw(canvas, animAble);
			}
			for (PlaneLayer plane : planeList) {
				plane.draw(canvas, animAble);
			}
			for (PlaneLayer shoot : shootList) {
				shoot.draw(canvas, animAble);
			}
			for (PlaneLayer hit : hitList) {
				hit.draw(canvas, animAble);
			}
			player.draw(canvas,animAble);
			cloud.draw(canvas, animAble);
			// With markDied at 5, the next five frames are overlaid with a translucent white.
			if(markDied>0){
				markDied--;
				canvas.drawColor(0xCCFFFFFF);
			}
		}else{
			canvas.drawColor(0x00000000);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(animAble){
			float x,y;
			x = event.getRawX();
			y = event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				player.move(x, y);
				int addCount = 0;
				// goldRect is set when the effect is built, so overlapping an effect still in its
				// explosion phase also collects it. Each overlapping effect adds one gold.
				for (PlaneLayer effect : effectList) {
					if(RectF.intersects(player.destRect, ((PlaneEffect)effect).goldRect)){
						addCount++;
						effect.removeAble = true;
					}
				}
				if(addCount>0 && mActivity!=null) mActivity.addGold(addCount);
				break;
			case MotionEvent.ACTION_DOWN:
				player.pointDown(x, y);
				break;
			default:
				break;
			}
		}
		return true;
	}
	
	/**
	 * Wipes all bullets and turns every enemy into a scored explosion with a 5-frame flash. The
	 * enemies are flagged here and then removed by the next logic() pass.
	 */
	void clearAll(){
		markDied = 5;
		shootList.clear();
		hitList.clear();
		for (PlaneLayer plane : planeList) {
			plane.removeAble = true;
			if(mActivity!=null) mActivity.addPlane(1);
			float dx = plane.x+plane.width/2;
			float dy = plane.y+plane.height/2;
			PlaneLayer effect = new PlaneEffect(screenWidth, screenHeight, dx, dy, effectArray, goldArray);
			effectList.add(effect);
		}
	}
	
	/**
	 * animAble controls both whether the loop runs and whether draw moves sprites; with reset true
	 * the four sprite lists are emptied first.
	 */
	void setAnimAble(boolean able,boolean reset) {
		if(reset){
			planeList.clear();
			shootList.clear();
			hitList.clear();
			effectList.clear();
		}
		this.animAble = able;
		
		if(animAble){
			startDraw();
		}else{
			stopDraw();
		}
	}
	
	void startDraw(){
		// Removes any pending post first, so repeated calls never start a second chain.
		stopDraw();
		handler.postDelayed(drawRunnable, 5);
	}
	void stopDraw(){
		handler.removeCallbacks(drawRunnable);
	}

}

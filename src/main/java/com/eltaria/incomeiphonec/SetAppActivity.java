/*
 * Shows a settings screen whose rows toggle or pick options for the incoming-call screen, keeps
 * every option in the default SharedPreferences, and lets the user choose a head image from a
 * grid. onCreate loads the saved values into fields, binds one shared click listener to each row
 * and draws each row's indicator. Every change writes all fields back through saveSetData, then
 * redraws the affected row. The grid holds four built-in images plus a last custom item; tapping
 * that item opens a dialog that either starts a cropping image picker, whose result arrives in
 * onActivityResult, or makes the saved custom file the default. Grid bitmaps are recycled in
 * onDestroy.
 */
package com.eltaria.incomeiphonec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SetAppActivity extends Activity{
	//通话界面风格
	final static String[] STYLE_NAMES={"质感","个性","时尚","随机"};
	//接听方式
	final static String[] ANSWER_NAMES={"滑动","按钮"};
	//动态效果
	final static String[] ANIM_NAMES={"爱心","炫光","雪花","随机"};
	//头像设置对话框选项
	final static String[] menus={"自定义","设为默认头像"};
	//自定义默认头像的文件名
	final static String DEFAULT_FILENAME="DEFAULT_HEAD";
	
	/**
	 * The row that reveals the head grid; clicking it hides the row and shows headList, and
	 * nothing here makes the row visible again.
	 */
	LinearLayout headSet;
	
	/**
	 * Hidden at the end of initHeadList until headSet is clicked.
	 */
	MyGridView headList;
	
	SharedPreferences prefs;
	//true打开来电弹出界面,false关闭
	boolean showOpen;
	//通话界面风格：0~3
	int callStyle;
	//接听方式：0~1
	int answerMode;
	/**
	 * Toggled by set_item4 and saved under "yesHide"; false until first saved.
	 */
	boolean yesHide;
	//true打开动态效果,false关闭
	boolean animOpen;
	//动态效果索引:0~3
	int animIndex;
	//头像索引
	int headIndex;
	//选中的头像Item索引
	int chooseIndex;
	
	/**
	 * Created in initHeadList; its last position always holds the custom item, which
	 * onActivityResult and the grid click handler rely on.
	 */
	ImageListAdapter adapter;
	gridViewOnClickListener clickListen=new gridViewOnClickListener();
	/**
	 * One listener serves every row and dispatches on the view ID: toggle rows flip their field,
	 * save and redraw, while picker rows open a dialog that saves only when an entry is chosen.
	 */
	class gridViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.set_item1:
				showOpen=!showOpen;
				saveSetData();
				updateContentView1();
				break;
			case R.id.set_item2:
				setCallStyleDialog();
				break;
			case R.id.set_item3:
				setAnswerStyleDialog();
				break;
			case R.id.set_item4:
				yesHide=!yesHide;
				saveSetData();
				updateContentView4();
				break;
			case R.id.set_item5:
				animOpen=!animOpen;
				saveSetData();
				updateContentView5();
				break;
			case R.id.set_item9:
				//预览
				Intent intent = new Intent(getApplicationContext(),PreviewActivity.class);
			    intent.putExtra("loadDefault", true);
				startActivity(intent);
				break;
			case R.id.set_item6:
				setAnimStyleDialog();
				break;
			case R.id.set_item7:
				// Swapping visibility puts the grid in place of the head row.
				headSet.setVisibility(View.GONE);
				headList.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_app);
        
		// These keys and defaults must match saveSetData; the defaults apply until the first save.
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		//读取保存的数据
		showOpen=prefs.getBoolean("showOpen",true);
		callStyle=prefs.getInt("callStyle",0);
		answerMode=prefs.getInt("answerMode",0);
		yesHide=prefs.getBoolean("yesHide",false);
		animOpen=prefs.getBoolean("animOpen",true);
		animIndex=prefs.getInt("animIndex",0);
		headIndex=prefs.getInt("headIndex",0);
		
        ((TextView)findViewById(R.id.top_text)).setText("软件设置");
        ImageView backBtn=(ImageView)findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        LinearLayout setItem1=(LinearLayout)findViewById(R.id.set_item1);
        LinearLayout setItem2=(LinearLayout)findViewById(R.id.set_item2);
        LinearLayout setItem3=(LinearLayout)findViewById(R.id.set_item3);
        LinearLayout setItem4=(LinearLayout)findViewById(R.id.set_item4);
        LinearLayout setItem5=(LinearLayout)findViewById(R.id.set_item5);
        LinearLayout setItem6=(LinearLayout)findViewById(R.id.set_item6);
        headSet=(LinearLayout)findViewById(R.id.set_item7);
        LinearLayout setItem9=(LinearLayout)findViewById(R.id.set_item9);
        
        setItem1.setOnClickListener(clickListen);
        setItem2.setOnClickListener(clickListen);
        setItem3.setOnClickListener(clickListen);
        setItem4.setOnClickListener(clickListen);
        setItem5.setOnClickListener(clickListen);
        setItem6.setOnClickListener(clickListen);
        headSet.setOnClickListener(clickListen);
        setItem9.setOnClickListener(clickListen);
        
        // Every row has a child with the same id set_content, so each lookup is done inside its
        // own row; checkbox rows hold an ImageView and picker rows a TextView.
        content1=(ImageView)setItem1.findViewById(R.id.set_content);
        content2=(TextView)setItem2.findViewById(R.id.set_content);
        content3=(TextView)setItem3.findViewById(R.id.set_content);
        content4=(ImageView)setItem4.findViewById(R.id.set_content);
        content5=(ImageView)setItem5.findViewById(R.id.set_content);
        content6=(TextView)setItem6.findViewById(R.id.set_content);
        
        // These must run after the content fields above are assigned, or they would act on null
        // views.
        updateContentView1();
        updateContentView2();
        updateContentView3();
        updateContentView4();
        updateContentView5();
        updateContentView6();
        // Also computes screenWidth and screenHeight, which startPhotoZoom needs for its crop
        // size.
        initHeadList();
    }
    ImageView content1;
    TextView content2;
    TextView content3;
    ImageView content4;
    ImageView content5;
    TextView content6;
    
    /**
     * Writes all seven values on every call, so saving one change also stores the others as they
     * stand; commit writes synchronously.
     */
    void saveSetData(){
    	SharedPreferences.Editor editor=prefs.edit();
    	editor.putBoolean("showOpen",showOpen);
    	editor.putInt("callStyle",callStyle);
    	editor.putInt("answerMode",answerMode);
    	editor.putBoolean("yesHide",yesHide);
    	editor.putBoolean("animOpen",animOpen);
    	editor.putInt("animIndex",animIndex);
    	editor.putInt("headIndex",headIndex);
    	editor.commit();
    }
    void updateContentView1(){
    	if(showOpen){
    		content1.setBackgroundResource(R.drawable.checkbox_checked);
    	}else{
    		content1.setBackgroundResource(R.drawable.checkbox_uncheck);
    	}
    }
    /**
     * callStyle indexes STYLE_NAMES directly, so the stored value has to stay within 0 to 3.
     */
    void updateContentView2(){
    	content2.setText(STYLE_NAMES[callStyle]);
    }
    void updateContentView3(){
    	content3.setText(ANSWER_NAMES[answerMode]);
    }
    void updateContentView4(){
    	if(yesHide){
    		content4.setBackgroundResource(R.drawable.checkbox_checked);
    	}else{
    		content4.setBackgroundResource(R.drawable.checkbox_uncheck);
    	}
    }
    void updateContentView5(){
    	if(animOpen){
    		content5.setBackgroundResource(R.drawable.checkbox_checked);
    	}else{
    		content5.setBackgroundResource(R.drawable.checkbox_uncheck);
    	}
    }
    void updateContentView6(){
    	content6.setText(ANIM_NAMES[animIndex]);
    }
    
    void setCallStyleDialog(){
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);  
    	builder.setTitle("通话界面风格：");
    	// The current value is preselected; which is the tapped index, stored as is, and the
    	// dialog closes on the first tap. Cancel leaves the value unchanged.
    	builder.setSingleChoiceItems(STYLE_NAMES,callStyle, 
    			new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callStyle=which;
				saveSetData();
				updateContentView2();
			}
    	});
    	builder.setNegativeButton("取消",null);
    	builder.create().show();
    }
    void setAnswerStyleDialog(){
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);  
    	builder.setTitle("接听方式：");
    	builder.setSingleChoiceItems(ANSWER_NAMES,answerMode, 
    			new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				answerMode=which;
				saveSetData();
				updateContentView3();
			}
    	});
    	builder.setNegativeButton("取消",null);
    	builder.create().show();
    }
    void setAnimStyleDialog(){
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);  
    	builder.setTitle("动态效果：");
    	builder.setSingleChoiceItems(ANIM_NAMES,animIndex, 
    			new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				animIndex=which;
				saveSetData();
				updateContentView6();
			}
    	});
    	builder.setNegativeButton("取消",null);
    	builder.create().show();
    }
    /**
     * Offered only for the custom grid item: entry 0 starts the crop picker, and entry 1 makes the
     * saved custom file the default.
     */
    void setHeadDialog(){
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);  
    	builder.setTitle("请选择操作：");
    	DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switch(which){
				case 0:
					startPhotoZoom();
					break;
				case 1:
					File file=new File(TuyaImageManager.TUYA_PATH+DEFAULT_FILENAME);
					if(file.exists()){
						// chooseIndex is the custom item's position here, since only that item
						// opens this dialog.
						headIndex=chooseIndex;
						saveSetData();
				    	showToast("设置成功");
						adapter.notifyDataSetChanged();
					}else{
						showToast("请先自定义");
					}
					break;
				}
			}
    	};
    	builder.setNegativeButton("取消",null);
    	builder.setItems(menus,listener);
    	builder.create().show();
    }
    
    int screenWidth;
    int screenHeight;
    float density;
	/**
	 * Asks for an image picker with crop extras sized to the screen, writing a JPEG to a temp file
	 * under TUYA_PATH. For example, a 1080x1920 screen at density 3 gives 1080x1845 as both aspect
	 * and output.
	 */
	public void startPhotoZoom(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");       
        intent.putExtra("crop", "true");        
        intent.putExtra("aspectX", screenWidth);        
        intent.putExtra("aspectY", screenHeight);
        
        intent.putExtra("outputX", screenWidth);
        intent.putExtra("outputY", screenHeight);
		
        File file=new File(TuyaImageManager.TUYA_PATH+"temp");
        if(file.exists()){
        	// Removing an old temp file means onActivityResult's existence check only finds a file
        	// written by this pick.
        	file.delete();
        }
        intent.putExtra("output",Uri.fromFile(file));
        intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
        // Request code 1 is the only code onActivityResult treats as a crop result.
        startActivityForResult(intent,1);
    	showToast("选择图片进行裁剪");
	    }
    @Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns without a message.
        if (resultCode != RESULT_OK) { 
            return;
        }
        if(requestCode==1){
            try {
            	File file=new File(TuyaImageManager.TUYA_PATH+"temp");
            	if(file.exists()){
            		File newFile=new File(TuyaImageManager.TUYA_PATH+DEFAULT_FILENAME);
            		// Renaming the temp file over DEFAULT_HEAD turns the crop into the custom
            		// default image.
            		file.renameTo(newFile);
            		
            		// The custom item's old bitmap is recycled before being replaced by a decode
            		// of the new file.
            		Bitmap b=adapter.getItem(adapter.getCount()-1).headBit;
            		if(b!=null){
            			b.recycle();
            		}
            		adapter.getItem(adapter.getCount()-1).headBit
            		=BitmapFactory.decodeFile(newFile.getPath(),opts);
            		headIndex=chooseIndex;
    				saveSetData();
			    	showToast("设置成功");
					adapter.notifyDataSetChanged();
            	}else{
                	showToast("设置失败");
            	}
                } catch (Exception e) {        
                	
                	}
        }
        else{
        	// Any other request code only shows a message.
        	showToast("设置无效");
        }
	    }
    void showToast(String text){
    	Toast.makeText(getApplicationContext(),text,
				Toast.LENGTH_SHORT).show();
    }
    
    /**
     * One grid cell; headBit stays null until a bitmap is decoded for it.
     */
    class HeadItem{
    	String name;
    	Bitmap headBit;
    }
    class ImageListAdapter extends ArrayAdapter<HeadItem>{
    	public ImageListAdapter(Context context){
    		super(context,0);
    	}
    	/**
    	 * Reuses convertView through a ViewHolder stored in its tag. The cell at headIndex is
    	 * labelled "默认头像" in red instead of its own name.
    	 */
    	public View getView(int position,View convertView,ViewGroup parent){
			ViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(getContext()).inflate(R.layout.contact_item,null);
				holder=new ViewHolder();
				holder.headView=(ImageView)convertView.findViewById(R.id.contact_item_image);
				holder.name=(TextView)convertView.findViewById(R.id.contact_item_name);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			HeadItem item=getItem(position);
			
			if(position==headIndex){
				holder.name.setTextColor(Color.RED);
				holder.name.setText("默认头像");
			}else{
				holder.name.setTextColor(Color.DKGRAY);
				holder.name.setText(item.name);
			}
			holder.headView.setLayoutParams(itemLps);
			
			// Built-in images are decoded lazily from the classpath the first time a cell is drawn
			// and cached in the item, e.g. position 0 loads bg1.jpg. The last item is excluded
			// because its bitmap comes from initHeadList or onActivityResult.
			if(item.headBit==null&&position<adapter.getCount()-1){
				try (InputStream in = getClass().getResourceAsStream(
						"/res/drawable-hdpi/bg"+(position+1)+".jpg")) {
					item.headBit=BitmapFactory.decodeStream(in,null,opts);
				} catch (IOException e) {
				}
			}
        	holder.headView.setBackgroundDrawable(new BitmapDrawable(item.headBit));
			return convertView;
    	}
    	private class ViewHolder{
    		ImageView headView;
    		TextView name;
    	}
    }
    
    @Override    
	protected void onDestroy() {
    	// Recycles and nulls every decoded bitmap before the adapter is emptied.
    	for(int i=0;i<adapter.getCount();i++){
    		HeadItem item=adapter.getItem(i);
    		if(item.headBit!=null){
    			item.headBit.recycle();
    			item.headBit=null;
    		}
    	}
    	adapter.clear();
    	super.onDestroy();
    }
    LinearLayout.LayoutParams itemLps;
    BitmapFactory.Options opts=new BitmapFactory.Options();
    void initHeadList(){
        headList=(MyGridView)findViewById(R.id.list_view);
    	adapter=new ImageListAdapter(this);
    	headList.setAdapter(adapter);
    	headList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				chooseIndex=position;
				// The last position is the custom item and opens the dialog; any other position
				// becomes the default at once.
				if(chooseIndex==adapter.getCount()-1){
					//自定义
					setHeadDialog();
				}else{
					headIndex=chooseIndex;
    				saveSetData();
			    	showToast("设置成功");
					adapter.notifyDataSetChanged();
				}
			}
    	});
        
    	DisplayMetrics display=getResources().getDisplayMetrics();
        density=display.density;
    	screenWidth=display.widthPixels;
    	// Usable height is the screen height less 25dp.
    	screenHeight=display.heightPixels-(int)(25*display.density);
    	
    	// Three columns share the width less 32dp and 6px, and each cell keeps the screen's aspect
    	// ratio. At 1080x1920 and density 3: width (1080-96-6)/3 = 326, height 1845*326/1080 ≈
    	// 556.
    	int itemWidth=(int)((screenWidth-32*density-6)/3);
        float scale=itemWidth*1.0f/screenWidth;
        int itemHeight=(int)(screenHeight*scale);
        itemLps=new LinearLayout.LayoutParams(itemWidth,itemHeight);
        opts.inTargetDensity=new TypedValue().density;
        // A sample size of 4 decodes at a quarter of the width and height, a sixteenth of the
        // pixels.
        opts.inSampleSize=4;//按比例大小加载图片
    	
    	//内置图
    	for(int i=1;i<=4;i++){
    		HeadItem item=new HeadItem();
        	item.name="内置"+i;
    		adapter.add(item);
    	}
    	//自定义
        HeadItem item=new HeadItem();
    	item.name="自定义";
    	File file=new File(TuyaImageManager.TUYA_PATH+DEFAULT_FILENAME);
    	// Shows the saved custom file if there is one, else a bundled default image decoded with
    	// no options, at full size.
    	if(file.exists()){
    		item.headBit=BitmapFactory.decodeFile(file.getPath(),opts);
    	}else{
            try (InputStream is=getClass().getResourceAsStream(
            		"/res/drawable-hdpi/default_head.jpg")) {
        		item.headBit=BitmapFactory.decodeStream(is,null,null);
        	} catch (IOException e) {
        	}
    	}
		// Added last, so the custom item sits at position 4, getCount()-1.
		adapter.add(item);
		
    	//初始时隐藏
		headList.setVisibility(View.GONE);
    }
}

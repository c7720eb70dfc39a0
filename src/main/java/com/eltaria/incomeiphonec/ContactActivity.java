/*
 * Shows the phone's contacts in a three-column grid, each cell with the contact's own head image
 * or a default one, and lets the user set, preview or delete that image. onCreate sizes the cells
 * from the screen and starts an asynchronous contacts query. MyAsyncQueryHandler fills contacts
 * and calls setAdapter, whose ListAdapter also builds the letter index that the side letter bar
 * uses to jump through the grid and flash an overlay. Tapping a cell stores chooseIndex and opens
 * a menu. Setting an image goes through a crop picker, and the contact name is kept in preferences
 * until onActivityResult renames the cropped temp file to that name.
 */
package com.eltaria.incomeiphonec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactActivity extends Activity{

	private GridView personList;
    private LinearLayout overlay;
    private TextView letterText;// 显示首字母
    private ContactLetterView letterListView;

    private AsyncQueryHandler asyncQuery;
	
	/**
	 * Indexed by grid position, not by letter: only the first position of each run of equal
	 * letters holds the letter, and every other slot stays null.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
    /**
     * Rebuilt by each ListAdapter constructor; the letter listener reads it to find where to
     * scroll.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放每个首字母第一个出现位置的index
    
    private BaseAdapter adapter;
    
    /**
     * One grid entry: the display name, which is also the head image file name, and the sort key
     * that getAlpha turns into an index letter.
     */
    class ContactItem{
    	String name;
    	String sortKey;
    }
    
    /**
     * Filled only by onQueryComplete; chooseIndex and grid positions index into it, so its order
     * must match the adapter's.
     */
    List<ContactItem> contacts = new LinkedList<ContactItem>();
    
    /**
     * Order matters: the menu listener's switch maps which 0, 1 and 2 to startPhotoZoom,
     * PreviewActivity and showDeleteNoteDialog.
     */
    final static String[] menus = { "设置头像", "来电预览", "删除头像" };
	
    /**
     * One size shared by every head image view, computed once in onCreate.
     */
    LinearLayout.LayoutParams itemLps;
    /**
     * Default head image that getView draws when TuyaImageManager returns no bitmap for a contact;
     * recycled in onDestroy.
     */
    Bitmap bgSmall;
    float density;
    int screenWidth;
    int screenHeight;
    /**
     * Grid position of the last tapped cell; the menu and the delete dialog read it later, when
     * the user picks an action.
     */
    int chooseIndex;
    SharedPreferences prefs;
    TextView bgAddNoteView;//提示床用添加便签
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.contact);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        TextView topText = (TextView) findViewById(R.id.top_text);
        topText.setText("联系人");
        
        ImageView backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Head images are stored as files under TUYA_PATH, so the directory must exist before a
		// crop is saved there.
		File file = new File(TuyaImageManager.TUYA_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
		
		bgAddNoteView = (TextView) findViewById(R.id.bg_add_note_view);
		
		personList = (GridView) findViewById(R.id.list_view);
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				chooseIndex = position;
				showMenuDialog();
			}
		});
		letterListView = (ContactLetterView) findViewById(R.id.letter_view);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

		asyncQuery = new MyAsyncQueryHandler(getContentResolver());

		alphaIndexer = new HashMap<String, Integer>();
		
		// Must run before the first letter touch, because the letter listener shows overlay and
		// writes to letterText.
		initOverlay();
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = new TypedValue().density;
		try (InputStream in = getClass().getResourceAsStream("/res/drawable-hdpi/default_head.jpg")) {
			bgSmall = BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
		}
    	
		DisplayMetrics display = getResources().getDisplayMetrics();
		density = display.density;
    	screenWidth = display.widthPixels; 
    	// Usable height is the full height minus 25 dp; it is also the crop output height in
    	// startPhotoZoom.
    	screenHeight = display.heightPixels-(int) (25*density);
    	// Three columns after a 50 dp margin plus 6 px, and each cell keeps the usable screen's
    	// aspect ratio. With width 1080, height 1920 and density 3: screenHeight = 1845, itemWidth
    	// = (1080 - 150 - 6) / 3 = 308, scale 308/1080 ≈ 0.285, itemHeight ≈ 526.
    	int itemWidth = (int)((screenWidth -50*density - 6)/3f);
    	float scaleX = itemWidth*1.0f/screenWidth;
    	int itemHeight = (int) (screenHeight*scaleX);
    	itemLps = new LinearLayout.LayoutParams(itemWidth, itemHeight);
    	
		// Sorting by sort_key puts rows with the same name next to each other, which the duplicate
		// check in onQueryComplete relies on. The result arrives in onQueryComplete, not here.
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		String[] projection = { "display_name", "sort_key" };
		asyncQuery.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");// 按sort_key升序查看，sort_key是汉语拼音
	}
	
	void showToast(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Builds the action menu for the contact at chooseIndex; the chosen action runs only when an
	 * item is picked.
	 */
	void showMenuDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择操作：");
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				switch (which) {
				case 0:
					startPhotoZoom(contacts.get(chooseIndex).name);
					break;
				case 1:
					ContactItem item = contacts.get(chooseIndex);
					intent = new Intent(getApplicationContext(), PreviewActivity.class);
					intent.putExtra("contactName", item.name);
					startActivity(intent);
					break;
				case 2:
					showDeleteNoteDialog();
					break;
				default:
					break;
				}
			}
		};
		builder.setNegativeButton("取消", null);
		builder.setItems(menus, listener);
		AlertDialog menuDialog = builder.create();
		menuDialog.show();
	}
	
	/**
	 * Launches a picker that crops to the screen's size and aspect ratio and writes the result to
	 * the temp file. Request code 1 ties the result to onActivityResult.
	 */
	public void startPhotoZoom(String settingName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", screenWidth);
        intent.putExtra("aspectY", screenHeight);
        intent.putExtra("outputX", screenWidth);
        intent.putExtra("outputY", screenHeight);
        SharedPreferences.Editor editor = prefs.edit();
        // The target contact name is stored because it is needed again only when the result comes
        // back; commit writes it before the picker starts.
        editor.putString("settingName", settingName);
        editor.commit();
        
        // Deleting any leftover temp file means that, on return, an existing file can only come
        // from this crop.
        File file = new File(TuyaImageManager.TUYA_PATH+"temp");
        if(file.exists()){
        	file.delete();
        }
        
        intent.putExtra("output", Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 1);
        showToast("选择图片进行裁剪");
    }
	
	/**
	 * Acts only on RESULT_OK, so a cancelled pick changes nothing. For request 1 the temp file is
	 * renamed to the contact's name, which makes it that contact's head image; any other request
	 * code shows the note view and a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String settingName = prefs.getString("settingName", null);
				if(settingName != null){	
					try{
						File file = new File(TuyaImageManager.TUYA_PATH+"temp");
						if(file.exists()){
							// renameTo returns false instead of throwing, for instance when the
							// name contains a path separator, and that case gets its own toast.
							boolean rename = file.renameTo(new File(TuyaImageManager.TUYA_PATH+settingName));
							if(rename){
								// Called after the file changes and before the adapter refresh
								// that makes getView ask TuyaImageManager for the image again.
								TuyaImageManager.removeHeadImage(settingName);
								adapter.notifyDataSetChanged();
								showToast("设置成功");
							}else{
								showToast("含非法字符，请修改名字");
							}
						}else{
							bgAddNoteView.setVisibility(View.VISIBLE);
							showToast("设置失败");
						}
					}catch(Exception e){
						
					}
				}   
            }else{
        		bgAddNoteView.setVisibility(View.VISIBLE);
        		showToast("设置无效");
        	}
		}
	}
	
	/**
	 * Asks for confirmation, then deletes the head image file named after the contact at
	 * chooseIndex. If the file is missing, removeHeadImage and the refresh still run.
	 */
	void showDeleteNoteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("温馨提示");
		builder.setMessage("确定删除该联系人头像？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ContactItem item =  contacts.get(chooseIndex);
						File file = new File(TuyaImageManager.TUYA_PATH + item.name);
						if (file.exists()) {
							file.delete();
						}
						TuyaImageManager.removeHeadImage(item.name);
						adapter.notifyDataSetChanged();
						showToast("已删除");
					}
				});
		builder.setNegativeButton("取消", null);
		AlertDialog noteDialog = builder.create();
	    noteDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the default bitmap's pixels, so getView must not run after this.
		if(bgSmall != null){
			bgSmall.recycle();
			bgSmall = null;
		}
		TuyaImageManager.clearCache();
		super.onDestroy();
	}
	
	/**
	 * Turns the query cursor into contacts and builds the adapter when the query completes. A null
	 * or empty cursor leaves both contacts and the adapter as they were.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null && (cursor.getCount() > 0)) {
				contacts.clear();
				cursor.moveToFirst();
				
				// Holds the last kept name, so a run of rows with the same display name, such as a
				// contact with several numbers, keeps only the first. Equal names that are not
				// adjacent would both be kept.
				String preName = "";
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					ContactItem item =  new ContactItem();
					String name = cursor.getString(0);
					// Rows with a null or empty name are dropped and do not reset preName.
					if (name != null && name.length() > 0) {
						if(preName.equals(name)){
							continue;
						}
						String sortKey = cursor.getString(1);
						item.name = name;
						item.sortKey = sortKey;
						contacts.add(item);
						preName = name;
					}
				}
				setAdapter();
			}
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Creates a new adapter each time, which also rebuilds alphaIndexer and sections from the
	 * current contacts.
	 */
	private void setAdapter() {
		adapter = new ListAdapter(this);
		personList.setAdapter(adapter);
	}

	/**
	 * Adapter over contacts. Its constructor must run after contacts is filled, because the letter
	 * index is computed only there.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[contacts.size()];
			for (int i = 0; i < contacts.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(contacts.get(i).sortKey);
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = (i - 1) >= 0 ? getAlpha(contacts.get(i - 1).sortKey) : " ";
				// Example: sort keys a.., b.., b.., 3.. give sections [A, B, null, #] and
				// alphaIndexer A→0, B→1, #→3.
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(contacts.get(i).sortKey);
					// A letter that starts again later keeps its first position.
					if (!alphaIndexer.containsKey(name))
						alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses an inflated cell through its ViewHolder; a new cell is inflated only when the
			// grid has none to recycle.
			if (view == null) {
				view = inflater.inflate(R.layout.contact_item, null);
				holder = new ViewHolder();
				holder.headView = (ImageView)view.findViewById(R.id.contact_item_image);
				holder.name = (TextView) view.findViewById(R.id.contact_item_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			ContactItem item = contacts.get(position);
			holder.name.setText(item.name);
			
			holder.headView.setLayoutParams(itemLps);
			
			// Looked up by display name, the same name used as the file name when an image is set
			// or deleted.
			Bitmap big = TuyaImageManager.getHeadImageBitmap(item.name);
			
			if(big != null){
				holder.headView.setBackgroundDrawable(new BitmapDrawable(big));
			}else{
				holder.headView.setBackgroundDrawable(new BitmapDrawable(bgSmall));
			}
			
			return view;
		}

		private class ViewHolder {
			ImageView headView;
			TextView name;
		}
	}

	/**
	 * ListView侧边框的字母变化监听函数
	 */
	private class LetterListViewListener implements
			ContactLetterView.OnTouchingLetterChangedListener {
		/**
		 * Letters with no contact are ignored. Otherwise the grid jumps to the first contact with
		 * that letter and the overlay shows it; the hide timer restarts, so the overlay disappears
		 * 1 second after the last change.
		 */
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				personList.setSelection(position);
				letterText.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				overlayHandler.removeCallbacks(overlayRunnable);
		        overlayHandler.postDelayed(overlayRunnable, 1000);
			}

		}
	}
	
	/**
	 * Created along with the activity on its thread, so overlayRunnable runs on that thread too.
	 */
	private Handler overlayHandler = new Handler();
    private Runnable overlayRunnable = new Runnable(){
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
    };

	private void initOverlay() {
		overlay = (LinearLayout) findViewById(R.id.overlay_view);
		overlay.setVisibility(View.GONE);
		letterText = (TextView) overlay.findViewById(R.id.letter_text);
	}

	/**
	 * Maps a sort key to its index letter: the first non-blank character, uppercased, if it is an
	 * ASCII letter, and "#" otherwise. A null or blank key also gives "#"; for example " li si"
	 * gives "L" and "123" gives "#".
	 */
	private String getAlpha(String str) {
		String letterStr;
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		char letter = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否为英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(letter + "").matches()) {
			letterStr = (letter + "").toUpperCase();
		} else {
			letterStr = "#";
		}
		return letterStr;
	}
}

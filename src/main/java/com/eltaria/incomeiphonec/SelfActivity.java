/*
 * Keeps a user-edited list of custom number-prefix-to-location entries in a text file on external
 * storage and shows them in a list. onCreate loads the file's lines into dataList, which the
 * adapter renders. Tapping a row stores its position in changeIndex and opens an edit/delete menu.
 * Adding appends one line to the file; editing and deleting rewrite the whole file from dataList
 * with the row at changeIndex replaced or dropped, and only after a successful write is dataList
 * changed and the adapter notified, so the file and list hold the same entries in the same order.
 */
package com.eltaria.incomeiphonec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SelfActivity extends Activity {
	/**
	 * Directory under the external storage root; getData and addItemToFile create it when it is
	 * absent.
	 */
	static final String LOCATION_PATH = Environment
			.getExternalStorageDirectory()
			+ "/SelfLocation/";

	/**
	 * Each entry is one line: number, a single space, location, ended by CRLF.
	 */
	static final String LOCATION_FILENAME = LOCATION_PATH + "location.db";
	/**
	 * showMenuDialog sends index 0 to the edit dialog and any other index to delete confirmation.
	 */
	static final String[] menuArray = new String[] { "修改", "删除" };
	ListView listView;
	List<LocationItem> dataList;
	LocationAdapter adapter;
	/**
	 * Position of the row last tapped; the edit dialog, the delete confirmation and
	 * saveChangeToFile all read it after the menu choice.
	 */
	int changeIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self);
		TextView titleTextView = (TextView) findViewById(R.id.top_text);
		titleTextView.setText("自定义手机归属地");

		ImageView backButton = (ImageView) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SelfActivity.this.finish();
			}

		});
		Button replyHandAddButton = (Button) this.findViewById(R.id.btn_add);
		replyHandAddButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				replyHandAdd();
			}

		});
		// The list must exist before getData fills it and before the adapter's getCount reads its
		// size.
		dataList = new ArrayList<LocationItem>();
		getData();
		// 初始化列表list
		listView = (ListView) this.findViewById(R.id.location_list);
		adapter = new LocationAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView
				.setOnItemClickListener(new ListView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent,
							View view, int index, long id) {
						// Stored before the menu opens because the dialog callbacks run later and
						// have no other way to learn which row was chosen.
						changeIndex = index;
						showMenuDialog();
					}
				});
	}

	void replyHandAdd() {
		// Cap of 100 entries: at 99 an add is still allowed, bringing the list to 100, and at 100
		// the limit dialog is shown. The empty argument leaves the number field blank.
		if (dataList.size() < 100) {
			showAddLocationDialog("");
		} else {
			showCountMaxDialog();
		}
	}

	void showMenuDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("请选择操作：");
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				if (which == 0) {
					showChangeLocationDialog();
				} else {
					showDeleteNoteDialog();
				}
			}
		};

		builder.setNegativeButton("取消", null);
		builder.setItems(menuArray, listener);
		builder.create().show();
	}

	void showDeleteNoteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("温馨提示：");
		builder.setMessage("确定删除该自定义归属地？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Rewrites the file without the row at changeIndex, and the empty number and
				// location are ignored in delete mode. The row is removed from dataList only
				// afterwards, because the rewrite walks dataList by index and must still find it
				// at changeIndex.
				boolean state = saveChangeToFile("", "", true);
				if (state) {
					dataList.remove(changeIndex);
					adapter.notifyDataSetChanged();
					showToast("删除成功");
				} else
					showToast("删除失败");
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Splits each line at its first space: the number is the text before it, and the location is
	 * the rest, which may contain more spaces. For example, "1391234 A B" gives number "1391234"
	 * and location "A B". Lines with no space, or with a space at position 0, are skipped. An
	 * IOException leaves whatever was already read in dataList.
	 */
	void getData() {
		try {
			File path = new File(LOCATION_PATH);
			if (!path.exists()) {
				path.mkdirs();
			}
			File locationFile = new File(LOCATION_FILENAME);
			if (!locationFile.exists()) {
				locationFile.createNewFile();
			}
			InputStream inputStream = new FileInputStream(locationFile);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				int pos = line.indexOf(" ");
				if (pos > 0) {
					LocationItem item = new LocationItem();
					item.number = line.substring(0, pos);
					item.location = line.substring(pos + 1);
					dataList.add(item);
				}
			}
			bufferedReader.close();
			inputStream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Opens the file in append mode so existing lines stay. It returns false on IOException, and
	 * the caller then leaves dataList unchanged.
	 */
	boolean addItemToFile(String number, String location) {
		try {
			File path = new File(LOCATION_PATH);
			if (!path.exists()) {
				path.mkdirs();
			}
			File locationFile = new File(LOCATION_FILENAME);
			if (!locationFile.exists()) {
				locationFile.createNewFile();
			}
			StringBuilder sb = new StringBuilder();
			sb.append(number).append(" ").append(location).append("\r\n");
			FileOutputStream fs = new FileOutputStream(locationFile, true);
			fs.write(sb.toString().getBytes());
			fs.flush();
			fs.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Edit form: replaces the row at changeIndex with the given values.
	 */
	boolean saveChangeToFile(String number, String location) {
		return saveChangeToFile(number, location, false);
	}

	/**
	 * Builds the complete file text from dataList in order, putting the given values in place of
	 * the row at changeIndex or omitting that row when isDelete is set. The non-append stream then
	 * overwrites the old contents. For example, entries A, B, C with changeIndex 1 and isDelete
	 * give "A\r\nC\r\n". dataList itself is not touched here.
	 */
	boolean saveChangeToFile(String number, String location, boolean isDelete) {
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < dataList.size(); i++) {
				if (i == changeIndex) {
					if (!isDelete)
						sb.append(number).append(" ").append(location).append(
								"\r\n");
				} else {
					LocationItem item = dataList.get(i);
					sb.append(item.number).append(" ").append(item.location)
							.append("\r\n");
				}
			}
			File locationFile = new File(LOCATION_FILENAME);
			locationFile.createNewFile();
			FileOutputStream fs = new FileOutputStream(locationFile);
			fs.write(sb.toString().getBytes());
			fs.flush();
			fs.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void showAddLocationDialog(String number) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.inptu_location_dialog, null);
		final EditText inputNumber = (EditText) textEntryView
				.findViewById(R.id.input_number);
		final EditText inputLocation = (EditText) textEntryView
				.findViewById(R.id.input_location);
		// Prefills only when a number is given; replyHandAdd passes "".
		if (number.length() > 0) {
			inputNumber.setText(number);
		}
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("添加自定义归属地：");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String number = inputNumber.getText().toString();
				String location = inputLocation.getText().toString();
				// The trimmed number must be exactly 7 characters, the untrimmed text must start
				// with "1", and the trimmed location must be non-empty. Only length and the first
				// character are checked, so " 1391234" fails on its leading space.
				if (number == null || number.trim().length() != 7
						|| !number.startsWith("1") || location == null
						|| location.trim().length() <= 0) {
					showToast("请看提示，正确输入");
					return;
				}
				number = number.trim();
				location = location.trim();
				// Rejects a number already in the list, so each prefix appears at most once.
				for (LocationItem item : dataList) {
					if (item.number.equals(number)) {
						showToast("该号码段自定义归属地已存在");
						return;
					}
				}
				// The file is written first, and the entry joins dataList only if the write
				// succeeded.
				boolean state = addItemToFile(number, location);
				if (state) {
					LocationItem item = new LocationItem();
					item.number = number;
					item.location = location;
					dataList.add(item);
					adapter.notifyDataSetChanged();
					showToast("添加成功");
				} else {
					showToast("添加失败，请检查sdcard");
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	private void showChangeLocationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.inptu_location_dialog, null);
		final EditText inputNumber = (EditText) textEntryView
				.findViewById(R.id.input_number);
		final EditText inputLocation = (EditText) textEntryView
				.findViewById(R.id.input_location);
		// Prefills both fields from the tapped row.
		LocationItem item = dataList.get(changeIndex);
		inputNumber.setText(item.number);
		inputLocation.setText(item.location);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("修改自定义归属地：");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String number = inputNumber.getText().toString();
				String location = inputLocation.getText().toString();
				if (number == null || number.trim().length() != 7
						|| !number.startsWith("1") || location == null
						|| location.trim().length() <= 0) {
					showToast("请看提示，正确输入");
					return;
				}
				number = number.trim();
				location = location.trim();
				for (int i = 0; i < dataList.size(); i++) {
					LocationItem item = dataList.get(i);
					// Skips the row being edited, so saving with its own number unchanged is
					// allowed.
					if (item.number.equals(number) && i != changeIndex) {
						showToast("该号码段自定义归属地已存在");
						return;
					}
				}
				// On failure the file write is abandoned and dataList keeps the old entry.
				boolean state = saveChangeToFile(number, location);
				if (state) {
					LocationItem item = new LocationItem();
					item.number = number;
					item.location = location;
					// Replaced in place so the row keeps its position and matches its line in the
					// file.
					dataList.set(changeIndex, item);
					adapter.notifyDataSetChanged();
					showToast("修改成功");
				} else {
					showToast("修改失败，请检查sdcard");
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	void showCountMaxDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("温馨提示：");
		builder.setMessage("您最多可以添加100个自定义归属地，已达上限！");
		builder.setPositiveButton("关闭", null);

		builder.create().show();
	}

	/**
	 * Reads the enclosing activity's dataList directly, so every change to that list must be
	 * followed by notifyDataSetChanged to refresh the rows.
	 */
	public class LocationAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public int getCount() {
			return dataList.size();
		}

		/**
		 * Returns the position itself, not the entry; getItemId does the same.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public LocationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Inflates a fresh row view on each call and shows the number and location separated by
		 * two spaces.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout conertView = (LinearLayout) inflater.inflate(
					R.layout.list_item, null);
			TextView text = (TextView) conertView
					.findViewById(R.id.location_text);
			LocationItem item = dataList.get(position);
			text.setText(item.number + "  " + item.location);
			return conertView;
		}
	}

	class ContactItem {
		String name;
		String number;
	}

	/**
	 * One entry in memory, holding the same two fields as a file line.
	 */
	class LocationItem {
		String number;
		String location;
	}

	/**
	 * Short toast used for every success and failure message.
	 */
	void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}

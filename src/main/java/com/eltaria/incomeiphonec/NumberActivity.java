/*
 * Lists phone numbers from a bundled text asset one group at a time and opens the dialer with a
 * tapped number. getData fills dataList once in onCreate; six tab views set dataIndex, which both
 * the adapter and the item click handler read, and notifyDataSetChanged redraws the list for the
 * new group. dataIndex starts at 0, so the first group shows first.
 */
package com.eltaria.incomeiphonec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class NumberActivity extends Activity  
{
	TextView item1, item2, item3, item4, item5, item6;
	/**
	 * Index of the shown group, 0 to 5 by the tab clicked; dataList must hold more groups than
	 * this index for getCount and getView to find one.
	 */
	int dataIndex;
	/**
	 * Groups in file order, each holding its entries in line order.
	 */
	List<List<NumberItem>> dataList = new ArrayList<List<NumberItem>>();
	
	ListView listView;
	NumberAdapter adapter;
	
	gridViewOnClickListener clickListen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.number);		
		
		TextView topText = (TextView)findViewById(R.id.top_text);
		
		topText.setText("常用号码");
		
		ImageView backBtn = (ImageView)this.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}			
		});
				
		getData();
		
		item1 = (TextView)findViewById(R.id.number_item1);
		item2 = (TextView)findViewById(R.id.number_item2);
		item3 = (TextView)findViewById(R.id.number_item3);
		item4 = (TextView)findViewById(R.id.number_item4);
		item5 = (TextView)findViewById(R.id.number_item5);
		item6 = (TextView)findViewById(R.id.number_item6);
		
		clickListen = new gridViewOnClickListener();
		item1.setOnClickListener(clickListen);
		item2.setOnClickListener(clickListen);
		item3.setOnClickListener(clickListen);
		item4.setOnClickListener(clickListen);
		item5.setOnClickListener(clickListen);
		item6.setOnClickListener(clickListen);
		
		listView = (ListView)findViewById(R.id.number_list);
		adapter = new NumberAdapter(this);
		listView.setAdapter(adapter);
		// A cache color hint of 0 draws the scrolling cache transparent, so the background shows
		// through while scrolling.
		listView.setCacheColorHint(0);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, 
					int position, long id)
			{
				// position indexes the same group the adapter draws from; ACTION_DIAL only fills
				// in the dialer and places no call.
				NumberItem item = dataList.get(dataIndex).get(position);
				
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_DIAL);
		        intent.setData(Uri.parse("tel:" + item.number));
		        
		        NumberActivity.this.startActivity(intent);
			}
		});
	}	
	
	/**
	 * Reads the asset as GBK text line by line. A line whose first space-separated field is *
	 * opens a new group; any other line is number, space, title, added to the newest group, so the
	 * file must begin with a * line. E.g. "*" then "123 Title" gives one group with number 123 and
	 * title Title. A read error ends parsing quietly and keeps the groups read so far.
	 */
	void getData()
	{
		AssetManager am = getAssets();
		try 
		{
			InputStream is = am.open("special");
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "gbk"));
			
			while(true)
			{
				String line = br.readLine();
				if(line == null)
					break;
				
				String str[] = line.split(" ");				
				
				// a "*" line starts a new group
				if(str[0].equals("*"))
				{
					List<NumberItem> list = new ArrayList<NumberItem>();
					dataList.add(list);
				}
				else
				{					
					NumberItem item = new NumberItem();
					item.number = str[0];
					item.title = str[1];
					dataList.get(dataList.size() - 1).add(item);				
				}		
			}	
			br.close();
			is.close();			
		} 
		catch (IOException e) 
		{
		}
	}	
	
	class NumberItem
	{
		String number;
		String title;
	}
	
    class gridViewOnClickListener implements View.OnClickListener
    {
       	@Override
		public void onClick(View v) 
		{
    		// Each tab picks its group; the list then scrolls back to the top and redraws from
    		// that group.
    		switch(v.getId())
    		{    			
    		case R.id.number_item1:
    		{
    			dataIndex = 0;
    		}break;
    		
    		case R.id.number_item2:
    		{
    			dataIndex = 1;
    		}break;
    		    		
    		case R.id.number_item3:
    		{
    			dataIndex = 2;
    		}break;
    			    			
    		case R.id.number_item4:
    		{
    			dataIndex = 3;
    		}break;
    		    		
    		case R.id.number_item5:
    		{
    			dataIndex = 4;
    		}break;
    		    		
    		case R.id.number_item6:
    		{
    			dataIndex = 5;
    		}break;
    		}
    		
    		listView.smoothScrollToPosition(0);
    		adapter.notifyDataSetChanged();
		}       
    }
    
	public class NumberAdapter extends BaseAdapter 
	{
		LayoutInflater inflater;
		
		@Override
		public int getCount() 
		{
			return dataList.get(dataIndex).size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the position, not the entry; getView looks up the entry itself.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		public NumberAdapter(Context context) 
		{
		    this.inflater = LayoutInflater.from(context);			
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			
			
			// New rows are inflated once and tagged with their holder; recycled rows reuse it
			// instead of finding their views again.
			if(convertView == null)
			{
				convertView = inflater.inflate(
						R.layout.number_list_item, null);
				
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.number_title);
				holder.numberView = (TextView) convertView.findViewById(R.id.number_num);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}	
			
			NumberItem item = dataList.get(dataIndex).get(postion);
			
			holder.titleView.setText(item.title);
			holder.numberView.setText(item.number);
				
			return convertView;
		}
		
		class ViewHolder
		{
			TextView titleView;
			TextView numberView;
		}
	}	
}

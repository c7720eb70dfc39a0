/*
 * Lets the user type a phone number on an on-screen keypad and shows where it belongs. Digit keys
 * append to the number string, delete drops its last character, and both echo the string to
 * numberText. Query passes the current string to LocationTool with fixed false and true flags and
 * shows the text it returns.
 */
package com.eltaria.incomeiphonec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Number location query: a keypad builds the number, query looks it up through LocationTool.
 */
public class QueryActivity extends Activity
{
	/**
	 * The index in this array is the digit its key types, so the order must stay zero to nine.
	 */
	static final int[] KEY_IDS = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
			R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine };

	TextView numberText;
	TextView resultText;
	String number = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query);

		TextView topText = (TextView)findViewById(R.id.top_text);
		topText.setText("号码查询");

		ImageView backBtn = (ImageView)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		numberText = (TextView)findViewById(R.id.number_text);
		resultText = (TextView)findViewById(R.id.result_text);

		for(int i = 0; i < KEY_IDS.length; i++)
		{
			// Made once per loop pass, so each key's listener appends its own digit rather than
			// the final value of i.
			final String digit = String.valueOf(i);
			findViewById(KEY_IDS[i]).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					number += digit;
					numberText.setText(number);
				}
			});
		}

		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The check keeps substring from failing when delete is pressed on an empty
				// number.
				if(number.length() > 0)
					number = number.substring(0, number.length() - 1);
				numberText.setText(number);
			}
		});

		findViewById(R.id.query).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resultText.setText(LocationTool.createQuery(QueryActivity.this).getLocation(number, false, true));
			}
		});
	}
}

/*
 * Lets the user pick a baby's birthday, starting from today's date, and stores it on the account.
 * The picker's extend listener rewrites stringBuffer as a "yyyy-MM-dd" string whenever the date
 * changes. The finish button saves that string as the account birthday and opens the main screen,
 * and the account link opens login. The picker's year, month and day survive recreation through
 * the saved instance state.
 */
package com.lorvalio.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.login.LoginActivity;
import com.lorvalio.ui.maininterface.MainInterfaceActivity;
import com.lorvalio.ui.widget.selector.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description: 宝宝的月龄  。。。年月日
 */
public class BabyAgeSettingActivity extends BaseActivity {
	
	private DatePicker mDatePicker;
	private static final String YEAR = "year";
	private static final String MONTH = "month";
	private static final String DAY = "day";
	private Button mBtnDone;
	/**
	 * Holds the date text that the finish button saves. onCreate seeds it with today's date, so
	 * pressing finish without touching the picker stores today.
	 */
	StringBuffer stringBuffer = new StringBuffer();
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restore hands these three values back to updateDate unchanged, so they stay in the
		// picker's own form.
		outState.putInt(YEAR, mDatePicker.getYear());
		outState.putInt(MONTH, mDatePicker.getMonth());
		outState.putInt(DAY, mDatePicker.getDayOfMonth());
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		int year = savedInstanceState.getInt(YEAR);
		int month = savedInstanceState.getInt(MONTH);
		int day = savedInstanceState.getInt(DAY);
		// updateDate tells the extend listener, so stringBuffer is rebuilt from the restored date.
		mDatePicker.updateDate(year, month, day);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The substring offsets below depend on this exact pattern: year is chars 0-4, month 5-7
		// and day 8-10.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String strDate = formatter.format(curDate);
		
		setContentView(R.layout.activity_babyage_setting);
		mDatePicker = (DatePicker)findViewById(R.id.datePicker);
		stringBuffer.append(strDate); 
		int month = Integer.parseInt(strDate.substring(5,7));
		// Subtracting one turns the 1-based "MM" into the zero-based month that the listener also
		// receives, since the listener adds one back.
		mDatePicker.init(Integer.parseInt(strDate.substring(0, 4)), month-1,  Integer.parseInt(strDate.substring(8,10)) ,null); 
		mDatePicker.setOnDateChangedExtendListener(new DatePicker.OnDateChangedExtendListener() {
			public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
				// Clears the old text first so the buffer only ever holds one date.
				stringBuffer.delete(0, stringBuffer.length());
				stringBuffer.append(year+"-");
				// monthOfYear below 9 means the shown month (monthOfYear+1) is a single digit. For
				// example, 8 gives "09" while 9 gives "10".
				if(monthOfYear<9)stringBuffer.append("0");
				stringBuffer.append((monthOfYear+1) +"-");
				// Days are padded the same way, so 5 becomes "05".
				if(dayOfMonth<10)stringBuffer.append("0");
				stringBuffer.append(dayOfMonth);
			}
		});
		
		mBtnDone = (Button)findViewById(R.id.button_finish);
		mBtnDone.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				String string = stringBuffer.toString();
				// Whatever the buffer holds at click time becomes the birthday and is then
				// persisted. This activity is not finished before the main screen starts.
				LorvalioApplication.getApplication().getAccountManager().getAccountEntity().setBirthday(string);
				LorvalioApplication.getApplication().getAccountManager().saveAccountEntity();
				Intent intent = new Intent(BabyAgeSettingActivity.this,MainInterfaceActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.textview_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BabyAgeSettingActivity.this,LoginActivity.class);
                startActivity(intent);
            }
        });
	}
}

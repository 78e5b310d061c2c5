package com.taldevo.mywidget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Birthday picker: a DatePickerDialog whose picker offers no date after today.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		getDatePicker().setMaxDate(System.currentTimeMillis());
	}
}

/*
 * Date picker dialog that starts on today's date and writes the chosen date into the hosting
 * RenewalPay's dateText as day/month/year.
 */
package com.elronor.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(requireActivity(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * DatePicker months start at zero, hence month + 1: year 2026, month 11, day 5 gives
     * "05/12/2026". The cast fails unless the host activity is RenewalPay.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        ((RenewalPay) requireActivity()).dateText.setText(
                String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
    }
}

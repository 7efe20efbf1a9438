package com.zallevan.offcieautomation.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TimePicker;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener{

	/**
	 * Receives the merged date and time when the ok-labelled button is pressed.
	 */
	public interface ValueSetCallback {
        void setValue(Calendar cal);
    }
    /**
     * Stays null when the Calendar passed in was null, and onClick then does nothing.
     */
    private ValueSetCallback valueSetCallback;
    /**
     * Sized 0 by 0, so it is never seen; onClick gives it focus.
     */
    private EditText editText;
    private TimePicker timePicker;
    private DatePicker datePicker;
    private boolean isTime = false;
    /**
     * Leaves the pickers and callback unset, so onClick passes nothing on.
     */
    protected DateTimePickerDialog(Context context) {
        super(context);
    }

    protected DateTimePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public DateTimePickerDialog(Context context, Calendar calendar,
    		ValueSetCallback callback) {
        super(context);
        // Returning here skips setView and setButton, so the dialog has no content and no buttons.
        if(null == calendar) return;
        this.valueSetCallback = callback;
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 24-hour view takes HOUR_OF_DAY directly: 15:30 shows as 15 and 30, with no AM/PM
        // step.
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setLayoutParams(params);
        // Each view is inserted at index 0 and pushes earlier ones down. The time picker goes in
        // first, and the date picker and then the EditText land above it, so the order from top to
        // bottom is EditText, date, time.
        layout.addView(timePicker, 0);

        datePicker = new DatePicker(context);
        // Calendar.MONTH and DatePicker both count months from zero, so the value passes through
        // unchanged; the null listener leaves date changes unwatched.
        datePicker.init(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                null);
        datePicker.setLayoutParams(params);
        // setCalendarViewShown exists only from Honeycomb on; the check keeps older platforms from
        // calling it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	datePicker.setCalendarViewShown(false);
        }
        layout.addView(datePicker, 0);

        LinearLayout.LayoutParams paramsEdit = new LinearLayout.LayoutParams(0, 0);
        editText = new EditText(context);
        editText.setLayoutParams(paramsEdit);
        layout.addView(editText, 0);
        setView(layout);
        // The button labelled with the system cancel string has no listener and just closes the
        // dialog; the ok-labelled one calls onClick below.
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(android.R.string.cancel),
                (OnClickListener)null);
        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(android.R.string.ok),
                this);

    }

    /**
     * btime is stored in isTime. This constructor seeds the time picker but never adds it to the
     * layout, so getValue returns the hour and minute of the Calendar passed in.
     */
    public DateTimePickerDialog(Context context, Calendar calendar,
    		boolean btime ,ValueSetCallback callback) {
        super(context);
        if(null == calendar) return;
        this.valueSetCallback = callback;
        this.isTime = btime;
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        datePicker = new DatePicker(context);
        datePicker.init(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                null);
        datePicker.setLayoutParams(params);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				datePicker.setCalendarViewShown(false);
			}
        layout.addView(datePicker, 0);

        LinearLayout.LayoutParams paramsEdit = new LinearLayout.LayoutParams(0, 0);
        editText = new EditText(context);
        editText.setLayoutParams(paramsEdit);
        layout.addView(editText, 0);
        setView(layout);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(android.R.string.cancel),
                (OnClickListener)null);
        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(android.R.string.ok),
                this);

    }

    protected DateTimePickerDialog(Context context, boolean cancelable,
                                   OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * With limit true, the date picker refuses days after today; the time picker is unrestricted.
     */
    public DateTimePickerDialog(boolean limit, Context context,
                          Calendar calendar, ValueSetCallback callback) {
        super(context);
        if(null == calendar) return;
        this.valueSetCallback = callback;
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setLayoutParams(params);
        layout.addView(timePicker, 0);

        datePicker = new DatePicker(context);
        if (limit) {
        	// Dates after today are reset to today
        	datePicker.init(
        	    calendar.get(Calendar.YEAR),
        	    calendar.get(Calendar.MONTH),
        	    calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
        	        @Override
        	        public void onDateChanged(DatePicker view, int year, int monthOfYear,
        	                int dayOfMonth) {
        	            // mCalendar is the current moment, and the chosen day is compared at its
        	            // 00:00:00. Example: at 14:00 on day 10, picking day 11 gives 00:00 of day
        	            // 11, which is after now, so the picker resets. Picking day 10 gives 00:00
        	            // of day 10, which is before now, so it is kept.
        	            Calendar mCalendar = Calendar.getInstance();
        	            Calendar tempCalendar = Calendar.getInstance();
        	            tempCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        	            if (tempCalendar.after(mCalendar)) {
        	                // Passing this again keeps the limit active after the reset.
        	                view.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
        	                        mCalendar.get(Calendar.DAY_OF_MONTH), this);
        	            }
        	        }
        	    });
		} else {
			datePicker.init(
		            calendar.get(Calendar.YEAR),
		            calendar.get(Calendar.MONTH),
		            calendar.get(Calendar.DAY_OF_MONTH),
		            null);
		}

        datePicker.setLayoutParams(params);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	datePicker.setCalendarViewShown(false);
        }
        layout.addView(datePicker, 0);

        LinearLayout.LayoutParams paramsEdit = new LinearLayout.LayoutParams(0, 0);
        editText = new EditText(context);
        editText.setLayoutParams(paramsEdit);
        layout.addView(editText, 0);
        setView(layout);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(android.R.string.cancel),
                (OnClickListener)null);
        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(android.R.string.ok),
                this);

    }

    /**
     * Starts from the current moment, so seconds and milliseconds come from now rather than zero.
     * Needs a constructor that got a non-null Calendar, because datePicker is built only in that
     * case.
     */
    private Calendar getValue() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DATE, datePicker.getDayOfMonth());
        // When no time picker exists, only the date is applied and the hour and minute stay at the
        // current time's.
        if(null != timePicker) {
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        return calendar;
    }

    /**
     * Focusing the zero-size EditText first takes focus off the pickers' fields before getValue
     * reads them.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(null != valueSetCallback) {
            editText.requestFocus();
            valueSetCallback.setValue(getValue());
        }
    }

}

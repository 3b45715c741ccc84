/*
 * A screen for entering the flush time in seconds, pre-filled with the caller's iDefault when that
 * is positive. Pressing Send checks the value against the FTData range. A value out of range
 * replaces the text with the nearest limit and leaves the screen open, so the user has to press
 * again. A value in range returns RESULT_OK with the value under tok_iResult.
 */
package de.welmera.FlowControl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import de.BelneVik.R;

public class FlushTimeActivity extends Activity {

	private EditText mEdit;

	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flush_time);
		
		// Leaving by any other route, such as Back, reports a cancel.
		setResult(RESULT_CANCELED);
		Intent intent = getIntent();
        Bundle data = intent.getExtras();
        int iDefault = data.getInt(FTUtility.tok_iDefault);

		mEdit = findViewById(R.id.tflush_ed_s);
		// A zero or negative default leaves the field empty.
		if (iDefault > 0)
			mEdit.setText(FTUtility.intToStr(iDefault));
		
		Button button = findViewById(R.id.tflush_bt_send);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ftParamDefined();
			}
		});
	}
	
	
	private void ftParamDefined()
	{
		String s = mEdit.getText().toString();
		// Non-digits are dropped and an empty field gives 0, which is raised to the minimum of 5;
		// entering "15" shows 12 instead of returning.
		int value = FTUtility.strToInt(s);
		if (value < FTData.FLUSH_TIME_MIN)
		{
			mEdit.setText(FTUtility.intToStr(FTData.FLUSH_TIME_MIN));
		}
		else
			if (value > FTData.FLUSH_TIME_MAX)
			{
				mEdit.setText(FTUtility.intToStr(FTData.FLUSH_TIME_MAX));
			}
		else
		{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			intent.putExtra(FTUtility.tok_iResult, value);
			finish();
		}
		return;
	}
	
}

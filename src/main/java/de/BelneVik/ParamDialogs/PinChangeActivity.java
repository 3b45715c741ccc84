/*
 * Dialog for a new four-digit PIN. It accepts only 1000..9999, returns it under tok_iResult and
 * keeps it in a static field to pre-fill the field on later openings.
 */
package de.BelneVik.ParamDialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.BelneVik.FTUtility;
import de.BelneVik.R;

public class PinChangeActivity extends Activity {

	private EditText mEdit;
	/**
	 * Static, so the last accepted PIN outlives this instance and is shown by onResume of later
	 * instances in the same process; 0 means none accepted yet.
	 */
	private static int newPin = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_change);

		setResult(RESULT_CANCELED);

        mEdit  = findViewById(R.id.pinch_ed_s);    

        Button btSend  = findViewById(R.id.pinch_bt_send);    
        btSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PinChangeActivity.this.ftParamDefined();
			}
		});
	}

	
	@Override
	public synchronized void onResume() {
		super.onResume();
		// Runs on every resume, so the remembered PIN overwrites any partial edit when the dialog
		// returns to the foreground.
		if (newPin > 0)
        mEdit.setText(FTUtility.intToStr(newPin));
	}


	private void ftParamDefined() {
		int n = FTUtility.strToInt(mEdit.getText().toString());
		// Example: 12345 is shown as 9999 on the first press; a second press accepts and returns
		// 9999.
		if (n < 1000)
		{
			mEdit.setText(FTUtility.intToStr(1000));
			return;
		}

		if (n > 9999)
		{
			mEdit.setText(FTUtility.intToStr(9999));
			return;
		}
		newPin = n;

		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		intent.putExtra(FTUtility.tok_iResult, n);
		finish();
	}




}

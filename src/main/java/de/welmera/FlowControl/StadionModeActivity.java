/*
 * Shows a toggle for stadion mode and returns 1 or 0 as "iResult". The toggle starts from the
 * caller's "iDefault" extra, where any value above 0 means on.
 */
package de.welmera.FlowControl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;
import de.BelneVik.R;

//**************************************************************************
//**************************************************************************
//**************************************************************************

public class StadionModeActivity extends Activity {

	private ToggleButton mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stadion_mode);
		setResult(Activity.RESULT_CANCELED);
		mButton = findViewById(R.id.smode_tb_on);
		// get default value from calling activity and set the toggle button
		Intent intent = this.getIntent();
		// getExtras() returns null when the caller sends no extras, so the caller must always
		// supply "iDefault".
		int iDefault = intent.getExtras().getInt(FTUtility.tok_iDefault);
		mButton.setChecked(iDefault > 0);
		// set listener
		Button button = findViewById(R.id.smode_bt_send);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ftParamDefined();
			}
		});
	}
	
	// Value check and terminate activity
	//**************************************************************************

	private void ftParamDefined() {
		// This screen has no range check; pressing send always finishes with RESULT_OK.
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		if (mButton.isChecked())
			intent.putExtra(FTUtility.tok_iResult, 1); // set flag value in return intent
		else
			intent.putExtra(FTUtility.tok_iResult, 0); // set flag value in return intent
		finish(); // terminate activity
	}

}

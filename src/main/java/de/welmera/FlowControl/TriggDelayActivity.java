/*
 * Edits a trigger delay that must lie between 8 and 60, seeded from the caller's "iDefault". A
 * valid value is returned as "iResult"; an out-of-range value is replaced by the nearest bound and
 * the activity stays open.
 */
package de.welmera.FlowControl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import de.BelneVik.R;

//**************************************************************************
//**************************************************************************
//**************************************************************************

public class TriggDelayActivity extends Activity {

	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trigg_delay);
		setResult(Activity.RESULT_CANCELED);
		// get default value from calling activity and write into buttons editfield
		Intent intent = this.getIntent();
		// The caller must send extras, because getExtras() is dereferenced directly.
		int iDefault = intent.getExtras().getInt(FTUtility.tok_iDefault);
		mEdit = findViewById(R.id.tdly_ed_s);
		// A default of 0 or below leaves the field as the layout defines it.
		if (iDefault > 0)
			mEdit.setText(FTUtility.intToStr(iDefault));
		// set listener
		Button button = findViewById(R.id.tdly_bt_send);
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
		String s = mEdit.getText().toString();
		int value = FTUtility.strToInt(s);
		// Example: 5 shows 8, 75 shows 60, and 30 finishes with 30.
		if (value < FTData.TRIGG_TIME_MIN) {
			mEdit.setText(FTUtility.intToStr(FTData.TRIGG_TIME_MIN));
		}
		else if (value > FTData.TRIGG_TIME_MAX) {
			mEdit.setText(FTUtility.intToStr(FTData.TRIGG_TIME_MAX));
		}
		else {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			// set flag value in return intent
			intent.putExtra(FTUtility.tok_iResult, value);
			finish(); // terminate activity
		}
	}

}

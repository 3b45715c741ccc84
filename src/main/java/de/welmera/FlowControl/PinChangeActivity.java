/*
 * Lets the user enter a four-digit PIN and returns it as "iResult". Values outside 1000 to 9999
 * are replaced by the nearest bound in the field and the activity stays open, so the user must
 * press send again.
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

public class PinChangeActivity extends Activity {

	/**
	 * Being static, this outlives the activity instance, so a later open of this screen in the
	 * same process shows the last accepted PIN.
	 */
	private static int newPin = 0;
	
	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_change);
		setResult(Activity.RESULT_CANCELED);
		mEdit = findViewById(R.id.pinch_ed_s);
		Button button = findViewById(R.id.pinch_bt_send);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ftParamDefined();
			}
		});
	}
	
	// on resume able instantiate stored value
	//**************************************************************************

	@Override
	public synchronized void onResume() {
		// 0 means no PIN has been accepted yet, so the field keeps its layout text.
		super.onResume();
		// restore temporary value
		if (newPin > 0)
			mEdit.setText(FTUtility.intToStr(newPin));
	}

	// Value check and terminate activity
	//**************************************************************************

	private void ftParamDefined() {
		String s = mEdit.getText().toString();
		int value = FTUtility.strToInt(s);
		// Example: entering 123 shows 1000 and does not finish; a second press then returns 1000.
		if (value < 1000) {
			mEdit.setText(FTUtility.intToStr(1000));
		}
		else if (value > 9999) {
			mEdit.setText(FTUtility.intToStr(9999));
		}
		else {
			// save value in static variable
			newPin = value;
			// and terminate activity
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			// set flag value in return intent
			intent.putExtra(FTUtility.tok_iResult, value);
			finish(); // terminate activity
		}
	}

}

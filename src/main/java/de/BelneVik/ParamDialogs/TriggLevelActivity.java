/*
 * Dialog for entering the trigger level. It seeds the field from tok_iDefault and returns the
 * entered number under tok_iResult once it lies within FTData.TRIGG_LEVEL_MIN..TRIGG_LEVEL_MAX.
 */
package de.BelneVik.ParamDialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.BelneVik.FTData;
import de.BelneVik.FTUtility;
import de.BelneVik.R;

public class TriggLevelActivity extends Activity {

	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trigg_level);

		// Closing the dialog without an accepted value reports cancellation.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		int iDefault = intent.getExtras().getInt(FTUtility.tok_iDefault);

        mEdit 		   = findViewById(R.id.tdly_ed_s);
        // A default of 0 or less, including a missing key, leaves the field untouched.
        if (iDefault > 0)
        	mEdit.setText(FTUtility.intToStr(iDefault));

        Button btSend  = findViewById(R.id.tdly_bt_send);    
        btSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TriggLevelActivity.this.ftParamDefined();
			}
		});
	}

	private void ftParamDefined() {
			int n = FTUtility.strToInt(mEdit.getText().toString());
			// Input below or above the range is overwritten with that bound and the dialog stays
			// open until send is pressed on an in-range value.
			if (n < FTData.TRIGG_LEVEL_MIN) {
				mEdit.setText(FTUtility.intToStr(FTData.TRIGG_LEVEL_MIN));
				return;
			}

			if (n > FTData.TRIGG_LEVEL_MAX) {
				mEdit.setText(FTUtility.intToStr(FTData.TRIGG_LEVEL_MAX));
				return;
			}

			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			intent.putExtra(FTUtility.tok_iResult, n);
			finish();
	}

}

/*
 * Dialog for entering the cool time. It starts from the caller's tok_iDefault value and hands back
 * a number within FTData.COOL_TIME_MIN..COOL_TIME_MAX under tok_iResult.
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

public class CoolTimeActivity extends Activity {

	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cool_time);

		// Stays the result unless ftParamDefined finishes with an in-range value.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		int iDefault = intent.getExtras().getInt(FTUtility.tok_iDefault);

        mEdit 		   = findViewById(R.id.tcool_ed_s);
        // A default of 0 or less leaves the field as the layout defines it.
        if (iDefault > 0)
        	mEdit.setText(FTUtility.intToStr(iDefault));

        Button btSend  = findViewById(R.id.tcool_bt_send);    
        btSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CoolTimeActivity.this.ftParamDefined();
			}
		});
	}

	private void ftParamDefined() {
		int n = FTUtility.strToInt(mEdit.getText().toString());
		// Too-small or too-large input is overwritten with the bound and the method returns early;
		// only a second press on the unchanged value returns it.
		if (n < FTData.COOL_TIME_MIN)
		{
			mEdit.setText(FTUtility.intToStr(FTData.COOL_TIME_MIN));
			return;
		}

		if (n > FTData.COOL_TIME_MAX)
		{
			mEdit.setText(FTUtility.intToStr(FTData.COOL_TIME_MAX));
			return;
		}

		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		intent.putExtra(FTUtility.tok_iResult, n);
		finish();
	}
}

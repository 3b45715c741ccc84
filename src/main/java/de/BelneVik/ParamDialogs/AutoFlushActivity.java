/*
 * Dialog for entering the auto-flush interval. It pre-fills the field from the caller's
 * tok_iDefault extra and returns the number under tok_iResult only once it lies within
 * FTData.AUTO_TRIGG_MIN..AUTO_TRIGG_MAX.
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

public class AutoFlushActivity extends Activity {

	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_flush);

		// Leaving by Back without a successful send keeps this cancelled result.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		int iDefault = intent.getExtras().getInt(FTUtility.tok_iDefault);

        mEdit 		   = findViewById(R.id.tdly_ed_s);
        // Zero, which is also what a missing key reads as, leaves the field as the layout defines
        // it.
        if (iDefault > 0)
        	mEdit.setText(FTUtility.intToStr(iDefault));

        Button btSend  = findViewById(R.id.tdly_bt_send);    
        btSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoFlushActivity.this.ftParamDefined();
			}
		});
	}

	private void ftParamDefined() {
		int n = FTUtility.strToInt(mEdit.getText().toString());
		// An out-of-range entry is replaced by the nearest bound and the dialog stays open, so the
		// user must press send again to accept the clamped value.
		if (n < FTData.AUTO_TRIGG_MIN)
		{
			mEdit.setText(FTUtility.intToStr(FTData.AUTO_TRIGG_MIN));
			return;
		}

		if (n > FTData.AUTO_TRIGG_MAX)
		{
			mEdit.setText(FTUtility.intToStr(FTData.AUTO_TRIGG_MAX));
			return;
		}

		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		intent.putExtra(FTUtility.tok_iResult, n);
		finish();
	}


}

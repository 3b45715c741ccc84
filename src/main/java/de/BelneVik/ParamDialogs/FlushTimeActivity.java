/*
 * Dialog for entering the flush time. The accepted range is picked once in onCreate from the
 * caller's tok_iIsWC1 flag. ftParamDefined then clamps against that range and returns the value
 * under tok_iResult.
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

public class FlushTimeActivity extends Activity {

	private EditText mEdit;

	/**
	 * Bounds fixed in onCreate and read by every later press of send.
	 */
	private int iFlushTimeMin;
	private int iFlushTimeMax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flush_time);

		// Back or any exit other than an accepted value reports cancellation.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		int iDefault = b.getInt(FTUtility.tok_iDefault);
		int iIsWC1 = b.getInt(FTUtility.tok_iIsWC1);

        mEdit 		   = findViewById(R.id.tflush_ed_s);
        if (iDefault > 0)
        	mEdit.setText(FTUtility.intToStr(iDefault));

        // A positive tok_iIsWC1 selects the FLUSH_TIME_WC bounds; zero or a missing key selects
        // the standard FLUSH_TIME bounds.
        if (iIsWC1 > 0) {
        	iFlushTimeMin = FTData.FLUSH_TIME_WCMIN;
        	iFlushTimeMax = FTData.FLUSH_TIME_WCMAX;
        } else {
        	iFlushTimeMin = FTData.FLUSH_TIME_MIN;
        	iFlushTimeMax = FTData.FLUSH_TIME_MAX;
        }
        Button btSend  = findViewById(R.id.tflush_bt_send);    
        btSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlushTimeActivity.this.ftParamDefined();
			}
		});
	}

	private void ftParamDefined() {
		int n = FTUtility.strToInt(mEdit.getText().toString());
		
		// Out-of-range input is replaced by the violated bound and the dialog stays open, so the
		// corrected value needs a second confirmation.
		if (n < iFlushTimeMin)
		{
			mEdit.setText(FTUtility.intToStr(iFlushTimeMin));
			return;
		}

		if (n > iFlushTimeMax)
		{
			mEdit.setText(FTUtility.intToStr(iFlushTimeMax));
			return;
		}

		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		intent.putExtra(FTUtility.tok_iResult, n);
		finish();
	}
}

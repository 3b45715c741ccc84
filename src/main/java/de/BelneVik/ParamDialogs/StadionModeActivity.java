/*
 * Dialog with a single toggle for stadium mode. It starts from the caller's tok_iDefault and
 * returns 1 or 0 under tok_iResult.
 */
package de.BelneVik.ParamDialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import de.BelneVik.FTUtility;
import de.BelneVik.R;

public class StadionModeActivity extends Activity {

	private ToggleButton mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stadion_mode);

		setResult(RESULT_CANCELED);

		mButton		   = findViewById(R.id.smode_tb_on);

		Intent intent = getIntent();
		int iDefault = intent.getExtras().getInt(FTUtility.tok_iDefault);
		// Any positive default turns the toggle on; 0, a negative value or a missing key leaves it
		// off.
		mButton.setChecked((iDefault > 0));
		
        Button btSend  = findViewById(R.id.smode_bt_send);    
        btSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StadionModeActivity.this.ftParamDefined();
			}
		});
	}

	private void ftParamDefined() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);

		// The result depends only on the toggle state at the moment of sending, not on the
		// incoming default.
		if (mButton.isChecked())
			intent.putExtra(FTUtility.tok_iResult, 1);
		else
			intent.putExtra(FTUtility.tok_iResult, 0);
		finish();
	}

}

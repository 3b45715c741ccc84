/*
 * Dialog offering three log modes as radio buttons. The button matching the caller's tok_iDefault
 * is checked, and the index of the checked button (0, 1 or 2) is returned under tok_iResult.
 */
package de.BelneVik.ParamDialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.BelneVik.FTUtility;
import de.BelneVik.R;

public class LogModeActivity extends Activity {

	/**
	 * Button i stands for mode value i both when pre-selecting and when building the result.
	 */
	RadioGroup mRGroup;
	RadioButton mrb0;
	RadioButton mrb1;
	RadioButton mrb2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_mode);

		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		int iDefault = intent.getExtras().getInt(FTUtility.tok_iDefault);

		mRGroup = findViewById(R.id.lmode_rg_mlog);

		mrb0 = findViewById(R.id.lmode_radio0);
		mrb1 = findViewById(R.id.lmode_radio1);
		mrb2 = findViewById(R.id.lmode_radio2);

		// Defaults other than 0, 1 or 2 check nothing here and leave the layout's initial state.
		switch (iDefault)
		{
		case 0: mrb0.setChecked(true); break;
		case 1: mrb1.setChecked(true); break;
		case 2: mrb2.setChecked(true); break;
		}

        Button btSend  = findViewById(R.id.lmode_bt_send);    
        btSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogModeActivity.this.ftParamDefined();
			}
		});
	}

	private void ftParamDefined() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);

		// The first checked button in order 0, 1, 2 decides the result; with none checked
		// RESULT_OK is still returned but without a tok_iResult extra.
		if (mrb0.isChecked())
			intent.putExtra(FTUtility.tok_iResult, 0x00);
		else if (mrb1.isChecked())
			intent.putExtra(FTUtility.tok_iResult, 0x01);
		else if (mrb2.isChecked())
			intent.putExtra(FTUtility.tok_iResult, 0x02);
		finish();
	}

}

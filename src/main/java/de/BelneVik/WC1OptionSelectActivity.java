/*
 * List dialog for choosing a device action. The tapped row position is mapped to a Flowtronik
 * command code, which is returned to the caller under tok_iResult.
 */
package de.BelneVik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class WC1OptionSelectActivity extends Activity {

	/**
	 * Rows 0 to 4 must stay in the same order as the items in R.array.wc1_osel_items, since the
	 * position alone picks the command.
	 */
	private AdapterView.OnItemClickListener mSelClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

			int selection;

			// maps the list position to the result code returned to the caller
			switch (i)
			{
			case 0: selection = Flowtronik.CMD_CONFIG; break;
			case 1: selection = Flowtronik.CMD_FLUSHTIME; break;
			case 2: selection = Flowtronik.CMD_AUTOCYCLE; break;
			case 3: selection = Flowtronik.CMD_FLUSH; break;
			case 4: selection = Flowtronik.CMD_ALLDEFAULT; break;
			// Positions beyond 4 return without finishing, so the dialog stays open.
			default: return;
			}
			buttonSelected(selection);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wc1_option_select);

		// Back without a selection leaves this cancelled result.
		setResult(RESULT_CANCELED);

		ArrayAdapter<CharSequence> optAdapter = ArrayAdapter.createFromResource(this, R.array.wc1_osel_items,
				R.layout.option_list);

		ListView list = findViewById(R.id.osel_lv_options);
		list.setAdapter(optAdapter);
		list.setOnItemClickListener(mSelClickListener);
	}


	/**
	 * Receives a command code rather than a list position, so callers compare the result against
	 * Flowtronik constants.
	 */
	private void buttonSelected(int v) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		intent.putExtra(FTUtility.tok_iResult, v);
		finish();
	}
}

/*
 * Shows a list of options from the osel_items resource and returns the chosen option's code to the
 * caller as the "iResult" extra with RESULT_OK. The list position is mapped through a fixed table,
 * and leaving without a choice keeps RESULT_CANCELED.
 */
package de.welmera.FlowControl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import de.BelneVik.R;

//**************************************************************************

public class OptionSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option_select);
		setResult(Activity.RESULT_CANCELED);
		ArrayAdapter<CharSequence>  adapter = ArrayAdapter.createFromResource(
				this, R.array.osel_items, R.layout.option_list);
		ListView mList = findViewById(R.id.osel_lv_options);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(mSelClickListener);
	}

	// List item events
	//**************************************************************************

	private AdapterView.OnItemClickListener mSelClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			int iResult = 0;
			// map list position to option code
			switch (position) {
			case 0:
				iResult = Flowtronik.CMD_CONFIG;
				break;
			case 1:
				iResult = Flowtronik.CMD_FLUSHTIME;
				break;
			case 2:
				iResult = Flowtronik.CMD_COOLTIME;
				break;
			case 3:
				iResult = Flowtronik.CMD_STADION;
				break;
			case 4:
				iResult = Flowtronik.CMD_TRIGGER;
				break;
			case 5:
				iResult = Flowtronik.CMD_AUTOCYCLE;
				break;
			case 6:
				iResult = Flowtronik.CMD_FLUSH;
				break;
			case 7:
				iResult = Flowtronik.CMD_PLOPP;
				break;
			case 8:
				iResult = Flowtronik.CMD_TRIGG_LEV;
				break;
			case 9:
				iResult = Flowtronik.CMD_ALLDEFAULT;
				break;
			case 10:
				iResult = Flowtronik.CMD_RESTART;
				break;
			case 11:
				iResult = Flowtronik.CMD_SENSOR_LOG;
				break;
			case 12:
				iResult = Flowtronik.CMD_CHANGE_PIN;
				break;
			default:
				// Positions beyond the table return without finishing, so the list stays open.
				return;
			}
			buttonSelected(iResult);
		}
	};

	// Terminate activity
	//**************************************************************************

	private void buttonSelected(int i) {
		Intent output = new Intent();
		setResult(Activity.RESULT_OK, output);
		// The extra is added after setResult but still reaches the caller, because it is the same
		// Intent object that was passed in.
		output.putExtra(FTUtility.tok_iResult, i);
		finish();
	}

}

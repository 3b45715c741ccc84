/*
 * Shows a fixed list of options from the osel_items array and hands the tapped choice back to the
 * calling activity as an integer code. A tap maps the list position to a code, stores it under the
 * extra "iResult" with RESULT_OK and closes the screen. Leaving any other way keeps the result set
 * to RESULT_CANCELED in onCreate.
 */
package de.BelneVik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class OptionSelectActivity extends Activity
{
	// main list: maps the list position to the returned option code
	private AdapterView.OnItemClickListener mSelClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position, long lid)
		{
			int value;
			// The codes are neither in list order nor consecutive, so the order of this table must
			// follow the order of the entries in osel_items.
			switch (position)
			{
				case 0:	value = Flowtronik.CMD_CONFIG; break;
				case 1:	value = Flowtronik.CMD_FLUSHTIME; break;
				case 2:	value = Flowtronik.CMD_COOLTIME; break;
				case 3:	value = Flowtronik.CMD_STADION; break;
				case 4:	value = Flowtronik.CMD_TRIGGER; break;
				case 5:	value = Flowtronik.CMD_AUTOCYCLE; break;
				case 6:	value = Flowtronik.CMD_FLUSH; break;
				case 7:	value = Flowtronik.CMD_PLOPP; break;
				case 8:	value = Flowtronik.CMD_TRIGG_LEV; break;
				case 9:	value = Flowtronik.CMD_ALLDEFAULT; break;
				case 10:value = Flowtronik.CMD_RESTART; break;
				case 11:value = Flowtronik.CMD_SENSOR_LOG; break;
				case 12:value = Flowtronik.CMD_CHANGE_PIN; break;
				// A position beyond 12 returns without setting a result or finishing, so the
				// screen stays open.
				default:
					return;
			}
			buttonSelected(value);
		}
	};
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option_select);
		// the default result is set to 'canceled'
		setResult(RESULT_CANCELED);

		ArrayAdapter<CharSequence> adapter;
		adapter = ArrayAdapter.createFromResource(this, R.array.osel_items, R.layout.option_list);
		mList = findViewById(R.id.osel_lv_options);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(mSelClickListener);
	}

	/**
	 * Closes the activity, handing the code back to the caller under the key "iResult".
	 */
	private void buttonSelected(int value)
	{
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		intent.putExtra(FTUtility.tok_iResult, value);
		finish();
	}
}

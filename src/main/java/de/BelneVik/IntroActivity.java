/*
 * Scans for Bluetooth devices whose names pass Flowtronik.isFlowtronicDevice and lists them. It
 * then applies one command, with an optional argument, to each selected device in turn. A command
 * chosen from the action bar, the options dialog or the selection activity reaches
 * setupParameterSelected. From there it either opens a parameter editor, whose result goes through
 * onParamEditorDone, or goes straight to StartCommSequence. The sequence state (activeDeviceIdx,
 * pendingDeviceIdx, mSeqCommand, mSeqiArg) is shared by ContinueCommSequence, the
 * REQUEST_BT_XCHANGE result and the bond-state broadcasts, which resume the sequence after a
 * pairing. Bluetooth is requested in onStart, and the broadcast receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package de.BelneVik;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.BelneVik.ParamDialogs.AutoFlushActivity;
import de.BelneVik.ParamDialogs.CoolTimeActivity;
import de.BelneVik.ParamDialogs.FlushTimeActivity;
import de.BelneVik.ParamDialogs.LogModeActivity;
import de.BelneVik.ParamDialogs.PinChangeActivity;
import de.BelneVik.ParamDialogs.StadionModeActivity;
import de.BelneVik.ParamDialogs.TriggDelayActivity;
import de.BelneVik.ParamDialogs.TriggLevelActivity;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

public class IntroActivity extends Activity
{

	public static final String TAG="IAct";

	/**
	 * Registered in onCreate next to the public actions; the receiver answers it with setPin only
	 * when the auto-pair checkbox is checked and the device is the one pending a bond.
	 */
	public static final String ACTION_PAIRING_REQUEST ="android.bluetooth.device.action.PAIRING_REQUEST";
	/**
	 * Filled in onCreate from a string resource, with a fixed literal used if the lookup throws.
	 */
	public static String sDeviceAlias;

	/**
	 * Request code for the system enable-Bluetooth dialog; its result is handled by the first case
	 * of onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	private static final int REQUEST_BLUETOOTH 				= 1;
	private static final int REQUEST_BLUETOOTH_ADMIN 		= 2;
	private static final int REQUEST_ACCESS_COARSE_LOCATION = 3;
	private static final int REQUEST_ACCESS_FINE_LOCATION   = 4;

	// callback IDs
	private static final int REQUEST_BT_XCHANGE	= 2;
	/**
	 * The selection activity returns a command ID under tok_iResult, which is passed on to
	 * setupParameterSelected.
	 */
	private static final int REQUEST_PARAM_SEL	= 3;
	/**
	 * Each REQUEST_P_ code marks which parameter editor answered, so onParamEditorDone can store
	 * the returned value in the matching mFTData field and send the matching command.
	 */
	private static final int REQUEST_P_FLUSHTIME= 4;
	private static final int REQUEST_P_COOLTIME	= 5;
	private static final int REQUEST_P_STADION	= 6;
	private static final int REQUEST_P_TRIGGER	= 7;
	private static final int REQUEST_P_LOGMODE	= 10;
	private static final int REQUEST_SENSORLOG	= 11;
	private static final int REQUEST_P_AUTOFLUSH= 12;
	private static final int REQUEST_P_TRIGGLEVEL= 13;
	private static final int REQUEST_P_CHANGEPIN= 14;

	/**
	 * Holds the device list and the last-used parameter values; these values are offered to the
	 * editors as defaults and are overwritten when an editor returns.
	 */
	private FTData mFTData;
	private BluetoothAdapter mBluetoothAdapter = null;
	private DevListAdapter mDeviceListAdapter;

	private ProgressBar mProgressBar;
	private Button mScanButton;
	private Button mOptionsButton;
	private ListView mDevicesListView;
	private CheckBox mAutoPair;
	/**
	 * True from doDiscovery until the discovery-finished broadcast or an abort; while true,
	 * action-bar items are ignored and onDestroy cancels the discovery.
	 */
	private boolean scanBusy = false;
	/**
	 * Set only when the user accepted the enable request, so onDestroy turns Bluetooth off again
	 * only if this activity turned it on.
	 */
	private boolean askBTClose = false;

	/**
	 * Index into mFoundDevices of the device the running sequence is exchanging with; it is -1
	 * before the first device and negative after the last.
	 */
	private int activeDeviceIdx = -1;
	/**
	 * Index of the device whose bonding ContinueCommSequence started, or -1; the bond-state
	 * branches act only when it is non-negative, so bonds made elsewhere do not advance a
	 * sequence.
	 */
	private int pendingDeviceIdx = -1;
	/**
	 * Command and argument sent to every device of the current sequence, stored by
	 * StartCommSequence and read by performCommSequence.
	 */
	private int mSeqCommand;
	private int mSeqiArg;

	/**
	 * Mirrors the checkbox; ContinueCommSequence reads this flag, while the pairing-request branch
	 * reads the checkbox itself.
	 */
	private boolean bAutoPairEnabled=true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		setTitle(R.string.ia_app_name);

		// Resource lookup is guarded so a missing string cannot abort onCreate.
		try{
			sDeviceAlias=getResources().getString(R.string.device_alias);
		}catch(Exception e)
		{
			sDeviceAlias = "Velora";
		}

		// Initialize data and views
		mFTData 		= new FTData();
		mDeviceListAdapter = new DevListAdapter(this);
		mProgressBar 	= findViewById(R.id.progressBar);
		mScanButton 	= findViewById(R.id.intro_bt_scan);
		mOptionsButton 	= findViewById(R.id.intro_bt_options);
		mDevicesListView= findViewById(R.id.listView_bt_devs);
		mAutoPair 		= findViewById(R.id.cbAutoPair);
		mAutoPair.setChecked(bAutoPairEnabled);

		// Options stay disabled until a scan finds a device or the user aborts a scan.
		mOptionsButton.setEnabled(false);
		mProgressBar.setVisibility(View.GONE);

		// Get the default local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null)
		{
			// The receiver is not registered in this branch, which is why onDestroy unregisters it
			// only when an adapter exists.
			Toast.makeText(this, R.string.intro_no_bt_avail, Toast.LENGTH_LONG).show();
			finish();
		}else
		{
			// get new permissions if needed
			CheckPermissions();

			// Register for broadcasts when a device is discovered
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// One receiver serves all five actions; onReceive tells them apart by the intent
			// action.
			registerReceiver(mReceiver, filter);

			// Register for broadcasts when discovery has finished
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			registerReceiver(mReceiver, filter);

			// Register for broadcasts when discovery starts
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			registerReceiver(mReceiver, filter);

			// Register for broadcasts when bond state has changed
			filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			registerReceiver(mReceiver, filter);

			// Register for broadcasts when pairing request is detected
			filter = new IntentFilter(ACTION_PAIRING_REQUEST);
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Make sure we're not doing discovery anymore
		if (mBluetoothAdapter != null)
		{
			// A discovery still running would keep sending broadcasts to a receiver that is about
			// to be unregistered.
			if(scanBusy)
			{
				mBluetoothAdapter.cancelDiscovery();
			}
			if(askBTClose)
			{
				mBluetoothAdapter.disable();
			}

			// Unregister broadcast listeners (only registered when an adapter exists)
			this.unregisterReceiver(mReceiver);
		}

		super.onDestroy();
	}

	/**
	 * Only a click on the view with id cbAutoPair updates the flag; clicks from any other view
	 * leave it unchanged.
	 */
	public void onCBAutoPairClicked(View view)
	{
		// Is the view now checked?
		boolean checked = true;

		// Check which checkbox was clicked
		if (view.getId() == R.id.cbAutoPair)
		{
			checked = ((CheckBox) view).isChecked();
			bAutoPairEnabled = checked;
		}
	}

	/**
	 * Runs on every onResume, so the list adapter and both click listeners are bound again each
	 * time. The list and the adapter reference each other, and the adapter reads its rows from the
	 * list.
	 */
	private void initVisuals()
	{
		mDeviceListAdapter.assignFlowtronicList(mFTData.mFlowtronicList);
		mDevicesListView.setAdapter(mDeviceListAdapter);
		mFTData.mFlowtronicList.assignAdapter(mDeviceListAdapter);

		mScanButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The scan button toggles between modes. While a scan is running it aborts it and
				// enables Options whatever the list holds; otherwise it starts a new scan.
				if(scanBusy)
				{
					mBluetoothAdapter.cancelDiscovery();
					setScanBusy(false);
					mOptionsButton.setEnabled(true);
				}else
				{
					mOptionsButton.setEnabled(false);
					doDiscovery();
				}
			}
		});

		mOptionsButton.setOnClickListener(new View.OnClickListener()
		                                  {
			                                  @Override
			                                  public void onClick(View v)
			                                  {
				                                  runOptionsMenue();
			                                  }
		                                  }
		);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.intro, menu);
		return true;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// If BT is not on, request that it be enabled.
		if (!mBluetoothAdapter.isEnabled())
		{
			// onStart runs on every return to the foreground, so the request is repeated for as
			// long as Bluetooth stays off.
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	public synchronized void onPause()
	{
		super.onPause();
	}

	@Override
	public synchronized void onResume()
	{
		super.onResume();
		initVisuals();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Returns the tok_iResult extra only for RESULT_OK and a non-negative value, and -1 otherwise.
	 * For example, RESULT_CANCELED gives -1 without reading data, so a null intent is fine there,
	 * and RESULT_OK with an extra of -5 also gives -1. Callers treat -1 as "do nothing".
	 */
	private int decodeReturnValue(int resultCode, Intent data)
	{
		int iResult = -1;

		if(resultCode == Activity.RESULT_OK)
		{
			int iRetVal = data.getIntExtra(FTUtility.tok_iResult, -1);
			if(iRetVal >= 0)
				iResult = iRetVal;
		}

		return iResult;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bHandled = false;

		// While scanning, every item is ignored and false is returned.
		if(!scanBusy)
		{
			switch (item.getItemId())
			{
				case R.id.action_settings:
					selectSetupParameter();
					bHandled = true;
					break;
				case R.id.action_beep:
					// Beep and cleaning skip the selection activity and enter
					// setupParameterSelected directly, as if RESULT_OK had come back.
					setupParameterSelected(Activity.RESULT_OK, Flowtronik.CMD_BEEP);
					bHandled = true;
					break;
				case R.id.action_cleaning:
					setupParameterSelected(Activity.RESULT_OK, Flowtronik.CMD_CLEANING);
					bHandled = true;
					break;
				case R.id.action_select_all:
					mFTData.mFlowtronicList.includeAll();
					bHandled = true;
					break;
				case R.id.action_select_none:
					mFTData.mFlowtronicList.excludeAll();
					bHandled = true;
					break;
			}
		}
		return bHandled;
	}

	/**
	 * CMD_CONFIG opens a configuration list instead of the communication dialog, choosing the WC1
	 * variant by the device flag. The device is handed over through a static field, so it must be
	 * set before the activity starts; every branch reports back under REQUEST_BT_XCHANGE.
	 */
	private void StartFTDialog(Flowtronik f, int Command, int iArg)
	{
		// Launch the configuration list or the communication dialog
		Intent serverIntent = null;
		if(Command == Flowtronik.CMD_CONFIG)
		{
			if(f.bIsWC1)
			{
				serverIntent = new Intent(this, WC1ConfigListActivity.class);
				WC1ConfigListActivity.flowtronik = f;
			}else
			{
				serverIntent = new Intent(this, ConfigListActivity.class);
				ConfigListActivity.flowtronik = f;
			}
		}else
		{
			serverIntent = new Intent(this, FTCommActivity.class);
			FTCommActivity.flowtronik = f;
			// Only the communication dialog receives the command and argument; the configuration
			// lists receive just the device through their static field.
			serverIntent.putExtra("command", Command);
			serverIntent.putExtra("iArg", iArg);
		}
		startActivityForResult(serverIntent, REQUEST_BT_XCHANGE);
	}

	/**
	 * mCommResult is reset to FTST_UNKNOWN before the exchange; onActivityResult later sets it to
	 * FTST_SUCCESS on RESULT_OK and FTST_FAILED otherwise, so the list can show per-device outcome.
	 */
	private void performCommSequence()
	{
		Flowtronik f;
		f = mFTData.mFlowtronicList.mFoundDevices.get(activeDeviceIdx);
		f.mCommResult = Flowtronik.FTST_UNKNOWN;
		// The list position is stored on the device itself, next to the reset result.
		f.mListPos = activeDeviceIdx;

		StartFTDialog(f, mSeqCommand, mSeqiArg);
	}

	/**
	 * Moves to the index NextSelectedDevice returns for activeDeviceIdx; a negative index ends the
	 * sequence with a list refresh. A matching device that is not bonded while auto pair is on
	 * gets a bond request, and the sequence then waits for a bond-state broadcast. For example, if
	 * index 2 is unbonded, pendingDeviceIdx becomes 2 and nothing more happens until
	 * BONDING→BONDED resumes it through performCommSequence, or BONDING→NONE marks it failed and
	 * calls this method again.
	 */
	private void ContinueCommSequence()
	{
		activeDeviceIdx = mFTData.mFlowtronicList.NextSelectedDevice(activeDeviceIdx);
		if(activeDeviceIdx>=0)
		{
			Flowtronik f = mFTData.mFlowtronicList.mFoundDevices.get(activeDeviceIdx);
			if( bAutoPairEnabled && Flowtronik.isFlowtronicDevice(f.bt_dev.getName()) )
			{
				if(f.bt_dev.getBondState()!=BluetoothDevice.BOND_BONDED)
				{
					showToast(R.string.intro_msg_dev_pairing);
					pendingDeviceIdx = activeDeviceIdx;
					pairDevice(f.bt_dev);
				}else
				{
					pendingDeviceIdx = -1;
					performCommSequence();
				}
			}else
			{
				pendingDeviceIdx = -1;
				performCommSequence();
			}
		}else
		{
			mDeviceListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Overwrites any sequence already running, because all sequences share the same fields;
	 * resetting activeDeviceIdx to -1 makes the next lookup start from the beginning.
	 */
	private void StartCommSequence(int Command, int iArg)
	{
		mSeqCommand = Command;
		mSeqiArg = iArg;

		activeDeviceIdx = -1;
		pendingDeviceIdx = -1;
		ContinueCommSequence();
	}

	/**
	 * The WC1 selection screen is used only when AllIncludedAreWC1 holds; either screen answers
	 * under REQUEST_PARAM_SEL with a command ID.
	 */
	private void selectSetupParameter()
	{
		Intent optionIntent;

		if(mFTData.mFlowtronicList.AllIncludedAreWC1())
			optionIntent = new Intent(this, WC1OptionSelectActivity.class);
		else
			optionIntent = new Intent(this, OptionSelectActivity.class);

		startActivityForResult(optionIntent, REQUEST_PARAM_SEL);
	}

	/**
	 * Passes the current value under tok_iDefault and a WC1 flag of 1 or 0. The result comes back
	 * under callbackID, which onActivityResult routes to onParamEditorDone.
	 */
	private void InvokeParamEditor(Class<?> cls, int iArg, int callbackID)
	{
		Intent paramIntent = new Intent(this, cls );

		paramIntent.putExtra(FTUtility.tok_iDefault, iArg);

		if(mFTData.mFlowtronicList.AllIncludedAreWC1())
			paramIntent.putExtra(FTUtility.tok_iIsWC1, 1);
		else
			paramIntent.putExtra(FTUtility.tok_iIsWC1, 0);

		startActivityForResult(paramIntent, callbackID);
	}
	
	// CallbackID is the option ID of the parameter selection menu 
	// which is now opening a parameter dialog
	// or the command ID both of which are equal 
	private void setupParameterSelected(int iResultCode, int iCommandID)
	{
		if (iResultCode != Activity.RESULT_OK)
		{
			// No Option Selected or BT problem
			return;
		}

		// Option has successfully been selected
		if (iCommandID == 0)
			return;

		// A command either opens an editor and sends only after it returns, starts a sequence at
		// once with a fixed or stored argument, or, for the sensor log, opens the logger for a
		// single device.
		switch (iCommandID)
		{
			case Flowtronik.CMD_FLUSHTIME:
				InvokeParamEditor( FlushTimeActivity.class, mFTData.mFlushTime_s, REQUEST_P_FLUSHTIME );
				break;
			case Flowtronik.CMD_COOLTIME:
				InvokeParamEditor( CoolTimeActivity.class, mFTData.mCoolTime_s, REQUEST_P_COOLTIME );
				break;
			case Flowtronik.CMD_STADION:
				InvokeParamEditor( StadionModeActivity.class, mFTData.mStadionMode, REQUEST_P_STADION);
				break;
			case Flowtronik.CMD_TRIGGER:
				InvokeParamEditor( TriggDelayActivity.class, mFTData.mTriggDly_s, REQUEST_P_TRIGGER);
				break;
			case Flowtronik.CMD_FLUSH:
				StartCommSequence(Flowtronik.CMD_FLUSH, 0);
				break;
			case Flowtronik.CMD_PLOPP:
				StartCommSequence(Flowtronik.CMD_PLOPP, 0);
				break;
			case Flowtronik.CMD_LOGMODE:
				InvokeParamEditor( LogModeActivity.class, mFTData.mLoggerMode, REQUEST_P_LOGMODE);
				break;
			case Flowtronik.CMD_ALLDEFAULT:
				StartCommSequence(Flowtronik.CMD_ALLDEFAULT, 0);
				break;
			case Flowtronik.CMD_RESTART:
				StartCommSequence(Flowtronik.CMD_RESTART, 0);
				break;
			case Flowtronik.CMD_CLEANING:
				// The cleaning time is read from mFTData as is; this activity has no editor for
				// it.
				StartCommSequence(Flowtronik.CMD_CLEANING, mFTData.mCleanTime_s);
				break;
			case Flowtronik.CMD_AUTOCYCLE:
				InvokeParamEditor( AutoFlushActivity.class, mFTData.mAutoFlush_h, REQUEST_P_AUTOFLUSH);
				break;
			case Flowtronik.CMD_BEEP:
				StartCommSequence(Flowtronik.CMD_BEEP, 2000);
				break;
			case Flowtronik.CMD_CONFIG:
				StartCommSequence(Flowtronik.CMD_CONFIG, 0);
				break;
			case Flowtronik.CMD_SENSOR_LOG:
				// Only the device at the index NextSelectedDevice returns for -1 is used. No
				// sequence is started, and onActivityResult has no case for REQUEST_SENSORLOG, so
				// the logger's result is ignored.
				int iIndex = mFTData.mFlowtronicList.NextSelectedDevice(-1);
				if(iIndex >= 0)
				{
					Flowtronik f = mFTData.mFlowtronicList.mFoundDevices.get(iIndex);
					Intent serverIntent = new Intent(this, LoggerActivity.class);
					LoggerActivity.flowtronik = f;
					startActivityForResult(serverIntent, REQUEST_SENSORLOG);
				}
				break;
			case Flowtronik.CMD_TRIGG_LEV:
				InvokeParamEditor( TriggLevelActivity.class, mFTData.mTriggLevel, REQUEST_P_TRIGGLEVEL);
				break;
			case Flowtronik.CMD_CHANGE_PIN:
				// The PIN editor receives a fixed literal as its default rather than mNewPIN. Auto
				// pair is switched off and the checkbox unchecked, so later sequences skip pairing
				// and pairing requests are not answered.
				InvokeParamEditor( PinChangeActivity.class, 1904, REQUEST_P_CHANGEPIN );
				bAutoPairEnabled = false;
				mAutoPair.setChecked(bAutoPairEnabled);
				break;
		}
	}

	/**
	 * Stores the edited value so the editor opens with it next time, then sends it to every
	 * selected device. For example, if the flush-time editor returns 30, mFlushTime_s becomes 30
	 * and a CMD_FLUSHTIME sequence starts with argument 30.
	 */
	public void onParamEditorDone(int requestCode, int iRetVal)
	{
		switch (requestCode)
		{
			case REQUEST_P_FLUSHTIME:
				// edited parameter
				mFTData.mFlushTime_s	= iRetVal;
				// start setup sequence
				StartCommSequence(Flowtronik.CMD_FLUSHTIME, mFTData.mFlushTime_s);
				break;
			case REQUEST_P_COOLTIME:
				mFTData.mCoolTime_s		= iRetVal;
				StartCommSequence(Flowtronik.CMD_COOLTIME, mFTData.mCoolTime_s);
				break;
			case REQUEST_P_TRIGGER:
				mFTData.mTriggDly_s		= iRetVal;
				StartCommSequence(Flowtronik.CMD_TRIGGER, mFTData.mTriggDly_s);
				break;
			case REQUEST_P_TRIGGLEVEL:
				mFTData.mTriggLevel		= iRetVal;
				StartCommSequence(Flowtronik.CMD_TRIGG_LEV, mFTData.mTriggLevel);
				break;
			case REQUEST_P_STADION:
				mFTData.mStadionMode	= iRetVal;
				StartCommSequence(Flowtronik.CMD_STADION, mFTData.mStadionMode);
				break;
			case REQUEST_P_LOGMODE:
				mFTData.mLoggerMode		= iRetVal;
				StartCommSequence(Flowtronik.CMD_LOGMODE, mFTData.mLoggerMode);
				break;
			case REQUEST_P_AUTOFLUSH:
				mFTData.mAutoFlush_h	= iRetVal;
				StartCommSequence(Flowtronik.CMD_AUTOCYCLE, mFTData.mAutoFlush_h);
				break;
			case REQUEST_P_CHANGEPIN:
				mFTData.mNewPIN	= iRetVal;
				StartCommSequence(Flowtronik.CMD_CHANGE_PIN, mFTData.mNewPIN);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		int iRetVal;
		Flowtronik f;

		switch (requestCode)
		{
			case REQUEST_ENABLE_BT:
				try
				{
					// Refusing to enable Bluetooth ends the activity, because scanning and
					// exchanges all need the adapter.
					if (resultCode == Activity.RESULT_OK)
					{
						askBTClose = true;
					}
					else
					{
						Toast.makeText(this, R.string.intro_no_bt_leaving, Toast.LENGTH_SHORT).show();
						finish();
					}
				}catch(Exception e)
				{
					showToast("Problem bei onActivityResult");
				}
				break;

			case REQUEST_BT_XCHANGE:
				//Hier gehts weiter nachdem die Bluetooth-Kommunikation mit FTCommActivity
				//bzw. WC1ConfigListActivity abgeschlossen ist.
				try
				{
					// A result with no active device does not record an outcome, but
					// ContinueCommSequence still runs. A failed device therefore never stops the
					// sequence; it is only marked FTST_FAILED.
					if (activeDeviceIdx >= 0)
					{
						f = mFTData.mFlowtronicList.mFoundDevices.get(activeDeviceIdx);

						if (f != null)
						{
							if (resultCode == Activity.RESULT_OK)
							{
								f.mCommResult = Flowtronik.FTST_SUCCESS;
							} else
							{
								f.mCommResult = Flowtronik.FTST_FAILED;
							}
						}
					}
					// Each exchange result triggers the next device, so the devices are handled
					// one after another, never in parallel.
					ContinueCommSequence();
				}catch(Exception e)
				{
					showToast("Problem bei onActivityResult");
				}
				break;

			case REQUEST_PARAM_SEL:
				// parameter has been selected on popup menu
				try
				{
					// A cancelled selection or a negative ID yields -1 and nothing is started.
					iRetVal = decodeReturnValue(resultCode, data);
					if(iRetVal >= 0)
					{
						setupParameterSelected(resultCode, iRetVal);
					}
				}catch(Exception e)
				{
					showToast("Problem bei onActivityResult");
				}
				break;
			case REQUEST_P_FLUSHTIME:
			case REQUEST_P_COOLTIME:
			case REQUEST_P_STADION:
			case REQUEST_P_TRIGGER:
			case REQUEST_P_LOGMODE:
			case REQUEST_P_AUTOFLUSH:
			case REQUEST_P_TRIGGLEVEL:
			case REQUEST_P_CHANGEPIN:
				//u.U. nicht Flushtime, sondern ein anderer Parameter gesendet
				try
				{
					// A cancelled editor or a negative value leaves the stored parameter unchanged
					// and sends nothing.
					iRetVal = decodeReturnValue(resultCode, data);
					if (iRetVal >= 0)
					{
						onParamEditorDone(requestCode, iRetVal);
					}
				}catch(Exception e)
				{
					showToast("Problem bei onActivityResult");
				}
				break;
		}
	}

	/**
	 * Set 'Scanning' in the view
	 */
	private void setScanBusy(boolean value)
	{
		// The flag and the button label are always changed together; while scanning, the button
		// reads as abort.
		scanBusy = value;
		if(scanBusy)
		{
			mScanButton.setText(R.string.intro_bt_abort);
		}else
		{
			mScanButton.setText(R.string.intro_bt_scan);
		}
	}


	private void showStatusInfo(int id)
	{
		// Status messages are shown as the activity title.
		setTitle(id);
	}


	private void showToast(int id)
	{
		// Empty resource strings produce no toast.
		String msg = getResources().getString(id);
		if(msg.length()>0)
		{
			showToast(msg);
		}
	}

	/**
	 * Start device discover with the BluetoothAdapter
	 */
	private void doDiscovery()
	{

		// The UI switches to scanning before the adapter call; only the discovery-finished
		// broadcast or the abort button switches it back.
		setScanBusy(true);
		mProgressBar.setVisibility(View.VISIBLE);
		showStatusInfo(R.string.intro_scanning);

		// If we're already discovering, stop it
		if (mBluetoothAdapter.isDiscovering())
		{
			mBluetoothAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		mFTData.mFlowtronicList.clear();
		// The list was cleared just before, so every row comes from this scan's device-found
		// broadcasts.
		mBluetoothAdapter.startDiscovery();
	}

	/**
	 * Adds every bonded device without the name check that the discovery path applies.
	 */
	private void addBondedDevices()
	{
		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0)
		{
			BluetoothDevice dev;

			// Loop through paired devices
			for (Iterator<BluetoothDevice> it = pairedDevices.iterator(); it.hasNext(); )
			{
				dev = it.next();
				mFTData.mFlowtronicList.add(new Flowtronik(dev));
			}

			mDeviceListAdapter.notifyDataSetChanged();
		}
	}

	// Sets the fixed PIN and confirms the pairing through hidden BluetoothDevice methods
	private void setPin(BluetoothDevice device)
	{
		try
		{
			if (device != null)
			{
				// convertPinToBytes is static, which is why the class object is passed as the
				// receiver.
				Method m = BluetoothDevice.class.getMethod("convertPinToBytes", String.class);
				byte[] pinBytes = (byte[]) m.invoke(BluetoothDevice.class, "1904");

				Method m2 = device.getClass().getMethod("setPin", byte[].class);
				m2.invoke(device, new Object[]{ pinBytes });

				// Pairing is confirmed only after the PIN has been set.
				m2 = device.getClass().getMethod("setPairingConfirmation", boolean.class);
				m2.invoke(device, true);
			}
		} catch (Exception e)
		{
			// Any reflection failure, such as a method not found, ends in the pairing-error toast.
			showToast(R.string.intro_msg_pair_err);
		}
	}

	// Checks whether the device is the one whose bonding was started by this activity
	private boolean isPendingDevice(BluetoothDevice device)
	{
		if (device == null || pendingDeviceIdx < 0)
			return false;
		Flowtronik f = mFTData.mFlowtronicList.mFoundDevices.get(pendingDeviceIdx);
		// Devices are compared by address, because the broadcast carries its own BluetoothDevice
		// object.
		return f != null && f.bt_dev != null && device.getAddress() != null
				&& device.getAddress().equals(f.bt_dev.getAddress());
	}

	// Starts bonding through the hidden createBond method
	private void pairDevice(BluetoothDevice device) {
		try {
			Method method = device.getClass().getMethod("createBond", (Class[]) null);
			// The call returns at once; the outcome arrives later as ACTION_BOND_STATE_CHANGED,
			// which the receiver uses to resume or skip the device.
			method.invoke(device, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unpairDevice(BluetoothDevice device)
	{
		try
		{
			// A bond removed from a bonded device shows up in the receiver as BONDED→NONE, which
			// triggers only the unpaired toast.
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * The BroadcastReceiver that listens for discovered devices and changes the
	 * title when discovery is finished
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				String devName;
				BluetoothDevice dev;

				try
				{
					// Get the BluetoothDevice object from the Intent
					dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				} catch (Exception e)
				{
					showToast(R.string.intro_msg_unknown_dev);
					return;
				}

				// Short pause before querying the device name
				try
				{
					// Blocks the broadcast-delivering thread for 200 ms before the name is read;
					// an interruption is ignored.
					Thread.sleep(200);
				} catch (Exception e)
				{
				}

				try
				{
					devName = dev.getName();
					// Devices without a name, or whose name fails isFlowtronicDevice, are not
					// listed.
					if (devName != null && Flowtronik.isFlowtronicDevice(devName))
					{
						// Add the name and address to an array adapter to show in a ListView
						mFTData.mFlowtronicList.add(new Flowtronik(dev));
					}
				} catch (Exception e)
				{
					// If showing the name toast throws as well, a second, generic toast is tried.
					try
					{
						showToast(R.string.intro_msg_no_dev_name);
					} catch (Exception e2)
					{
						showToast(R.string.intro_msg_unknown_dev);
					}
				}
			}
			else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action))
			{
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
			{
			}
			// When discovery has stopped
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				// The scan UI is reset; Options is enabled only when at least one device was
				// listed.
				mProgressBar.setVisibility(View.GONE);
				setScanBusy(false);

				if (mFTData.mFlowtronicList.getCount() == 0)
				{
					showStatusInfo(R.string.intro_none_found);
				} else
				{
					mOptionsButton.setEnabled(true);
					showStatusInfo(R.string.intro_select_device);
				}
			}
			// When bond state changes
			else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
			{
				try
				{
					// ERROR is the default, so an intent missing either extra matches none of the
					// branches.
					final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
					final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

					if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING)
					{
						// Any BONDING→BONDED change while a device is pending resumes the
						// sequence. The toast shows a one-based index, so pending index 2 is shown
						// as 3. Clearing pendingDeviceIdx first prevents a second resume.
						if(pendingDeviceIdx>=0)
						{
							String msg=getResources().getString(R.string.intro_msg_dev_paired);
							showToast(String.format(msg, pendingDeviceIdx+1));
							pendingDeviceIdx = -1;

							performCommSequence();
						}
					} else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING)
					{
						// Bonding failed or was cancelled: the device is marked and the sequence
						// goes on with the next one.
						if(pendingDeviceIdx>=0)
						{
							// Failed or cancelled bonding is recorded as a failed exchange before
							// the sequence moves on.
							mFTData.mFlowtronicList.mFoundDevices.get(pendingDeviceIdx).mCommResult = Flowtronik.FTST_FAILED;
							pendingDeviceIdx = -1;
							ContinueCommSequence();
						}
					} else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED)
					{
						showToast(R.string.intro_msg_dev_unpaired);
					}

					// Runs after every bond-state change so the rows show the new state and
					// result.
					mDeviceListAdapter.notifyDataSetChanged();

				} catch (Exception e)
				{
					showToast(R.string.intro_msg_pair_err);
				}
			} else
			// Pairing request from Bluetooth
			if (ACTION_PAIRING_REQUEST.equals(action))
			{
				// The checkbox is read here, not bAutoPairEnabled, and only the device this
				// activity is bonding receives the PIN.
				if (mAutoPair.isChecked())
				{
					try
					{
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						if (isPendingDevice(device))
						{
							setPin(device);
						}
					} catch (Exception e)
					{
						showToast(R.string.intro_msg_pin_err);
					}
				}
			}
		}
	};

	private void showToast(String msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();

	}

	private void runOptionsMenue()
	{
		// The item order in optionsArray must match the case numbers 0 to 4 below. This dialog
		// does not check scanBusy; the Options button is disabled when a scan starts, but an abort
		// enables it again.
		AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);

		builder.setTitle(R.string.intro_om_options);

		String[] optionsArray = new String[]{
				getResources().getString(R.string.intro_om_beep),
				getResources().getString(R.string.intro_om_cleaning),
				getResources().getString(R.string.intro_om_settings),
				getResources().getString(R.string.intro_om_select_all),
				getResources().getString(R.string.intro_om_select_none)};
		builder.setItems(optionsArray, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				switch (which)
				{
					case 0:
						setupParameterSelected(Activity.RESULT_OK, Flowtronik.CMD_BEEP);
						break;
					case 1:
						setupParameterSelected(Activity.RESULT_OK, Flowtronik.CMD_CLEANING);
						break;
					case 2:
						selectSetupParameter();
						break;
					case 3:
						mFTData.mFlowtronicList.includeAll();
						break;
					case 4:
						mFTData.mFlowtronicList.excludeAll();
						break;
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * On API 23 and later, device-found results need location permission, so fine location is
	 * requested when it is missing; the answer arrives in onRequestPermissionsResult.
	 */
	private void CheckPermissions()
	{
		//required mainly for Android 6+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				    ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode) {
			case REQUEST_ACCESS_FINE_LOCATION: {
				// If the request is granted, the results array holds one granted entry
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showToast(R.string.intro_msg_scan_ok);
				} else {
					showToast(R.string.intro_msg_scan_disabled);
				}
				return;
			}
			default: {
				// no other permissions
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

}

/*
 * Runs one Bluetooth serial session with the device held in the static flowtronik field, then ends
 * the Activity with RESULT_OK or RESULT_CANCELED. UseChatService, read in onCreate, picks the
 * backend. BluetoothChatService reports through mHandler, and BluetoothSPP reports through
 * listeners. Both feed received text into mRxStringBuffer, where rxParser cuts out lines for the
 * OnPacketReceived hook. Subclasses send frames through BeginRequest, GetFTParameter and
 * PutFTParameter, check answers with AcceptAnswer and track progress in mCommPhase. flowtronik
 * must be set before the Activity is created, and UseChatService must not change after onCreate,
 * because later calls branch on it and use only the backend built there.
 */
package de.BelneVik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.BelneVik.BlueTooth.BluetoothSPP;

// ----------------------------------------------------------------------------------------
public class FTCommBase extends Activity
{
	/**
	 * Owns the self-reposting keep-alive Runnable; onDestroy clears it with
	 * removeCallbacksAndMessages.
	 */
	private Handler KeepAliveHandler;
	/**
	 * Gate for the keep-alive ticker: it is set from UseAliveTicker on connect and cleared on
	 * disconnect, on watchdog timeout and in StopBTService.
	 */
	private boolean SendAliveTicker;
	private final int FRAME_ALIVE_MS = 500; 	// 500ms keep-alive ticker (send empty frame)
	protected final int DISABLE_LOG_TIMEOUT_MS = 4000;

	protected boolean TXLogEnabled;
	protected boolean UseRxReAlloc;
	protected int mCommPhase;
	protected int mActiveCommand;
	/**
	 * Retry budget for AcceptAnswer: BeginRequest sets mAllowedErrors to 5 and zeroes mRxErrors,
	 * and each rejected answer adds one to mRxErrors.
	 */
	protected int mAllowedErrors;
	protected int mRxErrors;
	protected int mMinValue;
	protected int mMaxValue;
	/**
	 * Holds received text that no line feed has ended yet; rxParser consumes it from the front,
	 * and OnConnectionStarted or UseRxReAlloc may replace the object, so never keep a reference to
	 * it.
	 */
	protected StringBuffer mRxStringBuffer;
	protected String mConnectedDeviceName = null;
	protected ArrayAdapter<String> mLogDumpArrayAdapter = null;
	protected BluetoothChatService mChatService = null;
	protected BluetoothSPP bt = null;
	protected ProgressBar mProgress = null;
	/**
	 * The starting code sets this before the Activity launches; onCreate copies it into
	 * mflowtronik and reads the device name and list position from it at once.
	 */
	public static Flowtronik flowtronik;
	protected Flowtronik mflowtronik;
	protected CommWatchdog wDog;
	/**
	 * Chooses the transport when onCreate builds it, so it has to be fixed before that point; only
	 * the chosen one of mChatService and bt is ever created.
	 */
	protected boolean UseChatService = true;
	protected boolean UseAliveTicker = false;

	// ----------------------------------------------------------------------------------------
	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // data read
				// The received chunk arrives under the bundle key "BTdata"; rxParser keeps any
				// unfinished tail in the buffer for the next chunk.
				String readMessage = msg.getData().getString("BTdata");
				// add the new string to the buffer for processing
				mRxStringBuffer.append(readMessage);
				rxParser(); // scan the buffer and look for a completed packet..
				break;

			case 3: // data written
				if (TXLogEnabled == true) {
					// msg.obj carries the bytes just written; they are decoded with the platform
					// default charset only for the log.
					byte[] writeBuf = (byte[]) msg.obj;
					String writeMessage = new String(writeBuf);
					AppendLog("tx:" + writeMessage);
				}
				ShowProgress();
				break;

			case 4:
				ShowProgress();
				break;

			case 1: // connection state changed
				switch (msg.arg1) {
				// A new connection logs the name built in onCreate and lets OnConnectionStarted
				// reset the buffer and the ticker.
				case BluetoothChatService.STATE_CONNECTED:
					AppendLog(getString(R.string.ftc_connected_to) + " "
							+ mConnectedDeviceName);
					ShowProgress();
					OnConnectionStarted();
					break;
				case BluetoothChatService.STATE_CONNECTING:
					ShowProgress();
					break;
				case BluetoothChatService.STATE_NONE:
					OnConnectionOffline();
					break;
				}
				break;

			case 6: // connection lost
				AppendLog(getString(R.string.ftc_connection_lost));
				break;

			// A failed connect ends the Activity at once with RESULT_CANCELED.
			case 7: // unable to connect
				AppendLog(getString(R.string.ftc_cannot_connect));
				CommFailed();
				break;
			}

		}
	};

	// ----------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the static flowtronik has not been set, the next line throws NullPointerException.
		mflowtronik = flowtronik;
		// mListPos is zero-based, so list position 2 shows as "[#3]", and an unassigned device
		// (-1) shows "[#0]".
		mConnectedDeviceName = mflowtronik.getBTDeviceName() + " [#" + (mflowtronik.mListPos + 1) + "]";
		// Cancelled is the default result, so any ending other than through CommDone reports
		// failure.
		setResult(Activity.RESULT_CANCELED);

		mRxStringBuffer = new StringBuffer("");
		mCommPhase = 0;
		mRxErrors = 0;
		TXLogEnabled = false;
		UseRxReAlloc = false;

		if ( UseChatService==true )
		{
			mChatService = new BluetoothChatService(this, mHandler);
		}
		else
		{
			bt = new BluetoothSPP(this);
			bt.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
				public void onDataReceived(byte[] data, String message) {
					mRxStringBuffer.append(message);
					rxParser(); // scan the buffer and look for a completed packet..
				}
			});

			bt.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
				public void onDeviceDisconnected() {
					OnConnectionOffline();
				}
				public void onDeviceConnectionFailed() {
					AppendLog(getString(R.string.ftc_cannot_connect));
					CommFailed();
				}
				public void onDeviceConnected(String name, String address) {
					AppendLog(getString(R.string.ftc_connected_to) + " "
							+ mConnectedDeviceName);
					ShowProgress();
					OnConnectionStarted();
				}
			});
		}

		wDog = new CommWatchdog();
		wDog.setOnWatchDogTimeoutListener(new CommWatchdog.OnWatchDogTimeoutListener() {
			@Override
			public void onWatchDogTimeout() {
				// A timeout stops the ticker and hides progress but leaves the link open and the
				// Activity running; any further reaction belongs to OnReceiverTimeout.
				SendAliveTicker=false;
				if (mProgress != null)
					mProgress.setVisibility(View.GONE);
				AppendLog(getString(R.string.ftc_comm_timeout));
				setResult(Activity.RESULT_CANCELED);
				OnReceiverTimeout();
			}
		});
/////////////////////
		SendAliveTicker=false;
		KeepAliveHandler = new Handler();
		// The ticker reposts itself every FRAME_ALIVE_MS until onDestroy removes it; it only
		// sends a bare "\n" while SendAliveTicker is set, which happens on connect when
		// UseAliveTicker is true.
		KeepAliveHandler.postDelayed(new Runnable() {
			public void run() {
				if (SendAliveTicker==true)
				{
					sendToDevice("\n");
				}
				KeepAliveHandler.postDelayed(this, FRAME_ALIVE_MS);
			}
		}, FRAME_ALIVE_MS);
/////////////////////
	}
	// -- end onCreate() --------------------------------------------------------------------
	@Override
	public void onDestroy() {
		// Without this, the ticker would keep reposting itself after the Activity is gone.
		KeepAliveHandler.removeCallbacksAndMessages(null);
		StopBTService();
		super.onDestroy();
	}
	// ----------------------------------------------------------------------------------------
	public void onStart() {
		super.onStart();
		if ( UseChatService==true )
		{
			// The chat service connects on every onStart, while the SPP path only sets up and
			// connects while its service is not yet available.
			mChatService.connect(mflowtronik.bt_dev);
		}
		else
		{
			if (!bt.isServiceAvailable())
			{
				bt.setupService();
				bt.startService(false);
				// Pauses the calling thread 300 ms between starting the service and connecting.
				FTUtility.sleep_ms(300);
				bt.connect(mflowtronik.bt_dev);
			}
		}
	}

	// ----------------------------------------------------------------------------------------
	protected void StopBTService() {
		// CommDone, CommFailed and onDestroy all use this; it stops the ticker and the watchdog
		// first, so neither fires while the link shuts down.
		SendAliveTicker=false;
		wDog.Cancel();
		if ( UseChatService==true )
		{
		    if (mChatService != null)
				mChatService.stop();
		}
		else
		{
		    if (bt.getServiceState()==BluetoothChatService.STATE_CONNECTED)
		    	bt.disconnect();
		}
	}
	// ----------------------------------------------------------------------------------------
	public void CommDone() {
		StopBTService();
		Intent intent = new Intent();
		// An empty Intent goes back with the result, so the caller receives only the result code.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	// ----------------------------------------------------------------------------------------
	public void CommFailed() {
		StopBTService();
		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	// ----------------------------------------------------------------------------------------
	protected void OnReceiverTimeout() {
		// to be overridden by subclasses
	}

	// ----------------------------------------------------------------------------------------
	private boolean sendToDevice(String message) {
		// An empty message sends nothing and still reports success; this is what happens when
		// CreatePutCommand or CreateGetCommand get a code that has no letter.
		boolean success = true;

		if (message.length() > 0) {
			byte[] send = message.getBytes();
			if ( UseChatService==true )
			{
				// Only the chat-service path reports a failed write, with a toast; the SPP path
				// always returns true.
				if (mChatService.write(send)==false) {
					Toast.makeText(this, R.string.ftc_no_device,
							Toast.LENGTH_SHORT).show();
					success = false;
				}
			}
			else
			{
				bt.send(send, false);
			}
		}
		return success;
	}

	// ----------------------------------------------------------------------------------------
	protected boolean PutFTParameter(int cmdCode, int value) {
		return sendToDevice(Flowtronik.CreatePutCommand(cmdCode, value));
	}

	// ----------------------------------------------------------------------------------------
	protected boolean GetFTParameter(int cmdCode) {
		return sendToDevice(Flowtronik.CreateGetCommand(cmdCode));
	}

	// ----------------------------------------------------------------------------------------
	protected void BeginRequest(int comm_phase, int command, int minVal,
			int maxVal) {
		// Starts one request round: it records the phase and limits and resets the retry budget to
		// 5. A negative command sets the phase and sends nothing, e.g. BeginRequest(3, -1, 0, 0)
		// moves to phase 3 silently.
		mCommPhase = comm_phase;
		mActiveCommand = command;
		mAllowedErrors = 5;
		mMinValue = minVal;
		mMaxValue = maxVal;
		mRxErrors = 0;
		if (mActiveCommand >= 0) {
			GetFTParameter(mActiveCommand);
		}
	}

	// ----------------------------------------------------------------------------------------
	protected boolean AcceptAnswer(int value) {
		boolean bAccept = true;

		// Only values above mMaxValue are rejected, and only while retries remain. With mMaxValue
		// 60, an answer of 70 is refused and requested again five times, and the sixth such answer
		// is accepted.
		if ((mRxErrors < mAllowedErrors) && (value > mMaxValue)) {
			bAccept = false;
			mRxErrors++;
			GetFTParameter(mActiveCommand);
		}
		return bAccept;
	}

	// ----------------------------------------------------------------------------------------
	protected void AppendLog(String msg) {
		// Without a log adapter, messages are dropped.
		if (mLogDumpArrayAdapter != null)
			mLogDumpArrayAdapter.add(msg);
	}

	// ----------------------------------------------------------------------------------------
	protected void ShowProgress() {
		if (mProgress != null) {
			// Each call adds 10 to the bar; the bar's maximum decides how many events fill it.
			mProgress.incrementProgressBy(10);
		}
	}


	// ----------------------------------------------------------------------------------------
	protected void OnPacketReceived(String answer, boolean bAckReceived, boolean bNakReceived) {
		// Base Implementation
	}

	// ----------------------------------------------------------------------------------------
	protected void rxParser() {
		int p;

		// Take every completed line (terminated by "\n") out of the buffer,
		// dropping the character in front of the line feed
		while (true) {
			// Example: the buffer "ab\r\ncd" gives p = 3 and answer "ab", and "cd" stays for the
			// next chunk.
			p = mRxStringBuffer.indexOf("\n");
			if (p >= 0) {
				// A line feed at position 0 or 1 yields no packet, because the answer would be
				// empty; the line is still removed.
				if (p > 0) {
					String answer = mRxStringBuffer.substring(0, p-1 );
					if (answer.length() > 0) {
						// The markers may sit anywhere in the line, so a substring search is used,
						// and both flags can be true at once.
						boolean isAckD = answer.contains("<ACK>");
						boolean isNakD = answer.contains("<NAK>");

						ShowProgress();

						OnPacketReceived(answer, isAckD, isNakD);
					}
				}

				// Delete work string and get the rest as new work string
				if (UseRxReAlloc==true)
					mRxStringBuffer = new StringBuffer(mRxStringBuffer.substring(p+1));
				else
					mRxStringBuffer.delete(0, p+1);
			} else {
				return;
			}
		}	// end while(true)
	}	// end rxParser()


	// ----------------------------------------------
	protected void OnConnectionStarted()
	{
		// Any partial line left from before the connection is discarded. Overrides should call
		// this, so the buffer reset and the ticker start still happen.
		mRxStringBuffer = new StringBuffer("");
		SendAliveTicker=UseAliveTicker;
	}
	// ----------------------------------------------
	protected void OnConnectionOffline()
	{
		SendAliveTicker=false;
		AppendLog(getString(R.string.ftc_not_connected));
	}
	// ----------------------------------------------------------------------------------------
	protected void SetAutoRetryHandler(
			final int phase_to_check,
			final int timeout_ms)
	{
		// Each call posts one check on its own main-thread Handler, and the check fires once. The
		// log-mode put is skipped only if mCommPhase has moved to another phase before timeout_ms
		// passes.
		Handler retryHandler = new Handler(Looper.getMainLooper());
        Runnable r=new Runnable() {
          public void run() {
            if (mCommPhase==phase_to_check)
            {
            	// still in same phase, so nothing received. Send log mode 0 to the device.
            	PutFTParameter(Flowtronik.CMD_LOGMODE, 0);
            }
          }
        };
        retryHandler.postDelayed(r, timeout_ms);
	}
}

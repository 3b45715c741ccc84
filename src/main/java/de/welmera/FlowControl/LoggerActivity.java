/*
 * Shows a live graph of sensor readings that a device streams over Bluetooth. onCreate takes the
 * device from the static flowtronik, which the caller must set before starting, and connects
 * through BluetoothChatService. mHandler receives state changes and data on the UI thread, and
 * rxParser splits the data into lines. A handshake driven by mCommPhase runs first: logging off,
 * wait for ACK, read CMD_VERSION as the firmware version, then send mLogMode. After that, each
 * line is a reading that LogDataView plots. The menu switches between sensor 1 and 2, and
 * onDestroy switches logging off before closing.
 */
package de.welmera.FlowControl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import de.BelneVik.BluetoothChatService;
import de.BelneVik.R;

//**************************************************************************
//**************************************************************************
//**************************************************************************
public class LoggerActivity extends Activity {

	/**
	 * Must be assigned before this activity starts: onCreate copies it and dereferences it at
	 * once, so a null here throws.
	 */
	public static Flowtronik flowtronik;
	private Flowtronik mflowtronik;

	private LogDataView mDataView;

	/**
	 * Upper bound applied to readings only while mLogMode is 1, so spikes do not flatten the
	 * graph's scale.
	 */
	private static final int sensor1ClipValue = 500;
	
	private TextView tv_header;
	
	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Member object for the chat services
	private BluetoothChatService mChatService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The instance copy keeps using the device chosen at start even if the static field is
		// reassigned later.
		mflowtronik = flowtronik;
		mConnectedDeviceName = mflowtronik.getBTDeviceName();
		
		setContentView(R.layout.activity_logger);
		// Stays CANCELED unless CommDone replaces it.
		setResult(Activity.RESULT_CANCELED);

		// data view
		mDataView = new LogDataView(this);
		mDataView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mDataView.setBackgroundColor(Color.LTGRAY);
		// add this view to the display
		RelativeLayout layout =
				findViewById(R.id.log_layout_graph);
		layout.addView(mDataView);
		
		// write to this text view the name of the connected flowtronik
		tv_header = findViewById(R.id.log_tv_header);

		// reserve memory for buffer string
		mRxStringBuffer = new StringBuffer("");
		// Phase 0 means not yet connected; the handler moves it to 1 once the connection reports
		// STATE_CONNECTED.
		mCommPhase = 0;
		mLogMode = 1;

		// Initialize the BluetoothChatService to perform bluetooth connections
		mChatService = new BluetoothChatService(this, mHandler);
		// connect to the device
		mChatService.connect(mflowtronik.bt_dev);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mChatService != null) {
			// switch logging off while still connected
			if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
				PutFTParameter(Flowtronik.CMD_LOGMODE, 0);
				// Gives the switch-off command time to go out before stop() closes the link.
				FTUtility.sleep_ms(200);
			}
			mChatService.stop();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.logger, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int newLogMode = 0;
		switch (item.getItemId()) {
		case R.id.action_sensor1:
			newLogMode = 1;
			handled = true;
			break;
		case R.id.action_sensor2:
			newLogMode = 2;
			handled = true;
			break;
		default:
			break;
		}
		// switch the sensor only when the handshake is done
		if ((newLogMode > 0) && (newLogMode != mLogMode)) {
			mLogMode = newLogMode;
			if (mCommPhase >= 3) {
				PutFTParameter(Flowtronik.CMD_LOGMODE, mLogMode);
				// Old points are dropped because the new sensor's values are not on the same scale
				// as the old ones.
				mDataView.clear();
			}
		}
		return handled;
	}

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				switch (msg.arg1) {
				case BluetoothChatService.STATE_CONNECTED:
					tv_header.setText(getString(R.string.log_tv_header) + " " + mConnectedDeviceName);
					// reserve memory for buffer string
					mRxStringBuffer = new StringBuffer("");
					mCommPhase = 1;
					// Starts the handshake: phase 1 waits for the ACK that answers this
					// logging-off command.
					PutFTParameter(Flowtronik.CMD_LOGMODE, 0);
					break;
				}
				break;

			case 2:

				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);
				mRxStringBuffer.append(readMessage);
				// One read may hold several lines or only part of one; the parser consumes whole
				// lines and keeps the rest.
				rxParser();
				break;

			case 4:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString("device_name");
				break;
				
			case 7:
				CommFailed();
				break;

			}
		}
	};

	//**************************************************************************

	private int mCommPhase;
	/**
	 * Sensor being logged, 1 or 2; it is also the value sent as CMD_LOGMODE to start logging.
	 */
	private int mLogMode;

	//**************************************************************************

	public void CommDone() {
		mChatService.stop();
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	public void CommFailed() {
		mChatService.stop();
		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}
	//**************************************************************************
	//**************************************************************************

	private boolean sendToDevice(String cmd) {
		// An empty command counts as success and nothing is written.
		boolean success = true;

		if (cmd.length() > 0) {
			// Get the message bytes and tell the BluetoothChatService to write
			byte[] send = cmd.getBytes();

			// On a failed write the user sees a toast and the caller gets false; no caller here
			// checks the result.
			if (mChatService.write(send)==false) {
				Toast.makeText(this, R.string.ftc_no_device, Toast.LENGTH_SHORT).show();
				success = false;
			}
		}
		return success;
	}

	//**************************************************************************

	private boolean PutFTParameter(int cmdCode, int iValue) {
		return sendToDevice(Flowtronik.CreatePutCommand(cmdCode, iValue));
	}

	//**************************************************************************

	private boolean GetFTParameter(int iParam) {
		return sendToDevice(Flowtronik.CreateGetCommand(iParam));
	}

	//**************************************************************************

	private StringBuffer mRxStringBuffer;

	/**
	 * Consumes every complete newline-terminated line in mRxStringBuffer and advances the
	 * mCommPhase state machine; a trailing partial line stays for the next read.
	 */
	private void rxParser() {
		int newlinePos;
		do {
			newlinePos = mRxStringBuffer.indexOf("\n");
			// extract
			if (newlinePos >= 0) {
				// A line that is only '\n' (position 0) is skipped but still cut from the buffer.
				if (newlinePos > 0) {
					boolean bAckReceived = false;
					boolean bNakReceived = false;

					// Drops the character before '\n', which assumes "\r\n" endings: for
					// "<ACK>\r\n" newlinePos is 6 and answer is "<ACK>".
					String answer = mRxStringBuffer.substring(0, newlinePos - 1);
					if (answer.length() > 0) {
						bAckReceived = answer.contains("<ACK>");
						bNakReceived = answer.contains("<NAK>");
					}

					// A NAK in any phase ends the activity with RESULT_CANCELED.
					if (bNakReceived) {
						CommFailed();
					}
					else {
						// sort out the protocol states first
						switch (mCommPhase) {
						// Lines other than ACK are ignored here, so the phase only advances on the
						// acknowledgement.
						case 1:
							if (bAckReceived) {
								mCommPhase++;
								GetFTParameter(Flowtronik.CMD_VERSION);
							}
							break;
						case 2:
							// Any non-NAK line in phase 2 is taken as the reply to the
							// CMD_VERSION request.
							mflowtronik.firmwareVersion = FTUtility.hexStrToInt(answer);
							mCommPhase++;
							PutFTParameter(Flowtronik.CMD_LOGMODE, mLogMode);
							break;
						case 3:
							// ACK lines in phase 3 answer later put commands, such as a sensor
							// switch, and are not readings.
							if (!bAckReceived) {
								int sensorValue = FTUtility.hexStrToInt(answer);
								// Readings of zero or below are discarded. In sensor 1 mode a
								// reading of 750 is stored as 500.
								if (sensorValue > 0) {
									if (mLogMode == 1) {
										if (sensorValue > sensor1ClipValue)
											sensorValue = sensor1ClipValue;
									}
									// Phase stays 0 when there is no colon or nothing follows it,
									// and it then gets the default colour. For "...:W" the phase
									// is 'W'.
									char phase = 0;
									int pColon = answer.indexOf(":");
									if ((pColon > 0) && (pColon + 1 < answer.length())) {
										phase = answer.charAt(pColon + 1);
									}
									DataEntry entry = new DataEntry(sensorValue, phase);
									mDataView.addValue(entry);
								}
							}
							break;
						}
					}
				}
				// cut line from buffer and continue
				mRxStringBuffer = new StringBuffer(mRxStringBuffer.substring(newlinePos + 1));
			}
		}
		while (newlinePos >= 0);
	}

	//**************************************************************************

	private class  LogDataView extends ImageView {

		/**
		 * Min starts high and max starts low so the first value sets both. They only widen as
		 * values arrive; dropped old entries do not narrow them, and only clear() resets them.
		 */
		private int mValueMin = 1024;
		private int mValueMax = 0;
		private ArrayList<DataEntry> mLogData;
		private Paint mPen;

		public LogDataView(Context context) {
			super(context);
			mLogData = new ArrayList<DataEntry>();
			mPen = new Paint();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			int w = getWidth();
			int h = getHeight();
			int items = mLogData.size();
			// Drawing needs at least two points for one line segment and a view of at least 10 px
			// each way.
			if ((w >= 10) && (h >= 10) && (items >= 2)) {
				int n;
				float flast_x = -1;
				float flast_y = -1;
				float fx;
				float fy;
				// calculate range and scale factor

				float fYRange = mValueMax - mValueMin;
				// A minimum range of 30 avoids division by zero on flat data. Example: min 100,
				// max 110 gives range 30, so with h=306 the value 110 maps to 10/30*300=100 and
				// fy=203.
				if (fYRange < 30)
					fYRange = 30;

				// prepare pen
				mPen.setStrokeWidth(3);

				// graph can show only part of the data list
				int itemsToDraw = items;
				// At most one point per pixel of width; firstItem then skips the oldest entries so
				// the newest are shown.
				if (itemsToDraw > w)
					itemsToDraw = w;

				// X scale
				int firstItem = items - itemsToDraw;
				fx = 0;
				// Points are spread evenly but at most 30 px apart: w=600 with 9 points gives 60,
				// capped to 30.
				float delta_x = (float)w / (itemsToDraw + 1);
				if (delta_x > 30)
					delta_x = 30;
				DataEntry entry;
				for (n = firstItem; n < items; n++) {
					entry = mLogData.get(n);
					// set the color according to the phase
					mPen.setColor(xlatPhaseColor(entry.mPhase));
					// scale according to Y value
					float value = entry.mValue - mValueMin;
					// The 3 px margin at top and bottom keeps the min and max points inside the
					// view.
					value = ((value / fYRange) * (h - 6));
					fy = h - value - 3;
					// line from last point
					if (flast_x >= 0) {
						// Each segment takes the colour of its newer point's phase.
						canvas.drawLine(flast_x, flast_y, fx, fy, mPen);
					}
					// save last point
					flast_x = fx;
					flast_y = fy;
					// count X
					fx += delta_x;
				}
			}
		}

		public void addValue(DataEntry value) {
			// The list is trimmed before adding, so it holds at most 10001 entries; removing index
			// 0 shifts the whole ArrayList.
			while (mLogData.size() > 10000)
				mLogData.remove(0);
			mLogData.add(value);
			if (value.mValue > mValueMax)
				mValueMax = value.mValue; 
			if (value.mValue < mValueMin)
				mValueMin = value.mValue; 
			// invalidate() schedules onDraw, so every reading redraws the graph.
			invalidate();
		}
		
		public void clear() {
			mLogData.clear();
			mValueMin = 1024;
			mValueMax = 0;
			invalidate();
		}

		private int xlatPhaseColor(char phase) {
			int result;
			// upper case of the phase letter
			switch (phase & 0xdf) {
			case 'L':
				result = Color.rgb(240, 128, 0); // orange dark
				break;
			case 'I':
				result = Color.rgb(255, 0, 0); // red dark
				break;
			case 'Z':
				result = Color.rgb(128, 0, 0); // red very dark
				break;
			case 'W':
				result = Color.rgb(0, 0, 255); // blue dark
				break;
			case 'S':
				result = Color.rgb(0, 255, 255); // cyan light
				break;
			case 'M':
				result = Color.rgb(0, 128, 128); // cyan dark
				break;
			case 'N':
				result = Color.rgb(0, 0, 0); // black
				break;
			case 'K':
				result = Color.rgb(255, 0, 255); // magenta
				break;
			case 'T':
				result = Color.rgb(192, 192, 0); // yellow
				break;
			case 'O':
				result = Color.rgb(0, 255, 0); // green
				break;
			case 'P':
				result = Color.rgb(224, 160, 0); // orange
				break;
			case 'V':
				result = Color.rgb(128, 128, 0);
				break;
			case 'E':
				result = Color.rgb(255, 0, 0);
				break;
			case 'D':
				result = Color.rgb(64, 64, 64);
				break;
			case 'X':
				result = Color.rgb(128, 0, 128);
				break;
			default:
				result = Color.rgb(0, 0, 16);
			}
			return result;
		}
	}

	//**************************************************************************

	private class DataEntry {
		/**
		 * One plotted reading, possibly clipped, and the phase letter read after its colon.
		 */
		public int mValue;
		public char mPhase;

		public DataEntry(int value, char phase) {
			this.mValue = value;
			this.mPhase = phase;
		}
	}

}

/*
 * Plots a live line graph of readings that a connected device streams over Bluetooth, with each
 * segment coloured by the phase letter that comes with its reading. When the connection starts,
 * the activity walks mCommPhase through three steps. It first stops logging on the device and
 * waits for an ACK, then asks for the firmware version, then sends CMD_LOGMODE with the chosen
 * sensor mode and parses each following packet into a DataEntry for LogDataView. The options menu
 * switches between sensor 1 and sensor 2. StopBTService turns logging off again before the link is
 * closed.
 */
package de.BelneVik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class LoggerActivity extends FTCommBase
{
	private static final String TAG = "LoggerActivity";

	/**
	 * One plotted sample: the parsed reading and the phase character found after the colon, or 0
	 * when the packet carries none.
	 */
	private class DataEntry
	{
		private int mValue;
		private char mPhase;

		private DataEntry(int value, char phase)
		{
			mValue = value;
			mPhase = phase;
		}
	}

	/**
	 * Custom view that keeps the recent samples plus their running minimum and maximum, and
	 * redraws itself through invalidate() whenever the data changes.
	 */
	private class LogDataView extends ImageView
	{
		/**
		 * The start values are set so that the first added value replaces the minimum, and the
		 * maximum whenever that value is positive.
		 */
		private int mValueMin = 1024;
		private int mValueMax = 0;
		private ArrayList<DataEntry> mLogData = new ArrayList<>();
		private Paint mPen = new Paint();

		public LogDataView(Context context)
		{
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			int w = getWidth();
			int h = getHeight();
			int items = mLogData.size();
			// At least two samples are needed, because a point is drawn only as a line joining it
			// to the previous one.
			if (w >= 10 && h >= 10 && items >= 2)
			{
				// The vertical span is never less than 30, so near-flat data is not blown up; with
				// a minimum of 100 and a maximum of 110 the span 10 becomes 30.
				float fYRange = mValueMax - mValueMin;
				if (fYRange < 30f)
					fYRange = 30f;

				mPen.setStrokeWidth(3f);

				// At most one sample per pixel of width is shown, always the newest ones; with
				// 1000 samples and w=400, drawing starts at index 600.
				int itemsToDraw = items;
				if (itemsToDraw > w)
					itemsToDraw = w;
				int firstItem = items - itemsToDraw;
				float flast_x = -1f;
				float flast_y = -1f;
				// With w=400 and 5 samples, the step is 400/6≈66.7, which is capped to 30, so the
				// graph covers x 0..120 and stays at the left edge.
				float delta_x = (float) w / (itemsToDraw + 1);
				float fx = 0;
				if (delta_x > 30f)  // limit to 30px/item
					delta_x = 30f;
				for(int n = firstItem; n < items; n++)
				{
					DataEntry entry = mLogData.get(n);
					mPen.setColor(xlatPhaseColor(entry.mPhase));

					// The value is scaled into h-6 pixels and flipped, leaving a 3-pixel margin;
					// with h=306, span 30 and value-min=10 this gives fy=306-100-3=203.
					float fy = (entry.mValue - mValueMin) / fYRange * (h - 6);
					fy = h - fy - 3f;  // shift up 3 pixels
					if (flast_x >= 0)
						canvas.drawLine(flast_x, flast_y, fx, fy, mPen);
					flast_x = fx;
					flast_y = fy;
					fx += delta_x;
				}
			}
		}

		public void addValue(DataEntry entry)
		{
			// Drops the oldest entries, so the list holds at most 10001 samples after the add.
			while(mLogData.size() > 10000)
				mLogData.remove(0);
			mLogData.add(entry);
			// The minimum and maximum only ever widen, even when old entries are dropped; only
			// clear() resets them.
			if (entry.mValue > mValueMax)
				mValueMax = entry.mValue;
			if (entry.mValue < mValueMin)
				mValueMin = entry.mValue;
			invalidate();
		}

		public void clear()
		{
			mLogData.clear();
			mValueMin = 1024;
			mValueMax = 0;
			invalidate();
		}

		// map the phase letter to a drawing color
		private int xlatPhaseColor(char phase)
		{
			int rv;
			// Clearing bit 0x20 turns ASCII lowercase letters into uppercase; a missing phase (0)
			// ends up in the default near-black.
			switch (phase & 0xdf)  // in upper case
			{
				case 'D':
					rv = Color.rgb(64, 64, 64);
					break;

				case 'E':
					rv = Color.rgb(255, 0, 0);
					break;

				case 'I':
					rv = Color.rgb(255, 0, 0);
					break;

				case 'K':
					rv = Color.rgb(255, 0, 255);
					break;

				case 'L':
					rv = Color.rgb(240, 128, 0);
					break;

				case 'M':
					rv = Color.rgb(0, 128, 128);
					break;

				case 'N':
					rv = Color.rgb(0, 0, 0);
					break;

				case 'O':
					rv = Color.rgb(0, 255, 0);
					break;

				case 'P':
					rv = Color.rgb(224, 160, 0);
					break;

				case 'S':
					rv = Color.rgb(0, 255, 255);
					break;

				case 'T':
					rv = Color.rgb(192,192,0);
					break;

				case 'V':
					rv = Color.rgb(128, 128, 0);
					break;

				case 'W':
					rv = Color.rgb(0,0,255);
					break;

				case 'X':
					rv = Color.rgb(128,0,128);
					break;

				case 'Z':
					rv = Color.rgb(128,0,0);
					break;

				default:
					rv = Color.rgb(0,0,16);
					break;
			}
			return rv;
		}
	}

	private static final int sensor1ClipValue = 500;
	/**
	 * Values stored in mCommPhase; sensor data is the last step, so a check of ">= phSensorData"
	 * means setup is finished.
	 */
	private final int phDisableLog = 1;
	private final int phGetVersion = 2;
	private final int phSensorData = 3;

	private LogDataView mDataView;
	private int mLogMode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logger);

		mDataView = new LogDataView(this);
		mDataView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mDataView.setBackgroundColor(Color.LTGRAY);
		RelativeLayout layout = findViewById(R.id.log_layout_graph);
		layout.addView(mDataView);

		mLogMode = 1;

		UseRxReAlloc = true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void StopBTService()
	{
		boolean bConnected;
		if (UseChatService)
			bConnected = (mChatService != null);
		else
			bConnected = (bt.getServiceState() == BluetoothChatService.STATE_CONNECTED);

		if (bConnected)  // device connected ?
		{
			PutFTParameter(Flowtronik.CMD_LOGMODE, 0);  // disable spontaneous logging
			FTUtility.sleep_ms(200);
		}
		super.StopBTService();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.logger, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		int newLogMode = 0;
		boolean ret = false;
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.action_sensor1:
				newLogMode = 1;
				ret = true;
				break;

			case R.id.action_sensor2:
				newLogMode = 2;
				ret = true;
				break;
		}
		// Only a real change of mode is acted on; before the data phase, the new mode is just
		// stored and is sent when the version reply arrives.
		if (newLogMode > 0 && newLogMode != mLogMode)
		{
			mLogMode = newLogMode;
			if (mCommPhase >= phSensorData)
			{
				PutFTParameter(Flowtronik.CMD_LOGMODE, mLogMode);
				// Clearing also resets the minimum and maximum, so the other sensor's range is
				// scaled from scratch.
				mDataView.clear();
			}

		}
		return ret;
	}

	protected void OnPacketReceived(String answer, boolean bAckReceived, boolean bNakReceived)
	{
		int iVal;

		// A NAK fails the connection, whatever the phase.
		if (bNakReceived)
		{
			CommFailed();
		}
		else
		{
			switch (mCommPhase)
			{
				case phSensorData:
					// Every packet in the data phase, plain ACKs included, restarts the watchdog
					// that OnConnectionStarted armed.
					wDog.Restart();
					if (!bAckReceived)
					{
						int iLen = answer.length();
						if (iLen >= 4)
						{
							if (FTUtility.IsHexString(answer, 4))
							{
								iVal = FTUtility.hexStrToInt(answer);
								if (iVal > 0)
								{
									// In sensor 1 mode readings are clipped; for example 730 is
									// plotted as 500.
									if (mLogMode == 1 && iVal > sensor1ClipValue)
										iVal = sensor1ClipValue;  // limit sensor 1
									char phase = 0;
									// The phase letter is read only from records of six or more
									// characters, as the character after the first colon, for
									// example 'O' in "01F4:O".
									if (iLen >= 6)
									{
										int pColon = answer.indexOf(":");
										if (pColon > 0 && (pColon + 1) < answer.length())
											phase = answer.charAt(pColon + 1);
									}
									DataEntry entry = new DataEntry(iVal, phase);
									mDataView.addValue(entry);
									// Records longer than six characters are still plotted; they
									// are only logged.
									if (answer.length() > 6)
										Log.d(TAG, "invalid long record:"+FTUtility.BinStr2ReadableString(answer));
								}
								else
								{
									Log.d(TAG, "invalid zero value:"+FTUtility.BinStr2ReadableString(answer));
								}
							}
							else
								Log.d(TAG, "invalid hex number:"+FTUtility.BinStr2ReadableString(answer));
						}
						else
						{
							Log.d(TAG, "bad data rec:" + FTUtility.BinStr2ReadableString(answer));
						}
					}
					break;

				case phGetVersion:
					// The reply is taken as the version without checking for an ACK, and receiving
					// it moves the activity into the data phase.
					iVal = FTUtility.hexStrToInt(answer);
					mflowtronik.firmwareVersion = iVal;
					mCommPhase = phSensorData;
					PutFTParameter(Flowtronik.CMD_LOGMODE, mLogMode);  // request continous logging
					break;

				case phDisableLog:
					// Only an ACK moves on to the version request (CMD_VERSION); any other non-NAK
					// reply is ignored here.
					if (bAckReceived)
					{
						BeginRequest(phGetVersion, Flowtronik.CMD_VERSION, 0, 0);
					}
					break;
			}
		}
	}
	
	protected void OnConnectionStarted()
	{
		super.OnConnectionStarted();
		PutFTParameter(Flowtronik.CMD_LOGMODE, 0);  // disable spontaneous logging
		// Sets up the first phase, a 10 s watchdog and one automatic retry of the disable step
		// after DISABLE_LOG_TIMEOUT_MS.
		BeginRequest(phDisableLog, -1, 0, 0);
		wDog.Start(10000);
		SetAutoRetryHandler(phDisableLog, DISABLE_LOG_TIMEOUT_MS);
	}

	@Override
	protected void OnReceiverTimeout()
	{
		// A receive timeout is handled the same way as a NAK.
		CommFailed();
	}
}

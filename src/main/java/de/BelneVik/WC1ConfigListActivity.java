/*
 * Reads the device's configuration over the connection managed by FTCommBase and lists each value
 * as it arrives. When the connection starts, logging is switched off, and the ACK to that moves
 * mCommPhase through a fixed chain of requests: version, flush time, auto-flush, the two RF
 * signatures and the use count. Each answer is handled by the case for the current phase, logged,
 * and triggers the next request, so the phase order equals the request order. Numeric answers
 * advance only when AcceptAnswer approves them. A NAK in any phase calls CommFailed, and the
 * watchdog started at connection bounds the whole sequence.
 */
package de.BelneVik;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WC1ConfigListActivity extends FTCommBase {

	/**
	 * Phase values in request order; OnPacketReceived relies on each case starting the request for
	 * the next one.
	 */
	private final int phStartup    = 0;
	private final int phDisableLog = 1;
	private final int phGetVersion = 2;
	private final int phGetFlushTime = 3;
	private final int phGetAutoFlush = 4;
	private final int phGetRFSigHS = 5;
	private final int phGetRFSigNB = 6;
	private final int phGetUseCount= 7;

	/**
	 * An RF signature containing this all-F pattern is shown as not paired.
	 */
	final private static String NO_RF_ID = "FFFFFFFFFFFFFFFF";
	
	/**
	 * Watchdog limit for the whole read sequence, started in OnConnectionStarted and cancelled
	 * after the last answer.
	 */
	private final int DIALOG_TIMEOUT_MS = 20 * 1000;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_list);
        
	    mLogDumpArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
	    ListView logDumpView = findViewById(R.id.conf_lv_params);
        logDumpView.setAdapter(mLogDumpArrayAdapter);
                 
        TextView tvIdent = findViewById(R.id.conf_tv_devname);
        tvIdent.setText(mConnectedDeviceName);
        
        mProgress = findViewById(R.id.conf_progressbar);
        
        // No case handles phStartup, so packets before OnConnectionStarted are ignored unless they
        // are NAKs.
        mCommPhase = phStartup;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.config_list, menu);
		return true;
	}

	@Override
	protected void OnPacketReceived(String answer, boolean bAckReceived, boolean bNakReceived) {
		// NAK is checked before the phase, so it aborts in any phase, including after the sequence
		// has ended.
		if (bNakReceived)
				CommFailed();
		else
			switch (mCommPhase)
			{
			// Only an ACK to the log-mode write starts the read chain; other packets in this phase
			// are ignored.
			case phDisableLog:
				if (bAckReceived)
					BeginRequest(phGetVersion, Flowtronik.CMD_VERSION, 0, 0);
				break;
			case phGetVersion:
				// Version is major * 10 + minor: an answer worth 23 is shown as " V2.3".
				mflowtronik.firmwareVersion = FTUtility.hexStrToInt(answer);
				String version_text = " V" +
					mflowtronik.firmwareVersion / 10 + "." + mflowtronik.firmwareVersion % 10;

				AppendLog(getString(R.string.conf_fw_version) + version_text);
				BeginRequest(phGetFlushTime, Flowtronik.CMD_FLUSHTIME, 0, 16);
				break;
			case phGetFlushTime:
				int flow_time = FTUtility.hexStrToInt(answer);

				// If AcceptAnswer rejects the value, the phase stays the same and no further
				// request is made here.
				if (AcceptAnswer(flow_time)) {
					AppendLog(getString(R.string.conf_flush_time) + " " + flow_time + getString(R.string.conf_seconds));
					BeginRequest(phGetAutoFlush, Flowtronik.CMD_AUTOCYCLE, 0, FTData.AUTO_TRIGG_MAX);
				}
				break;
			case phGetAutoFlush:
				int auto_flush = FTUtility.hexStrToInt(answer);
				if (AcceptAnswer(auto_flush)) {
					AppendLog(getString(R.string.conf_auto_flush) + " " + auto_flush + getString(R.string.conf_hours));
					BeginRequest(phGetRFSigHS, Flowtronik.CMD_GETRFSIG_1, 0, 0);
				}
				break;
			case phGetRFSigHS:
				// Replaces the whole answer text, not just the matching part.
				if (answer.contains(NO_RF_ID)) answer = "(not paired)";
				AppendLog(getString(R.string.conf_rf_signature_hs) + " " + answer);
				BeginRequest(phGetRFSigNB, Flowtronik.CMD_GETRFSIG_2, 0, 0);
				break;
			case phGetRFSigNB:
				if (answer.contains(NO_RF_ID)) answer = "(not paired)";
				AppendLog(getString(R.string.conf_rf_signature_nb) + " " + answer);
				BeginRequest(phGetUseCount, Flowtronik.CMD_USE_COUNT, 0, 100 * 1000 * 1000);
				break;
			case phGetUseCount:
				int use_count = FTUtility.hexStrToInt(answer);
				if (AcceptAnswer(use_count)) {
					AppendLog(getString(R.string.conf_use_count) + " " + use_count);
					// Cancels the watchdog before leaving; incrementing past phGetUseCount makes
					// later packets match no case and be ignored.
					wDog.Cancel();
					mCommPhase++;
					mProgress.setVisibility(View.GONE);
					setResult(RESULT_OK);
					StopBTService();
				}
				break;
			}
	}

	@Override
	protected void OnConnectionStarted() {
		super.OnConnectionStarted();
		// Logging is switched off (mode 0) before the phase is set, so the ACK to this write is
		// handled in phDisableLog.
		PutFTParameter(Flowtronik.CMD_LOGMODE, 0);
		BeginRequest(phDisableLog, -1, 0, 0);
		wDog.Start(DIALOG_TIMEOUT_MS);
		// Auto-retry is tied to phDisableLog with its own timeout, separate from the overall
		// watchdog.
		SetAutoRetryHandler(phDisableLog, DISABLE_LOG_TIMEOUT_MS);
	}

	@Override
	protected void OnConnectionOffline()
	{
		super.OnConnectionOffline();
	}

}

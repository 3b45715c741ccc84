package de.BelneVik;

import android.view.View;

/**
 * Reads the configuration of a device that is no WC1 one parameter at a time; each answer
 * triggers the next request, so the phase constants must stay in request order. The screen, the
 * start of the read-out and its time limit are those of WC1ConfigListActivity.
 */
public class ConfigListActivity extends WC1ConfigListActivity {

	private final int phDisableLog    = 1;
	private final int phGetVersion    = 2;
	private final int phGetFlushTime  = 3;
	private final int phGetCoolTime   = 4;
	private final int phGetStadion    = 5;
	private final int phGetTriggDelay = 6;
	private final int phGetTriggLevel = 7;
	private final int phGetAutoFlush  = 8;
	private final int phGetSupplyVolt = 9;
	private final int phGetUDropOn    = 10;

	@Override
	protected void OnPacketReceived(String answer, boolean bAckReceived, boolean bNakReceived) {
		// A NAK in any phase aborts the whole read-out; ACK without payload only advances from
		// phDisableLog.
		if (bNakReceived) {
			CommFailed();
			return;
		}
		int value = FTUtility.hexStrToInt(answer);
		switch (mCommPhase)
		{
		case phDisableLog:
			if (bAckReceived)
				BeginRequest(phGetVersion, Flowtronik.CMD_VERSION, 0, 0);
			break;
		case phGetVersion:
			// Firmware version is shown with one decimal, e.g. 23 becomes " V2.3".
			mflowtronik.firmwareVersion = value;
			AppendLog(getString(R.string.conf_fw_version) + " V" + value / 10 + "." + value % 10);
			BeginRequest(phGetFlushTime, Flowtronik.CMD_FLUSHTIME, 0, FTData.FLUSH_TIME_MAX);
			break;
		case phGetFlushTime:
			if (AcceptAnswer(value)) {
				AppendLog(getString(R.string.conf_flush_time) + " " + value + getString(R.string.conf_seconds));
				BeginRequest(phGetCoolTime, Flowtronik.CMD_COOLTIME, 0, FTData.COOL_TIME_MAX);
			}
			break;
		case phGetCoolTime:
			if (AcceptAnswer(value)) {
				AppendLog(getString(R.string.conf_cool_time) + " " + value + getString(R.string.conf_seconds));
				BeginRequest(phGetStadion, Flowtronik.CMD_STADION, 0, 1);
			}
			break;
		case phGetStadion:
			if (AcceptAnswer(value)) {
				AppendLog(getString(R.string.conf_stad_mode) + " "
						+ getString(value > 0 ? R.string.conf_on : R.string.conf_off));
				BeginRequest(phGetTriggDelay, Flowtronik.CMD_TRIGGER, 0, FTData.TRIGG_TIME_MAX);
			}
			break;
		case phGetTriggDelay:
			if (AcceptAnswer(value)) {
				AppendLog(getString(R.string.conf_trigg_time) + " " + value + getString(R.string.conf_seconds));
				BeginRequest(phGetTriggLevel, Flowtronik.CMD_TRIGG_LEV, 0, FTData.TRIGG_LEVEL_MAX);
			}
			break;
		case phGetTriggLevel:
			if (AcceptAnswer(value)) {
				AppendLog(getString(R.string.conf_trigg_level) + " " + value);
				BeginRequest(phGetAutoFlush, Flowtronik.CMD_AUTOCYCLE, 0, FTData.AUTO_TRIGG_MAX);
			}
			break;
		case phGetAutoFlush:
			if (AcceptAnswer(value)) {
				AppendLog(getString(R.string.conf_auto_flush) + " " + value + getString(R.string.conf_hours));
				BeginRequest(phGetSupplyVolt, Flowtronik.CMD_GET_UBATT, 0, 0xFFFF);
			}
			break;
		case phGetSupplyVolt:
			AppendLog(getString(R.string.conf_supply_volt) + " " + value);
			BeginRequest(phGetUDropOn, Flowtronik.CMD_UDROP_ON, 0, 0xFFFF);
			break;
		case phGetUDropOn:
			AppendLog(getString(R.string.conf_udrop_on_volt) + " " + value);
			// Last phase: the watchdog is cancelled and mCommPhase moves past every case, so late
			// packets are ignored.
			wDog.Cancel();
			mCommPhase++;
			mProgress.setVisibility(View.GONE);
			setResult(RESULT_OK);
			StopBTService();
			break;
		}
	}
}

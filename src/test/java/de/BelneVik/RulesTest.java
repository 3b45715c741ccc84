package de.BelneVik;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import de.BelneVik.ParamDialogs.AutoFlushActivity;
import de.BelneVik.ParamDialogs.CoolTimeActivity;
import de.BelneVik.ParamDialogs.FlushTimeActivity;
import de.BelneVik.ParamDialogs.PinChangeActivity;
import de.BelneVik.ParamDialogs.TriggDelayActivity;
import de.BelneVik.ParamDialogs.TriggLevelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules beneath the tasks: frames, names, numbers, selection, tables, editors, parsing. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	private static Flowtronik device(String address, String name)
	{
		BluetoothDevice bt = ShadowBluetoothDevice.newInstance(address);
		shadowOf(bt).setName(name);
		return new Flowtronik(bt);
	}

	@Test
	public void framesCarryTheTextAndItsChecksum()
	{
		assertEquals("\rHS_GV97\r", Flowtronik.CreateGetCommand(Flowtronik.CMD_VERSION));
		assertEquals(Flowtronik.addDataFrame("HS_PF012C"), Flowtronik.CreatePutCommand(Flowtronik.CMD_FLUSHTIME, 300));
		assertEquals(Flowtronik.addDataFrame("HS_PI1904"), Flowtronik.CreatePutCommand(Flowtronik.CMD_CHANGE_PIN, 1904));
		assertEquals(Flowtronik.addDataFrame("HS_P!0000"), Flowtronik.CreatePutCommand(Flowtronik.CMD_FLUSH, 0));
		assertEquals(Flowtronik.addDataFrame("HS_GW"), Flowtronik.CreateGetCommand(Flowtronik.CMD_FLUSH));
		assertEquals("", Flowtronik.CreatePutCommand(Flowtronik.CMD_VERSION, 1));
		assertEquals("", Flowtronik.CreateGetCommand(Flowtronik.CMD_CONFIG));
	}

	@Test
	public void deviceNamesAreRecognisedAndTranslated()
	{
		IntroActivity.sDeviceAlias = "Velora";
		assertTrue(Flowtronik.isFlowtronicDevice("Flowtronic 7"));
		assertTrue(Flowtronik.isFlowtronicDevice("BurdaWC1 2"));
		assertFalse(Flowtronik.isFlowtronicDevice("Headset Burda"));
		assertFalse(Flowtronik.isFlowtronicDevice(null));
		assertEquals("Burda WC 1 2", Flowtronik.xlatBTDeviceName("BurdaWC1 2"));
		assertEquals("Velora 1", Flowtronik.xlatBTDeviceName("Burda 1"));
		assertEquals("Velora Urinal 7", Flowtronik.xlatBTDeviceName("Flowtronic 7"));
		assertEquals("BTDevice", Flowtronik.xlatBTDeviceName(null));
		assertEquals("Velora 1", device("00:80:25:00:00:01", "Burda 1\r\n").getBTDeviceName());
	}

	@Test
	public void numbersParseAndFormat()
	{
		assertEquals(12, FTUtility.strToInt(" 1a2 "));
		assertEquals(2000, FTUtility.hexStrToInt("07D0"));
		assertEquals(0x1F4, FTUtility.hexStrToInt("01f4:O"));
		assertEquals(0, FTUtility.hexStrToInt("<ACK>"));
		assertEquals("012C", FTUtility.HexWord(0x1012C));
		assertEquals("FF", FTUtility.HexByte(-1));
		assertTrue(FTUtility.IsHexString("01F4:O", 4));
		assertFalse(FTUtility.IsHexString("01f4", 4));
		assertFalse(FTUtility.IsHexString("01F", 4));
	}

	@Test
	public void selectionRules()
	{
		FlowtronicList list = new FlowtronicList();
		assertFalse(list.AllIncludedAreWC1());
		list.add(device("00:80:25:00:00:01", "Burda 1"));
		list.add(device("00:80:25:00:00:02", "BurdaWC1 2"));
		list.add(device("00:80:25:00:00:03", "BurdaWC1 3"));
		list.add(device("00:80:25:00:00:01", "Burda 1"));
		assertEquals(3, list.getCount());
		assertFalse(list.AllIncludedAreWC1());

		list.getDevice(0).bIncluded = false;
		assertTrue(list.AllIncludedAreWC1());
		list.getDevice(1).bIncluded = false;
		assertEquals(2, list.NextSelectedDevice(-1));
		assertEquals(-1, list.NextSelectedDevice(2));
		list.excludeAll();
		assertEquals(-1, list.NextSelectedDevice(-1));
		assertFalse(list.AllIncludedAreWC1());
	}

	private static List<Integer> codes(Class<? extends Activity> cls, int entries)
	{
		List<Integer> codes = new ArrayList<>();
		for (int i = 0; i <= entries; i++) {
			Activity screen = Robolectric.buildActivity(cls).setup().get();
			ListView list = screen.findViewById(R.id.osel_lv_options);
			assertEquals(entries, list.getCount());
			list.performItemClick(null, i, i);
			codes.add(screen.isFinishing() ? shadowOf(screen).getResultIntent().getIntExtra("iResult", -1) : -1);
		}
		return codes;
	}

	@Test
	public void optionTablesMapEachEntryToItsCode()
	{
		assertEquals(List.of(24, 10, 11, 12, 13, 20, 14, 15, 33, 17, 18, 29, 34, -1), codes(OptionSelectActivity.class, 13));
		assertEquals(List.of(24, 10, 20, 14, 17, -1), codes(WC1OptionSelectActivity.class, 5));
	}

	/** Types each value in turn and tells what the editor then shows, or what it returned. */
	private static List<String> edit(Class<? extends Activity> cls, int isWC1, int edit, int send, String... typed)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
				.putExtra("iDefault", 0).putExtra("iIsWC1", isWC1);
		Activity editor = Robolectric.buildActivity(cls, intent).setup().get();
		List<String> shown = new ArrayList<>();
		for (String text : typed) {
			((EditText) editor.findViewById(edit)).setText(text);
			editor.findViewById(send).performClick();
			shown.add(editor.isFinishing()
					? "=" + shadowOf(editor).getResultIntent().getIntExtra("iResult", -1)
					: ((EditText) editor.findViewById(edit)).getText().toString());
		}
		return shown;
	}

	@Test
	public void editorsShowTheNearestBoundAndReturnValuesInRange()
	{
		assertEquals(List.of("5", "12", "=12"), edit(FlushTimeActivity.class, 0, R.id.tflush_ed_s, R.id.tflush_bt_send, "4", "13", "12"));
		assertEquals(List.of("1", "11", "=1"), edit(FlushTimeActivity.class, 1, R.id.tflush_ed_s, R.id.tflush_bt_send, "0", "12", "1"));
		assertEquals(List.of("8", "60", "=8"), edit(CoolTimeActivity.class, 0, R.id.tcool_ed_s, R.id.tcool_bt_send, "7", "61", "8"));
		assertEquals(List.of("8", "60", "=60"), edit(TriggDelayActivity.class, 0, R.id.tdly_ed_s, R.id.tdly_bt_send, "", "99", "60"));
		assertEquals(List.of("20", "100", "=20"), edit(TriggLevelActivity.class, 0, R.id.tdly_ed_s, R.id.tdly_bt_send, "19", "101", "20"));
		assertEquals(List.of("1", "30000", "=30000"), edit(AutoFlushActivity.class, 0, R.id.tdly_ed_s, R.id.tdly_bt_send, "0", "30001", "30000"));
		assertEquals(List.of("1000", "9999", "=1000"), edit(PinChangeActivity.class, 0, R.id.pinch_ed_s, R.id.pinch_bt_send, "999", "10000", "1000"));
	}

	/** An FTCommBase that records the packets its parser hands on and is never connected. */
	public static class Probe extends FTCommBase
	{
		final List<String> packets = new ArrayList<>();

		@Override
		protected void OnPacketReceived(String answer, boolean bAckReceived, boolean bNakReceived)
		{
			packets.add(answer + (bAckReceived ? " ack" : "") + (bNakReceived ? " nak" : ""));
		}
	}

	private static Probe probe()
	{
		FTCommBase.flowtronik = device("00:80:25:00:00:01", "Burda 1");
		return Robolectric.buildActivity(Probe.class).create().get();
	}

	@Test
	public void rxParserHandsOnEachCompletedLineWithoutItsEnding()
	{
		Probe probe = probe();
		probe.mRxStringBuffer.append("<ACK>\r\n\n\r\n0017\r\n<NAK>\r\n00");
		probe.rxParser();
		assertEquals(List.of("<ACK> ack", "0017", "<NAK> nak"), probe.packets);
		assertEquals("00", probe.mRxStringBuffer.toString());
		probe.mRxStringBuffer.append("0C:W\r\n");
		probe.rxParser();
		assertEquals("000C:W", probe.packets.get(3));
	}

	@Test
	public void answersAboveTheBoundAreRequestedAgainFiveTimesThenAccepted()
	{
		Probe probe = probe();
		probe.BeginRequest(3, Flowtronik.CMD_FLUSHTIME, 0, 12);
		assertTrue(probe.AcceptAnswer(12));
		for (int i = 0; i < 5; i++)
			assertFalse(probe.AcceptAnswer(13));
		assertTrue(probe.AcceptAnswer(13));
		assertEquals(3, probe.mCommPhase);
	}
}

/*
 * Runs the user's tasks on IntroActivity under Robolectric, with the Bluetooth adapter and devices
 * shadowed by BluetoothStack and the device list built by Drive.devicesInRange. Each test clicks
 * through screens, lets Drive open and close the screens that IntroActivity starts, and then
 * checks what reached each FlushController, either received commands or stored values, and the
 * status text of its row. Time on the main looper moves only when a test idles it, and that is how
 * discovery, bonding and the time limits are stepped through.
 */
package de.BelneVik;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import de.BelneVik.ParamDialogs.FlushTimeActivity;
import de.BelneVik.ParamDialogs.LogModeActivity;
import de.BelneVik.ParamDialogs.PinChangeActivity;
import de.BelneVik.ParamDialogs.StadionModeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.BluetoothStack;
import standin.FlushController;

import static android.os.Looper.getMainLooper;
import static de.BelneVik.Drive.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the user does from IntroActivity, one test a task, with the stand-in devices answering. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothStack.Adapter.class, BluetoothStack.Device.class})
public class IntroActivityTest
{
	// Listed at positions 0 and 1 of the device list; the row indexes used throughout rely on this
	// order.
	private FlushController plain;
	private FlushController wc1;

	// Runs before each test; devicesInRange clears the registry, so values and received commands
	// from an earlier test do not carry over.
	@Before
	public void inRange()
	{
		FlushController[] devices = devicesInRange();
		plain = devices[0];
		wc1 = devices[1];
	}

	private static ListView list(Activity screen, int id)
	{
		return screen.findViewById(id);
	}

	/** Opens Settings and picks the entry at this position of the list that opens. */
	private static void setting(IntroActivity intro, int position)
	{
		shadowOf(intro).clickMenuItem(R.id.action_settings);
		ActivityController<Activity> options = open(intro);
		pick(list(options.get(), R.id.osel_lv_options), position);
		// The pick's result goes back to IntroActivity only in close, and whatever that starts is
		// left for the caller to open.
		close(intro, options);
	}

	private static void type(Activity editor, int edit, int send, String text)
	{
		((EditText) editor.findViewById(edit)).setText(text);
		// The editor may reject or correct the text, so callers check the field and isFinishing
		// afterwards.
		editor.findViewById(send).performClick();
	}

	private static List<String> log(ActivityController<? extends Activity> screen, int list)
	{
		ListView view = list(screen.get(), list);
		List<String> rows = new ArrayList<>();
		// Reads the adapter's items, not the drawn rows, so the whole log is seen without any
		// layout.
		for (int i = 0; i < view.getCount(); i++)
			rows.add(String.valueOf(view.getItemAtPosition(i)));
		return rows;
	}

	@Test
	public void startShowsTheScreenAndAsksForBluetoothAndLocation()
	{
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertEquals("Velora Setup", intro.getTitle().toString());
		assertEquals("Scan", ((Button) intro.findViewById(R.id.intro_bt_scan)).getText().toString());
		assertFalse(intro.findViewById(R.id.intro_bt_options).isEnabled());
		assertTrue(((CheckBox) intro.findViewById(R.id.cbAutoPair)).isChecked());
		assertEquals(0, list(intro, R.id.listView_bt_devs).getCount());
		// The request to switch Bluetooth on is the first screen IntroActivity starts.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(intro).getNextStartedActivityForResult().intent.getAction());

		String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
		assertArrayEquals(location, shadowOf(intro).getLastRequestedPermission().requestedPermissions);
		// The permission answer is delivered by calling the callback directly with request code 4;
		// a grant and then a denial each show their own toast.
		intro.onRequestPermissionsResult(4, location, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("Location granted: scanning works", ShadowToast.getTextOfLatestToast());
		intro.onRequestPermissionsResult(4, location, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Location denied: scanning cannot find devices", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bluetoothDeclinedClosesTheScreenAndAcceptedIsSwitchedOffAgain()
	{
		// The first instance answers RESULT_CANCELED, and the second answers RESULT_OK with the
		// adapter enabled; each is built fresh so their states do not mix.
		IntroActivity declined = Robolectric.buildActivity(IntroActivity.class).setup().get();
		shadowOf(declined).receiveResult(shadowOf(declined).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertEquals("Bluetooth stays off: closing", ShadowToast.getTextOfLatestToast());
		assertTrue(declined.isFinishing());

		ActivityController<IntroActivity> accepted = Robolectric.buildActivity(IntroActivity.class).setup();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(accepted.get()).receiveResult(
				shadowOf(accepted.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		accepted.pause().stop().destroy();
		assertFalse(adapter.isEnabled());
	}

	@Test
	public void scanListsEachFlushControllerOnceAndEnablesOptions()
	{
		IntroActivity intro = start();
		Button scan = intro.findViewById(R.id.intro_bt_scan);
		scan.performClick();
		assertEquals("Scanning…", intro.getTitle().toString());
		assertEquals("Abort", scan.getText().toString());
		assertEquals(View.VISIBLE, intro.findViewById(R.id.progressBar).getVisibility());

		// Three seconds of looper time let discovery run out, as in Drive.scanned.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Both broadcasts come after discovery: a second report of the first device, and an
		// address unknown to the registry. Neither adds a row, so the count stays at two.
		intro.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, plain.device));
		intro.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("00:80:25:00:00:04")));
		shadowOf(getMainLooper()).idle();
		assertEquals("Select device", intro.getTitle().toString());
		assertEquals("Scan", scan.getText().toString());
		assertEquals(View.GONE, intro.findViewById(R.id.progressBar).getVisibility());
		assertTrue(intro.findViewById(R.id.intro_bt_options).isEnabled());
		assertEquals(2, list(intro, R.id.listView_bt_devs).getCount());
	}

	@Test
	public void scanFindingNothingSaysSoAndScanCanBeAborted()
	{
		FlushController.clear();
		IntroActivity intro = start();
		Button scan = intro.findViewById(R.id.intro_bt_scan);
		scan.performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("No device found", intro.getTitle().toString());
		assertFalse(intro.findViewById(R.id.intro_bt_options).isEnabled());

		// The first click starts a second scan and the second click aborts it; after the abort,
		// Options is enabled although the list is empty.
		scan.performClick();
		scan.performClick();
		assertEquals("Scan", scan.getText().toString());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertTrue(intro.findViewById(R.id.intro_bt_options).isEnabled());
	}

	@Test
	public void rowsShowNameStatusAndSelection()
	{
		// Bonded before the scan, so its row says PIN known, while the unbonded second device says
		// PIN needed.
		shadowOf(plain.device).setBondState(BluetoothDevice.BOND_BONDED);
		IntroActivity intro = scanned();
		ListView devices = list(intro, R.id.listView_bt_devs);
		assertEquals("Velora 01[00:80:25:00:00:01]", row(devices, 0, R.id.textView_dev_name));
		assertEquals("Burda WC 1 02[00:80:25:00:00:02]", row(devices, 1, R.id.textView_dev_name));
		assertEquals("PIN known", status(intro, 0));
		assertEquals("PIN needed", status(intro, 1));

		shadowOf(intro).clickMenuItem(R.id.action_select_none);
		assertFalse(included(intro, 0) || included(intro, 1));
		shadowOf(intro).clickMenuItem(R.id.action_select_all);
		assertTrue(included(intro, 0) && included(intro, 1));
		// Unticks the second device, so the beep reaches only row 0 and row 1 keeps its earlier
		// status.
		devices.getChildAt(1).findViewById(R.id.checkBox_use_dev).performClick();
		shadowOf(intro).clickMenuItem(R.id.action_beep);
		exchanges(intro);
		assertEquals("Transfer OK", status(intro, 0));
		assertEquals("PIN needed", status(intro, 1));
	}

	@Test
	public void beepFromTheOptionsDialogReachesEveryDevice()
	{
		IntroActivity intro = scanned();
		intro.findViewById(R.id.intro_bt_options).performClick();
		AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Five items; item 0 sends the same command as the Beep menu entry.
		assertEquals(5, options.getListView().getCount());
		shadowOf(options).clickOnItem(0);
		exchanges(intro);
		assertTrue(plain.received.contains("HS_PB07D0"));
		assertTrue(wc1.received.contains("HS_PB07D0"));
		assertEquals("Transfer OK", status(intro, 0));
		assertEquals("Transfer OK", status(intro, 1));
	}

	@Test
	public void cleaningFromTheMenuAndMenuIgnoredWhileScanning()
	{
		IntroActivity intro = start();
		intro.findViewById(R.id.intro_bt_scan).performClick();
		// While scanning, the menu reports the click as unhandled and starts no exchange, even
		// after discovery ends.
		assertFalse(shadowOf(intro).clickMenuItem(R.id.action_cleaning));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(intro).peekNextStartedActivityForResult());

		assertTrue(shadowOf(intro).clickMenuItem(R.id.action_cleaning));
		exchanges(intro);
		// The first device records the raw command, and the second stores it as value D.
		assertTrue(plain.received.contains("HS_PD04B0"));
		assertEquals(1200, wc1.value('D'));
	}

	@Test
	public void settingsListsThirteenEntriesOrFiveWhenOnlyWc1sAreIncluded()
	{
		IntroActivity intro = scanned();
		shadowOf(intro).clickMenuItem(R.id.action_settings);
		ActivityController<Activity> options = open(intro);
		assertTrue(options.get() instanceof OptionSelectActivity);
		// With the first device included, the full list of 13 is shown; position 1 returns code
		// 10, which opens FlushTimeActivity with iIsWC1 set to 0.
		assertEquals(13, list(options.get(), R.id.osel_lv_options).getCount());
		pick(list(options.get(), R.id.osel_lv_options), 1);
		assertEquals(10, shadowOf(options.get()).getResultIntent().getIntExtra("iResult", -1));
		close(intro, options);
		Intent editor = shadowOf(intro).getNextStartedActivityForResult().intent;
		assertEquals(FlushTimeActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(0, editor.getIntExtra("iIsWC1", -1));

		// Unticking the first device leaves only the WC1, which switches to
		// WC1OptionSelectActivity and its own codes: position 2 returns 20.
		list(intro, R.id.listView_bt_devs).getChildAt(0).findViewById(R.id.checkBox_use_dev).performClick();
		shadowOf(intro).clickMenuItem(R.id.action_settings);
		options = open(intro);
		assertTrue(options.get() instanceof WC1OptionSelectActivity);
		assertEquals(5, list(options.get(), R.id.osel_lv_options).getCount());
		pick(list(options.get(), R.id.osel_lv_options), 2);
		assertEquals(20, shadowOf(options.get()).getResultIntent().getIntExtra("iResult", -1));
	}

	@Test
	public void flushTimeTypedInReachesEveryDeviceAndBecomesTheNextDefault()
	{
		IntroActivity intro = scanned();
		setting(intro, 1);
		ActivityController<Activity> editor = open(intro);
		// The editor changes 4 to 5 and stays open, so only the second entry, 9, is sent.
		type(editor.get(), R.id.tflush_ed_s, R.id.tflush_bt_send, "4");
		assertEquals("5", ((EditText) editor.get().findViewById(R.id.tflush_ed_s)).getText().toString());
		assertFalse(editor.get().isFinishing());
		type(editor.get(), R.id.tflush_ed_s, R.id.tflush_bt_send, "9");
		close(intro, editor);
		exchanges(intro);
		assertEquals(9, plain.value('F'));
		assertEquals(9, wc1.value('F'));
		assertEquals("Transfer OK", status(intro, 0));
		assertEquals("Transfer OK", status(intro, 1));

		// The value just sent comes back as iDefault when the editor is opened again.
		setting(intro, 1);
		assertEquals(9, shadowOf(intro).getNextStartedActivityForResult().intent.getIntExtra("iDefault", -1));
	}

	@Test
	public void pinEditorTurnsAutoPairOffAndSendsThePinInDecimal()
	{
		IntroActivity intro = scanned();
		// Choosing the PIN editor unticks auto pair before the editor even opens.
		setting(intro, 12);
		assertFalse(((CheckBox) intro.findViewById(R.id.cbAutoPair)).isChecked());
		ActivityController<Activity> editor = open(intro);
		assertTrue(editor.get() instanceof PinChangeActivity);
		type(editor.get(), R.id.pinch_ed_s, R.id.pinch_bt_send, "4321");
		close(intro, editor);
		exchanges(intro);
		assertTrue(plain.received.contains("HS_PI4321"));
		assertEquals(4321, wc1.value('I'));
		// With auto pair off, IntroActivity sets no PIN on the device.
		assertNull(shadowOf(plain.device).getPin());
	}

	@Test
	public void stadionModeSwitchedOffReachesThePlainDeviceWhileTheWc1RefusesIt()
	{
		IntroActivity intro = scanned();
		setting(intro, 3);
		ActivityController<Activity> editor = open(intro);
		assertTrue(editor.get() instanceof StadionModeActivity);
		ToggleButton on = editor.get().findViewById(R.id.smode_tb_on);
		// The toggle starts on; one click switches it off, so S becomes 0 on the device that
		// accepts it.
		assertTrue(on.isChecked());
		on.performClick();
		editor.get().findViewById(R.id.smode_bt_send).performClick();
		close(intro, editor);

		// The two exchanges are opened by hand instead of through exchanges, so the second one's
		// log can be read before it closes.
		ActivityController<Activity> first = open(intro);
		await(first.get()::isFinishing);
		close(intro, first);
		ActivityController<Activity> second = open(intro);
		await(second.get()::isFinishing);
		// The second device answers the command with NAK, which turns its row into Transfer error.
		assertTrue(log(second, R.id.listView_ftc_log).contains("rx:<NAK>"));
		close(intro, second);
		assertEquals(0, plain.value('S'));
		assertEquals("Transfer OK", status(intro, 0));
		assertEquals("Transfer error", status(intro, 1));
	}

	@Test
	public void logModeReachedByCode16IsSent()
	{
		IntroActivity intro = scanned();
		shadowOf(intro).clickMenuItem(R.id.action_settings);
		Intent options = shadowOf(intro).getNextStartedActivityForResult().intent;
		// Skips the options list and hands back code 16 directly, as if that entry had been
		// picked.
		shadowOf(intro).receiveResult(options, Activity.RESULT_OK, new Intent().putExtra("iResult", 16));
		ActivityController<Activity> editor = open(intro);
		assertTrue(editor.get() instanceof LogModeActivity);
		// Radio 0 is the preselected mode; choosing radio 2 results in value 2 on both devices.
		assertTrue(((RadioButton) editor.get().findViewById(R.id.lmode_radio0)).isChecked());
		editor.get().findViewById(R.id.lmode_radio2).performClick();
		editor.get().findViewById(R.id.lmode_bt_send).performClick();
		close(intro, editor);
		exchanges(intro);
		assertEquals(2, plain.value('L'));
		assertEquals(2, wc1.value('L'));

		// the devices now stream readings, and a later exchange still ends
		shadowOf(intro).clickMenuItem(R.id.action_beep);
		exchanges(intro);
		assertEquals("Transfer OK", status(intro, 0));
	}

	@Test
	public void directCommandsReachEveryIncludedDevice()
	{
		IntroActivity intro = scanned();
		// Only the first device stays included; positions 6, 7, 9 and 10 each send one of the
		// commands in sent, matched by index.
		list(intro, R.id.listView_bt_devs).getChildAt(1).findViewById(R.id.checkBox_use_dev).performClick();
		int[] positions = {6, 7, 9, 10};
		String[] sent = {"HS_P!0000", "HS_PP0000", "HS_PA0000", "HS_PR0000"};
		// F starts at 11 and ends at 7, and U ends at 1, so the commands changed stored values and
		// were not only recorded.
		plain.set('F', 11);
		for (int i = 0; i < positions.length; i++) {
			setting(intro, positions[i]);
			exchanges(intro);
			assertTrue(sent[i], plain.received.contains(sent[i]));
		}
		assertEquals(1, plain.value('U'));
		assertEquals(7, plain.value('F'));
		assertTrue(wc1.received.isEmpty());
	}

	@Test
	public void unbondedDeviceGetsPin1904AndItsExchangeRunsOnceBonded()
	{
		IntroActivity intro = scanned();
		shadowOf(intro).clickMenuItem(R.id.action_beep);
		// Unbonded devices are paired first, so the beep starts no exchange until the looper has
		// run the bonding.
		assertNull(shadowOf(intro).peekNextStartedActivityForResult());
		shadowOf(getMainLooper()).idle();
		// Auto pair is on by default, and the PIN given is 1904.
		assertEquals("1904", new String(shadowOf(plain.device).getPin()));
		assertEquals(BluetoothDevice.BOND_BONDED, plain.device.getBondState());
		exchanges(intro);
		assertTrue(plain.received.contains("HS_PB07D0"));
		assertEquals(BluetoothDevice.BOND_BONDED, wc1.device.getBondState());

		// The broadcast carries no device, only the bond states; moving from bonded to none shows
		// the unpaired toast.
		intro.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
				.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED));
		shadowOf(getMainLooper()).idle();
		assertEquals("Device unpaired", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedBondingMarksTheRowAndTheSequenceGoesOn()
	{
		plain.set('I', 4321);
		IntroActivity intro = scanned();
		shadowOf(intro).clickMenuItem(R.id.action_beep);
		shadowOf(getMainLooper()).idle();
		assertEquals(BluetoothDevice.BOND_NONE, plain.device.getBondState());
		exchanges(intro);
		assertTrue(wc1.received.contains("HS_PB07D0"));
		assertEquals("Transfer error", status(intro, 0));
		assertEquals("Transfer OK", status(intro, 1));
	}

	@Test
	public void configurationReadOutListsTheDevicesParameters()
	{
		// The preset F of 9 reappears in the read-out's flush time row.
		plain.set('F', 9);
		IntroActivity intro = scanned();
		// Unticking the WC1 leaves the first device, so ConfigListActivity reads it out.
		list(intro, R.id.listView_bt_devs).getChildAt(1).findViewById(R.id.checkBox_use_dev).performClick();
		setting(intro, 0);
		ActivityController<Activity> readOut = open(intro);
		assertTrue(readOut.get() instanceof ConfigListActivity);
		// await idles the looper between polls, so the reader thread's answers reach the screen
		// one by one.
		await(() -> log(readOut, R.id.conf_lv_params).size() >= 10);
		assertEquals(List.of("Connected to Velora 01 [#1]", "Firmware V2.3", "Flush time: 9 s", "Cool time: 40 s", "Stadion mode: on",
				"Trigger delay: 12 s", "Trigger level: 50", "Auto flush: 24 h", "Supply voltage: 3300",
				"U-drop on voltage: 2900"), log(readOut, R.id.conf_lv_params).subList(0, 10));
		close(intro, readOut);
		assertEquals("Transfer OK", status(intro, 0));
		// nothing of the closed screen stays scheduled
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		// A zero next-task time means nothing is queued, so the watchdog of the finished read-out
		// is not left pending.
		assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void wc1ReadOutListsRfSignaturesAndUseCount()
	{
		IntroActivity intro = scanned();
		// Unticking the first device leaves only the WC1, which WC1ConfigListActivity reads out
		// with its shorter list of 7 rows.
		list(intro, R.id.listView_bt_devs).getChildAt(0).findViewById(R.id.checkBox_use_dev).performClick();
		setting(intro, 0);
		ActivityController<Activity> readOut = open(intro);
		assertTrue(readOut.get() instanceof WC1ConfigListActivity);
		await(() -> log(readOut, R.id.conf_lv_params).size() >= 7);
		assertEquals(List.of("Connected to Burda WC 1 02 [#2]", "Firmware V2.3", "Flush time: 7 s", "Auto flush: 24 h",
				"RF signature HS: (not paired)", "RF signature NB: (not paired)", "Use count: 0"),
				log(readOut, R.id.conf_lv_params).subList(0, 7));
		close(intro, readOut);
		assertEquals("Transfer OK", status(intro, 1));
	}

	private static List<?> graph(Activity logger)
	{
		// Reads the data list of the graph view, the first child of the graph layout, by
		// reflection.
		View view = ((RelativeLayout) logger.findViewById(R.id.log_layout_graph)).getChildAt(0);
		return ReflectionHelpers.getField(view, "mLogData");
	}

	private static int value(Object entry)
	{
		// Each entry keeps its reading in mValue.
		return ReflectionHelpers.<Integer>getField(entry, "mValue");
	}

	@Test
	public void loggerPlotsReadingsAndTurnsLoggingOffWhenLeft()
	{
		IntroActivity intro = scanned();
		setting(intro, 11);
		ActivityController<Activity> logger = open(intro);
		assertTrue(logger.get() instanceof LoggerActivity);
		// The first three readings arrive in order, and the first is marked with phase N.
		await(() -> graph(logger.get()).size() >= 3);
		assertEquals(List.of(150, 361, 500), graph(logger.get()).subList(0, 3).stream().map(IntroActivityTest::value).toList());
		assertEquals('N', (char) ReflectionHelpers.<Character>getField(graph(logger.get()).get(0), "mPhase"));

		// Switching to sensor 2 clears the graph to at most one entry before new readings arrive;
		// logging stays in mode 2 meanwhile.
		shadowOf(logger.get()).clickMenuItem(R.id.action_sensor2);
		assertTrue(graph(logger.get()).size() <= 1);
		await(() -> graph(logger.get()).size() >= 3);
		assertEquals(2, plain.value('L'));
		List<?> sensor2 = graph(logger.get());
		assertTrue(value(sensor2.get(sensor2.size() - 1)) < 200);

		// Leaving the logger sets L back to 0 on the device.
		close(intro, logger);
		assertEquals(0, plain.value('L'));
	}

	@Test
	public void loggerClosesAfterTenSecondsWithoutData() throws InterruptedException
	{
		IntroActivity intro = scanned();
		setting(intro, 11);
		ActivityController<Activity> logger = open(intro);
		await(() -> graph(logger.get()).size() >= 1);
		// From here the device sends nothing; 400 ms of wall time let data already on its way
		// arrive before the looper is idled.
		plain.answering = false;
		Thread.sleep(400);
		shadowOf(getMainLooper()).idle();
		// The time limit restarts with the last data, so 9900 ms later the screen is still open,
		// and 100 ms more, ten seconds in all, closes it.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(9900));
		assertFalse(logger.get().isFinishing());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(logger.get().isFinishing());
	}

	@Test
	public void failedConnectMarksTheRowAndTheSequenceGoesOn()
	{
		// The first device cannot be connected, so its exchange logs the failure and finishes, and
		// exchanges goes on with the second.
		plain.reachable = false;
		IntroActivity intro = scanned();
		setting(intro, 6);
		ActivityController<Activity> first = open(intro);
		await(first.get()::isFinishing);
		assertTrue(log(first, R.id.listView_ftc_log).contains("Unable to connect to the device"));
		close(intro, first);
		exchanges(intro);
		assertEquals("Transfer error", status(intro, 0));
		assertEquals("Transfer OK", status(intro, 1));
		// Position 6 sets U to 1 on the second device.
		assertEquals(1, wc1.value('U'));
	}

	@Test
	public void watchdogTimeoutFailsTheReadOut()
	{
		// The first device connects but never answers; the WC1 is unticked so only the first
		// device is read out.
		plain.answering = false;
		IntroActivity intro = scanned();
		list(intro, R.id.listView_bt_devs).getChildAt(1).findViewById(R.id.checkBox_use_dev).performClick();
		setting(intro, 0);
		ActivityController<Activity> readOut = open(intro);
		// The first log row appears once connected; 20 s of looper time then pass the watchdog's
		// limit.
		await(() -> !log(readOut, R.id.conf_lv_params).isEmpty());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(readOut.get()).getResultCode());
		assertTrue(log(readOut, R.id.conf_lv_params).contains("The device did not answer in time"));
		close(intro, readOut);
		assertEquals("Transfer error", status(intro, 0));
	}
}

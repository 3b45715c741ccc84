package de.BelneVik;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.FlushController;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Plays Android's and the user's part around the program's screens in the tests. */
final class Drive
{
	static final String PLAIN = "00:80:25:00:00:01";
	static final String WC1 = "00:80:25:00:00:02";

	private Drive() {}

	/** Two stand-in devices and a third that is no flush controller, in range. */
	static FlushController[] devicesInRange()
	{
		FlushController.clear();
		FlushController.put("00:80:25:00:00:03", "Headset 03");
		return new FlushController[] {
				FlushController.put(PLAIN, "Burda 01"), FlushController.put(WC1, "BurdaWC1 02") };
	}

	/** Starts IntroActivity and accepts its request to switch Bluetooth on. */
	static IntroActivity start()
	{
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		IntentForResult request = shadowOf(intro).getNextStartedActivityForResult();
		// the location request is answered through onRequestPermissionsResult, not here
		shadowOf(intro).getNextStartedActivityForResult();
		shadowOf(intro).receiveResult(request.intent, Activity.RESULT_OK, null);
		return intro;
	}

	/** Presses Scan and lets discovery run to its end. */
	static IntroActivity scanned()
	{
		IntroActivity intro = start();
		intro.findViewById(R.id.intro_bt_scan).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		return intro;
	}

	static void await(BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 15000;
		shadowOf(getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(getMainLooper()).idle();
		}
	}

	/** Opens the screen that the parent started last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> open(Activity parent)
	{
		shadowOf(getMainLooper()).idle();
		Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Leaves the screen (as Back does, when it is still open) and hands its result back. */
	static void close(Activity parent, ActivityController<? extends Activity> screen)
	{
		Activity child = screen.get();
		if (!child.isFinishing())
			child.finish();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		screen.pause().stop().destroy();
		shadowOf(getMainLooper()).idle();
	}

	/** Runs every exchange that the parent starts, each to its end, until none is left. */
	static void exchanges(Activity parent)
	{
		shadowOf(getMainLooper()).idle();
		while (shadowOf(parent).peekNextStartedActivityForResult() != null) {
			ActivityController<Activity> screen = open(parent);
			await(screen.get()::isFinishing);
			close(parent, screen);
		}
	}

	/** The text of a view in a row of a list. */
	static String row(ListView list, int position, int id)
	{
		shadowOf(list).populateItems();
		View row = list.getChildAt(position);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String status(IntroActivity intro, int position)
	{
		return row(intro.findViewById(R.id.listView_bt_devs), position, R.id.textView_status_info);
	}

	static boolean included(IntroActivity intro, int position)
	{
		ListView list = intro.findViewById(R.id.listView_bt_devs);
		shadowOf(list).populateItems();
		return ((CheckBox) list.getChildAt(position).findViewById(R.id.checkBox_use_dev)).isChecked();
	}

	/** Picks the entry at a position of a list screen's list. */
	static void pick(ListView list, int position)
	{
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
	}
}

/*
 * Starts the program as Android would, in Robolectric (the Android host this machine lacks), with
 * two stand-in devices in range and a third whose name is no device's. It does the host's part
 * only: it switches Bluetooth on as a user accepting the request would, presses Scan once, lets
 * discovery run and prints the title and the rows the device list then shows.
 * Run: mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.BelneVik.IntroActivity;
import de.BelneVik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothStack.Adapter.class, BluetoothStack.Device.class})
public class Launcher
{
	@Test
	public void start()
	{
		FlushController.put("00:80:25:00:00:01", "Burda 01");
		FlushController.put("00:80:25:00:00:02", "BurdaWC1 02");
		FlushController.put("00:80:25:00:00:03", "Headset 03");

		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		ShadowActivity screen = shadowOf(intro);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

		intro.findViewById(R.id.intro_bt_scan).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

		System.out.println("Title: " + intro.getTitle());
		ListView list = intro.findViewById(R.id.listView_bt_devs);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("Row " + (i + 1) + ": "
					+ ((TextView) row.findViewById(R.id.textView_dev_name)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.textView_status_info)).getText());
		}
	}
}

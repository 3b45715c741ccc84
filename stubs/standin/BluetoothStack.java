/*
 * Stand-in for the part of the phone's Bluetooth stack that Robolectric leaves out: discovery
 * reports each FlushController in range (ACTION_FOUND) and then ACTION_DISCOVERY_FINISHED;
 * bonding sends ACTION_PAIRING_REQUEST and then ACTION_BOND_STATE_CHANGED, bonded when the PIN
 * that the app set is the device's; each RFCOMM link gets a socket of its own that the device in
 * range serves. Tests and the launcher name both shadows in @Config(shadows = ...).
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

public class BluetoothStack
{
	private static final long FOUND_AFTER_MS = 1000;
	private static final long FINISHED_AFTER_MS = 2000;

	private static void broadcast(Intent intent)
	{
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(intent);
	}

	@Implements(BluetoothAdapter.class)
	public static class Adapter extends ShadowBluetoothAdapter
	{
		private Handler handler;
		private final Runnable found = new Runnable() {
			public void run() {
				for (FlushController c : FlushController.inRange())
					broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
							.putExtra(BluetoothDevice.EXTRA_DEVICE, c.device));
			}
		};
		private final Runnable finished = new Runnable() {
			public void run() {
				cancelDiscovery();
			}
		};

		@Implementation
		protected boolean startDiscovery()
		{
			if (handler == null)
				handler = new Handler(Looper.getMainLooper());
			super.startDiscovery();
			broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
			handler.postDelayed(found, FOUND_AFTER_MS);
			handler.postDelayed(finished, FINISHED_AFTER_MS);
			return true;
		}

		@Implementation
		protected boolean cancelDiscovery()
		{
			if (isDiscovering()) {
				handler.removeCallbacks(found);
				handler.removeCallbacks(finished);
				super.cancelDiscovery();
				broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			}
			return true;
		}
	}

	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice
	{
		@RealObject
		private BluetoothDevice real;

		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException
		{
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			FlushController controller = FlushController.at(real.getAddress());
			if (controller != null)
				controller.serve(socket);
			else
				socket.close();
			return socket;
		}

		@Implementation
		protected boolean createBond()
		{
			setBondState(BluetoothDevice.BOND_BONDING);
			broadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, real)
					.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN));
			// runs after the app has answered the pairing request
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					FlushController controller = FlushController.at(real.getAddress());
					byte[] pin = getPin();
					boolean bonded = controller != null && pin != null
							&& new String(pin).equals(String.valueOf(controller.value('I')));
					setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
					broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
							.putExtra(BluetoothDevice.EXTRA_DEVICE, real)
							.putExtra(BluetoothDevice.EXTRA_BOND_STATE, getBondState())
							.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
				}
			});
			return true;
		}
	}
}

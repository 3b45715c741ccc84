/*
 * Stand-in for a flush controller, the device that the app sets up and that this machine lacks.
 * It serves the app's serial links, one after another, with the protocol of Flowtronik.java: it
 * reads frames ("\r" + text + two hex digits of checksum + "\r"), keeps what a put HS_P<letter>
 * sets (four hex digits, the PIN I in decimal), answers a get HS_G<letter> with the kept value in
 * four hex digits (the RF signatures X and Y in sixteen, all F while not paired), a bad checksum
 * or a letter it does not know with <NAK>, and while log mode L is 1 or 2 it sends a reading
 * "HHHH:P" (value, phase letter) every 300 ms. Every answer ends in "\r\n". A WC1 (its name starts
 * with "BurdaWC1") has no cool time, stadion, trigger, plopp or U-drop letters: it NAKs them.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlushController
{
	private static final Map<String, FlushController> IN_RANGE = new LinkedHashMap<>();
	// Settings that a put keeps and a get reads back, with the values "all defaults" restores.
	private static final String SETTINGS = "FCSTHD5M";
	private static final int[] DEFAULTS = {7, 40, 1, 12, 24, 1200, 50, 0};
	private static final String NOT_PAIRED = "FFFFFFFFFFFFFFFF";
	private static final String PHASES = "NNNNWWWSSO";
	private static final String NOT_ON_WC1 = "CST5P34";

	public final BluetoothDevice device;
	/** False: the device is out of reach, so a link to it cannot connect. */
	public volatile boolean reachable = true;
	/** False: the device keeps its links open but sends nothing. */
	public volatile boolean answering = true;
	/** The text of every frame with a good checksum, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final Map<Character, Integer> values = new HashMap<>();
	private final boolean wc1;
	private int readings = 0;

	private FlushController(BluetoothDevice device, boolean wc1)
	{
		this.device = device;
		this.wc1 = wc1;
		allDefaults();
		values.put('L', 0);
		values.put('I', 1904);
		values.put('V', 23);
		values.put('B', 3300);
		values.put('3', 2900);
		values.put('4', 2700);
		values.put('U', 0);
	}

	/** Puts a device with this address and name in range of the adapter. */
	public static synchronized FlushController put(String address, String name)
	{
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
		FlushController controller = new FlushController(device, name.startsWith("BurdaWC1"));
		IN_RANGE.put(address, controller);
		return controller;
	}

	public static synchronized Collection<FlushController> inRange()
	{
		return new ArrayList<>(IN_RANGE.values());
	}

	public static synchronized FlushController at(String address)
	{
		return IN_RANGE.get(address);
	}

	public static synchronized void clear()
	{
		IN_RANGE.clear();
	}

	public synchronized int value(char letter)
	{
		return values.get(letter);
	}

	public synchronized void set(char letter, int value)
	{
		values.put(letter, value);
	}

	private void allDefaults()
	{
		for (int i = 0; i < SETTINGS.length(); i++)
			values.put(SETTINGS.charAt(i), DEFAULTS[i]);
	}

	/** Takes the app's end of a new link: served once the app connects, refused when out of reach. */
	void serve(final BluetoothSocket socket) throws IOException
	{
		if (!reachable) {
			socket.close();
			return;
		}
		final ShadowBluetoothSocket end = Shadow.extract(socket);
		Thread link = new Thread(new Runnable() {
			public void run() {
				link(socket, end.getOutputStreamSink(), end.getInputStreamFeeder());
			}
		}, "FlushController " + device.getAddress());
		link.setDaemon(true);
		link.start();
	}

	// Lives as long as the link: its thread is the one that writes to the app.
	private void link(BluetoothSocket socket, InputStream in, OutputStream out)
	{
		StringBuilder frame = new StringBuilder();
		long nextReading = 0;
		try {
			while (!socket.isConnected())
				Thread.sleep(10);
			while (socket.isConnected()) {
				while (in.available() > 0) {
					char c = (char) in.read();
					if (c == '\r') {
						if (frame.length() > 0 && answering)
							send(out, answer(frame.toString()));
						frame.setLength(0);
					} else if (c != '\n') {
						frame.append(c);
					}
				}
				int logMode = value('L');
				if (logMode != 0 && answering && System.currentTimeMillis() >= nextReading) {
					send(out, reading(logMode));
					nextReading = System.currentTimeMillis() + 300;
				}
				Thread.sleep(10);
			}
		} catch (IOException | InterruptedException e) {
			// the app's end of the link is gone
		}
	}

	// flush wakes the app's reader at once
	private static void send(OutputStream out, String line) throws IOException
	{
		out.write(line.getBytes());
		out.flush();
	}

	synchronized String answer(String frame)
	{
		if (frame.length() < 7)
			return "<NAK>\r\n";
		String text = frame.substring(0, frame.length() - 2);
		int sum = 0;
		for (int i = 0; i < text.length(); i++)
			sum += text.charAt(i);
		if (!String.format("%02X", sum & 0xFF).equals(frame.substring(frame.length() - 2)))
			return "<NAK>\r\n";
		received.add(text);
		char letter = text.charAt(4);
		String arg = text.substring(5);
		if (wc1 && NOT_ON_WC1.indexOf(letter) >= 0)
			return "<NAK>\r\n";
		if (text.startsWith("HS_G") && arg.isEmpty()) {
			if (letter == 'X' || letter == 'Y')
				return NOT_PAIRED + "\r\n";
			if (values.containsKey(letter))
				return String.format("%04X\r\n", values.get(letter));
		} else if (text.startsWith("HS_P")) {
			int value;
			try {
				value = (letter == 'I') ? Integer.parseInt(arg) : Integer.parseInt(arg, 16);
			} catch (NumberFormatException e) {
				return "<NAK>\r\n";
			}
			if (letter != 'I' && arg.length() != 4)
				return "<NAK>\r\n";
			if (SETTINGS.indexOf(letter) >= 0 || letter == 'L' || letter == 'I')
				values.put(letter, value);
			else if (letter == '!')
				values.put('U', values.get('U') + 1);
			else if (letter == 'A')
				allDefaults();
			else if (letter == 'R')
				values.put('L', 0);
			else if (letter != 'P' && letter != 'B')
				return "<NAK>\r\n";
			return "<ACK>\r\n";
		}
		return "<NAK>\r\n";
	}

	// Sensor 1 swings between 150 and 749, sensor 2 between 40 and 199.
	private synchronized String reading(int logMode)
	{
		int n = readings++;
		int value = (logMode == 1) ? 150 + (n * 211) % 600 : 40 + (n * 17) % 160;
		return String.format("%04X:%c\r\n", value, PHASES.charAt(n % PHASES.length()));
	}
}

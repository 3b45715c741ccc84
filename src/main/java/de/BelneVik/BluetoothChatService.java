/*
 * Holds at most one RFCOMM link and reports its life to a handler. connect stops the previous
 * link; then a new thread opens the socket, publishes it under the object lock, posts the device
 * name and the connected state, and loops reading. mLink is a generation counter that all of this
 * shares: stop bumps it, and each thread checks its own number before it touches shared state or
 * posts, so a closed link stays silent. write runs under the same lock and only while connected.
 */
package de.BelneVik;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial (RFCOMM) link to one device: connects on a thread of its own, then reads on another and
 * reports to the handler: 1 state changed (arg1), 2 data read (obj the bytes, arg1 their count,
 * "BTdata" the text), 3 data written (obj), 4 device name ("device_name"), 6 connection lost,
 * 7 unable to connect.
 */
public class BluetoothChatService
{
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Handler mHandler;
	private int mState = STATE_NONE;
	private BluetoothSocket mSocket;
	private OutputStream mOutStream;
	// Each connect starts a new link; a thread of an older one reports nothing.
	private int mLink = 0;

	public BluetoothChatService(Context context, Handler handler)
	{
		mHandler = handler;
	}

	public synchronized int getState()
	{
		return mState;
	}

	/**
	 * Returns false for a stale link, and callers post their 6 or 7 only when it returns true.
	 */
	private synchronized boolean setState(int link, int state)
	{
		if (link != mLink)
			return false;
		mState = state;
		mHandler.obtainMessage(1, state, -1).sendToTarget();
		return true;
	}

	public synchronized void connect(final BluetoothDevice device)
	{
		// stop bumps mLink first, so the number captured next belongs to this link alone and the
		// old thread falls silent.
		stop();
		final int link = mLink;
		setState(link, STATE_CONNECTING);
		new Thread(new Runnable() {
			public void run() {
				runLink(link, device);
			}
		}).start();
	}

	private void runLink(int link, BluetoothDevice device)
	{
		BluetoothSocket socket = null;
		InputStream in;
		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			// The blocking connect runs outside the lock, so stop and write are not held up
			// meanwhile.
			socket.connect();
			in = socket.getInputStream();
			synchronized (this) {
				// stop ran during the connect; this socket was never published, so it is closed
				// here.
				if (link != mLink) {
					socket.close();
					return;
				}
				mSocket = socket;
				mOutStream = socket.getOutputStream();
			}
		} catch (IOException e) {
			closeQuietly(socket);
			if (setState(link, STATE_NONE))
				mHandler.obtainMessage(7).sendToTarget();
			return;
		}
		Message msg = mHandler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		msg.sendToTarget();
		setState(link, STATE_CONNECTED);

		byte[] buffer = new byte[1024];
		try {
			while (true) {
				int bytes = in.read(buffer);
				if (bytes < 0)
					throw new IOException("end of stream");
				synchronized (this) {
					if (link != mLink)
						return;
					// Copied because buffer is reused by the next read; each message holds at most
					// 1024 bytes.
					msg = mHandler.obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes));
					bundle = new Bundle();
					bundle.putString("BTdata", new String(buffer, 0, bytes));
					msg.setData(bundle);
					msg.sendToTarget();
				}
			}
		} catch (IOException e) {
			if (setState(link, STATE_NONE))
				mHandler.obtainMessage(6).sendToTarget();
		}
	}

	public synchronized void stop()
	{
		closeQuietly(mSocket);
		mSocket = null;
		mOutStream = null;
		// Invalidates every running link thread; a read blocked on the closed socket then fails,
		// and that thread posts nothing.
		mLink++;
		if (mState != STATE_NONE) {
			mState = STATE_NONE;
			mHandler.obtainMessage(1, STATE_NONE, -1).sendToTarget();
		}
	}

	public synchronized boolean write(byte[] out)
	{
		if (mState != STATE_CONNECTED)
			return false;
		try {
			mOutStream.write(out);
			mOutStream.flush();
		} catch (IOException e) {
			return false;
		}
		mHandler.obtainMessage(3, -1, -1, out).sendToTarget();
		return true;
	}

	private static void closeQuietly(BluetoothSocket socket)
	{
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}

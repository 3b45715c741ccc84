/*
 * Turns the numbered messages of a BluetoothChatService into listener calls on the main thread,
 * and can add line ends to outgoing data. setupService creates that service and must come before
 * connect, which uses it without a check; while it is missing, the other calls do nothing or
 * report STATE_NONE. The mConnected flag makes a link that never came up report only
 * onDeviceConnectionFailed, not a disconnect.
 */
package de.BelneVik.BlueTooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.BelneVik.BluetoothChatService;

/**
 * Serial port profile link with listener callbacks, run over BluetoothChatService. The text handed
 * to the data listener keeps its line ends.
 */
public class BluetoothSPP
{
	public interface OnDataReceivedListener
	{
		void onDataReceived(byte[] data, String message);
	}

	public interface BluetoothConnectionListener
	{
		void onDeviceConnected(String name, String address);
		void onDeviceDisconnected();
		void onDeviceConnectionFailed();
	}

	private final Context mContext;
	private BluetoothChatService mChatService = null;
	private OnDataReceivedListener mDataListener = null;
	private BluetoothConnectionListener mConnectionListener = null;
	private String mDeviceName = null;
	private String mDeviceAddress = null;
	private boolean mConnected = false;

	/**
	 * Bound to the main looper, so every listener call runs on the main thread, whatever thread
	 * the service posts from.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // data read
				if (mDataListener != null)
					mDataListener.onDataReceived((byte[]) msg.obj, msg.getData().getString("BTdata"));
				break;
			// The service posts the name before the connected state, so onDeviceConnected below
			// already sees it.
			case 4: // device name
				mDeviceName = msg.getData().getString("device_name");
				break;
			case 1: // state changed
				if (msg.arg1 == BluetoothChatService.STATE_CONNECTED) {
					mConnected = true;
					if (mConnectionListener != null)
						mConnectionListener.onDeviceConnected(mDeviceName, mDeviceAddress);
				} else if (msg.arg1 == BluetoothChatService.STATE_NONE && mConnected) {
					mConnected = false;
					if (mConnectionListener != null)
						mConnectionListener.onDeviceDisconnected();
				}
				break;
			case 7: // unable to connect
				if (mConnectionListener != null)
					mConnectionListener.onDeviceConnectionFailed();
				break;
			}
		}
	};

	public BluetoothSPP(Context context)
	{
		mContext = context;
	}

	public void setOnDataReceivedListener(OnDataReceivedListener listener)
	{
		mDataListener = listener;
	}

	public void setBluetoothConnectionListener(BluetoothConnectionListener listener)
	{
		mConnectionListener = listener;
	}

	public boolean isServiceAvailable()
	{
		return mChatService != null;
	}

	public void setupService()
	{
		mChatService = new BluetoothChatService(mContext, mHandler);
	}

	public void startService(boolean isAndroid)
	{
		// The service listens for no incoming link; connect opens the outgoing one.
	}

	public void connect(BluetoothDevice device)
	{
		// Kept here because the service's messages carry the device name but no address.
		mDeviceAddress = device.getAddress();
		mChatService.connect(device);
	}

	public int getServiceState()
	{
		return (mChatService == null) ? BluetoothChatService.STATE_NONE : mChatService.getState();
	}

	public void disconnect()
	{
		if (mChatService != null)
			mChatService.stop();
	}

	public void send(byte[] data, boolean crlf)
	{
		if (mChatService == null)
			return;
		// For example, three bytes become five: the data, then 13 and 10.
		if (crlf) {
			byte[] line = new byte[data.length + 2];
			System.arraycopy(data, 0, line, 0, data.length);
			line[data.length] = '\r';
			line[data.length + 1] = '\n';
			data = line;
		}
		mChatService.write(data);
	}
}

package de.BelneVik;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener once, on the main thread, when neither Restart nor Cancel came within the
 * time given to Start.
 */
public class CommWatchdog
{
	public interface OnWatchDogTimeoutListener
	{
		void onWatchDogTimeout();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnWatchDogTimeoutListener mListener;
	private int mTimeout_ms;

	private final Runnable mTimeout = new Runnable() {
		public void run() {
			if (mListener != null)
				mListener.onWatchDogTimeout();
		}
	};

	public void setOnWatchDogTimeoutListener(OnWatchDogTimeoutListener listener)
	{
		mListener = listener;
	}

	public void Start(int timeout_ms)
	{
		mTimeout_ms = timeout_ms;
		Restart();
	}

	public void Restart()
	{
		mHandler.removeCallbacks(mTimeout);
		mHandler.postDelayed(mTimeout, mTimeout_ms);
	}

	public void Cancel()
	{
		mHandler.removeCallbacks(mTimeout);
	}
}

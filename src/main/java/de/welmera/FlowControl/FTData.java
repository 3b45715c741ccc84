/*
 * Holds one editable parameter set, filled with defaults on construction, and the shared
 * FlowtronicList of found devices. The min and max constants give the ranges that input screens
 * clamp values to.
 */
package de.welmera.FlowControl;

public class FTData
{
	//Current Parameter Set(s)
	
	public int mFlushTime_s;
	public int mCoolTime_s;
	public int mStadionMode;
	public int mTriggDly_s;
	public int mTriggLevel;
	public int mAutoFlush_h;
	public int mLoggerMode;
	public int mCleanTime_s;
	public int mAutoTrigg_h;
	public int mNewPIN;
	
//One stop shop device collection is described here
	public FlowtronicList mFlowtronicList;

	//Parameter-Related Constants
	
	public static final int FLUSH_TIME_MIN=5;
	/**
	 * FlushTimeActivity checks entered values against this range.
	 */
	public static final int FLUSH_TIME_MAX=12;
	public static final int COOL_TIME_MIN=8;
	public static final int COOL_TIME_MAX=60;
	public static final int TRIGG_LEVEL_MIN=20;
	public static final int TRIGG_LEVEL_MAX=100;
	public static final int AUTO_TRIGG_MIN=1;
	public static final int AUTO_TRIGG_MAX=30000;

	public static final int TRIGG_TIME_MIN=8;
	public static final int TRIGG_TIME_MAX=60;
	
	
	public FTData()
	{
		mFlowtronicList = new FlowtronicList();
		//init
		setDefaults();
	}
	
	/**
	 * Each default lies inside its range, for example flush time 7 within 5..12 and cool time 40
	 * within 8..60.
	 */
	private void setDefaults()
	{
		mFlushTime_s=7;
		mCoolTime_s=40;
		mStadionMode=1;
		mTriggDly_s=12;
		mTriggLevel=50;
		mAutoFlush_h=24;
		mLoggerMode=0;
		mCleanTime_s=1200;
		mAutoTrigg_h=24;
		mNewPIN=1904;
	}
}

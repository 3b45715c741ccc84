/*
 * Holds one set of device parameters, starting from fixed defaults, together with the list of
 * found devices; the static MIN/MAX pairs give bounds that callers can check values against.
 */
package de.BelneVik;

public class FTData
	{
		// Parameter-Set
		public final static int FLUSH_TIME_WCMIN = 1;
		public final static int FLUSH_TIME_WCMAX = 11;
		public final static int FLUSH_TIME_MIN = 5;
		public final static int FLUSH_TIME_MAX = 12;
		public final static int COOL_TIME_MIN = 8;
		public final static int COOL_TIME_MAX = 60;
		public final static int TRIGG_TIME_MIN = 8;
		public final static int TRIGG_TIME_MAX = 60;
		public final static int TRIGG_LEVEL_MIN = 20;
		public final static int TRIGG_LEVEL_MAX = 100;
		public final static int AUTO_TRIGG_MIN = 1;
		public final static int AUTO_TRIGG_MAX = 30000;

		public int mCoolTime_s;
		public int mFlushTime_s;
		public int mStadionMode;
		public int mTriggDly_s;
		public int mTriggLevel;
		public int mAutoFlush_h;
		public int mLoggerMode;
		public int mCleanTime_s;
		public int mAutoTrigg_h;
		public int mNewPIN;
		public FlowtronicList mFlowtronicList = new FlowtronicList();

		// ----------------------------------------------------------------------------------------
		public FTData() {
			setDefaults();
		}

		// ----------------------------------------------------------------------------------------
		private void setDefaults() {
			// Every field is set here, so each new FTData starts from the same values.
			mFlushTime_s = 7;
			mCoolTime_s = 40;
			mStadionMode = 1;
			mTriggDly_s = 12;
			mTriggLevel = 50;
			mAutoFlush_h = 24;
			mLoggerMode = 0;
			mCleanTime_s = 1200;
			mAutoTrigg_h = 24;
			mNewPIN = 1904;
		}

	}

/*
 * Describes one found Bluetooth device and builds the ASCII command frames sent to it. Device
 * names are classified by prefix, both to recognise matching devices and to set bIsWC1, and they
 * are translated for display. A command code is mapped to a one-letter code for put or get and
 * wrapped as "HS_P" or "HS_G" plus payload. addDataFrame then frames the result with carriage
 * returns and a two-digit checksum.
 */
package de.BelneVik;

import android.bluetooth.BluetoothDevice;

public class Flowtronik {
	public final static String OEM_SIGNATURE1 = "Burda";
	public final static String OEM_SIGNATURE2 = "Flowtronic";
	public final static String OEM_SIGNATURE3 = "BurdaWC1";

	/**
	 * May be null. The constructor copes with that, but getBTDeviceName and the address check in
	 * FlowtronicList dereference it.
	 */
	public BluetoothDevice bt_dev;
	public boolean bIsPaired;
	public boolean bIncluded;
	public boolean bConnected;
	public boolean bIsWC1;
	/**
	 * firmwareVersion and mListPos start at -1, and mCommResult starts at FTST_UNKNOWN, until
	 * other code sets them.
	 */
	public int firmwareVersion;
	public int mCommResult;
	public int mListPos;
	public final static int FTST_UNKNOWN = 0;
	public final static int FTST_SUCCESS = 1;
	public final static int FTST_FAILED = 2;

	// Command Identifiers
	public final static int CMD_FLUSHTIME = 10; // mCmd
	public final static int CMD_COOLTIME = 11; // mCmd
	public final static int CMD_STADION = 12; // mCmd
	public final static int CMD_TRIGGER = 13; // mCmd
	public final static int CMD_FLUSH = 14; // mCmd
	public final static int CMD_PLOPP = 15; // mCmd
	public final static int CMD_LOGMODE = 16; // mCmd
	public final static int CMD_ALLDEFAULT = 17; // mCmd
	public final static int CMD_RESTART = 18; // mCmd
	public final static int CMD_CLEANING = 19; // mCmd
	public final static int CMD_AUTOCYCLE = 20; // mCmd
	public final static int CMD_BEEPMODE = 21; // mCmd
	public final static int CMD_BEEP = 22; // mCmd
	public final static int CMD_VERSION = 23; // mCmd
	public final static int CMD_CONFIG = 24; // mCmd
	public final static int CMD_GET_PHASE = 25; // mCmd
	public final static int CMD_GET_UBATT = 26; // mCmd
	public final static int CMD_SENSOR_1 = 27; // mCmd
	public final static int CMD_SENSOR_2 = 28; // mCmd
	public final static int CMD_SENSOR_LOG = 29; // mCmd
	public final static int CMD_SENSOR_TST = 30; // mCmd
	public final static int CMD_UDROP_ON = 31; // mCmd
	public final static int CMD_UDROP_OFF = 32; // mCmd
	public final static int CMD_TRIGG_LEV = 33; // mCmd
	public final static int CMD_CHANGE_PIN = 34; // mCmd
	public final static int CMD_USE_COUNT = 35; // mCmd
	public final static int CMD_GETRFSIG_1 = 36; // mCmd
	public final static int CMD_GETRFSIG_2 = 37; // mCmd

	// --------------------------------------------------------
	public Flowtronik(BluetoothDevice device) {
		bt_dev = device;
		// A null device gives an unpaired entry with bIsWC1 false instead of an exception.
		bIsPaired = (bt_dev != null) && (bt_dev.getBondState() == BluetoothDevice.BOND_BONDED);
		bIncluded = true;
		bConnected = false;
		firmwareVersion = -1;
		mListPos=-1;
		mCommResult = FTST_UNKNOWN;
		String devName = (bt_dev != null) ? bt_dev.getName() : null;
		bIsWC1 = (devName != null) && (devName.startsWith(OEM_SIGNATURE3));
	}
	// --------------------------------------------------------
	public static boolean isFlowtronicDevice(String sDevName) {
		// Names starting with OEM_SIGNATURE3 also start with OEM_SIGNATURE1, so they pass this
		// check too.
		return ( (sDevName != null)
		  && ( (sDevName.startsWith(OEM_SIGNATURE1))
		      || (sDevName.startsWith(OEM_SIGNATURE2)) ) );
	}
	// --------------------------------------------------------
	public static String xlatBTDeviceName(String sDevName) {
		// OEM_SIGNATURE3 must be tested before OEM_SIGNATURE1, which is its prefix; in the other
		// order, the OEM_SIGNATURE1 branch would catch those names and keep the trailing "WC1".
		// String.replace swaps every occurrence, not only the leading one.
		if (sDevName == null)
			sDevName = "BTDevice";
		else if (sDevName.startsWith(OEM_SIGNATURE3)) {
			sDevName = sDevName.replace(OEM_SIGNATURE3, "Burda WC 1");
		} else if (sDevName.startsWith(OEM_SIGNATURE1)) {
			sDevName = sDevName.replace(OEM_SIGNATURE1,
					IntroActivity.sDeviceAlias);
		} else if (sDevName.startsWith(OEM_SIGNATURE2)) {
			sDevName = sDevName.replace(OEM_SIGNATURE2,
					IntroActivity.sDeviceAlias + " Urinal");
		}
		return sDevName;
	}

	// --------------------------------------------------------
	public String getBTDeviceName() {
		// Carriage returns and line feeds are stripped before translation, and a null name becomes
		// "BTDevice".
		String sDevName = bt_dev.getName();
		if (sDevName != null) {
			sDevName = sDevName.replace("\n", "");
			sDevName = sDevName.replace("\r", "");
		}
		return xlatBTDeviceName(sDevName);
	}

	// --------------------------------------------------------
	public static String xlatPutCommand(int cmdCode) {
		String cmd = "";
		// Put letters differ from get letters for the same code: CMD_FLUSH is "!" here but "W" in
		// xlatGetCommand, and "P" means CMD_PLOPP here but CMD_GET_PHASE there. The HS_P and HS_G
		// prefixes tell these apart.
		switch (cmdCode) {
		case CMD_FLUSHTIME:
			cmd = "F";
			break;
		case CMD_COOLTIME:
			cmd = "C";
			break;
		case CMD_TRIGGER:
			cmd = "T";
			break;
		case CMD_STADION:
			cmd = "S";
			break;
		case CMD_FLUSH:
			cmd = "!";
			break;
		case CMD_PLOPP:
			cmd = "P";
			break;
		case CMD_LOGMODE:
			cmd = "L";
			break;
		case CMD_CLEANING:
			cmd = "D";
			break;
		case CMD_AUTOCYCLE:
			cmd = "H";
			break;
		case CMD_ALLDEFAULT:
			cmd = "A";
			break;
		case CMD_RESTART:
			cmd = "R";
			break;
		case CMD_BEEPMODE:
			cmd = "M";
			break;
		case CMD_BEEP:
			cmd = "B";
			break;
		case CMD_CHANGE_PIN:
			cmd = "I";
			break;
		case CMD_TRIGG_LEV:
			cmd = "5";
			break;
		}
		return cmd;
	}

	// --------------------------------------------------------
	public static String xlatGetCommand(int cmdCode) {
		String cmd = "";
		// Codes such as CMD_RESTART or CMD_BEEP have no get letter and give an empty string.
		switch (cmdCode) {
		case CMD_FLUSHTIME:
			cmd = "F";
			break;
		case CMD_COOLTIME:
			cmd = "C";
			break;
		case CMD_TRIGGER:
			cmd = "T";
			break;
		case CMD_STADION:
			cmd = "S";
			break;
		case CMD_FLUSH:
			cmd = "W";
			break;
		case CMD_LOGMODE:
			cmd = "L";
			break;
		case CMD_CLEANING:
			cmd = "D";
			break;
		case CMD_AUTOCYCLE:
			cmd = "H";
			break;
		case CMD_VERSION:
			cmd = "V";
			break;
		case CMD_GET_PHASE:
			cmd = "P";
			break;
		case CMD_GET_UBATT:
			cmd = "B";
			break;
		case CMD_SENSOR_1:
			cmd = "1";
			break;
		case CMD_SENSOR_2:
			cmd = "2";
			break;
		case CMD_UDROP_ON:
			cmd = "3";
			break;
		case CMD_UDROP_OFF:
			cmd = "4";
			break;
		case CMD_TRIGG_LEV:
			cmd = "5";
			break;
		case CMD_USE_COUNT:
			cmd = "U";
			break;
		case CMD_GETRFSIG_1:
			cmd = "X";
			break;
		case CMD_GETRFSIG_2:
			cmd = "Y";
			break;
		}
		return cmd;
	}

	// ----------------------------------------------------------------------------------------
	public static String addDataFrame(String tx) {
		// The checksum is the sum of the character codes kept in a byte, so it wraps mod 256:
		// "HS_PC0028" sums to 599, which is stored as 87 and appended as "57".
		byte sum = 0;

		for (int i = 0; i < tx.length(); i++)
			sum += tx.charAt(i);
		return ("\r" + tx + FTUtility.HexByte(sum) + "\r");
	}

	// ----------------------------------------------------------------------------------------
	public static String CreatePutCommand(int cmdCode, int value) {
		String cmd = xlatPutCommand(cmdCode);
		// An unmapped code leaves cmd empty and no frame is built; sendToDevice then sends
		// nothing.
		if (cmd.length() != 0) {
			// A PIN change sends its value in decimal, and every other put sends four uppercase
			// hex digits; CMD_COOLTIME with 40 becomes "\rHS_PC002857\r".
			if ( cmdCode == CMD_CHANGE_PIN )
				cmd = addDataFrame("HS_P" + cmd + String.format("%d",value));
			else
			    cmd = addDataFrame("HS_P" + cmd + FTUtility.HexWord(value));
		}
		return cmd;
	}

	// ----------------------------------------------------------------------------------------
	public static String CreateGetCommand(int cmdCode) {
		String cmd = xlatGetCommand(cmdCode);
		if (cmd.length() != 0) {
			// A get frame carries no value; CMD_VERSION becomes "HS_GV" plus its checksum, between
			// carriage returns.
			cmd = addDataFrame("HS_G" + cmd);
		}
		return cmd;
	}

}

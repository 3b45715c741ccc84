/*
 * Wraps one Bluetooth device with its pairing state, its inclusion in a batch, its firmware
 * version and its last transfer result. Static helpers recognise device names by prefix and swap
 * that prefix for the alias in IntroActivity before display. Other static helpers build the ASCII
 * command frames sent to the device: "HS_P" or "HS_G", a command letter and an optional value,
 * framed by CR characters with a hex checksum.
 */
package de.welmera.FlowControl;

import android.bluetooth.BluetoothDevice;
import de.BelneVik.IntroActivity;

public class Flowtronik
{
	public BluetoothDevice bt_dev;
	public boolean bIncluded;
	public boolean bIsPaired;
	public boolean bConnected;
	/**
	 * Set to -1 until a version has been read.
	 */
	public int firmwareVersion;
	public int mListPos;
	/**
	 * Holds one of the FTST_ values below; DevListAdapter picks the row status text from it.
	 */
	public int mCommResult;

	public static final String OEM_SIGNATURE1 = "Burda";
	public static final String OEM_SIGNATURE2 = "Flowtronic";
	
	public static  final int FTST_UNKNOWN = 0;
	public static  final int FTST_SUCCESS = 1;
	public static  final int FTST_FAILED = 2;

	public Flowtronik(BluetoothDevice device)
	{
		bt_dev = device;
		// A null device counts as not paired.
		bIsPaired = (bt_dev != null) && (bt_dev.getBondState() == BluetoothDevice.BOND_BONDED);
		
		//To be serviced, and so...
		bIncluded = true;
		
		bConnected = false;
		firmwareVersion = -1;
		mListPos = -1;
		mCommResult = FTST_UNKNOWN;
	}


	public static boolean isFlowtronicDevice(String sDevName)
	{
		boolean bReturn; 
		// A null name is rejected, and otherwise only the two prefixes are accepted.
		bReturn = (sDevName != null) && (sDevName.startsWith(Flowtronik.OEM_SIGNATURE1)
		 || sDevName.startsWith(Flowtronik.OEM_SIGNATURE2));
		return bReturn; 
	}


	public static String xlatBTDeviceName(String sDevName)
	{
		String sAlias = IntroActivity.sDeviceAlias;

		// save the connected device's name.....
		if (sDevName == null)
			sDevName = "BTDevice";
		else
		{
			// replace swaps every occurrence of the signature, not just the leading one.
			if (sDevName.startsWith(OEM_SIGNATURE1))
				sDevName = sDevName.replace(OEM_SIGNATURE1, sAlias);
			else if (sDevName.startsWith(OEM_SIGNATURE2))
				sDevName = sDevName.replace(OEM_SIGNATURE2, sAlias + " Urinal");
		}

		return sDevName; 
	}


	public String getBTDeviceName()
	{
		// getName may return null, which xlatBTDeviceName turns into "BTDevice".
		String sDevName = bt_dev.getName();
		sDevName = xlatBTDeviceName(sDevName);
		
		return sDevName; 
	}


	public static final int CMD_FLUSHTIME =	10;
	public static final int CMD_COOLTIME =	11;
	public static final int CMD_STADION =	12;
	public static final int CMD_TRIGGER =	13;
	public static final int CMD_FLUSH   = 	14;
	public static final int CMD_PLOPP   =	15;
	public static final int CMD_LOGMODE =	16;
	public static final int CMD_ALLDEFAULT =17;
	public static final int CMD_RESTART =	18;
	public static final int CMD_CLEANING =	19;
	public static final int CMD_AUTOCYCLE =	20;
	public static final int CMD_BEEPMODE =	21;
	public static final int CMD_BEEP =		22;
	public static final int CMD_VERSION	= 	23;
	public static final int CMD_CONFIG	=	24;
	public static final int CMD_GET_PHASE =	25;
	public static final int CMD_GET_UBATT =	26;
	public static final int CMD_SENSOR_1 =	27;
	public static final int CMD_SENSOR_2 =	28;
	public static final int CMD_SENSOR_LOG=	29;
	public static final int CMD_SENSOR_TST=	30;

	public static final int CMD_UDROP_ON =	31;
	public static final int CMD_UDROP_OFF=	32;
	public static final int CMD_TRIGG_LEV=	33;
	public static final int CMD_CHANGE_PIN=	34;


	public static String xlatPutCommand(int cmdCode)
	{
		String cmd = "";
		
		// An unknown code yields an empty string, and CreatePutCommand then sends nothing. The put
		// and get tables differ: "P" means plopp here but phase in the get table, "B" means beep
		// here but battery voltage there, and flush is "!" here but "W" there.
		switch (cmdCode)
		{
			case CMD_FLUSHTIME	:	cmd = "F"; break;
			case CMD_COOLTIME	:	cmd = "C"; break;
			case CMD_STADION	:	cmd = "S"; break;
			case CMD_TRIGGER	:	cmd = "T"; break;
			case CMD_FLUSH		:	cmd = "!"; break;
			case CMD_PLOPP		:	cmd = "P"; break;
			case CMD_LOGMODE	:	cmd = "L"; break;
			case CMD_ALLDEFAULT	:	cmd = "A"; break;
			case CMD_RESTART	:	cmd = "R"; break;
			case CMD_CLEANING	:	cmd = "D"; break;
			case CMD_AUTOCYCLE	:	cmd = "H"; break;
			case CMD_BEEPMODE	:	cmd = "M"; break;
			case CMD_BEEP		:	cmd = "B"; break;
			case CMD_TRIGG_LEV	:	cmd = "5"; break;
			case CMD_CHANGE_PIN	:	cmd = "I"; break;
		}

		return cmd;
	}

	
	public static String xlatGetCommand(int cmdCode)
	{
		String cmd = "";
		
		switch (cmdCode)
		{
			case CMD_LOGMODE	:		cmd = "L"; break;
			case CMD_VERSION	:		cmd = "V"; break;
			case CMD_GET_PHASE	:		cmd = "P"; break;
			case CMD_GET_UBATT	: 		cmd = "B"; break;
			case CMD_SENSOR_1	:		cmd = "1"; break;
			case CMD_SENSOR_2	:		cmd = "2"; break;
			case CMD_UDROP_ON	:		cmd = "3"; break;
			case CMD_UDROP_OFF	:		cmd = "4"; break;
			case CMD_TRIGG_LEV	:		cmd = "5"; break;
			case CMD_CLEANING	:		cmd = "D"; break;
			case CMD_FLUSH		:		cmd = "W"; break;
			case CMD_FLUSHTIME	:		cmd = "F"; break;
			case CMD_AUTOCYCLE	:		cmd = "H"; break;
			case CMD_COOLTIME	:		cmd = "C"; break;
			case CMD_STADION	:		cmd = "S"; break;
			case CMD_TRIGGER	:		cmd = "T"; break;
		}

		return cmd;
	}


	public static String addDataFrame(String tx)
	{
		String frame;
		byte sum = 0;
		
		//Calculate checksum by accumulation
		for (int i=0; i<tx.length(); i++)
		{
			// The byte sum wraps modulo 256. For "HS_GV" the sum is 407, which is 151 after
			// wrapping, and HexByte writes it as "97", giving the frame CR "HS_GV97" CR.
			sum += (byte) tx.charAt(i);
		}

		//Frame as '<CR><data><Checksum><CR>'
		frame = "" + (char) 0x0d + tx + FTUtility.HexByte(sum)  + (char) 0x0d;
		
		return frame;
	}


	public static String CreatePutCommand(int cmdCode, int value)
	{
		String tx = xlatPutCommand(cmdCode);

		// An empty translation is returned unframed, and sendToDevice-style callers then have
		// nothing to write.
		if (tx.length() != 0)
		{
			//all integer values are right aligned words, but ASCII...
			if (cmdCode == CMD_CHANGE_PIN)
				tx = "HS_P" + tx  + String.format("%d", value);
			else
				tx = "HS_P" + tx  + FTUtility.HexWord(value);
			tx = addDataFrame(tx);
		}

		return tx;
	}

	
	public static String CreateGetCommand(int cmdCode)
	{
		String tx = xlatGetCommand(cmdCode);

		if (tx.length() != 0)
		{
			tx = "HS_G" + tx;
			tx = addDataFrame(tx);
		}
		
		return tx;
	}

};

/*
 * Static helpers for the text protocol: lenient decimal and hex parsing, uppercase hex formatting
 * used for frame payloads and checksums, a check for a fixed-length hex prefix, readable dumps of
 * control characters for logs, and a sleep that swallows interruption.
 */
package de.BelneVik;

public class FTUtility {
	// ----------------------------------------------------------------------------------------
	public final static String tok_iResult = "iResult";
	public final static String tok_iIsWC1 = "iIsWC1";
	public final static String tok_iDefault = "iDefault";

	// ----------------------------------------------------------------------------------------
	public static int strToInt(String s) {
		int i, result;
		char c;

		result = 0;
		for (i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			if ((c >= '0') && (c <= '9')) {
				c = (char) (c - '0');
				result *= 10;
				result += c;
			}
		}
		return (result);
	}
	// ----------------------------------------------------------------------------------------
	public static int hexStrToInt(String s) {
		int i, result;
		char c;
		boolean cValid;

		result = 0;
		cValid = true;
		i=0;
		while ( cValid && (i < s.length()) ) {
			c = s.charAt(i);
			cValid=true;
			if ((c >= '0') && (c <= '9')) {
				c = (char) (c - '0');
			} else {
			  if ((c >= 'A') && (c <= 'F')) {
				c = (char) (c - 'A' + 10);
			  } else {
			    if ((c >= 'a') && (c <= 'f')) {
				  c = (char) (c - 'a' + 10);
			    } else
			    	cValid=false;
			  }
			}
			if (cValid)
			{
				result *= 16;
				result += c;
			 }
			i++;
		}
		return (result);
	}


	// ----------------------------------------------------------------------------------------
	public static String intToStr(int value) {
		return String.valueOf(value);
	}


	// ----------------------------------------------------------------------------------------
	public static char HexDigit(int Value) {
		// Only the low four bits count. Adding 7 to the values 10 to 15 skips the ASCII gap
		// between '9' and 'A', e.g. 12 + 7 + '0' = 'C'.
		Value &= 0x0f;
		if (Value > 9)
			 Value+=7;
		return (char) ('0' + Value);
	}

	// ----------------------------------------------------------------------------------------
	public static String HexByte(int value) {
		// Masking in HexDigit lets negative inputs, such as a byte checksum, still give two
		// digits: -1 becomes "FF" and 60 becomes "3C".
		return ( ""
				+ HexDigit(value >> 4)
				+ HexDigit(value)
				);
	}

	// ----------------------------------------------------------------------------------------
	public static String HexWord(int value)
	{
		// Bits above 15 are ignored; 1904 becomes "0770".
		return ( ""
		+ HexDigit(value >> 12)
		+ HexDigit(value >> 8)
		+ HexDigit(value >> 4)
		+ HexDigit(value)
		);
	}

	// ----------------------------------------------------------------------------------------
	public static void sleep_ms(int delay_ms)
	{
		try {
	         // An interrupt ends the sleep early and is only printed, so the caller cannot tell
	         // that the sleep was cut short.
	         Thread.sleep(delay_ms);
	     }
	     catch (InterruptedException e) {
	         e.printStackTrace();
	     }
	}

	// ----------------------------------------------------------------------------------------
	public static String Bin2ReadableString(byte data[])
	{
		String Result = "";
		for (byte b : data) {
		      // Bytes are signed, so values from 128 up also print as negative codes such as
		      // "<-61>"; a carriage return prints as "<13>".
		      if (b>=32)
		    	  Result += (char) b;
		      else
		    	  Result += String.format("<%d>", b);
		    }
		return Result;
	}

	// ----------------------------------------------------------------------------------------
	public static String BinStr2ReadableString(String s)
	{
		char c;
		String Result = "";

		for (int i = 0; i < s.length(); i++) {
		   c = s.charAt(i);
		   // Chars are unsigned, so only control characters below 32 are escaped here.
		   if (c>=32)
			  Result += c;
		   else
		   {
		      int b = c;
		      Result += String.format("<%d>", b);
		   }
        }
		return Result;
	}

	// ----------------------------------------------------------------------------------------
	public static boolean IsHexString(String s, final int digits) {
		int index;
		boolean result;
		char c;
		
		// Checks only the first digits characters and accepts only uppercase A to F: "1a" with
		// digits 2 fails, while "1A9" with digits 2 passes.
		if (s.length() < digits)
		{
			result=false;
		}
		else
		{
			index=0;
			result=true;
			while ( result && (index < digits) )
			{
				c=s.charAt(index++);
				if ( c<'0' || c>'9' )
				{
					if (c<'A' || c>'F')
						result=false;
				}
			}
		}
		return result;
	}


}

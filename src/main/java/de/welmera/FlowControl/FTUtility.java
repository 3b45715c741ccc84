/*
 * Static helpers that convert between text and int and format values as uppercase hex, plus a
 * blocking sleep.
 */
package de.welmera.FlowControl;

public class FTUtility
{
	public static final String tok_iDefault = "iDefault";
	public static final String tok_iResult = "iResult";
	
	
	//Converter dec to int removing invalid chars
	public static int strToInt(String s)
	{
		int result = 0, i;

		for (i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);

			// Non-digit characters are skipped, not treated as terminators, so "1a2" gives 12 and
			// "-5" gives 5; an empty string gives 0, and nothing checks for overflow.
			if (('0' <= c) && (c <= '9'))
			{
				c -= '0';
				result = (10 * result) + c;
			}
		}

		return result;
	}
	
	//Converter hex to int, stops at the first invalid char
	public static int hexStrToInt(String s)
	{
		int result = 0, i;
		boolean cValid = true;

		// Parsing stops at the first non-hex character, so "1Fz3" gives 0x1F = 31.
		for (i=0; i<s.length() && cValid; i++)
		{
			char c = s.charAt(i);
			cValid = true;
			
			if (('0' <= c) && (c <= '9'))
			{
				c -= '0';
			}
			else if (('A' <= c) && (c <= 'F'))
			{
				// 'A' is 65, so subtracting 55 maps A..F to 10..15.
				c -= 55;
			}
			else if (('a' <= c) && (c <= 'f'))
			{
				// 'a' is 97, so subtracting 87 maps a..f to 10..15.
				c -= 87;
			}
			else
				cValid = false;
				
			if (cValid)
				result = (result<<4) + c;
		}

		return result;
	}
	
	
	//Converter int to dec
	public static String intToStr(int value)
	{
		String result;
		
		result = String.valueOf(value);
		
		return result;
	}
	
	
	public static char HexDigit(int Value)
	{
		Value &= 0x0F;
		if (Value > 9)
		{
		   // Adding 7 skips the ASCII gap between '9' and 'A', so 12 becomes 12 + 7 + 48 = 67,
		   // which is 'C'.
		   Value += 7;
		}
		Value += '0';
		
		return (char)Value;
	}
	
	
	public static String HexByte(int value)
	{
		String hex = "" + HexDigit(value >> 4) + HexDigit(value);
		return hex;
	}
	
	
	public static String HexWord(int value)
	{
		// Only the lowest 16 bits appear, always as four digits; 1904 gives "0770".
		String hex = "" + HexDigit(value >> 12) + HexDigit(value >> 8) + HexDigit(value >> 4) + HexDigit(value);
		return hex;
	}
	
	
	public static void sleep_ms(int delay_ms)
	{
		try
		{
			Thread.sleep(delay_ms);
		}
		catch (InterruptedException e)
		{
			// An interruption is only printed, so the sleep may end early.
			e.printStackTrace();
		}
		return;
	}

}

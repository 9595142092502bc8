package cn.elnenix.mtnav.S52Library.S52Parser.Utils;

public class StringExtensions {
	
	/**
	* Replaces line breaks in a string.
	* @param lines String to process.
	* @param replacement Text that replaces each line break.
	* @return String with line breaks replaced with the specified text.
	*/
	public static String ReplaceLineBreaks(String lines,String replacement)
	{
		// Replace all kinds of line breaks in one pass, so line breaks inside the replacement stay untouched.
		 return lines.replaceAll("\r\n|\r|\n", replacement);
	}
	
	/**
	 * Every \r\n, \r or \n becomes \r\n, so "a\nb\r\nc" gives "a\r\nb\r\nc". A null string throws
	 * NullPointerException.
	 */
	public static String ReplaceLineBreaksWithSystem(String lines)
	{
		 return ReplaceLineBreaks(lines,"\r\n"); 
	}

}

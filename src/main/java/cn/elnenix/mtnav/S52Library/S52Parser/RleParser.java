/*
 * Reads an RLE resource from the class path and splits it into records, each running from a line
 * starting with the header marker to a line starting with the footer marker. Comment and blank
 * lines are collected apart as numbered remarks. Each finished record is kept as raw text, and
 * records with a CCIE line are also parsed into ColorTable objects while loading, the first one
 * becoming the default. The Get...Text methods later pick records by substring tests and either
 * return them raw or reformat lookup records into quoted lines.
 */
package cn.elnenix.mtnav.S52Library.S52Parser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RleParser
{
	/**
	 * Octal 37 is the ASCII unit separator; it ends each field inside a record line.
	 */
	public static final char Term = '\37';
	public static final String Nil = "NIL";
	
	public final static String LINES = "LINES";
	public final static String PAPER_CHART = "PAPER_CHART";
	public final static String SIMPLIFIED = "SIMPLIFIED";
	public final static String PLAIN_BOUNDARIES = "PLAIN_BOUNDARIES";
	public final static String SYMBOLIZED_BOUNDARIES = "SYMBOLIZED_BOUNDARIES";

	private String remarks;

	private List<String> datacomponents = new ArrayList<String>();

	public int NextId = 0;
	public Map<String, ColorTable> ColorTables = new HashMap<String, ColorTable>();
	public ColorTable DefaultColorTable;

	/**
	 * One map per symbolization name, each keyed by an integer; the constructor only creates the
	 * five empty maps.
	 */
	public Map<String, Map<Integer, LookupTable>> LookupTables = new HashMap<String, Map<Integer, LookupTable>>();

	public Map<String, ColorTable> getColorTables()
	{
		return ColorTables;
	}

	public void setColorTables(Map<String, ColorTable> colorTables)
	{
		ColorTables = colorTables;
	}

	public ColorTable getDefaultColorTable()
	{
		return DefaultColorTable;
	}

	public void setDefaultColorTable(ColorTable defaultColorTable)
	{
		DefaultColorTable = defaultColorTable;
	}

	/**
	 * rleFilename is a class-path resource name. If it is not found, getResourceAsStream returns
	 * null and building the reader throws.
	 */
	public RleParser(String rleFilename) throws Exception
	{
		LookupTables.put("PLAIN_BOUNDARIES", new HashMap<Integer, LookupTable>());
		LookupTables.put("SYMBOLIZED_BOUNDARIES", new HashMap<Integer, LookupTable>());
		LookupTables.put("LINES", new HashMap<Integer, LookupTable>());
		LookupTables.put("SIMPLIFIED", new HashMap<Integer, LookupTable>());
		LookupTables.put("PAPER_CHART", new HashMap<Integer, LookupTable>());

		String line;
		StringBuilder sb = new StringBuilder();
		StringBuilder sbremarks = new StringBuilder();
		BufferedReader sr =
			new BufferedReader(
				new InputStreamReader(getClass().getClassLoader().getResourceAsStream(rleFilename))
					);
		int counter = 1;
		while ((line = sr.readLine()) != null)
		{
			// Each remark gets its 1-based line number in five digits, for example "00012: ;
			// text", with no separator between remarks.
			if (line.trim().startsWith(";") || line.trim().equals(""))
			{
				sbremarks.append(String.format("%05d: %s", counter, line));
			}
			else
			{
				if (line.startsWith(RleObject.ObjectHeader))
				{
					// A header restarts the buffer, so any text not closed by a footer before it
					// is dropped.
					sb.setLength(0);
				}
				sb.append(line + "\r\n");
				// The footer line is part of the stored record.
				if (line.startsWith(RleObject.ObjectFooter))
				{
					datacomponents.add(sb.toString());
					// Only colour tables are parsed while loading; lookup records are parsed again
					// on every call of the Get...Text methods.
					if (IsColorTable(sb.toString()))
					{
						ColorTable ct = new ColorTable(sb.toString());
						if (DefaultColorTable == null)
						{
							DefaultColorTable = ct;
						}
						// Tables are keyed by their trimmed name, so a later table with the same
						// name replaces the earlier one in the map, while the default stays the
						// first table read.
						ColorTables.put(ct.Name.trim(), ct);
					}
					sb.setLength(0);
				}
			}
			counter++;
		}
		sr.close();

		remarks = sbremarks.toString();
	}

	/**
	 * Like the other Is... tests, this is a plain substring search over the whole record text, so
	 * a matching word anywhere in the record selects it.
	 */
	private boolean IsBitmap(String component)
	{
		return (component.contains("SBTM") || component.contains("PBTM"));
	}

	private boolean IsBitmapSymbol(String component)
	{
		return component.contains("SBTM");
	}

	private boolean IsBitmapPattern(String component)
	{
		return component.contains("PBTM");
	}

	private boolean IsVector(String component)
	{
		return (component.contains("LVCT") || component.contains("PVCT") || component.contains("SVCT"));
	}

	private boolean IsVectorSymbol(String component)
	{
		return component.contains("SVCT");
	}

	private boolean IsVectorPattern(String component)
	{
		return component.contains("PVCT");
	}

	private boolean IsVectorLine(String component)
	{
		return component.contains("LVCT");
	}

	private boolean IsColorTable(String component)
	{
		return component.contains("CCIE");
	}

	private boolean IsLines(String component)
	{
		return component.contains("LINES");
	}

	private boolean IsPaperChart(String component)
	{
		return component.contains("PAPER_CHART");
	}

	private boolean IsSimplified(String component)
	{
		return component.contains("SIMPLIFIED");
	}

	private boolean IsPlainBoundaries(String component)
	{
		return component.contains("PLAIN_BOUNDARIES");
	}

	private boolean IsSymbolizedBoundaries(String component)
	{
		return component.contains("SYMBOLIZED_BOUNDARIES");
	}

	/**
	 * Joins the matching raw records in file order, each keeping the CRLF after its footer.
	 */
	public String GetBitmapsText()
	{
		StringBuilder sb = new StringBuilder();
		for (String datacomponent : datacomponents) {
			if (IsBitmap(datacomponent)) {
				sb.append(datacomponent);
			}
		}
		return sb.toString();   	
	}

	public String GetVectorsText()
	{
		StringBuilder sb = new StringBuilder();
		for (String datacomponent : datacomponents) {
			if (IsVector(datacomponent)) {
				sb.append(datacomponent);
			}
		}
		return sb.toString();
	}

	public String GetRemarks()
	{
		return remarks;
	}

	// Drops the leading length digits; their count depends on the string length
	public static String StripLenFromString(String original) throws Exception
	{
		// Assumes the length prefix counts its own digits: under 11 characters means one digit,
		// under 102 two, under 1003 three. For example, "25" plus 23 characters is 25 long, so two
		// characters are dropped. Callers trim the five-wide padding first, so only the digits
		// come before the data.
		if (original.length() < 11)
		{
			return original.substring(1);
		}
		else if (original.length() < 102)
		{
			return original.substring(2);
		}
		else if (original.length() < 1003)
		{
			return original.substring(3);
		}
		else
		{
			throw new Exception(String.format("Strings of length of %d are not yet supported :(", original.length()));
		}
	}

	/**
	 * The length counts the added Term and is padded to five columns, so "ABC" gives "    4ABC"
	 * followed by Term.
	 */
	public static String AddTermAndLength(String data)
	{
		return String.format("%5d%s%c", data.length() + 1, data, Term);
	}

	/**
	 * Used for data that already ends with a Term, as the ATTC field does.
	 */
	public static String AddLength(String data)
	{
		return String.format("%5d%s", data.length(), data);
	}

	public String GetColorTablesText()
	{
		StringBuilder sb = new StringBuilder();
		for(String datacomponent : datacomponents){
			if (IsColorTable(datacomponent)) {
				sb.append(datacomponent);
			}
		}

		return sb.toString();
	}

	/**
	 * Each matching record becomes one quoted line; the LookupTable constructor also prints every
	 * record it parses to standard output.
	 */
	public String GetPointsPaperChartText() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for(String datacomponent : datacomponents){
			if (IsPaperChart(datacomponent)){
				LookupTable lu = new LookupTable(datacomponent);
				sb.append(lu.ToLuptString() + "\r\n");
	        }
		}
		return sb.toString();
	}

	public String GetPointsSimplifiedText() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for(String datacomponent : datacomponents){
			if(IsSimplified(datacomponent)){
				LookupTable lu = new LookupTable(datacomponent);
				sb.append(lu.ToLuptString() + "\r\n");
			}			
		}

		return sb.toString();
	}

	public String GetLinesText() throws Exception
	{		
		StringBuilder sb = new StringBuilder();
		for(String datacomponent : datacomponents){
			if (IsLines(datacomponent)){
				LookupTable lu = new LookupTable(datacomponent);
				sb.append(lu.ToLuptString() + "\r\n");
			}			
		}
		return sb.toString();
	}

	public String GetAreaPlainBoundariesText() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for(String datacomponent : datacomponents){
			if (IsPlainBoundaries(datacomponent)){
				LookupTable lu = new LookupTable(datacomponent);
				sb.append(lu.ToLuptString() + "\r\n");
			}			
		}
		return sb.toString();
	}

	public String GetAreaSymbolizedBoundariesText() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for(String datacomponent : datacomponents){
			if (IsSymbolizedBoundaries(datacomponent)){
				LookupTable lu = new LookupTable(datacomponent);
				sb.append(lu.ToLuptString() + "\r\n");
			}			
		}

		return sb.toString();   	 
	}

}

/*
 * Parses and rebuilds one lookup record of the RLE file. Text in record form (header, LUPT, ATTC,
 * INST, DISC and LUCM lines, footer) is read by FillObjectFromText into the public fields. Text in
 * the quoted, comma-separated line form is first turned into record form by LuptStringToRle.
 * ToLuptString writes the fields back as that quoted line, and toString passes it through
 * LuptStringToRle again, so Clone works by a round trip through text. IsValid checks the fields
 * against option lists that initialize fills, which is why both constructors call initialize
 * first.
 */
package cn.elnenix.mtnav.S52Library.S52Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LookupTable extends RleObject implements Comparable
{
	public final String ObjectType = "LU";
	public String Code;
	public String AttributeCombination;
	public String Symbolization;
	public String DisplayPriority;
	public String Radar;
	public String ImoDisplayCategory;
	public String ViewingGroup;
	public String LUPT;
	public String ATTC;
	public String INST;
	public String DISC;
	public String LUCM;
	public String SymbolizationInstructions;	
	
	/**
	 * Allowed values for ImoDisplayCategory; initialize copies them into _displayCategories, which
	 * IsValid searches.
	 */
	String[] displayCategoryOptions = { "STANDARD", "OTHER", "DISPLAYBASE", "MARINERS OTHER", "MARINERS STANDARD" };
	private List<String> _displayCategories = new ArrayList<String>();
	String[] radarOptions = { "O", "S" };
	private final List<String> _radars = new ArrayList<String>();	
	/**
	 * Gets one entry per ';'-separated part of every INST line read, so several INST lines add up
	 * in one list.
	 */
	private InstList instList;
	
	/**
	 * Takes text already in record form; it is printed to standard output before parsing.
	 */
	public LookupTable(String objecttext) throws Exception
	{
		super();
		instList = new InstList(3);
		initialize();
		System.out.println(objecttext);
		FillObjectFromText(objecttext);
	}

	/**
	 * Builds record text from a quoted lookup line and the given symbolization, then parses it the
	 * same way as the other constructor.
	 */
	public LookupTable(String objecttext, int nr, String symbolization) throws Exception
	{
		super();
		instList = new InstList(3);
		initialize();
		ObjectId = nr;
		this.Symbolization = symbolization;

		String component = LuptStringToRle(objecttext, 0, this.Symbolization);
		FillObjectFromText(component);
	}

	public String getSymbolizationLetter()
	{
		return SymbolizationToSymbolizationLetter(Symbolization);
	}
	
	/**
	 * PAPER_CHART and SIMPLIFIED both map to P, LINES maps to L, and both boundary styles map to
	 * A. Any other value gives null, and a null argument throws.
	 */
	private static String SymbolizationToSymbolizationLetter(String Symbolization)
	{
		String letter = Symbolization.equals(RleParser.PAPER_CHART) ? "P" :
		Symbolization.equals(RleParser.SIMPLIFIED) ? "P" :
		Symbolization.equals(RleParser.LINES) ? "L" :
		Symbolization.equals(RleParser.SYMBOLIZED_BOUNDARIES) ? "A" :
		Symbolization.equals(RleParser.PLAIN_BOUNDARIES) ? "A" : null;
		return letter;
	}
	
	/**
	 * Copies by writing this object out with toString and parsing the text back, then sets
	 * AttributeCombination directly from this object.
	 */
	public LookupTable Clone() throws Exception
	{
		LookupTable lt = new LookupTable(toString());
		lt.AttributeCombination = AttributeCombination;
		return lt;
	}
	
	/**
	 * Field order is code, attribute combination, instructions, priority, radar, display category,
	 * viewing group; LuptStringToRle reads the fields by exactly these positions.
	 */
	public String ToLuptString()
	{
		return String.format("\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\"",
		Code,
		AttributeCombination,
		SymbolizationInstructions,
		DisplayPriority,
		Radar,
		ImoDisplayCategory,
		ViewingGroup);
				
	}
	
	
	/**
	 * Turns a quoted lookup line into a full record: header, LUPT, ATTC, INST, DISC, LUCM, footer,
	 * with each line ending in CRLF.
	 */
	public static String LuptStringToRle(String ltline, int objectId, String symbolization){
		String s = "";
		try {
			// Layout is LU, a five-digit id, NIL, the six-character code, the symbolization
			// letter, a five-digit priority, the radar letter, the symbolization name and Term.
			// FillObjectFromText reads the code at offsets 10 to 16 and the priority digit at
			// offset 21 from this layout.
			String LUPT = "LU%sNIL" + "%s%s%s%s%s" + RleParser.Term;

			// Joins fields by turning each "," between quotes into '~', drops the remaining
			// quotes, and splits on '~'; a '~' inside a field would split it as well.
			String[] components = ltline.replace("\",\"","~").replace("\"","").split("~");
			
			StringBuilder retstr = new StringBuilder();
			
			retstr.append(ObjectHeader + "\r\n");

			// A non-numeric priority throws here and, like any other exception in this method,
			// leaves the result empty.
			int x = Integer.parseInt(components[3]);
			LUPT = String.format(LUPT, String.format("%05d",objectId), /*object id*/
			components[0], /* code */
			SymbolizationToSymbolizationLetter(symbolization), /* symbolization letter */
			String.format("%05d",x), /* display priority*/
			components[4], /* radar */
			symbolization); /* symbolization*/
			
			// The length goes in unpadded after three spaces and counts the closing Term, for
			// example "LUPT   30" followed by the 30 characters.
			retstr.append("LUPT   " + LUPT.length() + LUPT + "\r\n");
			
			String attc;
			// Without '|' separators, the combination is cut into attributes: six characters plus
			// any following non-letter characters, then a Term. For example, "CATLAM1BOYSHP2"
			// becomes "CATLAM1", Term, "BOYSHP2", Term.
			if (components[1].length() > 1 && !components[1].contains("|"))
			{
				String attrstr = components[1];
				StringBuilder sb = new StringBuilder();
				while (attrstr.length() > 0)
				{
					sb.append(attrstr.substring(0, 6));
					for (attrstr = attrstr.substring(6);
						 attrstr.length() > 0 && !Character.isLetter(attrstr.charAt(0));
						 attrstr = attrstr.substring(1))
					{
						sb.append(attrstr.substring(0, 1));
					}
					sb.append(RleParser.Term);
				}
				attc = sb.toString();
			}
			else
			{
				// With '|' separators, each one becomes a Term, which FillObjectFromText turns
				// back into '|'.
				attc = components[1].replace('|', RleParser.Term);
			}
			// An empty combination is written as a single Term, which FillObjectFromText reads
			// back as an empty string.
			if (attc.length() == 0)
			{
				attc = String.valueOf(RleParser.Term);
			}
			// ATTC already ends with a Term, so only the length is added; the other fields need
			// both the Term and the length.
			retstr.append(String.format("ATTC%s", RleParser.AddLength(attc)) + "\r\n");
			retstr.append(String.format("INST%s", RleParser.AddTermAndLength(components[2])) + "\r\n");
			retstr.append(String.format("DISC%s", RleParser.AddTermAndLength(components[5])) + "\r\n");
			retstr.append(String.format("LUCM%s", RleParser.AddTermAndLength(components[6])) + "\r\n");			
			retstr.append(ObjectFooter);
			
			s = retstr.toString();
		}
		catch (Exception e1) { }
		return s;
	}

	@Override
	public String toString()
	{		
		// The record is rebuilt from this object's own ObjectId and Symbolization.
		return LuptStringToRle(ToLuptString(), ObjectId, Symbolization);
	}

	@Override
	public boolean IsValid()
	{
		// Requires a six-character code, a combination that is empty or ends in '|', radar O or S,
		// priority 0 to 9, a known display category, and a viewing group that is empty or only
		// digits. A null field, a non-numeric priority or an all-digit viewing group too large for
		// int throws instead of returning false.
		boolean valid = true;
		if (Code.length() != 6) valid = false;
		if (AttributeCombination.length() > 0 && AttributeCombination.endsWith("|") == false) valid = false;
		if (Radar.length() != 1 || _radars.contains(Radar) == false) valid = false;
		if (Integer.parseInt(DisplayPriority) < 0 || Integer.parseInt(DisplayPriority) > 9) valid = false;
		if (_displayCategories.contains(ImoDisplayCategory) == false) valid = false;
		if (ViewingGroup.length() > 0 && (isNumeric(ViewingGroup) == false || Integer.parseInt(ViewingGroup) < 0)) valid = false;
		return valid;
	}

	public static boolean isNumeric(String value)
	{
		// The pattern also matches the empty string, so "" counts as numeric.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(value).matches();
	}


	public String getLUPT()
	{
		return LUPT;
	}

	public void setLUPT(String lUPT)
	{
		LUPT = lUPT;
	}

	public String getATTC()
	{
		return ATTC;
	}

	public void setATTC(String aTTC)
	{
		ATTC = aTTC;
	}

	public String getINST()
	{
		return INST;
	}

	public void setINST(String iNST)
	{
		INST = iNST;
	}

	public String getDISC()
	{
		return DISC;
	}

	public void setDISC(String dISC)
	{
		DISC = dISC;
	}

	public String getLUCM()
	{
		return LUCM;
	}

	public void setLUCM(String lUCM)
	{
		LUCM = lUCM;
	}

	public String getCode()
	{
		return Code;
	}

	public void setCode(String code)
	{
		Code = code;
	}

	public String getSymbolization()
	{
		return Symbolization;
	}

	public void setSymbolization(String symbolization)
	{
		Symbolization = symbolization;
	}

	public String getAttributeCombination()
	{
		return AttributeCombination;
	}

	public void setAttributeCombination(String attributeCombination)
	{
		AttributeCombination = attributeCombination;
	}

	public String getDisplayPriority()
	{
		return DisplayPriority;
	}

	public void setDisplayPriority(String displayPriority)
	{
		DisplayPriority = displayPriority;
	}

	public String getRadar()
	{
		return Radar;
	}

	public void setRadar(String radar)
	{
		Radar = radar;
	}

	public String getImoDisplayCategory()
	{
		return ImoDisplayCategory;
	}

	public void setImoDisplayCategory(String imoDisplayCategory)
	{
		ImoDisplayCategory = imoDisplayCategory;
	}

	public String getViewingGroup()
	{
		return ViewingGroup;
	}

	public void setViewingGroup(String viewingGroup)
	{
		ViewingGroup = viewingGroup;
	}

	private void initialize()
	{
		for (String category : displayCategoryOptions)
		{
			_displayCategories.add(category);
		}
		for (String radar : radarOptions)
		{
			_radars.add(radar);
		}
	}

	/**
	 * Dispatches on the first four characters of each line, so a shorter line throws. Header and
	 * "####" lines are skipped, and other tags, including the footer, are ignored. Each value is
	 * the text after the tag with its padding trimmed and its length digits removed by
	 * StripLenFromString.
	 */
	private void FillObjectFromText(String objecttext) throws Exception
	{		
		String[] lines = null;		
		try
		{
			lines = ColorTable.stringArray(objecttext);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}		

		for(String aline : lines)
		{
			String line = aline.substring(0, 4);
			if (line.equals("0001") || line.equals("####"))
			{
				continue;
			}
			else if (line.equals("LUPT"))
			{
				// LUPT keeps the whole field with Term turned into a newline; the other values are
				// cut at the fixed offsets LuptStringToRle lays out. Only the last digit of the
				// five-digit priority is kept.
				LUPT = RleParser.StripLenFromString(aline.substring(4).trim()).replace(RleParser.Term, '\n');
				ObjectId = Integer.parseInt(LUPT.substring(2, 7)); /* object id */
				Code = RleParser.StripLenFromString(aline.substring(4).trim()).substring(10, 16); /* object name */
				DisplayPriority = RleParser.StripLenFromString(aline.substring(4).trim()).substring(21, 22);
				// Radar and Symbolization are read only when the raw line is long enough;
				// otherwise they keep their earlier values.
				if (aline.length() > 31) Radar = RleParser.StripLenFromString(aline.substring(4).trim()).substring(22, 23);
				if (aline.length() > 32) Symbolization = RleParser.StripLenFromString(aline.substring(4).trim()).substring(23).replace(RleParser.Term, '\n');
			}
			else if (line.equals("ATTC"))
			{
				// Each Term becomes '|', so a combination keeps a trailing '|'; a lone Term means
				// there is no combination.
				AttributeCombination = RleParser.StripLenFromString(aline.substring(4).trim()).replace(RleParser.Term, '|');
				if (AttributeCombination.equals("|")) AttributeCombination = "";
			}
			else if (line.equals("INST"))
			{
				SymbolizationInstructions = RleParser.StripLenFromString(aline.substring(4).trim()).replace(RleParser.Term, '\n');
				String[] arraystr = SymbolizationInstructions.split(";");				
				instList.add(arraystr);
			}
			else if (line.equals("DISC"))
			{
				ImoDisplayCategory = RleParser.StripLenFromString(aline.substring(4).trim()).replace(RleParser.Term, '\n');
			}
			else if (line.equals("LUCM"))
			{
				ViewingGroup = RleParser.StripLenFromString(aline.substring(4).trim()).replace(RleParser.Term, '\n');
			}
		}
	}

	private String ReplaceLeadingSpecialChars(String code)
	{
		if (code != null)
		{
			if (code.startsWith("$")) code.replaceFirst("$", "{");
			else if (code.startsWith("_")) code.replace("_", "}");
		}
		else
		{
			code = null;
		}
		return code;
	}

	public InstList getInstList()
	{
		return instList;
	}

	/**
	 * Orders by code first. For equal codes the longer attribute combination comes first, and for
	 * equal lengths the combination that compares lower comes first. The method returns 0 only
	 * when both code and combination match.
	 */
	@Override
	public int compareTo(Object other)
	{
		String code1 = ReplaceLeadingSpecialChars(Code);
		String code2 = ReplaceLeadingSpecialChars(((LookupTable)other).Code);
		if (code1.equals(code2) && AttributeCombination.equals(((LookupTable)other).AttributeCombination)) return 0;
		if (code1.compareTo(code2) < 0) return -1;
		if (code1.compareTo(code2) > 0) return 1;
		if (AttributeCombination.length() > ((LookupTable)other).AttributeCombination.length()) return -1;
		if (AttributeCombination.length() == ((LookupTable)other).AttributeCombination.length() &&
			Code.compareTo(((LookupTable)other).Code) == 0 &&
			AttributeCombination.compareTo(((LookupTable)other).AttributeCombination) < 0) return -1;
		return 1;
	}
}

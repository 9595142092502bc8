package cn.elnenix.mtnav.S52Library.S52Parser;

import cn.elnenix.mtnav.S52Library.S52Parser.Utils.CIEYxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses one palette record. Each CCIE line adds one colour, keyed by the five-character code at
 * the start of its body.
 */
public class ColorTable extends RleObject
{
	public final String ObjectType = "CS";
	public String Name;
	public Map<String, ColorRecord> Colors = new HashMap<String, ColorRecord>();
	public String COLS;

	public ColorTable(String palettedata)throws Exception
	{		
		String[] lines = null;
		try
		{
			lines = stringArray(palettedata);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}		

        for(String line : lines) {
    		if(line.startsWith("COLS"))
    		{
    			// COLS body layout is type, five-digit id, "NIL", name. For example,
    			// "CS00001NILDAY" gives ObjectId 1.
    			COLS = RleParser.StripLenFromString(line.substring(4).trim()).replace(RleParser.Term, '\n');
    			// The index comes from the raw line, not the replaced one. replace() keeps the
    			// length, so the name starts right after the last "NIL". It is kept without the
    			// closing Term, which toString adds again.
    			Name = line.replace(RleParser.Term, '\n').substring(line.lastIndexOf("NIL") + 3).trim();
    			ObjectId = Integer.parseInt(COLS.substring(2, 7));
    		}
		
    		if(line.startsWith("CCIE"))
    		{
    			// A CCIE body is a five-character code followed by Term-separated fields: x, y, Y
    			// and the colour name.
    			String newString = RleParser.StripLenFromString(line.substring(4).trim()).substring(5);
                String[] args = newString.split(String.valueOf(RleParser.Term));

    			double x = Double.parseDouble(args[0]);
    			double y = Double.parseDouble(args[1]);
    			double Y = Double.parseDouble(args[2]);
    			// CIEYxy takes Y first, so the parsed order (x, y, Y) is rearranged here.
    			CIEYxy color = new CIEYxy(Y, x, y);		
    			
    			// keys
    			newString = RleParser.StripLenFromString(line.substring(4).trim()).substring(0, 5);
    			// values
    			Colors.put(newString, new ColorRecord(newString, args[3] , color));

    		}
        }
	}
	
	
	/**
	 * Splits text into lines without their terminators. Empty text gives an empty array.
	 */
	public static String[] stringArray (String text) throws IOException{
	    BufferedReader reader = new BufferedReader(new StringReader(text));
		List<String> list = new ArrayList<String>();
		String tempString = reader.readLine();

		while(tempString != null) {
	        list.add(tempString);
	        tempString = reader.readLine();
		}

	    String[] strArray = new String[list.size()];
	    list.toArray(strArray);
	    return strArray;
	}

	@Override
	public boolean IsValid()
	{
		return true;
	}


	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(ObjectHeader + "\r\n");

		sb.append(String.format("COLS%s", RleParser.AddTermAndLength(String.format("%s%05d%s%s", ObjectType, ObjectId, RleParser.Nil, Name))) + "\r\n");
		// HashMap iteration order is unspecified, so the order of colours in the output is not
		// fixed. Each colour is a CCIE line in the layout the constructor reads: code, x, y, Y, name.
		for (String key : Colors.keySet())
		{
			ColorRecord color = Colors.get(key);
			sb.append(String.format("CCIE%s", RleParser.AddTermAndLength(String.format("%s%s%c%s%c%s%c%s", color.code, color.yxy.get_x(), RleParser.Term, color.yxy.get_y(), RleParser.Term, color.yxy.get_Y(), RleParser.Term, color.name))) + "\r\n");
		}

		sb.append(ObjectFooter);
		return sb.toString();
	}


}

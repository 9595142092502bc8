/*
 * Display types whose four-letter names are matched in DisplayPriorityLookupTable fields; unknown
 * input falls back to FULL, ordinal 1, both ways.
 */
package cn.elnenix.mtnav.S52Library.S52Font;

public  enum E_DisplayType {

	BASE,
	FULL,
	STND;
	public static int byName(String name){
		for(E_DisplayType d:E_DisplayType.values()){
			if(d.name().equals(name))
				return d.ordinal();
		}
		return 1;
	}
	public static String byCode(int code){
		for(E_DisplayType d:E_DisplayType.values()){
			if(d.ordinal()==code)
				return d.name();
		}
		return "FULL";
	}
}

/*
 * Display modes whose names key the colour tables in S52ColorManager; byName falls back to 0 and
 * byCode to DAY_BRIGHT, the same constant.
 */
package cn.elnenix.mtnav.S52Library.S52Font;

public enum E_DisplayMode {
	DAY_BRIGHT,
	DAY_BLACKBACK,
	DAY_WHITEBACK,
	DUSK,
	NIGHT;
	public static int byName(String name){
		for(E_DisplayMode d:E_DisplayMode.values()){
			if(d.name().equals(name))
				return d.ordinal();
		}
		return 0;
	}
	public static String byCode(int code){
		for(E_DisplayMode d:E_DisplayMode.values()){
			if(d.ordinal()==code)
				return d.name();
		}
		return "DAY_BRIGHT";
	}
}

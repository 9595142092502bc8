/*
 * Converts colour acronyms to their ordinal in this declaration order and back, so inserting or
 * reordering constants changes every code.
 */
package cn.elnenix.mtnav.S52Library.S52Font;

public enum E_ColorName2Code {
	NODTA,
	CURSR,
	CHBLK,
	CHGRD,
	CHGRF,
	CHRED,
	CHGRN,
	CHYLW,
	CHMGD,
	CHMGF,
	CHBRN,
	CHWHT,
	SCLBR,
	CHCOR,
	LITRD,
	LITGN,
	LITYW,
	ISDNG,
	DNGHL,
	TRFCD,
	TRFCF,
	LANDA,
	LANDF,
	CSTLN,
	SNDG1,
	SNDG2,
	DEPSC,
	DEPCN,
	DEPDW,
	DEPMD,
	DEPMS,
	DEPVS,
	DEPIT,
	RADHI,
	RADLO,
	ARPAT,
	NINFO,
	RESBL,
	ADINF,
	RESGR,
	SHIPS,
	PSTRK,
	SYTRK,
	PLRTE,
	APLRT,
	UINFD,
	UINFF,
	UIBCK,
	UIAFD,
	UINFR,
	UINFG,
	UINFO,
	UINFB,
	UINFM,
	UIBDR,
	UIAFF,
	OUTLW,
	OUTLL,
	RES01,
	RES02,
	RES03,
	RES04,
	RES05;
	/**
	 * Unknown or null names give 2, the ordinal of CHBLK, which matches the byCode fallback.
	 */
	public static int byName(String name){
		for(E_ColorName2Code d:E_ColorName2Code.values()){
			if(d.name().equals(name))
				return d.ordinal();
		}
		return 2;
	}
	public static String byCode(int code){
		for(E_ColorName2Code d:E_ColorName2Code.values()){
			if(d.ordinal()==code)
				return d.name();
		}
		return "CHBLK";
	}
}

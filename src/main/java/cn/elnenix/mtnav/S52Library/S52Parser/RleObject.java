/*
 * Base for parsed RLE records: the header and footer markers that bound each record, a numeric id
 * and a validity check.
 */
package cn.elnenix.mtnav.S52Library.S52Parser;

public abstract class RleObject
{
	public static final String ObjectHeader = "0001";
	public static final String ObjectFooter = "****";
	public static final String ObjectType = "";
	public static final String RemarkLeadIn = "; ";
	
	public int ObjectId;
	
	public abstract boolean IsValid();	
}

/*
 * RLE object with no content checks; IsValid always returns true.
 */
package cn.elnenix.mtnav.S52Library.S52Parser;

class Remark extends RleObject
{

	@Override
	public boolean IsValid()
	{		
		return true;
	}
}

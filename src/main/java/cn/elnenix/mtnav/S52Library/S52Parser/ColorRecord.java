/*
 * Holds one named colour as a CIE Yxy triple and turns it into an Android ARGB int by converting
 * Yxy to XYZ and then to RGB with ColorSpaceHelper.
 */
package cn.elnenix.mtnav.S52Library.S52Parser;

import android.graphics.Color;

import cn.elnenix.mtnav.S52Library.S52Parser.Utils.CIEYxy;
import cn.elnenix.mtnav.S52Library.S52Parser.Utils.ColorSpaceHelper;
import cn.elnenix.mtnav.S52Library.S52Parser.Utils.RGB;

public class ColorRecord
{
	public String code;
	public String name;
	public CIEYxy yxy;

	public RGB getRgb()
	{
		return ColorSpaceHelper.XYZtoRGB(ColorSpaceHelper.YxytoXYZ(yxy));
	}

	public ColorRecord(String code, String name, CIEYxy yxy)
	{
		super();
		this.code = code;
		this.name = name;
		this.yxy = yxy;
	}
	
	/**
	 * Code TRANS skips the conversion and always gives opaque cyan. Any other code is converted
	 * with alpha fixed at 255, and getRgb runs the whole conversion once per channel.
	 */
	public int getColor(){
		if("TRANS".equals(code))
			return Color.argb(
					255,
					0,
					255,
					255);
		
		return Color.argb(255, getRgb().getRed(), getRgb().getGreen(), getRgb().getBlue());
	}

	public static ColorRecord getBlack(){
		return new ColorRecord("BLACK","black",new CIEYxy(0.10,0.10,0.10));
	}

	public static ColorRecord getWhite(){
		return new ColorRecord("WHITE","white",new CIEYxy(80.0,0.20,0.20));
	}

}

/*
 * Turns colour acronyms into Android ARGB ints, using colour tables parsed once from a packaged
 * palette resource when the class loads. The static block parses the resource and selects the
 * DAY_BRIGHT table. setDispalyMode swaps the shared colorMap for another mode's table, so every
 * later lookup, byCode included, returns that mode's colours. If loading throws, the exception is
 * only printed and both fields stay null.
 */
package cn.elnenix.mtnav.S52Library.S52Font;

import android.graphics.Color;

import cn.elnenix.mtnav.S52Library.S52Parser.ColorRecord;
import cn.elnenix.mtnav.S52Library.S52Parser.RleParser;
import cn.elnenix.mtnav.S52Library.S52Parser.Utils.RGB;

import java.util.Map;

public class S52ColorManager {
    private static RleParser parser;

    /**
     * Raw map from acronym to ColorRecord, shared by all callers and replaced whole on a mode
     * change.
     */
    private static Map colorMap;
    static{
        try {
            parser = new RleParser("cn/elnenix/mtnav/S52Library/data/PRSLIB03.DAI");
            colorMap = parser.getColorTables().get(E_DisplayMode.DAY_BRIGHT.name()).Colors;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * edm.name() must be a key of the parsed colour tables.
     */
    public static void setDispalyMode(E_DisplayMode edm){
        colorMap = parser.getColorTables().get(edm.name()).Colors;
    }

    /**
     * @param name 颜色索引名 所得Color
     * @Description: 获取指定名称的RGB值
     * @ReturnType int
     */
    public static int getColorByName(String name) {
        return byAcronym(name, 255);
    }

    /**
     * alpha goes straight to Color.argb, so 0 is transparent and 255 opaque; a record without RGB
     * yields opaque black, 0xFF000000, whatever alpha was given.
     */
    public static int byAcronym(String acronym, int alpha){
        ColorRecord record = (ColorRecord) colorMap.get(acronym);
        RGB rgb = record.getRgb();
        if(rgb != null){
            return Color.argb(alpha, rgb.getRed(), rgb.getGreen(), rgb.getBlue());
        }
        return 0xFF000000;
    }


    public static final int WHITE = 1;
    public static final int BLACK = 2;
    public static final int RED = 3;
    public static final int GREEN = 4;
    public static final int BLUE = 5;
    public static final int YELLOW = 6;
    public static final int GRAY = 7;
    public static final int BROWN = 8;
    public static final int AMBER = 9;
    public static final int VIOLET = 10;
    public static final int ORANGE = 11;
    public static final int MAGENTA = 12;
    public static final int PINK = 13;

    /**
     * Codes 1 to 13 map to palette colours that follow the display mode, except BLUE, AMBER,
     * VIOLET and PINK, which are fixed; any other code gives Color.BLACK.
     */
    public static int byCode(int code) {
        int color;
        switch (code) {
            case WHITE:
                color = getColorByName("CHWHT");
                break;
            case BLACK:
                color = getColorByName("BKAJ1");
                break;
            case RED:
                color = getColorByName("CHRED");
                break;
            case GREEN:
                color = getColorByName("CHGRN");
                break;
            case BLUE:
                color = Color.BLUE;
                break;
            case YELLOW:
                color = getColorByName("CHYLW");
                break;
            case GRAY:
                color = getColorByName("CHGRD");
                break;
            case BROWN:
                color = getColorByName("CHBRN");
                break;
            case AMBER:
                color = Color.rgb(255, 153, 51);
                break;
            case VIOLET:
                color = Color.rgb(153, 0, 153);
                break;
            case ORANGE:
                color = getColorByName("CHCOR");
                break;
            case MAGENTA:
                color = getColorByName("CHMGF");
                break;
            case PINK:
                color = Color.rgb(255, 102, 153);
                break;
            default:
                color = Color.BLACK;
        }
        return color;
    }
}

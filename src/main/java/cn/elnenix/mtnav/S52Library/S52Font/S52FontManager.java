/*
 * Loads the data that symbol and line entries are looked up in: two name-to-index maps and two
 * byte buffers filled from packaged resources, plus seven typefaces. The maps and buffers are
 * filled when the class loads, because the static _instance runs the private constructor. The
 * typefaces stay null until initTypeface is called with an AssetManager. Callers turn a name into
 * an index with getSymIndex or getLineIndex and read bytes with getSymByte or getLineByte.
 */
package cn.elnenix.mtnav.S52Library.S52Font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import cn.elnenix.mtnav.util.Constants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class S52FontManager {
	
	private static Typeface[]	fonts = new Typeface[7];	//0-5 for bundled asset fonts; 6 loaded from the chart save path
	private static ByteBuffer lineBuffer;
	private static ByteBuffer symBuffer;
	
	/**
	 * These maps must be declared before _instance: static initialisers run in order, and a later
	 * new HashMap() would replace the maps the constructor fills.
	 */
	private static Map mapName2Sym = new HashMap();
	private static Map mapName2Line = new HashMap();
	
	private static S52FontManager _instance = new S52FontManager();
	
	//私有构造器
	private S52FontManager(){
		mapName2Sym = new HashMap();
		mapName2Line = new HashMap();

		try {
			BufferedReader sym = new BufferedReader(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("cn/elnenix/mtnav/S52Library/data/S52Smb.idx")));;
			while(true){
				String aline = sym.readLine();
				if(aline == null)
					break;
				// The first space-separated token is the name and the second its index, kept as
				// text; a line without a space throws ArrayIndexOutOfBoundsException, which
				// neither catch handles, so class loading fails.
				String[] items = aline.split(" ");
				mapName2Sym.put(items[0], items[1]);
			}
			sym.close();
			sym = new BufferedReader(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("cn/elnenix/mtnav/S52Library/data/S52Lin.idx")));;
			while(true){
				String aline = sym.readLine();
				if(aline == null)
					break;
				String[] items = aline.split(" ");
				mapName2Line.put(items[0], items[1]);
			}
			sym.close();
										
			InputStream ins = S52FontManager.class.getClassLoader().getResourceAsStream("cn/elnenix/mtnav/S52Library/data/S52Lin.tt0");
			// Each stream is read to its end: available() may count fewer bytes than a packed
			// resource holds, and one read may return early. Bytes are later fetched by absolute
			// index, so the buffer position does not matter.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = ins.read(chunk)) != -1;)
				bytes.write(chunk, 0, n);
			ins.close();
			lineBuffer = ByteBuffer.wrap(bytes.toByteArray());
			
			ins = S52FontManager.class.getClassLoader().getResourceAsStream("cn/elnenix/mtnav/S52Library/data/S52Smb.tt0");
			bytes.reset();
			for (int n; (n = ins.read(chunk)) != -1;)
				bytes.write(chunk, 0, n);
			ins.close();
			symBuffer = ByteBuffer.wrap(bytes.toByteArray());
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	String[]	FFname = {
		".\\s52\\s52aplc.ttf",
		".\\s52\\s52arwrt.ttf",
		".\\s52\\s52bybcn.ttf",
		".\\s52\\s52cas.ttf",
		".\\s52\\s52ptsmb.ttf",
		".\\s52\\soundg.ttf"
	};

	String [] FFIden = {
		"s52 LC and AP Symbols",
		"s52 arrows and routes",
		"s52 Buoys and Beacons",
		"s52 Centred Area Symbols",
		"s52 point Symbols",
		"Soundings"
	};
	public S52FontManager getInstance(){
		return S52FontManager._instance;
	}
	
	/**
	 * Slots 0 to 5 come from the app's fonts asset folder and slot 6 from a file in the chart save
	 * path; if that file fails to load, the error is printed and slot 6 keeps its old value.
	 */
	public static void initTypeface(AssetManager am){
		String []FFname = {
			"S52APLC.TTF",
			"S52ARWRT.TTF",
			"S52BYBCN.TTF",
			"S52CAS.TTF",
			"S52PTSMB.TTF",
			"SOUNDG.TTF"
		};
		for(int i=0;i<6;i++){
			fonts[i]= Typeface.createFromAsset(am, "fonts/"+FFname[i]);
		}
		try {
			fonts[6] = Typeface.createFromFile(new File(Constants.CHART_SAVE_PATH + "cj52OTR.ttf"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for unknown names; the stored text is parsed here on each call, so a
	 * non-numeric value throws NumberFormatException.
	 */
	public static Integer getSymIndex(String name){
		Object obj = mapName2Sym.get(name);
		return obj == null ? null : new Integer(obj.toString());
	}
	
	public static Integer getLineIndex(String name){
		Object obj = mapName2Line.get(name);
		return obj == null ? null : new Integer(obj.toString());
	}
	
	/**
	 * Also returns null for a slot that initTypeface has not filled.
	 */
	public static Typeface getFont(int index){
		if(index >= 0 && index <= 6)
			return fonts[index];
		else
			return null;
	}
	
	/**
	 * Absolute read that leaves the buffer position unchanged; an index past the loaded bytes
	 * throws IndexOutOfBoundsException.
	 */
	public static byte getLineByte(int index){
		return lineBuffer.get(index);
	}
	
	public static byte getSymByte(int index){
		return symBuffer.get(index);
	}
	
	public static void main(String[] args) {
		System.out.println(mapName2Sym.toString());
	}
}

/*
 * Loads three command tables, for line, point and area objects, from packaged text resources when
 * the class loads, one LookupTableItem per line, kept in file order. getCommdByAttr picks the list
 * by primitive type and returns the command text at the given position. The three parsing loops
 * are identical apart from the file and the target list.
 */
package cn.elnenix.mtnav.S52Library.S52Font;

import cn.elnenix.chart.S57Library.objects.E_S57ObjectPrimitiveType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class S52LookupTable {

	/**
	 * The lists must be created before _instance, whose constructor adds to them during static
	 * initialisation; declared later, they would still be null then.
	 */
	private static ArrayList<LookupTableItem> lineMap = new ArrayList<LookupTableItem>(151);
	private static ArrayList<LookupTableItem> symMap = new ArrayList<LookupTableItem>(305);
	private static ArrayList<LookupTableItem> areaMap = new ArrayList<LookupTableItem>(219);
	private static S52LookupTable _instance = new S52LookupTable();

	private S52LookupTable(){
		try {
			BufferedReader sym = new BufferedReader(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("cn/elnenix/mtnav/S52Library/data/LineLT.txt")));;
			while(true){
				String aline = sym.readLine();
				if(aline == null)
					break;
				// Example: for 7,NAME,"ATTR","CMD",6,X,9 the text before the last quote ends in
				// "CMD, so commds becomes CMD; splt becomes 7, NAME and "ATTR", whose quotes are
				// stripped into attrs; group becomes 6, X and 9, so prio is 6 and displayGroup 9.
				String newline = aline.substring(0, aline.lastIndexOf("\""));
				String commds = newline.substring(newline.lastIndexOf("\"")+1);
				String[] splt =  newline.substring(0, newline.lastIndexOf("\"")-1).split(",");
				String attrs = splt[2].substring(1,splt[2].length()-1);
				String[] group = aline.substring(aline.lastIndexOf("\"")+2).split(",");
				int prio=0, disgrp=0;
				// A bad prio or group number is only printed and leaves 0, but a bad row index or
				// a line without the expected quotes throws to the outer catch, which stops the
				// remaining rows and files from loading.
				try{
					prio = Integer.parseInt(group[0]);
					disgrp = Integer.parseInt(group[2]);
				}catch(Exception e){
					e.printStackTrace();
				}
				LookupTableItem lt = new LookupTableItem(attrs,commds,prio,disgrp);
				lt.index = Integer.parseInt(splt[0]);
				lineMap.add(lt);
			}
			sym.close();
			sym = new BufferedReader(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("cn/elnenix/mtnav/S52Library/data/SymbolLT.txt")));;
			while(true){
				String aline = sym.readLine();
				if(aline == null)
					break;
				String newline = aline.substring(0, aline.lastIndexOf("\""));
				String commds = newline.substring(newline.lastIndexOf("\"")+1);
				String[] splt =  newline.substring(0, newline.lastIndexOf("\"")-1).split(",");
				String attrs = splt[2].substring(1,splt[2].length()-1);
				String[] group = aline.substring(aline.lastIndexOf("\"")+2).split(",");
				int prio=0, disgrp=0;
				try{
					prio = Integer.parseInt(group[0]);
					disgrp = Integer.parseInt(group[2]);
				}catch(Exception e){
					e.printStackTrace();
				}
				LookupTableItem lt = new LookupTableItem(attrs,commds,prio,disgrp);
				lt.index = Integer.parseInt(splt[0]);
				symMap.add(lt);
			}
			sym.close();
			sym = new BufferedReader(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("cn/elnenix/mtnav/S52Library/data/AreaLT.txt")));;
			while(true){
				String aline = sym.readLine();
				if(aline == null)
					break;
				String newline = aline.substring(0, aline.lastIndexOf("\""));
				String commds = newline.substring(newline.lastIndexOf("\"")+1);
				String[] splt =  newline.substring(0, newline.lastIndexOf("\"")-1).split(",");
				String attrs = splt[2].substring(1,splt[2].length()-1);
				String[] group = aline.substring(aline.lastIndexOf("\"")+2).split(",");
				int prio=0, disgrp=0;
				try{
					prio = Integer.parseInt(group[0]);
					disgrp = Integer.parseInt(group[2]);
				}catch(Exception e){
					e.printStackTrace();
				}
				LookupTableItem lt = new LookupTableItem(attrs,commds,prio,disgrp);
				lt.index = Integer.parseInt(splt[0]);
				areaMap.add(lt);
			}
			sym.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public S52LookupTable getInstance(){
		return S52LookupTable._instance;
	}

	/**
	 * index is a position in file order, not the row's own index field; out of range it throws
	 * IndexOutOfBoundsException.
	 */
	public static String getLineCommdByAttr(int index){
		return lineMap.get(index).getCommds();
	}

	public static String getSymCommdByAttr(int index){
		return symMap.get(index).getCommds();
	}

	public static String getAreaCommdByAttr(int index){
		return areaMap.get(index).getCommds();
	}

	/**
	 * Returns null for -1 or for a type other than area, line or point.
	 */
	public static String getCommdByAttr(E_S57ObjectPrimitiveType type, int index){
		String s = null;
		if(index != -1){
			if(type == E_S57ObjectPrimitiveType.area){
				s = S52LookupTable.getAreaCommdByAttr(index);
			}else if(type == E_S57ObjectPrimitiveType.line){
				s = S52LookupTable.getLineCommdByAttr(index);
			}else if(type == E_S57ObjectPrimitiveType.point){
				s = S52LookupTable.getSymCommdByAttr(index);
			}
		}
		return s;
	}

	public static void main(String[] args){
	}
}

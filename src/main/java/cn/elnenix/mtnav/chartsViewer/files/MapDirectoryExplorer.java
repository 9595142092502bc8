/*
 * Keeps a static, process-wide list of chart entries and mirrors it to catalog.xml in the charts
 * folder. The static block loads the catalog; if that yields no entries, makeCatalog rescans the
 * folder's .mpc files and rewrites the file. addMapInformation and deleteElementByName change the
 * list and rewrite the catalog, onlyAddMapInformation changes only the list, and the getIncluding
 * methods answer lookups by scale band, view rectangle or position.
 */
package cn.elnenix.mtnav.chartsViewer.files;

import cn.elnenix.chart.maps.position.Sector;
import cn.elnenix.chart.xml.XMLParser;
import cn.elnenix.mtnav.util.Constants;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Vector;

import org.w3c.dom.Element;

public class MapDirectoryExplorer
{
  private static final String sdCardRoot = Constants.CHART_SAVE_PATH + 
	  "charts" + File.separator;
  private static final String catalogName = sdCardRoot +"catalog.xml";

  private static Vector<I_ChartExplorer.MapFileListElement> listOfMap = null;

  static
  {
    File catalogFile = new File(catalogName);
    listOfMap = new Vector<I_ChartExplorer.MapFileListElement>(100);
    if(catalogFile.exists())
    {
      XMLParser p = new XMLParser();

      try
      {
        p.load(catalogName);

        // A bad number in any entry throws out of the loop, keeping only the entries before it; if
        // none was kept, the list is rebuilt from the .mpc files.
        for(Element e : p.getElementsList("//mapEntry"))
        {
          String region = e.getAttribute("region");
          String mapName = e.getAttribute("name");

          int scale = Integer.parseInt(e.getAttribute("scale"));
          String updtime = e.getAttribute("updatetime");
          int edition = Integer.parseInt(e.getAttribute("edition"));
          int updn = Integer.parseInt(e.getAttribute("updn"));
          
          I_ChartExplorer.MapFileListElement mapEntry = new I_ChartExplorer.MapFileListElement(
              mapName, region, scale, updtime,
              edition, updn);

          mapEntry.sector = new ZMapRect(e.getAttribute("sector"));
          mapEntry.fileSize = Integer.parseInt(e.getAttribute("filesize"));

          if(mapEntry != null)
          {
            listOfMap.add(mapEntry);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    if(listOfMap.size() < 1)
      makeCatalog();
  }


  public static void makeCatalog()
  {
    generateCatalog();
    try
    {
      buildCatalog();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  
  /**
   * 清空海图列表，并扫描海图目录下的 .mpc 文件重新生成列表
   */
  private static synchronized void generateCatalog()
  {
    // The list is cleared first, so a failed scan leaves only the entries read before the failure.
    listOfMap.clear();

    try
    {
      File root = new File(sdCardRoot);
      File[] files = root.listFiles();
      // listFiles returns null when the folder is missing; iterating it throws, which the catch
      // below absorbs, leaving the list empty.
      for(File afile : files)
      { 
    	String filename = afile.getName(); 
        if (filename.endsWith(".mpc"))
        { 
          String region = "";        //  保留
          String mapName = "";       //  海图名
          String updtime = "";       //  最近一次更新时间
          int edition = 0;           // 版本
          int updn = 0;              // 跟新次数
          int size = (int) afile.length();   // 文件大小

          FileChannel fc = new FileInputStream(afile).getChannel();
          // The whole file goes into one buffer sized by its length, rewound after the read; it
          // holds a short DSID length, that many DSID text bytes, an int scale and four ints for
          // the sector, big-endian as ByteBuffer defaults.
          ByteBuffer buffer = ByteBuffer.allocate(size);
          fc.read(buffer);
          buffer.rewind();
          fc.close();
         

          short lendsid = buffer.getShort();
          if (lendsid != 0) // 如果DSID信息不为空
          {
            byte[] dsid = new byte[lendsid];
            buffer.get(dsid);

            String info = new String(dsid);

            // The chart name is the file name's first eight characters, so a shorter name throws
            // and ends the whole scan.
            mapName = afile.getName().substring(0, 8);
            // Takes the eight characters starting five past "ISDT", skipping the tag and one
            // separator.
            updtime = info.substring(info.indexOf("ISDT") + 5, info.indexOf("ISDT") + 13);

            int start = info.indexOf("EDTN");
            try
            {
              // For a DSID containing "EDTN=3;", start+5 points at "3" and the text up to the next
              // ';' parses to 3; a parse failure keeps edition 0.
              edition = Integer.parseInt(
                  info.substring(start + 5, info.indexOf(";", start)));
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            start = info.indexOf("UPDN");
            try
            {
              // Same parse for "UPDN": "UPDN=12;" gives 12.
              updn = Integer.parseInt(
                  info.substring(start+5, info.indexOf(";", start+5)));
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }

          // A file ending right after the DSID gets no entry; with DSID length 0 the entry keeps
          // an empty name and time and zero edition and updn.
          if (buffer.hasRemaining())
          {
            // 比例尺
            int scale = buffer.getInt();
            I_ChartExplorer.MapFileListElement mapEntry = new I_ChartExplorer.MapFileListElement(
                mapName, region, scale, updtime, edition, updn);
            // 地图所覆盖的区域
            mapEntry.sector = new ZMapRect(buffer.getInt(), buffer.getInt(),
                buffer.getInt(), buffer.getInt());

            mapEntry.fileSize = size;

            listOfMap.add(mapEntry);
          }
        }
      }
    }
    catch (Exception e)
    {
      System.err.println(" 生成电子海图目录失败.");

      e.printStackTrace();
    }
  }
  
  
  /**
   * @param folderName 文件夹名
   * @param oldLib 旧的目录
   * @return 空列表
   * @throws Exception
   */
  public static synchronized Vector<String> exploreMapRoot(String folderName, 
		  XMLParser oldLib) 
		  throws Exception
  {
    Vector<String> res = new Vector<String>(100);
    
    File root = new File(folderName);
    return res;
  }

  public static synchronized void addMapInformation(
      I_ChartExplorer.MapFileListElement e)
  {
    // An existing entry with the same name keeps its region, scale and sector; only edition,
    // update count, time and size are copied.
    I_ChartExplorer.MapFileListElement element = getElementByName(e.mapName);
    if(element == null)
      listOfMap.add(e);
    else
    {
      element.edition = e.edition;
      element.updn = e.updn;
      element.updTime = e.updTime;
      element.fileSize = e.fileSize;
    }

    try
    {
      buildCatalog();
    }
    catch (Exception e1)
    {
        e1.printStackTrace();
    }
  }

  public static I_ChartExplorer.MapFileListElement getElementByName(String name)
  {
    for(I_ChartExplorer.MapFileListElement element : listOfMap)
    {
      if(name.equals(element.mapName))
        return element;
    }

    return null;
  }

  public static boolean deleteElementByName(String name)
  {
    boolean flag = false;

    try
    {
      // Each match is removed and the catalog rewritten; exceptions and errors are swallowed, so
      // the result is true only if a removal with its rewrite completed.
      for(I_ChartExplorer.MapFileListElement e : listOfMap)
        if(name.equals(e.mapName))
        {
          listOfMap.removeElement(e);
          buildCatalog();
          flag = true;
        }
    }
    catch (Exception e)
    {
      
    }
    catch (Throwable e) 
    {
    	
	}
    
    return flag;
  }

  /**
   * 在后台线程中将当前海图列表写入 catalog.xml
   * @throws Exception
   */
  public static void buildCatalog() throws Exception
  {
	  // The write runs on a new thread, so this returns before catalog.xml is saved and never
	  // throws from the write itself.
	  Thread t = new Thread(new Runnable()
	  {
		  public void run()
		  {
		    try
		    {
		      XMLParser p = new XMLParser();
	
		      // A fresh document is created each time, so elementExists is only true for a later
		      // entry with an already-written name, whose values then stay those of the first.
		      p.createDocument(sdCardRoot+"catalog.xml", "maps");
	
		      for(I_ChartExplorer.MapFileListElement element : listOfMap)
		      {
		        String key = String.format("//mapEntry[@name=\"%s\"]",
		        		element.mapName);
		        Element map = null;
	
		        if(!p.elementExists(key))
		        {
		          map = p.createElement("/maps/mapEntry");
		          map.setAttribute("name", element.mapName);
		        }
		        else
		        {
		          map = p.getElement(key);
		        }
		        if(map.getAttribute("sector").equals(""))
		          map.setAttribute("sector",
		        		  element.sector == null ? "" : element.sector.toString());
		        if(map.getAttribute("scale").equals(""))
		          map.setAttribute("scale",
		        		  Integer.toString(element.scale));
		        if(map.getAttribute("updatetime").equals(""))
		          map.setAttribute("updatetime",
		        		  element.updTime);
		        if(map.getAttribute("edition").equals(""))
		          map.setAttribute("edition",
		        		  Integer.toString(element.edition));
		        if(map.getAttribute("updn").equals(""))
		          map.setAttribute("updn",
		        		  Integer.toString(element.updn));
		        if(map.getAttribute("filesize").equals(""))
		          map.setAttribute("filesize",
		        		  Integer.toString(element.fileSize));
		      }
	
		      p.save();
		    }
		    catch (Exception e)
		    {
		      System.err.println(e);
		    }
		  }
	  });
	  t.start();
  }

  public static Vector<Sector> getIncludedMapSectors(String path, Sector visibleSector)
  {
    Vector<Sector> res = new Vector<Sector>();

    if(visibleSector != null)
    {
      XMLParser p = new XMLParser();

      try
      {
        // Reads the catalog file under the given path, not the in-memory list; a null view returns
        // an empty vector.
        p.load(path + "/catalog.xml");

        for(Element e : p.getElementsList("//mapEntry"))
        {
          Sector subMapSector = new Sector(e.getAttribute("sector"));
          if(subMapSector.getIntersection(visibleSector)!=null)
            res.add(subMapSector);
        }
      }
      catch (Exception e)
      {
        System.err.println(e);
      }
    }

    return res;
  }

  public static Vector<I_ChartExplorer.MapFileListElement> getIncludingMaps(
      int scale,
      ZMapRect visibleSector)
  {
    Vector<I_ChartExplorer.MapFileListElement> res = new Vector<I_ChartExplorer.MapFileListElement>();

    // 一、根据比例尺范围，确定搜索的范围
    int min ,max;
    // The requested scale picks an open band of chart scales; for 30000 the band is 5000 < scale <
    // 75001.
    if(scale > 550000)
    {
      min = 550000; max = 10000000;
    }
    else if(scale > 100000)
    {
      min = 150000; max = 550001;
    }
    else if (scale > 50000)
    {
      min = 75000; max = 150001;
    }
    else if(scale > 10000)
    {
      min = 5000; max = 75001;
    }
    else
    {
      min = 500; max = 5001;
    }

    // 二、根据视图窗口查找海图
    if(visibleSector != null)
    {
      for(I_ChartExplorer.MapFileListElement e : listOfMap)
      {
        if(e.scale > min && e.scale < max)        // 比例尺合适
          if(e.sector.cross(visibleSector))       // 按照经纬度坐标，他们相交
            if(!e.mapName.equals("CCJSX0ZT"))      //  不加载底图
              res.add(e);
      }
    }
    // With no match the scale grows by 20% and the search repeats: from 30000 it tries 36000,
    // 43200, then 51840, which moves to the 75000 to 150001 band. Recursion stops at a match or
    // once the scale reaches 500000.
    if(res.size() == 0 && scale < 500000)
      res = getIncludingMaps((int)(scale*1.2), visibleSector);  //增加比例尺的范围，扩大范围
    return res;
  }

  /**
   * Same update as addMapInformation, but catalog.xml is left as it is until another call rewrites
   * it.
   */
  public static synchronized void onlyAddMapInformation(I_ChartExplorer.MapFileListElement e)
  {
    I_ChartExplorer.MapFileListElement element = getElementByName(e.mapName);
    if(element == null)
      listOfMap.add(e);
    else
    {
      element.edition = e.edition;
      element.updn = e.updn;
      element.updTime = e.updTime;
      element.fileSize = e.fileSize;
    }
  }

  public static I_ChartExplorer.MapFileListElement getIncludingMap(ZMapPoint pos)
  {
    I_ChartExplorer.MapFileListElement res = null;

    // Among entries whose sector covers pos, the smallest scale number wins, the first on ties;
    // null when none covers it.
    for(I_ChartExplorer.MapFileListElement e : listOfMap)
    {
      if(e.sector.cover(pos))
      {
        if(res == null)
          res = e;
        else if(res.scale > e.scale)
          res = e;
      }
    }

    return res;
  }

  public static Vector<I_ChartExplorer.MapFileListElement> getListOfMap()
  {
    // Returns the live list, so changes by callers affect every lookup.
    return listOfMap;
  }
}

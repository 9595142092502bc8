/*
 * Declares how a chart source reports its metadata, and the serializable record that
 * MapDirectoryExplorer keeps and writes to its catalog.
 */
package cn.elnenix.mtnav.chartsViewer.files;

import echart.mercator.position.ZMapRect;

import java.io.Serializable;

public interface I_ChartExplorer
{
	/**
	 * 获取地图的包含多个信息的集合信息
	 * @return 电子海图文件列表元素信息
	 */
	public MapFileListElement getMapInformation();
	
	public static class MapFileListElement implements Serializable
	{
		public String mapName = "??";
		public String region  = "??";
		public ZMapRect sector = null; /** 用于输入的地图经纬度范围（西北象限坐标） */
		public int scale = 0;
		public String updTime = "";
		public int edition = 0;
        public int updn = 0;    /** 此地图的更新块数 */
        public int fileSize = 0; /** 在电子海图目录中，此条目的文件大小, 以Byte为单位 */
        
        
		/**
		 * sector stays null and fileSize 0 here; callers set them afterwards.
		 */
		public MapFileListElement(String mapName, String region, 
				int scale, String time, int edt, int updn)
		{
			this.mapName = mapName;
			this.region = region;
			this.scale = scale;
			this.updTime = time;
			this.edition = edt;
			this.updn = updn;
		}
		
		public String toString()
		{
			// For chart "ABC" at 50000 this gives "ABC 1:50000;" followed by the sector's text, or
			// "null" when unset.
			return String.format("%s 1:%d;%s", mapName, scale, sector);
		}
		
        public static boolean isChart(String filename)
        {
              // ".031" and ".000" match case-sensitively, the other three extensions in any case.
              if(filename.endsWith(".031")              //  s57数据
                 || filename.toLowerCase().endsWith(".ccmap")
                 || filename.toLowerCase().endsWith(".kap")    //  光栅数据
              || filename.toLowerCase().endsWith(".n01")
              || filename.endsWith(".000"))
            return true;
          else
            return false;
        }
	}
}

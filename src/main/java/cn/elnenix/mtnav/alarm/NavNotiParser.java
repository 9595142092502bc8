/*
 * Reads navigation notices from a binary asset into the shared array on _instance and builds the
 * lookup that answers position queries. Each record holds a type, a direction, two length-prefixed
 * strings, a location list and an area point list. queryData relies on chartIndex, which only
 * createIndex sets, so a successful loadFromAssert must come first.
 */
package cn.elnenix.mtnav.alarm;

import android.content.Context;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.utils.std.ZMercator;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NavNotiParser {
	public static final NavNotiParser _instance=new NavNotiParser();
	
	private static final short VERSION_NO=1;//文件版本标识
	/**
	 * Two lon/lat corners converted by ZMercator.toMapPoint and passed to the index as its extent.
	 */
	private ZMapRect cover=new ZMapRect(
			  ZMercator.toMapPoint(116.84841519, 32.35823736),
			  ZMercator.toMapPoint(122.06975706, 30.57798106)
			);//航道图覆盖区
	
	public NavNotification[] navNotis;//导航物标数组
	private NavNotiIndex chartIndex;
	
	private NavNotiParser(){
	}
	public NavNotiResult queryData(ZMapPoint pos){
		return chartIndex.queryData(pos);
	}
	public void createIndex() {
		chartIndex=new NavNotiVector(cover,navNotis);
	}
	
    public void loadFromAssert(Context context) {
        try {
            InputStream inputStream=context.getAssets().open("CN0NJAPP.am0"); 
            long inputStreamLength=inputStream.available();
            
            DataInputStream bis=new DataInputStream(inputStream);
			short version=bis.readShort();
			// Any other version reads nothing more and builds no index.
			if(version==VERSION_NO){//文件版本标识
				//1,读取第一行：航标数量
				short navCount=bis.readShort();
				navNotis=new NavNotification[navCount];
				for(int i=0;i<navCount;i++){
					navNotis[i]=new NavNotification();
					
					//类型
					navNotis[i].setType(bis.readShort());
					//航标方向
					navNotis[i].setNav_Orientation(bis.readShort());
					//航标内容
					short clen=bis.readShort();
					if(clen>0){
						byte[] buf=new byte[clen];
						bis.read(buf);
						navNotis[i].setNav_Content(new String(buf));
						System.out.println("读取导航点信息："+new String(buf));
					}
					//航标影响的物标
					clen=bis.readShort();
					if(clen>0){
						byte buf[]=new byte[clen];
						bis.read(buf);
						navNotis[i].setNav_Obj(new String(buf));
					}
					short lenList=bis.readShort();
					if(lenList>0){
						int[] locs=new int[lenList];
						for(int m=0;m<lenList;m++){
							locs[m]=bis.readInt();
						}
						// These ints become the notice's cover rectangle, which queries test
						// against.
						navNotis[i].initLocations(locs);
					}
					//读取影响区点
					int lenpos=bis.readInt();
					// lenpos also counts the two ints skipped next, and the rest are x,y pairs;
					// lenpos 8 leaves 6 ints, read at j=0,2,4 as 3 points.
					lenpos=lenpos-2;
					bis.readInt();
					bis.readInt();
					if(lenpos > 0) {
						List<ZMapPoint> list=new ArrayList<ZMapPoint>();
						for(int j=0;j < lenpos;j=j+2){
							list.add(new ZMapPoint(bis.readInt(), bis.readInt()));
						}
						navNotis[i].setPoints(list);
					}
				}
				//3,创建索引
				this.createIndex();
			}
			
        }catch(Exception e){
        	// A read failure lands here with navNotis partly filled and createIndex not called.
        	System.err.println("导航提示信息加载失败.");
        	e.printStackTrace();
            return ;
        }
    }
}

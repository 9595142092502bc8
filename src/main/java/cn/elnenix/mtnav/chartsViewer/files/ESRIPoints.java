/*
 * Builds a Vector of ESRIPoint from a dBase table, one point per record. The no-argument
 * constructor starts with an empty Vector instead.
 */
package cn.elnenix.mtnav.chartsViewer.files;

import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ESRIPoints extends Vector<ESRIPoint>{

	public ESRIPoints (){
		
	}
	
	public ESRIPoints(String fileName) {
		try {
			InputStream inputStream;
			inputStream = new FileInputStream(fileName);

			DBFReader reader = new DBFReader(inputStream);

			// columns used: 0 scale, 4 name, 21 latitude, 22 longitude
			Object[] rowObjects;
			while ((rowObjects = reader.nextRecord()) != null) {
				// The casts expect columns 0, 21 and 22 to hold Double values and column 4 a
				// String. The name is trimmed, and every point gets priority 2.
				double scale = (Double)rowObjects[0];
				String name = ((String)rowObjects[4]).trim();
				double lat = ((Double) rowObjects[21]).doubleValue();
				double lon = ((Double) rowObjects[22]).doubleValue();
				add(new ESRIPoint(scale,name,lat,lon,2));
			}

			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DBFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

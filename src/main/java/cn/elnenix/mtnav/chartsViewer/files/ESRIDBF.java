/*
 * Loads every record of a dBase table into this Vector, one Object[] row per record in file order,
 * using the javadbf reader.
 */
package cn.elnenix.mtnav.chartsViewer.files;

import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ESRIDBF extends Vector<Object[]> {

	public ESRIDBF(String fileName) {
		try {
			InputStream inputStream;
			inputStream = new FileInputStream(fileName);

			DBFReader reader = new DBFReader(inputStream);

			// every record is stored as a raw row
			Object[] rowObjects;
			// nextRecord returns null after the last record. On a read error the exception is
			// printed, and the rows already added stay in the Vector.
			while ((rowObjects = reader.nextRecord()) != null) {
				add(rowObjects);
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

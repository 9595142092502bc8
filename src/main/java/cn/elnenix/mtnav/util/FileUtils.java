/*
 * Unzips an archive that sits in the output folder itself, copying each file entry through one
 * shared 8 KB buffer into a flat file in that folder.
 */
package cn.elnenix.mtnav.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * Unpacks the zip outDir+zipName into outDir. Entries keep only their file name, so every file
	 * lands directly in outDir; folders are skipped. Errors are printed, not thrown.
	 */
	public void unZipFile(String zipName, String outDir) {
		ZipFile zip = null;
		try {
			// The archive is read from outDir joined with zipName; for example, outDir
			// /data/charts and zipName c.zip open /data/charts/c.zip.
			zip = new ZipFile(new File(outDir, zipName));
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buffer = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				InputStream in = zip.getInputStream(entry);
				// Only the last path component is kept, so a/x.txt and b/x.txt both land on
				// outDir/x.txt, and the later entry overwrites the earlier one.
				OutputStream out = new FileOutputStream(new File(outDir, new File(entry.getName()).getName()));
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The archive is closed even when an entry fails, and a failure while closing is also
			// only printed.
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

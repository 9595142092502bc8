package cn.elnenix.mtnav.chartsViewer.files;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import cn.elnenix.chart.data.util.Fields;
import cn.elnenix.chart.maps.position.Sector;
import cn.elnenix.chart.maths.PathIntersection;
import cn.elnenix.chart.xml.XMLParser;
import cn.elnenix.mtnav.S52Library.S52Font.S52ColorManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

/**
 * Le chargement d'un Shapefile consiste en la génération d'un Path par trace (par exemple
 * les îles grecques sont assemblées en un Path)
 */

public class ESRIShapeFileParser {

	private boolean ready = false;
	
	
	private String fileName = "";

	public void load(String aFileName) throws Exception {
		ready = false;
		fileName = aFileName;
		// Fill or stroke is chosen only by the file name containing "FILL".
		this.fill = (fileName.contains("FILL"));
		String name = new File(fileName).getName();
		int ndx = name.indexOf('$');
		if (ndx != -1) {
			// The color acronym is the five characters after '$', e.g. "coast$CHBLK.shp" gives
			// "CHBLK"; fewer than five characters makes substring throw out of load.
			String s = name.substring(ndx + 1, ndx + 6);
			try {
				this.color = S52ColorManager.byAcronym(s, 255);
			} catch (Exception e) {
				// An unknown acronym falls back to the same color as a name without '$'.
				this.color = 6;
			}
		} else {
			this.color = 6;
		}

		// The whole file is read into one heap buffer before parsing.
		int size = (int) new File(aFileName).length();
		FileChannel fc;
		try {
			fc = new FileInputStream(aFileName).getChannel();
			this.buffer = ByteBuffer.allocate(size);

			fc.read(buffer);

			// On remet à zéro
			((Buffer) buffer).rewind();

			// Octet 0 à 3 : Big endian (ordre "big-endian")
			// Octet 4 à 23 : Manquants : inconnus
			// Octet 24 à 27 : Integer (longueur du fichier / 2)
			// Octet 28 à 99 : Little endian (ordre "little endian")
			// Octet 100 : Commence les enregistrements
			if (buffer.getInt() != 9994)
				throw new Exception("ESRI file format error");

			// File length in 16-bit words, BIG_ENDIAN
			int fileSize = buffer.getInt(24);
			
			// The length is stored in 16-bit words: 50 words is 100 bytes, a header with no
			// records.
			fileSize *= 2;
			
			// A truncated or padded file is rejected here before any record is read.
			if (size != fileSize)
				throw new Exception(String.format("ESRI file format error: coded length (%d) <> file length (%d)", fileSize, size));

			// On passe au petit boutien
			this.buffer.order(ByteOrder.LITTLE_ENDIAN);

			version = buffer.getInt(28);

			shapeType = buffer.getInt(32);

			xMin = buffer.getDouble(36);
			yMin = buffer.getDouble(44);

			xMax = buffer.getDouble(52);
			yMax = buffer.getDouble(60);

			zMin = buffer.getDouble(68);
			zMax = buffer.getDouble(76);

			mMin = buffer.getDouble(84);
			mMax = buffer.getDouble(92);

			// Avertir de l'initialisation d'un chargement
			callBackInit(size);

			fc.close();
			// Positionnement au début des enregistrements
			((Buffer) buffer).position(100);
			int index = 0;
			while (buffer.position() < size) {
				// Record headers are big-endian, unlike the record content read through the
				// little-endian wrapper below.
				buffer.order(ByteOrder.BIG_ENDIAN);
				int recNum = buffer.getInt();
				int recSize = buffer.getInt(); // en mots de 16 bits

				// Length is checked against remaining bytes before allocating, so a corrupt value
				// cannot overrun the buffer.
				if (recSize < 0 || recSize > buffer.remaining() / 2)
					throw new Exception("ESRI file format error: invalid record length");

				// A content length of 20 words means 40 bytes following the 8-byte record header.
				recSize *= 2;
				// get the data
				byte[] dataBuffer = new byte[recSize];
				buffer.get(dataBuffer);

				ByteBuffer data = ByteBuffer.wrap(dataBuffer);
				data.order(ByteOrder.LITTLE_ENDIAN);
				int dataShapeType = data.getInt();

				// Types 3 and 5 share one layout: shape type, box, numParts, numPoints, part
				// starts, then xy pairs.
				switch (dataShapeType) {
				case 3: // Polyligne
				case 5: // Polygone
					Path path = new Path();
					ESRIPathInfo pathInfo = new ESRIPathInfo(path);
					paths.add(pathInfo);

					// The record's own box (xMin, yMin, xMax, yMax); the file's bounds stay as read.
					pathInfo.setBounds(data.getDouble(), data.getDouble(), data.getDouble(), data.getDouble());
					int numParts = data.getInt();
					int numPoints = data.getInt();

					// Each part start takes 4 bytes; checked before the array is allocated.
					if (numParts < 0 || numParts > data.remaining() / 4)
						throw new Exception("ESRI file format error: invalid number of parts");

					int[] parts = new int[numParts];
					for (int i = 0; i < parts.length; i++) {
						parts[i] = data.getInt();
					}

					// Each point takes 16 bytes, two doubles.
					if (numPoints < 0 || numPoints > data.remaining() / 16)
						throw new Exception("ESRI file format error: invalid number of points");

					for (int i = 0; i < parts.length; i++) {
						// Every part start must index an existing point, so coords[parts[i]] below
						// stays in range.
						if (parts[i] < 0 || parts[i] >= numPoints)
							throw new Exception("ESRI file format error: invalid part index");
					}

					int[] dims = { numPoints, 2 };
					// tableau 2D comprenant les couples xy
					double[][] coords = new double[dims[0]][dims[1]];

					// Recopie des coordonnées xy
					for (int i = 0; i < coords.length; i++) {
						coords[i][0] = data.getDouble();
						coords[i][1] = data.getDouble();
					}

					// EVEN_ODD makes inner rings show as holes when the path is filled.
					path.setFillType(Path.FillType.EVEN_ODD);
					// On parcourt les parties
					for (int i = 0; i < parts.length; i++) {
						
						// Les points homologues d'une partie
						path.moveTo((float) coords[parts[i]][0], (float) coords[parts[i]][1]);
						// Part i ends where part i+1 starts and the last part runs to numPoints:
						// parts {0, 5} with 8 points give points 0-4 and 5-7.
						int limit = 0;
						if (i < (parts.length - 1)) {
							limit = parts[i + 1];
						} else {
							limit = coords.length;
						}

						// On parcourt les points homologues d'une partie
						for (int j = parts[i]; j < limit; j++) {
							path.lineTo((float) coords[j][0], (float) coords[j][1]);
						}
					}
					break;

				default:
					// The record bytes were already consumed, so skipping an unhandled type keeps
					// the loop aligned.
					System.err.println(dataShapeType + " not treated");
				}

				// ************ Callback pour chaque enregistrement
				callBackWhileLoading(index);
			}
			// ************ Callback pour la fin des enregistrements
			callBackEnd();
			ready = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * A réimplémenter par les classes dérivées. Seulement si l'on souhaite
	 * un feedback du processus de chargement du layer
	 * 
	 * @param size taille du fichier en octets
	 */
	protected void callBackInit(int size) {
		// À réimplémenter par les classes dérivées
	}

	/**
	 * A réimplémenter par les classes dérivées
	 */
	protected void callBackWhileLoading(int recNum) {
		// À réimplémenter par les classes dérivées
	}

	/**
	 * A réimplémenter par les classes dérivées
	 */
	protected void callBackEnd() {
		// À réimplémenter par les classes dérivées
	}

	/**
	 * Calcul de la partie visible et rendu de cette partie
	 */
	public final Path getPath(Sector visibleSector, Matrix at) {
		// Only pieces whose stored bounds meet the visible sector are clipped; the result is
		// mapped through at.
		Path res = new Path();
		for (ESRIPathInfo bclPath : paths) {
			// Si les bounds de la pièce est une partie visible alors...
			if (visibleSector.intersects(bclPath.bounds)) {
				Path intersection = PathIntersection.getIntersection(bclPath.path, visibleSector);
				// A null intersection means nothing of this piece is visible.
				if (intersection != null) {
					Path aPath = new Path();
					intersection.transform(at, aPath);
					res.addPath(aPath);
				}
			}
		}
		return res;
	}

	class ESRIPathInfo {
		RectF bounds;
		Sector sector;
		Path path;

		public ESRIPathInfo(Path path) {
			super();
			this.path = path;
		}

		public RectF getBounds() {
			RectF f;
			if (path == null) {
				f = null;
			} else {
				// Computed lazily only when setBounds was never called; load always sets it from
				// the record box.
				if (bounds == null) {
					bounds = new RectF();
					path.computeBounds(bounds, true);
				}
				f = bounds;
			}
			return f;
		}

		/**
		 * Recomputed from the path on every call, and the result is also stored in the sector
		 * field.
		 */
		public Sector getSector() {
			Sector sector;
			if (path == null) {
				sector = null;
			} else {
				RectF rf = new RectF();
				path.computeBounds(rf, true);
				this.sector = new Sector(rf);
				sector = this.sector;
			}
			return sector;
		}

		public void setBounds(double xMin, double yMin, double xMax, double yMax) {
			this.bounds = new RectF((float) xMin, (float) yMin, (float) xMax, (float) yMax);
		}
	}

	private double xMin;

	private double yMin;

	private ESRIPoints points;

	public ESRIPoints getPoints() {
		return points;
	}

	private double xMax;

	private double yMax;

	private double zMin;

	private double zMax;

	private double mMin;

	private double mMax;

	private int version;

	private int shapeType;

	private double maxX;

	private double maxY;

	private Vector<ESRIPathInfo> paths = new Vector<ESRIPathInfo>();

	private ByteBuffer buffer;

	private boolean fill;

	private int color;

	// constructeur
	public ESRIShapeFileParser(String fileName) {
		super();

		try {
			// Format errors are printed, not thrown; any load error leaves isReady false.
			load(fileName);
		} catch (Exception e) {
			System.err.println(e);
		}

	}

	/**
	 * Uses the given vector object itself as the path list.
	 */
	public ESRIShapeFileParser(boolean fill, int color, Vector<ESRIPathInfo> paths) {
		this.fill = fill;
		this.color = color;
		this.paths = paths;
	}

	public final String getFileName() {
		return fileName;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final int getVersion() {
		return version;
	}

	public final int getShapeType() {
		return shapeType;
	}

	public final double getMaxX() {
		return maxX;
	}

	public final double getMaxY() {
		return maxY;
	}

	public final double getxMin() {
		return xMin;
	}

	public final double getyMin() {
		return yMin;
	}

	public final double getxMax() {
		return xMax;
	}

	public final double getyMax() {
		return yMax;
	}

	public final double getzMin() {
		return zMin;
	}

	public final double getzMax() {
		return zMax;
	}

	public final double getmMin() {
		return mMin;
	}

	public final double getmMax() {
		return mMax;
	}

	public static void KMLtoESRI(String kmlFileName, String aFileName) {

		XMLParser kml = new XMLParser();
		try {
			kml.load(kmlFileName);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		int dataShapeType = 0;
		try {
			// recherche du type de données
			if (!kml.getElementsList("//Polygon").isEmpty()) {
				dataShapeType = 5;
			} else {
				dataShapeType = 3;
			}
		} catch (XPathExpressionException e2) {
			e2.printStackTrace();
		}

		Fields xyzPoints = null;
		// Each coordinates element is one part of the record: its points follow the previous
		// element's, and parts holds the index of its first point.
		Vector<String> points = new Vector<String>();
		Vector<Integer> parts = new Vector<Integer>();
		try {
			// recherche des coordonnées
			Vector<Element> coords = kml.getElementsList("//coordinates");
			for (Element e : coords) {
				String coordinates = e.getTextContent().trim();
				parts.add(points.size());
				points.addAll(Arrays.asList(coordinates.split(" ")));
				xyzPoints = new Fields(points.toArray(new String[0]));
			}
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
		}

		if (xyzPoints != null) {
			FileChannel fc;
			try {
				fc = new FileOutputStream(aFileName).getChannel();

				int numPoints = xyzPoints.length();

				// 16 bytes per point, so 10 points take 160 bytes.
				int dataSize = numPoints * 8 * 2;

				// 100 octets pour l'entête de fichier
				// + 8 octets pour l'entête d'enregistrement
				// + 44 octets pour l'entête du type de données, + 4 par partie
				// + dataSize octets pour la taille des enregistrements

				ByteBuffer dataHeader = ByteBuffer.allocate(44 + 4 * parts.size());
				dataHeader.order(ByteOrder.LITTLE_ENDIAN);

				ByteBuffer data = ByteBuffer.allocate(dataSize);
				data.order(ByteOrder.LITTLE_ENDIAN);

				// Start values let the first point set both extremes; with no points the extremes
				// are written unchanged.
				double xMin = Double.MAX_VALUE;
				double yMin = Double.MAX_VALUE;
				double xMax = -Double.MAX_VALUE;
				double yMax = -Double.MAX_VALUE;
				double zMin = 0.0;
				double zMax = 0.0;
				double mMin = 0.0;
				double mMax = 0.0;

				for (int i = 0; i < xyzPoints.length(); i++) {
					String ligne = xyzPoints.atPos(i);
					Fields xyz = new Fields(ligne, ",");
					double lon = xyz.getAsDouble(0);
					double lat = xyz.getAsDouble(1);
					// altitude lue mais non utilisée
					xyz.getAsDouble(2);

					if (lon < xMin)
						xMin = lon;
					if (lon > xMax)
						xMax = lon;
					if (lat < yMin)
						yMin = lat;
					if (lat > yMax)
						yMax = lat;

					data.putDouble(lon);
					data.putDouble(lat);
				}

				ByteBuffer header = ByteBuffer.allocate(100);

				ByteBuffer recordHeader = ByteBuffer.allocate(8);

				// Record Header
				recordHeader.order(ByteOrder.BIG_ENDIAN);
				recordHeader.putInt(1); // Numéro d'enregistrement
				// Content length excludes the 8-byte record header: one part and 10 points give
				// (48 + 160) / 2 = 104 words.
				recordHeader.putInt((dataHeader.capacity() + data.capacity()) / 2); // Record content length in 16-bit words

				// File Header
				header.order(ByteOrder.BIG_ENDIAN);
				header.putInt(9994);
				// Longueur du fichier en mots de 16 bits
				header.putInt(24,
						(header.capacity() + recordHeader.capacity() + dataHeader.capacity() + data.capacity()) / 2);
				header.order(ByteOrder.LITTLE_ENDIAN);
				header.putInt(28, 1000); // Version
				header.putInt(32, dataShapeType); // Shape Type
				header.putDouble(36, xMin);
				header.putDouble(44, yMin);
				header.putDouble(52, xMax);
				header.putDouble(60, yMax);
				header.putDouble(68, zMin);
				header.putDouble(76, zMax);
				header.putDouble(84, mMin);
				header.putDouble(92, mMax);
				header.putInt(dataShapeType);

				// Data Header
				// Header de polygon
				dataHeader.putInt(dataShapeType); // Shape Type
				dataHeader.putDouble(xMin);
				dataHeader.putDouble(yMin);
				dataHeader.putDouble(xMax);
				dataHeader.putDouble(yMax);
				dataHeader.putInt(parts.size()); // NumParts
				dataHeader.putInt(numPoints);
				for (int part : parts) {
					dataHeader.putInt(part); // Parts
				}

				// Remise à zéro des buffers
				((Buffer) header).rewind();
				fc.write(header);
				((Buffer) recordHeader).rewind();
				fc.write(recordHeader);
				((Buffer) dataHeader).rewind();
				fc.write(dataHeader);
				((Buffer) data).rewind();
				fc.write(data);

				fc.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}

	public void paint(Canvas canvas, Matrix at, Sector visibleSector, Paint paint) {
		Path path = getPath(visibleSector, at);
		// Color and style are restored afterwards so the shared Paint is left as it was found.
		int oldColor = paint.getColor();
		paint.setColor(this.color);

		if (this.fill) {
			Paint.Style style = paint.getStyle();
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, paint);
			paint.setStyle(style);
		} else {
			Paint.Style style = paint.getStyle();
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
			paint.setStyle(style);
		}
		paint.setColor(oldColor);
	}

	public boolean isReady() {
		return ready;
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}
}

package cn.elnenix.chart.exceptions;

/**
 * Out Of Grib Sector Exception.
 */
public class OutOfGribSectorException extends Exception {

	/**
	 * Constructor to set the detail of the exception.
	 * 
	 * @param message is as the exception detail
	 */
	public OutOfGribSectorException(String message) {
		// The message becomes the detail that getMessage returns.
		super(message);
	}
}

package cn.elnenix.chart.data.util;

import java.util.Vector;

/**
 * This class contains methods relative to string fields of a string vector.
 */
public class Fields {
	/**
	 * Value separator
	 */
	private String separator = ",";
	
	/**
	 * Value of last conversion
	 */
	private boolean lastConvertValid = true;
	
	/**
	 * Array of strings.
	 * <p>
	 * Data are accessible from 0 to length-1.
	 */
	String fields[];

	/**
	 * Constructor, the array of strings is made from the parsing of a string
	 * from with a separator.
	 * 
	 * @param aFrom is the string to be parsed.
	 * @param aSeparator is the separator character.
	 */
	public Fields(String aFrom, String aSeparator) {
		this.separator = aSeparator;
		// String.split takes a regular expression, so separators such as "|" or "." need escaping,
		// and empty fields at the end are dropped.
		fields = aFrom.split(separator);
	}

	/**
	 * Another constructor : the field type is set from the constructor.
	 * 
	 * @param f is the string array.
	 */
	public Fields(String[] f) {
		// The array is kept as given, and toArray hands back this same array.
		fields = f;
	}

	/**
	 * @return the number of fields
	 */
	public int length() {
		return fields.length;
	}

	/**
	 * Gets a field at i position. The returned string is empty if field doesn't
	 * exist
	 * 
	 * @param i is the index position in array
	 * @return the string value of the index position.
	 */
	public String atPos(int i) {
		String res;
		if ((i >= 0) && (i < fields.length)) {
			res = fields[i];
			// Every atPos call resets the flag, so the getAs methods report an out-of-range index
			// through it.
			lastConvertValid = true;
		} else {
			lastConvertValid = false;
			// An out-of-range index gives "", which then fails numeric parsing in the getAs
			// methods.
			res = "";
		}
		return res;
	}

	/**
	 * A synonym for atPos
	 * 
	 * @param i is the field number to get the value
	 * @return the string data type value.
	 */
	public String getAsString(int i) {
		return atPos(i);
	}

	/**
	 * @param i is the field number to get the value
	 * @return the float data type value
	 */
	public float getAsFloat(int i) {
		// The result is 0 when the index is out of range or the text is not a number.
		float res = 0;
		lastConvertValid = true;
		try {
			res = Float.parseFloat(atPos(i));
		} catch (Exception e) {
			lastConvertValid = false;
		}
		return res;
	}

	/**
	 * @param i is the field number to get the value
	 * @return the boolean data type value
	 */
	public boolean getAsBoolean(int i) {
		boolean res = false;
		lastConvertValid = true;
		try {
			// parseBoolean never throws, so any text other than "true" (in any case) gives false
			// and still counts as valid.
			res = Boolean.parseBoolean(atPos(i));
		} catch (Exception e) {
			lastConvertValid = false;
		}
		return res;
	}

	/**
	 * @param i is the field number to get the value
	 * @return the int data type value casting int(double)
	 */
	public int getAsInt(int i) {
		// For example, "12.9" gives 12 and "-3.7" gives -3, and values past the int range clamp to
		// Integer.MIN_VALUE or MAX_VALUE.
		int res = 0;
		lastConvertValid = true;
		try {
			// parsed as a double first so that decimal strings are accepted,
			// then truncated to int
			res = (int) Double.parseDouble(atPos(i));
		} catch (Exception e) {
			lastConvertValid = false;
		}
		return res;
	}

	/**
	 * @param i is the field number to get the value
	 * @param def is the default value to return if conversion fails
	 * @return the int data type value casting int(double)
	 */
	public int getAsInt(int i, int def) {
		// def comes back unchanged when the field is missing or not numeric.
		lastConvertValid = true;
		try {
			// parsed as a double first so that decimal strings are accepted,
			// then truncated to int
			def = (int) Double.parseDouble(atPos(i));
		} catch (Exception e) {
			lastConvertValid = false;
		}
		return def;
	}

	/**
	 * @param i is the field number to get the value
	 * @return the double data type value
	 */
	public double getAsDouble(int i) {
		double res = 0;
		lastConvertValid = true;
		try {
			res = Double.parseDouble(atPos(i));
		} catch (Exception e) {
			lastConvertValid = false;
		}
		return res;
	}
	
	/**
	 * @param i is the field number to get the value
	 * @param def is the default value to return if conversion fails
	 * @return the double data type value
	 */
	public double getAsDouble(int i, double def) {
		lastConvertValid = true;
		try {
			def = Double.parseDouble(atPos(i));
		} catch (Exception e) {
			lastConvertValid = false;
		}
		return def;
	}


	/**
	 * Deletes a field and reformat the field string vector
	 * 
	 * @param index is the index to delete
	 */
	public void deleteField(int index) {
		String s = "";
		// An out-of-range index leaves the fields unchanged.
		if ((index >= 0) && (index < fields.length)) {
			int i = 0;
			for (i = 0; i < index; i++) {
				s += fields[i] + separator;
			}
			for (i = index + 1; i < fields.length; i++) {
				s += fields[i] + separator;
			}
			// Re-splitting drops the trailing separator, and deleting the only field leaves one
			// empty field because "".split gives [""].
			fields = s.split(separator);
		}
	}

	/**
	 * @return a character string which represents a field vector with a
	 *         specific separator
	 */
	@Override
	public String toString() {
		String result = "";
		for (int i = 0; i < fields.length - 1; i++) {
			result += fields[i] + separator;
		}
		// This assumes at least one field, since with an empty array the index is -1 and throws.
		result += fields[fields.length - 1];
		return result;
	}

	/**
	 * @param separator is the separator to use for this array. The separator is
	 *            Defined per Fields instance
	 * @return a character string which represents a field vector with a
	 *         separator
	 */
	public String toString(String separator) {
		// The separator of this instance changes for good, which affects later toString and
		// deleteField calls.
		setSeparator(separator);
		return toString();
	}

	/**
	 * @return the isLastConvertValid is the status of last getAsXxx
	 *         <p>
	 *         true if last conversion is valid
	 *         <p>
	 *         false if last conversion is invalid.
	 */
	public boolean isLastConvertValid() {
		return lastConvertValid;
	}

	/**
	 * @return the separator
	 */
	public String getSeparator() {
		return separator;
	}

	/**
	 * @param aSeparator is the separator to set
	 */
	public void setSeparator(String aSeparator) {
		this.separator = aSeparator;
	}

	/**
	 * @param v
	 *            is the searched value.
	 * @return true if the value exists in the array, false otherwise.
	 */
	public boolean exists(String v) {
		boolean res = false;
		for (String s : fields) {
			if (s.equals(v)) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Find the index of the value.
	 * 
	 * @param value is the value to be searched.
	 * @return the index of the value in the array or -1 if not present.
	 */
	public int indexOf(String value) {
		int res = -1;
		for (int i = 0; i < this.length(); i++) {
			if (fields[i].equals(value)) {
				res = i;
				break;
			}
		}
		return res;
	}

	/**
	 * @return the fields vector as a string array.
	 */
	public String[] toArray() {
		// This is the internal array, not a copy, so writes to it change this instance.
		return this.fields; 
	}

	/**
	 * @return the fields vector as a Vector of strings.
	 */
	public Vector<String> toVector() {
		Vector<String> res = new Vector<String>(fields.length);
		for (int i=0;i<fields.length;i++) {
			// Each atPos call here leaves lastConvertValid true.
			res.add(this.atPos(i));
		}
		return res;
	}
	
}

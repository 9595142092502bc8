package cn.elnenix.chart.data.util;

/**
 * This class contains some helper methods with arrays.
 */
public class Arrays {

	/**
	 * Search a value in an array
	 * <p>
	 * if the value is already in the array then the return value is integer index of the value in table.
	 * <p>
	 * Otherwise, if the distance to the value starts growing at index i, the return value is -(i - 1),
	 * or -(array.length + 1) when i is 1.
	 * <p>
	 * If the distance never grows, then the return value is -(array.length + 1)
	 * 
	 * @param array is the array to search.
	 * @param value is the value to search.
	 * @return the index of the value in the array, or a negative index near the closest value
	 */
	public static int searchArray(double array[], double value) {
		// Default result when the loop ends without a match or a growing distance, including for
		// an empty array.
		int res = -(array.length + 1);
		double gap = Double.MAX_VALUE;
		for (int i = 0;  i < array.length; i++) {
			if (value == array[i]) {
				res = i;
				break;
			} else if (Math.abs(value - array[i]) > gap) {
				if (i == 1) {
					// Growth at i = 1 means index 0 was closest, and -(0) would read as a match at
					// 0, so the not-found code is used instead.
					res = -(array.length + 1);
				} else {
					// For example, growth first seen at i = 4 means index 3 was closest, and the
					// result is -3.
					res = -(i-1);
				}
				break;
			} else {
				gap = Math.abs(value - array[i]);
			}
		}
		return res;
	}
	
	/**
	 * Reverse a {@code byte[]} array.
	 * 
	 * @param byteArray is the byte array to reverse
	 * @return the resulting byte array
	 */
	public static byte[] reverseArray(byte byteArray[]) {
		byte[] reversed = new byte[byteArray.length];
		
		for (int i = 0; i < byteArray.length; i++) {
			reversed[byteArray.length - i - 1] = byteArray[i]; 
		}
		return reversed;
	}

}

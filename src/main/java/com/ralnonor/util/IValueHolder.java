package com.ralnonor.util;

/**
 * Maps are value holders (holders of array of values each key
 * representing same index value in values array), and keys holders.
 *
 */
public interface IValueHolder {
	public Object[] getValues();

	/**
	 * Replaces the whole values array; entry i belongs to key i.
	 */
	public void setValues(Object[] values);
}

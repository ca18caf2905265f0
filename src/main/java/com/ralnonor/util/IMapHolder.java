package com.ralnonor.util;

/**
 * Maps are value holders (holders of array of values each key
 * representing same index value in values array), and keys holders.
 *
 */
public interface IMapHolder extends IKeyHolder, IValueHolder {
}

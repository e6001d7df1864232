// Stand-in for the Sileria toolkit (not served by any registry): DataParser turns data of type T
// into a value of type V.
package com.sileria.util;

public interface DataParser<T, V> {
    V parse(T data) throws ParseException;
}

// Stand-in for the Sileria toolkit (not served by any registry): ParseException is the checked
// failure of a DataParser.
package com.sileria.util;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}

/*
 * Groups named string constants; it holds one, whose value matches its own name.
 */
package com.quanoren.appextractor.helper;

public class TinyDbKeys {
    public final static String EXTRACT_PATH = "EXTRACT_PATH";
}

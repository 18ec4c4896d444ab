/*
 * Holds one public string constant, the ".png" file extension.
 */
package com.km.healingbrush.util;

public class Constant {

    public static final String FILE_EXTENSION =".png";
}

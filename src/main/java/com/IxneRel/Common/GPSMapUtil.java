/*
 * Declares an empty class with no fields or methods.
 */
package com.IxneRel.Common;

public class GPSMapUtil {
}

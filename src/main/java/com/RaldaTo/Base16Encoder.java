/*
 * Converts bytes to lowercase two-digit hex and back, e.g. bytes 10 and -1 give "0aff"; decoding
 * drops an odd trailing character and turns an unparsable pair into 0.
 */
package com.RaldaTo;

public class Base16Encoder {
 static public String encode(byte[] in) {
  String s = "";
  for (int i = 0; i < in.length; i++) {
   if ((in[i] & 0xff) < 16) {
    s += "0";
   }
   s += Integer
           .toString(in[i] & 0xff, 16);
  }
  return s;
 }

 static public byte[] decode(String str) {
  byte[] s = new byte[str.length() / 2];
  for (int i = 0; i < s.length; i++) {
   try {
    s[i] = 
     (byte) Integer
      .parseInt(
       str.substring(
        i * 2,
        i * 2 + 2),
       16);
   } catch (NumberFormatException e) {
    s[i] = 0;
   }
  }
  return s;
 }
}

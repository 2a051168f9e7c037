/*
 * Parses decimal or 0x-prefixed hex text into int or long values. Null, empty or unparsable input
 * returns the given default, which is 0 for the one-argument forms. anyEmpty reports whether any
 * string in a list is null or empty.
 */
package cn.uc.com.pushchannel.core.utils.b;

public class NumberParser {

  public static int parseInt(String intString) {
    return parseIntOrDefault(intString, 0);
  }

  public static int parseIntOrDefault(String intString, int defaultValue) {
    if(intString==null||intString.length()==0) return defaultValue;
    boolean isHex = intString.startsWith("0x");
    // Only lower-case "0x" counts as hex: "0x1F" parses as 31, while "0X1F" goes to decimal
    // parsing, fails and returns the default.
    if(isHex) intString = intString.substring(2);
    int result = defaultValue;
    try {
        // Hex text is read as a long and cast, so "0xFFFFFFFF" gives -1; decimal text outside int
        // range fails and returns the default.
        result = isHex ? (int) Long.parseLong(intString, 16) : Integer.parseInt(intString);
    } catch (Exception e) {
        e.printStackTrace();
    }
    return result;
  }

  public static long parseLong(String longString){
    return parseLongOrDefault(longString,0);
  }

  public static long parseLongOrDefault(String longString,long defaultLong){
    if(longString==null||longString.length()==0) return defaultLong;
    boolean isHex =longString.startsWith("0x");
    if(isHex) longString =longString.substring(2);
    long result = defaultLong;
    try {
      result = isHex?Long.parseLong(longString,16):Long.parseLong(longString);
    }catch (Exception e){
        e.printStackTrace();
    }
    return result;
  }

  public static boolean anyEmpty(String... contents) {
    // A null or empty argument list counts as having an empty entry.
    if(contents==null||contents.length==0) return true;
    for(String content:contents){
      if(content==null||content.isEmpty()) return true;
    }
    return false;
  }
}

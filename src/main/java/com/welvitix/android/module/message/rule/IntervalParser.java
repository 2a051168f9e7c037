/*
 * Turns a frequency string made of a count and a final unit letter into milliseconds, with
 * Long.MAX_VALUE meaning there is no usable interval.
 */
package com.welvitix.android.module.message.rule;

import android.text.TextUtils;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class IntervalParser {

    public static long toIntervalMillis(final String frequency){
        long interval = Long.MAX_VALUE;
        if(!TextUtils.isEmpty(frequency)){
            // The last character is the unit and everything before it is the count, so "12H"
            // splits into "12" and "H".
            String intervalStr = frequency.substring(0, frequency.length()-1);
            String timeUnit = frequency.substring(frequency.length()-1, frequency.length());
            EasyFragmentLogger.debug("frequency =%s,intervalStr = %s,timeUnit = %s", frequency, intervalStr, timeUnit);
            // A count with any non-digit, as in "-1H", skips parsing and leaves Long.MAX_VALUE.
            if(TextUtils.isDigitsOnly(intervalStr)){
                // isDigitsOnly is true for an empty string, so a one-character input like "H"
                // reaches valueOf with ""; that, or a count too large for int, yields
                // Long.MAX_VALUE.
                int freq;
                try{
                    freq = Integer.valueOf(intervalStr);
                }catch(NumberFormatException e){
                    return Long.MAX_VALUE;
                }
                // Long constants keep the product in long: "12H" gives 43,200,000, "2D"
                // 172,800,000 and "1W" 604,800,000, while any other unit letter leaves
                // Long.MAX_VALUE.
                if("H".equalsIgnoreCase(timeUnit)){
                    interval = freq * 60L * 60L * 1000L;
                }else if("D".equalsIgnoreCase(timeUnit)){
                    interval = freq * 24L * 60L * 60L * 1000L;
                }else if("W".equalsIgnoreCase(timeUnit)){
                    interval = freq * 7L * 24L * 60L * 60L * 1000L;
                }
            }
        }
        return interval;
    }
}

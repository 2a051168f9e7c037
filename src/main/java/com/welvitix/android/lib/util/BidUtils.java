/*
 * Supplies the bid value, taken from shared preferences or else from the first line of the bid.txt
 * asset, which is then saved.
 */
package com.welvitix.android.lib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BidUtils {
    /**
     * Returns the saved value when non-empty; otherwise reads bid.txt and, when that gives text,
     * saves it under bidValue so later calls skip the asset. An empty or missing result gives "",
     * never null.
     */
    public static String getBidValue() {
        String bidString = SharedPrefsUtil.getString4("bidValue");
        if(TextUtils.isEmpty(bidString)){
            bidString =  readAssetText(AppContextProvider.getContext(),"bid.txt");
            if(!TextUtils.isEmpty(bidString)){
                SharedPrefsUtil.saveString("bidValue", bidString);
                return bidString;
            }
            return "";

        }else {
            return bidString;
        }
    }

    /**
     * Returns only the first line of the asset, or null when context is null, opening or reading
     * fails, or the file is empty.
     */
    public static String readAssetText(Context context, String fileName) {
        if (context == null) {
            return null;
        }

        String text = null;
        AssetManager am = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            am = context.getAssets();
            is = am.open(fileName);
            isr = new InputStreamReader(is);
            // 64 is only the buffer size; readLine still returns a longer line whole.
            br = new BufferedReader(isr, 64);
            text = br.readLine();
        } catch (IOException e) {
            text = null;
        } finally {
            // Each close has its own try, so one failed close does not stop the others; close
            // errors are dropped.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }
        return text;
    }
}

/*
 * Loads the local music titles and descriptions as two string arrays from app resources once, when
 * the class is first initialized, through the global app context.
 */
package com.welvitix.android.module.ve.widget;

import com.welvitix.R;
import com.welvitix.android.lib.util.AppContextProvider;

public class LocalMusicResources {


    public static final String[] musicTitles = AppContextProvider.getContext().getResources().getStringArray(R.array.local_music_titles);

    public static final String[] musicDescs = AppContextProvider.getContext().getResources().getStringArray(R.array.local_music_descs);

}

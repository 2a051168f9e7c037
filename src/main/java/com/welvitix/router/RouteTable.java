/*
 * Holds one static map from route key to page class, filled once when the class loads and handed
 * out by getRoutes. Lookups must use the exact key string: scheme, authority and path are matched
 * case-sensitively, and a key not in the table has no page.
 */
package com.welvitix.router;

import com.welvitix.android.module.community.view.CommonWebView;
import com.welvitix.android.module.community.view.GameDetailView;
import com.welvitix.android.module.community.view.GameFollowView;
import com.welvitix.android.module.community.view.GameSpecialsView;
import com.welvitix.android.module.community.view.NormalVideoDetailView;
import com.welvitix.android.module.community.view.PermissionView;
import com.welvitix.android.module.community.view.PictureDetailView;
import com.welvitix.android.module.community.view.PictureWelcomePageView;
import com.welvitix.android.module.community.view.TopGamesView;
import com.welvitix.android.module.community.view.VideoDetailGuideView;
import com.welvitix.android.module.community.view.VideoSpecialsView;
import com.welvitix.android.module.release.view.PictureEditReleaseView;
import com.welvitix.android.module.release.view.PictureReleaseFinishView;
import com.welvitix.android.module.ve.view.VideoEditHomeView;
import com.welvitix.android.module.ve.view.VideoEditShareView;

import java.util.HashMap;
import java.util.Map;

/**
 * The pages that jump URLs open, keyed "scheme://authority/path"; the query parameters become the
 * page's string arguments.
 */
public class RouteTable {

    /**
     * Every key shares the tictac scheme and the Main authority, so only the path tells pages
     * apart; for example, path /videoDetail selects NormalVideoDetailView.
     */
    private static final Map<String, Class<?>> routes = new HashMap<>();

    static {
        // Adding a page means one more put here; a second put with the same key replaces the
        // earlier class.
        routes.put("tictac://Main/gameDetail", GameDetailView.class);
        routes.put("tictac://Main/videoDetail", NormalVideoDetailView.class);
        routes.put("tictac://Main/pictureDetail", PictureDetailView.class);
        routes.put("tictac://Main/pictureReleaseFinish", PictureReleaseFinishView.class);
        routes.put("tictac://Main/publishPicture", PictureEditReleaseView.class);
        routes.put("tictac://Main/videoEditHome", VideoEditHomeView.class);
        routes.put("tictac://Main/videoEditShare", VideoEditShareView.class);
        routes.put("tictac://Main/topGames", TopGamesView.class);
        routes.put("tictac://Main/gameSpecials", GameSpecialsView.class);
        routes.put("tictac://Main/videoSpecials", VideoSpecialsView.class);
        routes.put("tictac://Main/webView", CommonWebView.class);
        routes.put("tictac://Main/gameFollow", GameFollowView.class);
        routes.put("tictac://Main/permission", PermissionView.class);
        routes.put("tictac://Main/videoDetailGuide", VideoDetailGuideView.class);
        routes.put("tictac://Main/pictureWelcome", PictureWelcomePageView.class);
    }

    public static Map<String, Class<?>> getRoutes() {
        // The live map is returned, not a copy, so any caller that changes it changes the routes
        // seen everywhere.
        return routes;
    }
}

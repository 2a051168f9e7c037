/*
 * Part of the social-site stand-ins (see TwitterSite, FacebookSite, LineSite): mounts each site on
 * the backend stand-in server under its host name, so https://api.twitter.com/x is served at
 * <server>/api.twitter.com/x. The app's ShareConfig sends the share SDK there when the system
 * property welvitix.sites.url names the server.
 */
package sites;

import backend.BackendServer;

public final class Sites {
    public static final String URL_PROPERTY = "welvitix.sites.url";

    public final TwitterSite twitter = new TwitterSite();
    public final FacebookSite facebook = new FacebookSite();
    public final LineSite line = new LineSite();

    public static Sites mount(BackendServer server) {
        Sites sites = new Sites();
        server.context("/api.twitter.com/", sites.twitter);
        server.context("/upload.twitter.com/", sites.twitter);
        server.context("/m.facebook.com/", sites.facebook);
        server.context("/api.line.me/", sites.line);
        return sites;
    }
}

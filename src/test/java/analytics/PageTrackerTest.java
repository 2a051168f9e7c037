/*
 * Records four pages, of which only the last two survive: a page with a source appears as
 * name-source, a page without one as its bare name, and the newest comes first.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageTrackerTest {

    @Test
    public void referrersAreTheLastTwoPagesNewestFirst() {
        PageTracker tracker = PageTracker.getInstance();
        tracker.recordPageWithSource("home", null);
        tracker.recordPageWithSource("", "");
        tracker.recordPageWithSource("game", "banner");
        tracker.recordPage("video");
        assertEquals(Arrays.asList("video", "game-banner"), tracker.getRecentPages());
    }
}

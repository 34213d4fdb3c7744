/*
 * Robolectric tests for the banner band: show fills the band's pager adapter with titled banners,
 * jumps to page 50 and lays the band out 720 px wide, and pages reads the laid-out pages back as
 * sorted "title@offset" strings. The activity, view and pager fields are built once per test
 * instance, so a second show refills the same adapter on the same pager, as a refresh would. The
 * last test swaps the data directly and clicks the shown page with activity checking on, and
 * expects no activity to be recorded as started.
 */
package com.sina.weibocamera.ui.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonBanner;
import com.sina.weibocamera.testing.RoutedCameraApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class BannerViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BannerView view = new BannerView(activity, null);
    /**
     * Looked up from the band's own layout by id, so the test drives the same pager the view holds
     * and not a copy.
     */
    private final ViewPager pager = (ViewPager) view.findViewById(R.id.banner_pager);

    /** Sets these banners, as a refresh does, at page 50, and lays the band out at 720 by 300 px. */
    private void show(String... titles) {
        // Only the first show attaches the view as content; a second call in the same test reuses
        // the attached view.
        if (view.getParent() == null) {
            activity.setContentView(view);
        }
        List<JsonBanner> banners = new ArrayList<>();
        for (String title : titles) {
            JsonBanner banner = new JsonBanner();
            banner.setTitle(title);
            banners.add(banner);
        }
        view.getPagerAdapter().setData(banners);
        view.getPagerAdapter().notifyDataSetChanged();
        // Passing false jumps without animation, so the layout that follows already places pages
        // around page 50.
        pager.setCurrentItem(50, false);
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 300);
    }

    /** The titles of the pager's pages, sorted, as "title@page", the shown page being 0. */
    private List<String> pages() {
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Integer division by the 720 px page width turns a left edge into a page offset: a
            // left of -720 gives -1 and a left of 720 gives 1.
            pages.add(((TextView) page.findViewById(R.id.topic_name)).getText() + "@" + page.getLeft() / 720);
        }
        // Natural string order makes the expected lists independent of child order, and "B@-1"
        // sorts before "B@1" because '-' comes before '1'.
        pages.sort(null);
        return pages;
    }

    @Test
    public void twoBannersFillBothNeighbours() {
        show("A", "B");
        // With two banners the single neighbour shows on both sides of the shown page, so three
        // pages are laid out, not two.
        assertEquals(Arrays.asList("A@0", "B@-1", "B@1"), pages());
    }

    @Test
    public void refreshShowsTheNewBanners() {
        show("A", "B", "C");
        show("D", "E", "F");
        assertEquals(Arrays.asList("D@0", "E@1", "F@-1"), pages());
    }

    @Test
    public void aBannerLinkThatNoAppOpensIsIgnored() {
        show("A");
        JsonBanner banner = new JsonBanner();
        banner.setTitle("A");
        banner.setSchema("nosuchapp://topic?id=1");
        view.getPagerAdapter().setData(Arrays.asList(banner));
        view.getPagerAdapter().notifyDataSetChanged();
        view.setFragment(new Fragment());
        // Makes a started intent that no activity resolves fail instead of being recorded, so the
        // click below must leave nothing started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        pager.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Follows the home screen's buttons into the more-apps, games and about screens under Robolectric.
 * It checks what each screen shows and where its buttons and back key lead. The more-apps list
 * comes from JSON placed under the my_result key before the screen opens. AsyncTask work runs
 * inline, so any loading finishes within the step that starts it. Dialogs are taken as the latest
 * one shown and driven by clicking their buttons by id.
 */
package hd.telescope.zoom.photoandvideo.Activity;

import static hd.telescope.zoom.photoandvideo.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.about.AboutUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Template for one app's JSON object. Every placeholder takes the same name, so the link,
     * package and logo address all derive from it; app Stars links to example.org/Stars.
     */
    private static final String APP = "{\"app_name\":\"%s\",\"app_link\":\"https://example.org/%s\","
            + "\"package_name\":\"org.example.%s\",\"app_logo\":\"https://example.org/%s.png\"}";

    private StartActivity start;

    @Before
    public void setUp() {
        // Replacing the AsyncTask executor with Runnable::run makes each task body run at once on
        // the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start = Robolectric.setupActivity(StartActivity.class);
    }

    private static String app(String name) {
        return String.format(APP, name, name, name, name);
    }

    private MoreAppActivity moreApps() {
        // The screen is reached through the home button rather than launched directly, so the
        // intent that StartActivity sends is the one that opens it.
        start.findViewById(R.id.btnMoreApps).performClick();
        MoreAppActivity moreApps = open(start, MoreAppActivity.class);
        idle(0);
        return moreApps;
    }

    private static String[] names(RecyclerView grid) {
        // Reads the names of the cells the grid has laid out, in child order, which here matches
        // list order.
        String[] names = new String[grid.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString();
        }
        return names;
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }

    @Test
    public void moreAppsListsTheStoredAppsAndOpensTheirLinks() {
        store("my_result", "[" + app("Moon") + "," + app("Stars") + "]");
        MoreAppActivity moreApps = moreApps();
        RecyclerView grid = moreApps.findViewById(R.id.moreapprec);
        // The grid is expected to lay the apps out in three columns.
        assertEquals(3, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertArrayEquals(new String[]{"Moon", "Stars"}, names(grid));
        // Tapping the second cell must start a view intent for that app's own link, so the
        // position reaches the right model.
        tapItem(grid, 1);
        Intent link = shadowOf(moreApps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.org/Stars"), link.getData());
    }

    @Test
    public void malformedAppEndsTheListAndNothingStoredListsNothing() {
        // The middle object has only a name. The list stops there: Moon is shown, while Broken and
        // Stars are not.
        store("my_result", "[" + app("Moon") + ",{\"app_name\":\"Broken\"}," + app("Stars") + "]");
        assertArrayEquals(new String[]{"Moon"}, names(moreApps().findViewById(R.id.moreapprec)));
        // With an empty stored value, the screen still gets an adapter, and that adapter has zero
        // items.
        store("my_result", "");
        RecyclerView empty = moreApps().findViewById(R.id.moreapprec);
        assertEquals(0, empty.getAdapter().getItemCount());
    }

    @Test
    public void moreAppsBackOffersSharingThenMoreApps() {
        MoreAppActivity moreApps = moreApps();
        // The first back press asks whether to share instead of closing.
        moreApps.onBackPressed();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("Do You want share app?", ((TextView) share.findViewById(R.id.txtdialog)).getText().toString());
        // Yes sends a chooser wrapping a text that ends with the store link, and the screen stays
        // open.
        click(share, R.id.btn_yes);
        Intent chooser = shadowOf(moreApps).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://play.google.com/store/apps/details?id=hd.telescope.zoom.photoandvideo"));
        assertFalse(moreApps.isFinishing());

        // Declining the share brings up a second dialog; yes on that one opens the store site.
        moreApps.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.btn_no);
        Dialog more = ShadowDialog.getLatestDialog();
        click(more, R.id.btn_yes);
        assertEquals("play.google.com", shadowOf(moreApps).getNextStartedActivity().getData().getHost());
        moreApps.onBackPressed();
        // Declining both dialogs is what finally finishes the screen.
        click(ShadowDialog.getLatestDialog(), R.id.btn_no);
        click(ShadowDialog.getLatestDialog(), R.id.btn_no);
        assertTrue(moreApps.isFinishing());

        // On a fresh screen, the second dialog's home button starts StartActivity and finishes
        // this screen.
        MoreAppActivity again = Robolectric.setupActivity(MoreAppActivity.class);
        again.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.btn_no);
        click(ShadowDialog.getLatestDialog(), R.id.btnhome);
        started(again, StartActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void gamesGridShowsTheGamesAndBackClosesAfterTheLoader() {
        start.findViewById(R.id.btnGames).performClick();
        GamesActivity games = open(start, GamesActivity.class);
        RecyclerView grid = games.findViewById(R.id.gamerec);
        String[] expected = games.getResources().getStringArray(R.array.games);
        // The games grid also uses three columns and has one cell per entry of the games string
        // array, the first cell showing the first entry.
        assertEquals(3, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(expected.length, grid.getAdapter().getItemCount());
        assertEquals(expected[0], ((TextView) grid.getChildAt(0).findViewById(R.id.txtGameName)).getText().toString());
        assertBackClosesAfterTheLoader(games);
    }

    @Test
    public void aboutSharesRatesAndClosesAfterTheLoader() {
        start.findViewById(R.id.btnAbout).performClick();
        AboutUsActivity about = open(start, AboutUsActivity.class);
        ActionBar bar = about.getSupportActionBar();
        // The about screen titles its action bar and shows the up arrow.
        assertEquals("About Us", bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        String link = "https://play.google.com/store/apps/details?id=hd.telescope.zoom.photoandvideo";
        about.findViewById(R.id.shareLayout).performClick();
        Intent sent = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the share_text string followed directly by the store link, with
        // nothing added between them.
        assertEquals(about.getString(R.string.share_text) + link, sent.getStringExtra(Intent.EXTRA_TEXT));
        about.findViewById(R.id.rateLayout).performClick();
        // Rate opens that same store link.
        assertEquals(Uri.parse(link), shadowOf(about).getNextStartedActivity().getData());

        assertBackClosesAfterTheLoader(about);

        // A fresh about screen is opened because back has closed the first one.
        start.findViewById(R.id.btnAbout).performClick();
        about = open(start, AboutUsActivity.class);
        // The action bar's up item finishes the screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}

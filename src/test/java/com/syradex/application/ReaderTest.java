/*
 * Drives the day and night readers under Robolectric and checks what they do through their views,
 * saved preferences, started intents, dialogs and the stubbed interstitial. Each test opens a
 * reader through open, which builds and sets up the activity, then turns the main looper until the
 * viewer reports a page count, since the book loads and renders off the main thread. Saved state
 * lives in the app's "sharefilea" preferences, whose "intkey" holds the zero-based page the reader
 * reopens at. Timed behaviour is driven by advancing the main looper: the interstitial's close is
 * a posted task, and the review prompt comes after three minutes.
 */
package com.syradex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syradex.application.drawer.drawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The jobs of both readers: each test runs for the day reader and for the night reader. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Gives two runs of every test, first with night false for the day reader and then true, and
     * puts the flag in each run's name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "night={0}")
    public static List<Object[]> readers() {
        return Arrays.asList(new Object[][]{{false}, {true}});
    }

    private final boolean night;

    /**
     * The runner calls this once per parameter row, so night stays fixed for the whole of one run.
     */
    public ReaderTest(boolean night) {
        this.night = night;
    }

    /** Runs the main looper until done, while the viewer decodes and draws on its own threads. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 100 rounds of about 20 ms each, roughly two seconds, without failing, so
        // a condition that never holds shows up as a failed assertion later; StartApp passes a
        // supplier that is always false to use the full wait.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // Idling runs what the viewer's threads have posted back to the main thread, and the
            // sleep gives those threads time to work between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Class<? extends Activity> reader() {
        return night ? mainreadingnight.class : mainreading.class;
    }

    private Activity open(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(reader(), intent).setup().get();
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        // The title and the current page are asserted only after this wait, once the document has
        // loaded.
        idleUntil(() -> pdfView.getPageCount() > 0);
        return activity;
    }

    /**
     * The reader reads and writes the same preferences file, so values committed here before open
     * decide the starting page.
     */
    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharefilea", Context.MODE_PRIVATE);
    }

    private static String title(Activity activity) {
        return ((Button) activity.findViewById(R.id.titlebutton)).getText().toString();
    }

    /**
     * Reads the reader's interstitial field directly; any activity that is not the day reader is
     * cast to the night reader.
     */
    private static InterstitialAd interstitial(Activity activity) {
        return activity instanceof mainreading ? ((mainreading) activity).interstitial
                : ((mainreadingnight) activity).interstitial;
    }

    /**
     * Shows the ad and runs its posted close, so the ad is spent and the click or key that follows
     * takes the path with no interstitial to show.
     */
    private static void useUpInterstitial(Activity activity) {
        interstitial(activity).show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Advances the main looper three minutes so the delayed prompt can fire, and returns null when
     * no dialog has been shown in the test.
     */
    private static AlertDialog reviewPrompt() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private int colour(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void opensTheBookAtTheFirstPage() throws Exception {
        // Pages count from one in the title: with no saved page, the first of three shows as 1 /
        // 3.
        assertEquals("Page Number 1 / 3", title(open(null)));
    }

    @Test
    public void savesEachPageAndReopensAtTheSavedOne() throws Exception {
        // The saved index is zero-based: 2 opens the last page, shown as 3 / 3.
        saved().edit().putInt("intkey", 2).commit();
        Activity activity = open(null);
        assertEquals("Page Number 3 / 3", title(activity));

        ((PDFView) activity.findViewById(R.id.pdfView)).jumpTo(1);
        // jumpTo(1) moves to the second page; the index is saved and the title updated with no
        // idling, so the reader handles the change within that call.
        assertEquals(1, saved().getInt("intkey", -1));
        assertEquals("Page Number 2 / 3", title(activity));
    }

    @Test
    public void layoutButtonsReloadAtTheSavedPage() throws Exception {
        Activity activity = open(null);
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        // button, then whether it pages vertically and whether it flings page by page
        int[][] layouts = {{R.id.paginatedview, 0, 1}, {R.id.verticalpaginated, 1, 1}, {R.id.scrollingview, 1, 0}};
        // Each round saves a different page, 2, then 1, then 0, so a reload that kept the previous
        // layout's page instead of the saved one fails: the paginated button must land on index 2,
        // horizontal with fling; the vertical paginated one on 1, vertical with fling; the
        // scrolling one on 0, vertical without fling.
        for (int i = 0; i < layouts.length; i++) {
            saved().edit().putInt("intkey", 2 - i).commit();
            activity.findViewById(layouts[i][0]).performClick();
            idleUntil(() -> pdfView.getPageCount() > 0);
            assertEquals(2 - i, pdfView.getCurrentPage());
            assertEquals(layouts[i][1] == 1, pdfView.isSwipeVertical());
            assertEquals(layouts[i][2] == 1, pdfView.isPageFlingEnabled());
        }
    }

    @Test
    public void modeButtonOpensTheOtherReaderOnceTheInterstitialCloses() throws Exception {
        Activity activity = open(null);
        // The click has only shown the interstitial so far, and its close is posted to the main
        // looper, so the reader must not be finishing yet.
        activity.findViewById(night ? R.id.gotodaymode : R.id.gotonightmode).performClick();
        assertFalse(activity.isFinishing());

        // Idling delivers the close, on which the reader finishes and starts the other mode's
        // reader.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals((night ? mainreading.class : mainreadingnight.class).getName(), nextStarted(activity));
    }

    @Test
    public void homeOpensTheHomeScreenAtOnceWithoutInterstitial() throws Exception {
        Activity activity = open(null);
        // With the ad spent, the home button must finish and start the home screen at once, with
        // no idling between.
        useUpInterstitial(activity);
        activity.findViewById(R.id.gohome).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(drawer.class.getName(), nextStarted(activity));
    }

    @Test
    public void backArrowFinishesOnceTheInterstitialCloses() throws Exception {
        Activity activity = open(null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation arrow is an ImageButton child, and every such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // As with the mode button, finishing waits for the interstitial's posted close.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyFinishesAtOnceWithoutInterstitial() throws Exception {
        Activity activity = open(null);
        useUpInterstitial(activity);
        // No idling follows the back key, so finishing must happen within that call once the ad is
        // spent.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reviewPromptOpensTheStorePage() throws Exception {
        Activity activity = open(null);
        AlertDialog prompt = reviewPrompt();
        assertTrue(prompt.isShowing());
        assertEquals("Enjoying Reading...!",
                ((TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // The button's click passes through the main looper, so idling comes before the started
        // intent is read.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.syradex.application", store.getDataString());
    }

    @Test
    public void continueReadingShowsTheInterstitialAndLoadsANewOne() throws Exception {
        Activity activity = open(null);
        reviewPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // the dialog hands the click on through the main looper; the ad closes after it
        for (int i = 0; i < 10 && interstitial(activity).isLoaded(); i++) {
            // Stepping one task at a time stops right after the ad is shown and before its posted
            // close, which idle would also run.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(interstitial(activity).isLoaded());

        // Running the close must leave a freshly loaded ad and the reader still open, unlike the
        // mode and back-arrow paths.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(interstitial(activity).isLoaded());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noReviewPromptOnceLeftDestroyedOrOffline() throws Exception {
        // Three ways to go without the prompt, checked in turn: left by the back key, destroyed
        // right after setup, and opened while offline.
        Activity left = open(null);
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // an ad is ready again, so only the cancelled prompt keeps the dialog away
        interstitial(left).loadAd(new AdRequest.Builder().build());
        assertNull(reviewPrompt());

        // destroyed by the system, as on rotation, before the three minutes are up
        Robolectric.buildActivity(reader()).setup().destroy();
        // No dialog may come in the three minutes after the destroy.
        assertNull(reviewPrompt());

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network is how the shadow reports no connection, and the reader opened
        // after it must not prompt.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(null);
        assertNull(reviewPrompt());
    }

    @Test
    public void toolbarTakesTitleAndColoursFromExtras() throws Exception {
        // Without extras the background is colorPrimary for the day reader and Black for the night
        // reader, and the title is white in both.
        int background = colour(night ? R.color.Black : R.color.colorPrimary);
        assertToolbar(open(null), "Book Reader", Color.WHITE, background);

        // Each case copies the base intent with new Intent(given) and adds its own title colour,
        // so the cases share no extras; the valid hex strings give pure red and pure green.
        Intent given = new Intent().putExtra("toolbar_title", "Chapter").putExtra("toolbar_bg_color", "#00ff00");
        assertToolbar(open(new Intent(given).putExtra("toolbar_title_color", "#ff0000")),
                "Chapter", Color.RED, Color.GREEN);
        // a malformed colour leaves the title set and skips the colours
        assertToolbar(open(new Intent(given).putExtra("toolbar_title_color", "red!")),
                "Chapter", Color.WHITE, background);
    }

    /**
     * The title TextView is found among the toolbar's children by its text, and if none matches
     * the title colour goes unchecked; the background must be a ColorDrawable or the cast fails.
     */
    private static void assertToolbar(Activity activity, String title, int titleColour, int background) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(title, toolbar.getTitle().toString());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && title.contentEquals(((TextView) child).getText())) {
                assertEquals(titleColour, ((TextView) child).getCurrentTextColor());
            }
        }
        assertEquals(background, ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void floatingMenuClosesOnATouchOutsideIt() throws Exception {
        Activity activity = open(null);
        FloatingActionMenu menu = activity.findViewById(R.id.menufloating);
        menu.open(false);
        // the menu counts as open, or closed, once its buttons have moved
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isOpened());
        // A down and an up 50 ms apart, 20 px in from the left edge at half the window's height;
        // the test holds only if that point lies outside the menu.
        long now = SystemClock.uptimeMillis();
        float y = activity.getWindow().getDecorView().getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isOpened());
    }

    @Test
    public void scrollHandleShowsThePageBesideTheBook() throws Exception {
        // Saved index 1 is the second page, which the handle shows as 2.
        saved().edit().putInt("intkey", 1).commit();
        PDFView pdfView = open(null).findViewById(R.id.pdfView);
        DefaultScrollHandle handle = null;
        // Keeps the last scroll handle among the viewer's children; if there is none, handle stays
        // null and the class check throws.
        for (int i = 0; i < pdfView.getChildCount(); i++) {
            if (pdfView.getChildAt(i) instanceof DefaultScrollHandle) {
                handle = (DefaultScrollHandle) pdfView.getChildAt(i);
            }
        }
        assertEquals(night ? DefaultScrollHandlernight.class : DefaultScrollHandlenew.class, handle.getClass());
        // The handle's first child is its page number text.
        TextView number = (TextView) handle.getChildAt(0);
        assertEquals("2", number.getText().toString());
        assertEquals(night ? Color.LTGRAY : Color.WHITE, number.getCurrentTextColor());
        // The tint list's default colour is the one the handle class's constructor sets.
        assertEquals(colour(night ? R.color.lightblack : R.color.colorPrimary),
                handle.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void bannerShowsThePlaceholderAd() throws Exception {
        // The stubbed banner gets this text from its loadAd.
        assertEquals("Ad", ((TextView) open(null).findViewById(R.id.bannerad)).getText().toString());
    }
}

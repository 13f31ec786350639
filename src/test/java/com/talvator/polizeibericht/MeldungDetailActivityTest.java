/*
 * Opens a report from the list against TestSite and checks what the detail screen shows, stores
 * and offers. TestSite is a local site whose folder holds each report's article text and images
 * under its newsroom and story numbers. setUp publishes one report dated now and makes its
 * newsroom the own list with auto mode off. Tests reach the detail screen through openFirstRow,
 * which starts the list if needed, clicks row 0 and builds the launched activity from its intent.
 * Loading runs in the background and posts back to the main looper, so waitFor idles it repeatedly
 * until a condition holds. Deleting site files or stopping the site steers a test into the
 * gone-article, cached or unreachable paths.
 */
package com.talvator.polizeibericht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvator.polizeibericht.classes.EinzelMeldung;
import com.talvator.polizeibericht.classes.Medium;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** A report opened from a list row: text, read mark, logo, images, gone article, share, read aloud. */
@RunWith(RobolectricTestRunner.class)
public class MeldungDetailActivityTest {

    /**
     * One newsroom and story serve every test; the site's files sit at folder/NEWSROOM/STORY with
     * the suffixes .txt and .png.
     */
    private static final long NEWSROOM = 12415, STORY = 5001;
    private static final String TITLE = "Einbruch in Kiosk";

    private TestSite site;
    private ActivityController<MeldungListActivity> list;

    /** The engine reports speaking from a spoken text until it is stopped (Robolectric's engine never speaks). */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Counts as speaking once anything was spoken and not yet stopped, so the second press
            // sees a running utterance and stops it.
            return getLastSpokenText() != null && !isStopped();
        }
    }

    @Before
    public void setUp() throws Exception {
        site = TestSite.start();
        // The report is dated the current time, written in the dd.MM.yyyy HH:mm form this helper
        // takes.
        site.report(NEWSROOM, STORY, TITLE, new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(new Date()),
                "Unbekannte brachen in der Nacht einen Kiosk auf.", "Zeugen melden sich bitte bei der Polizei.");
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the list sees these values when it starts.
        app.getSharedPreferences(app.getString(R.string.pref_filename), Context.MODE_PRIVATE).edit()
                .putStringSet(app.getString(R.string.config_key_custom_list_office), Collections.singleton(String.valueOf(NEWSROOM)))
                .putBoolean(app.getString(R.string.config_key_mode_auto_chk), false).commit();
    }

    @After
    public void tearDown() {
        // site is null when a test stopped it itself.
        if (site != null) site.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as RunApp starts the app: pictures really decode
    public void openedReportShowsTextImageAndLogoAndIsMarkedRead() throws Exception {
        // The story's picture and the newsroom logo are the same 8×8 PNG.
        png(new File(site.folder, NEWSROOM + "/" + STORY + ".png"));
        png(new File(site.folder, NEWSROOM + "/logo.png"));
        // list is still null here, so openFirstRow starts the list first.
        MeldungDetailActivity detail = openFirstRow().get();

        TextView body = detail.findViewById(R.id.detail_txt_body);
        waitFor(() -> body.getText().toString().contains("einen Kiosk auf"));
        assertEquals(TITLE, ((TextView) detail.findViewById(R.id.detail_txt_header)).getText().toString());
        ViewGroup media = detail.findViewById(R.id.detail_lyt_media);
        waitFor(() -> media.getChildCount() == 1);
        waitFor(() -> ((ImageView) detail.findViewById(R.id.detail_logo)).getDrawable() != null);
        // The single media view holds the picture decoded at its full size and colour.
        assertPicture(((BitmapDrawable) ((ImageView) media.getChildAt(0)).getDrawable()).getBitmap());

        media.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the picture opens ImageDialog under its tag, holding the same bitmap.
        ImageDialog dialog = (ImageDialog) detail.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_IMAGE_DIALOG");
        assertPicture(dialog.bitmap);

        // Opening the report stored a read date and its full text; after returning, the list's
        // copy shows the read date too.
        EinzelMeldung stored = Datenbank.getInstance(detail).getEinzelMeldungByRowID(list.get().meldungen.get(0).getId());
        assertNotNull(stored.getRead());
        assertTrue(stored.getText().contains("Zeugen melden sich"));
        backToList();
        assertNotNull(list.get().meldungen.get(0).getRead());
    }

    @Test
    public void goneArticleOffersDeleteAndRowLeavesList() throws Exception {
        list = startList();
        // The list already holds the report; deleting its article text makes the site unable to
        // deliver it when the report is opened.
        assertTrue(new File(site.folder, NEWSROOM + "/" + STORY + ".txt").delete());
        openFirstRow();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_title_article_4xx),
                shadowOf(dialog).getTitle().toString());
        // Confirming the dialog deletes the report, so the list comes back empty in its data and
        // its adapter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        backToList();
        assertEquals(0, list.get().meldungen.size());
        assertEquals(0, list.get().meldungList.getAdapter().getItemCount());
    }

    @Test
    public void reopenedReportShowsStoredTextAndCachedImageAndKeepsFirstReadDate() throws Exception {
        File image = new File(site.folder, NEWSROOM + "/" + STORY + ".png");
        png(image);
        MeldungDetailActivity first = openFirstRow().get();
        ViewGroup firstMedia = first.findViewById(R.id.detail_lyt_media);
        waitFor(() -> firstMedia.getChildCount() == 1);
        backToList();
        Date firstRead = list.get().meldungen.get(0).getRead();
        // Advancing the main looper's clock by 2 s lets delayed tasks from the first opening run
        // before the second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // the site no longer holds article or image: what shows now comes from the database and the cache;
        // a second picture whose address can't be opened leaves the cached one shown
        assertTrue(new File(site.folder, NEWSROOM + "/" + STORY + ".txt").delete() && image.delete());
        // A second picture is stored for the same story with a relative address the site cannot
        // serve.
        Medium unopenable = new Medium();
        unopenable.setStory_id(STORY);
        unopenable.setNewsroom_id(NEWSROOM);
        unopenable.setUrl("bilder/2.jpg");
        unopenable.setType("image");
        unopenable.setMime("image/jpg");
        Datenbank.getInstance(first).putMedium(unopenable);
        Thread.sleep(1100); // a later read date would differ in its seconds
        ActivityController<MeldungDetailActivity> controller = openFirstRow();
        MeldungDetailActivity again = controller.get();
        ViewGroup media = again.findViewById(R.id.detail_lyt_media);
        // Still exactly one picture shows: the cached one, while the unopenable one adds nothing.
        waitFor(() -> media.getChildCount() == 1);
        assertTrue(((TextView) again.findViewById(R.id.detail_txt_body)).getText().toString().contains("Zeugen melden sich"));
        // No gone-article dialog appears although the text file is gone, because the text now
        // comes from the database.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The read date stays the one from the first opening.
        assertEquals(firstRead, Datenbank.getInstance(again).getEinzelMeldungByRowID(list.get().meldungen.get(0).getId()).getRead());

        // the report's loader pool ends with its screen
        MeldungDetailFragment fragment = (MeldungDetailFragment) again.getSupportFragmentManager().findFragmentByTag(again.getString(R.string.frag_meldung_detail));
        controller.pause().stop().destroy();
        // Destroying the screen shuts down the fragment's executor.
        assertTrue(fragment.executor.isShutdown());
    }

    @Test
    public void unreachableSiteShowsErrorWithoutDeleteOffer() throws Exception {
        list = startList();
        // The site is stopped before the report opens; setting site to null keeps tearDown from
        // stopping it twice.
        site.stop();
        site = null;
        MeldungDetailActivity detail = openFirstRow().get();

        TextView body = detail.findViewById(R.id.detail_txt_body);
        waitFor(() -> body.getText().toString().equals(detail.getString(R.string.error_loading)));
        // The body shows error_loading and a toast reports the failure, but there is no delete
        // dialog and the report stays unread.
        assertEquals(detail.getString(R.string.error_get_meldung), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        backToList();
        assertNull(list.get().meldungen.get(0).getRead());
    }

    @Test
    public void shareButtonSendsChooserWithTitleAndText() throws Exception {
        MeldungDetailActivity detail = openFirstRow().get();
        TextView body = detail.findViewById(R.id.detail_txt_body);
        waitFor(() -> body.getText().toString().contains("einen Kiosk auf"));

        detail.findViewById(R.id.fab).performClick();
        // The share button starts a chooser wrapping ACTION_SEND, whose text is the title, a blank
        // line, then the body.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(TITLE + "\n\n") && text.contains("Zeugen melden sich bitte bei der Polizei."));
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void ttsButtonSpeaksReportAndSecondPressStops() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // TTS is switched on before the list starts, because the list is what creates the global
        // engine.
        app.getSharedPreferences(app.getString(R.string.pref_filename), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.config_key_tts), true).commit();
        list = startList();
        assertNotNull("the list starts the engine when TTS is on", Utils.getGlobalTts());
        ShadowTextToSpeech engine = shadowOf(Utils.getGlobalTts());
        // German is marked available and init success is delivered by hand, so the engine is ready
        // before the detail screen opens.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        MeldungDetailActivity detail = openFirstRow().get();
        TextView body = detail.findViewById(R.id.detail_txt_body);
        waitFor(() -> body.getText().toString().contains("einen Kiosk auf"));

        View button = detail.findViewById(R.id.meldung_detail_tts_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        String spoken = engine.getLastSpokenText();
        // The spoken text is the title, a space, then the body.
        assertTrue(spoken, spoken.startsWith(TITLE + " ") && spoken.contains("Zeugen melden sich bitte"));
        button.performClick();
        assertTrue(engine.isStopped());
        // The second press stopped the engine instead of speaking again, so only one text was
        // spoken.
        assertEquals(1, engine.getSpokenTextList().size());
    }

    private ActivityController<MeldungListActivity> startList() {
        ActivityController<MeldungListActivity> controller = Robolectric.buildActivity(MeldungListActivity.class).setup();
        // Waits until the list has loaded the report from the site.
        waitFor(() -> controller.get().meldungen.size() > 0);
        return controller;
    }

    /** Clicks the first row of the list and starts the detail activity the list asked for, as the system would. */
    private ActivityController<MeldungDetailActivity> openFirstRow() {
        if (list == null) list = startList();
        RecyclerView rows = list.get().findViewById(R.id.meldung_list);
        // The RecyclerView is measured and laid out at a fixed 1080×1920, so row 0 gets a view
        // holder to click; unlaid rows return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(MeldungDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The list is paused and stopped as the system would do when the detail screen covers it,
        // so backToList can restart it.
        list.pause().stop();
        return Robolectric.buildActivity(MeldungDetailActivity.class, intent).setup();
    }

    private void backToList() {
        // Runs the list's return path, then pending main-thread work, before anything is asserted
        // on its rows.
        list.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each round idles first, so results already posted are
        // seen, then checks the condition before the deadline, so success on the last round still
        // passes.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The picture's colour without alpha; every pixel of the test PNG has it.
     */
    private static final int PICTURE_RGB = 0x3366CC;

    private static void png(File file) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, PICTURE_RGB);
        ImageIO.write(image, "png", file);
    }

    /** The picture decoded from the news site's file: its size and colour. */
    private static void assertPicture(Bitmap bitmap) {
        assertNotNull(bitmap);
        assertEquals(8, bitmap.getWidth());
        // The PNG has no alpha channel, so it decodes opaque: the centre pixel is the colour with
        // alpha 0xFF.
        assertEquals(0xFF000000 | PICTURE_RGB, bitmap.getPixel(4, 4));
    }
}

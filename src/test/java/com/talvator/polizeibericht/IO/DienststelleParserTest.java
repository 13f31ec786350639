/*
 * Feeds DienststelleParser hand-written markup and checks the reports it builds field by field.
 * The list page is parsed as HTML with a base URI, so relative article links come out absolute.
 * The RSS feed is parsed with Jsoup's XML parser; its items get their story id by hashing their
 * link. The second test also checks that an item lacking a date or description gets neither from
 * the item before it.
 */
package com.talvator.polizeibericht.IO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talvator.polizeibericht.classes.Dienststelle;
import com.talvator.polizeibericht.classes.EinzelMeldung;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list page (presseportal layout, customId 0) and an RSS feed (customId 1000) become reports, each item with its own values. */
@RunWith(RobolectricTestRunner.class)
public class DienststelleParserTest {

    @Test
    public void parseMeldungenReadsPresseportalListPage() {
        // The base address comes from the presseportal.url system property, so the expected
        // absolute link follows whatever value it holds.
        String base = System.getProperty("presseportal.url");
        String page = "<html><body>"
                + "<article class=\"news\"><h3 class=\"news-headline-clamp\"><a href=\"/blaulicht/pm/12415/5001\""
                + " title=\"POL-K: Unfall in Ehrenfeld\">POL-K: Unfall</a></h3>"
                + "<div class=\"date\">01.05.2024 \u2013 10:30</div><p>Köln (ots) - Ein Radfahrer stürzte.</p></article>"
                + "</body></html>";
        Dienststelle koeln = new Dienststelle(12415, 0, "Polizei Köln", "Polizei", null, "", 1);

        List<EinzelMeldung> reports = new DienststelleParser(koeln)
                .parseMeldungen(Jsoup.parse(page, base + "/blaulicht/nr/12415"));

        assertEquals(1, reports.size());
        EinzelMeldung report = reports.get(0);
        // The story id 5001 is the link's last path segment. The newsroom id comes from the
        // office, and the title comes from the link's title attribute rather than its shorter
        // text.
        assertEquals(5001, report.getStoryId());
        assertEquals(12415, report.getNewsroomId());
        assertEquals("POL-K: Unfall in Ehrenfeld", report.getTitle());
        assertEquals(base + "/blaulicht/pm/12415/5001", report.getUrlLong());
        // The "(ots)" marker is cut out of the teaser and the spaces on both sides stay, hence the
        // double space.
        assertEquals("Köln  - Ein Radfahrer stürzte.", report.getTeaser());
        // The page date "01.05.2024 – 10:30" is read as local wall-clock time in the system's
        // default zone.
        assertEquals(local(2024, 5, 1, 10, 30), report.getPublished());
    }

    @Test
    public void parseRssItemsReadsFeedSkipsItemWithoutLinkAndTakesNothingFromThePreviousItem() {
        String feed = "<?xml version=\"1.0\"?><rss><channel>"
                + "<item><title>Festnahme</title><link>https://example.org/news/festnahme</link>"
                + "<description>Zwei Verdächtige</description><pubDate>Wed, 01 May 2024 10:30:00 +0000</pubDate></item>"
                + "<item><title>ohne Link</title></item>"
                + "<item><title>Vermisst</title><link>https://example.org/news/vermisst</link></item>"
                + "</channel></rss>";
        Dienststelle europol = new Dienststelle(900, 1000, "Europol", "Polizei", "https://example.org/rss", "", 0);
        DienststelleParser parser = new DienststelleParser(europol);
        // The start time is rounded down to a whole second, so an undated item stamped at parse
        // time still counts as not earlier even at second precision.
        Date before = new Date(System.currentTimeMillis() / 1000 * 1000);

        List<EinzelMeldung> reports = parser.parseRssItems(Jsoup.parse(feed, "", Parser.xmlParser()));

        // The item without a link is skipped, leaving two reports.
        assertEquals(2, reports.size());
        EinzelMeldung report = reports.get(0);
        // Feed items carry no numeric id, so the story id is the parser's hash of the item's link.
        assertEquals(parser.hashId("https://example.org/news/festnahme"), report.getStoryId());
        assertEquals("Festnahme", report.getTitle());
        assertEquals("Zwei Verdächtige", report.getTeaser());
        assertEquals("https://example.org/news/festnahme", report.getUrlLong());
        assertEquals(Date.from(Instant.parse("2024-05-01T10:30:00Z")), report.getPublished());
        // the item without date and description has neither, not those of the item before it
        EinzelMeldung undated = reports.get(1);
        assertEquals("Vermisst", undated.getTitle());
        assertEquals("", undated.getTeaser());
        // The undated item gets a date no earlier than the test's start, not the previous item's
        // pubDate.
        assertFalse(undated.getPublished().before(before));
    }

    /**
     * Builds a Date from wall-clock fields in the system default zone, the same way the list
     * page's date is expected to be read.
     */
    private static Date local(int year, int month, int day, int hour, int minute) {
        return Date.from(LocalDateTime.of(year, month, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant());
    }
}

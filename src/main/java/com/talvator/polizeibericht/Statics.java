/*
 * Holds the app-wide constants that other classes read. These include build switches, thread-count
 * tiers, numeric ids for each news source, broadcast action and extra names, area levels and feed
 * limits. There are also date patterns for each source's timestamp format, network settings,
 * database column names with their column counts, and the in-app product id lists. The lists are
 * read by position in the support screen. Every value is static final and is fixed when the class
 * loads, including the two values read from system properties.
 */
package com.talvator.polizeibericht;

public class Statics {
    /**
     * A static final boolean is a compile-time constant, so code guarded by it is dropped when it
     * is false.
     */
    public static final boolean DEBUG = false;

    public static final boolean USE_INTERNAL_FAKE_LOCATION = false;

    // THREADS
    public static final int THREAD_COUNT_LOW_VALUE = 4;
    public static final int THREAD_COUNT_MEDIUM_VALUE = 8;
    public static final int THREAD_COUNT_HIGH_VALUE = 16;

    // Typen (Quellen)
    public static final int TYPE_HTM_DPA = 0;
    public static final int TYPE_HTM_BAYERN = 1;
    public static final int TYPE_HTM_SACHSEN_ANHALT = 3;


    // RSS
    public static final int TYPE_RSS_SACHSEN = 2;
    public static final int TYPE_RSS_BRANDENBURG = 5;                   // Brandenburg
    public static final int TYPE_RSS_BERLIN = 6;                        // Berlin

    public static final int TYPE_RSS_ZOLLAMT = 8;
    public static final int TYPE_RSS_DE_FD_HN = 9;
    public static final int TYPE_RSS_DE_FD_MUH = 10;
    public static final int TYPE_RSS_DE_FW_BERLIN = 11;                 // Feuerwehr Berlin
    public static final int TYPE_RSS_AUSTRIA_LANDESPOLIZEI = 200;
    public static final int TYPE_HTM_AUSTRIA_WIEN_FAHNDUNG = 201;      // Landespolizeidirektion Wien
    public static final int TYPE_HTM_AUSTRIA_WIEN_EXTRA_SOURCE = 202;

    public static final int TYPE_HTM_AUSTRIA_BK_FAHNDUNG = 203;
    public static final int TYPE_HTM_AUSTRIA_BMI_BFA_BK = 204;          // Bundesministerium für Inneres und Bundesamt für Fremdenwesen und Asyl
    public static final int TYPE_RSS_CH_FEDPOL = 300;                   // Bundespolizei Schweiz (FedPol)
    public static final int TYPE_RSS_CH_FR = 312;
    public static final int TYPE_RSS_CH_GE = 313;
    public static final int TYPE_RSS_CH_GR = 314;
    public static final int TYPE_RSS_CH_JU = 315;
    public static final int TYPE_RSS_CH_NE = 316;

    public static final int TYPE_RSS_CH_SO = 318;
    public static final int TYPE_RSS_CH_TI = 319;                       // Canton Tessin (Ticino)
    public static final int TYPE_RSS_CH_BL = 332;                       // Basel Landschaft
    public static final int TYPE_HTM_CH_AG = 310;
    public static final int TYPE_RSS_CH_BS = 311;                       // Basel Stadt

    public static final int TYPE_RSS_CH_TH = 320;
    public static final int TYPE_RSS_CH_VA = 321;
    public static final int TYPE_RSS_CH_VL = 322;
    public static final int TYPE_RSS_CH_ZG = 323;
    public static final int TYPE_HTM_CH_AR = 330;
    public static final int TYPE_RSS_CH_AI = 331;

    public static final int TYPE_HTM_CH_SC = 317;
    public static final int TYPE_HTM_CH_BE = 333;                       // Bern
    public static final int TYPE_HTM_CH_LZ = 334;                       // Luzern
    public static final int TYPE_HTM_CH_NI = 335;                       // Nidwalden
    public static final int TYPE_HTM_CH_OB = 336;                       // Obwalden

    public static final int TYPE_HTM_CH_SY = 337;
    public static final int TYPE_HTM_CH_SG = 338;                       // St.Gallen
    public static final int TYPE_HTM_CH_UR = 339;                       // Uri
    public static final int TYPE_HTM_CH_ZU = 340;
    public static final int TYPE_RSS_CH_SZ = 341;

    public static final int TYPE_RSS_CH_LS = 342;
    public static final int TYPE_HTM_CH_WT = 343;
    public static final int TYPE_HTM_CH_SSG = 344;                      // St.Gallen Stadt

    public static final int TYPE_RSS_INT_EUROPOL = 1000;


    // Async DB Feed
    public static final int TYPE_ASYNC_DB_CALL_GETAREAFROMLOC = 1;
    public static final int TYPE_ASYNC_DB_CALL_GETAREAFROMLOC_DEBUG = 2;

    /**
     * Action names start with the package name, which keeps them apart from other apps'
     * broadcasts.
     */
    public static final String DB_ASYNC_EXTRA_GETAREAFROMLOC = "com.talvator.polizeibericht.action.dbasyncresult";
    public static final String BROADCAST_ASYNC_DB_CALL_GETAREAFROMLOC_FINISHED = "com.talvator.polizeibericht.action.BROADCAST_ASYNC_DB_CALL_GETAREAFROMLOC_FINISHED";
    public static final String BROADCAST_ASYNC_DB_CALL_GETAREAFROMLOC_FINISHED_DEBUG = "com.talvator.polizeibericht.action.BROADCAST_ASYNC_DB_CALL_GETAREAFROMLOC_FINISHED_DEBUG";


    public static final String BROADCAST_MELDUNG_CHANGED = "com.talvator.polizeibericht.action.BROADCAST_MELDUNG_CHANGED";
    /**
     * Names the extra that goes with BROADCAST_MELDUNG_CHANGED.
     */
    public static final String BROADCAST_MELDUNG_CHANGED_VALUE_NAME = "BROADCAST_MELDUNG_CHANGED_VALUE_NAME";

    public static final String UPDATE_OR_NOTIFY_BROADCAST = "com.talvator.polizeibericht.action.UPDATE_OR_NOTIFY_BROADCAST";



    /**
     * Area levels are 0, 1 and 3, and no value 2 is defined here.
     */
    public static final int AREA_TYPE_LAND = 0;
    public static final int AREA_TYPE_BUNDESLAND = 1;
    public static final int AREA_TYPE_KREIS = 3;

    /**
     * Item caps for RSS feeds and for the Aargau JSON fetch.
     */
    public static final int RSS_MAX_FEED_ITEMS = 150;
    public static final int CH_AARGAU_MAX_ITEM_FETCH_JSON = 30;

    /**
     * SimpleDateFormat patterns. MMMM needs the full month name and Z needs a numeric offset such
     * as +0100.
     */
    public static final String DATE_FORMAT_RSS_STANDARD = "EEE, dd MMMM yyyy HH:mm:ss Z";
    /**
     * K is the hour from 0 to 11, paired with the a marker for AM or PM. A single K also accepts
     * one-digit hours.
     */
    public static final String DATE_FORMAT_RSS_SACHSEN = "EEE, dd MMMM yyyy K:mm a";
    public static final String DATE_FORMAT_RSS_CH_TI = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_RSS_CH_JURA = "EEE, dd MMM yyyy HH:mm:ss z";
    /**
     * Holds only a date, so the parsed time is midnight in the formatter's time zone.
     */
    public static final String DATE_FORMAT_RSS_SACHSEN_ANHALT = "dd.MM.yyyy"; // nur Datum
    public static final String DATE_FORMAT_HTM_SY = "yyyy-MM-dd HH:mm";
    /**
     * The escape is an en dash, and the source text must contain that exact character between date
     * and time.
     */
    public static final String DATE_FORMAT_HTM_DPA = "dd.MM.yyyy \u2013 HH:mm";
    public static final String DATE_FORMAT_HUMAN = "dd.MM.yy HH:mm";
    public static final String DATE_FORMAT_HUMAN_TIME = "HH:mm";
    public static final String DATE_FORMAT_HUMAN_NOHOUR = "dd.MM.yyyy";
    /**
     * The quoted 'Z' is a literal letter rather than a zone field, so the time is read in the
     * formatter's own time zone unless that zone is set to UTC.
     */
    public static final String DATE_FORMAT_AG = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String DATE_FORMAT_ISO = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT_ISO_SHORT = "yyyy-MM-dd";
    /**
     * Single d allows a one-digit day, and MMMM needs the full month name in the formatter's
     * locale.
     */
    public static final String DATE_FORMAT_DE = "d. MMMM yyyy";


    public static final String NETWORK_HTTP_REFERRER = "https://www.google.com";
    /**
     * The socket read timeout is far shorter than the 30000 read and connect timeouts below.
     */
    public static final int NETWORK_SOCKET_READ_TIMEOUT = 1000;
    public static final int NETWORK_READTIMEOUT = 30000;
    public static final int NETWORK_TIMEOUT = 30000;

    public static final int MAX_TEXT_LENGTH_WHATSAPP = 4000;
    public static final String NETWORK_HTTP_USERAGENT = "Mozilla/5.0 (compatible) AppleWebKit Chrome Safari";

    // Pressemitteilung; the system property "presseportal.url" replaces the site's base URL
    public static final String PRESSEPORTAL_URL = System.getProperty("presseportal.url", "https://www.presseportal.de");
    /**
     * The %d is filled with an integer, so 1234 gives the base URL plus /blaulicht/nr/1234. The
     * concatenation happens once at class load, so the system property has to be set before
     * Statics is first used.
     */
    public static final String PRESSEPORTAL_HTM_URL = PRESSEPORTAL_URL + "/blaulicht/nr/%d";



    public static final String STORY_COL_ID = "rowid";
    public static final String STORY_COL_NEWSROOM_ID = "newsroom_id"; // MED_TABLE gleich
    public static final String STORY_COL_READ = "read";
    public static final String STORY_COL_DELETED = "deleted";
    public static final String STORY_COL_STORY_ID = "story_id"; // = Meldung(Bericht) ID
    public static final String STORY_COL_PUBLISHED = "published";
    public static final String STORY_COL_TITLE = "title";
    public static final String STORY_COL_TEASER = "teaser";
    public static final String STORY_COL_TEXT = "text";
    public static final String STORY_COL_URLSHORT = "URLshort";
    public static final String STORY_COL_URLLONG = "URLlong";
    /**
     * Equals the number of STORY_COL_ names above, which is 11.
     */
    public static final int STORY_TABLE_SIZE = 11;

    public static final String MEDIUM_COL_ID = "internal_id";
    public static final String MEDIUM_COL_STORY_ID = "story_id";
    public static final String MEDIUM_COL_NAME = "name";
    public static final String MEDIUM_COL_URL = "url";
    public static final String MEDIUM_COL_TYPE = "type";
    public static final String MEDIUM_COL_MIME= "mime";
    public static final String MEDIUM_COL_EXT_ID= "external_id";
    public static final String MEDIUM_COL_UUID = "uuid";
    public static final String MEDIUM_COL_NEWSROOM_ID = "newsroom_id";
    /**
     * Equals the number of MEDIUM_COL_ names above, which is 9.
     */
    public static final int MEDIUM_TABLE_SIZE = 9;


    /**
     * Read once when the class loads.
     */
    public static final String TMP_DIR = System.getProperty("java.io.tmpdir");


    /**
     * Order matters: UnterstuetzenActivity buys index 3 from the lifetime premium button, so
     * reordering changes which product is bought.
     */
    public static final String[] SUPPORTER_PRODUCT_IDS = {
            "supporter.1",
            "supporter.2",
            "supporter.3",
            "premium_2019.3",
    };

    /**
     * Indexes 0 to 3 are bought from the 1-month, 3-month, 6-month and 12-month buttons in that
     * order.
     */
    public static final String[] PREMIUM_PRODUCT_IDS = {
            "premium_2022.1m", // 1 Monat Werbefrei
            "premium_2022.3m", // 3 Monate Werbefrei
            "premium_2019.1", // Half Year
            "premium_2019.2",
    };

    /**
     * Index 0 and index 1 go to the first and second donation buttons.
     */
    public static final String[] DONATION_PRODUCT_IDS = {
            "donation_2019.1",
            "donation_2019.2",
    };

    /**
     * A build switch that is off here.
     */
    public static final boolean PURCHASE_TEST_TIMES = false;

}

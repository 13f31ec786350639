/*
 * Wraps the app's prebuilt SQLite database, which SQLiteAssetHelper copies from the assets, and
 * gives one method per read or write over the tables Dienststelle, story, MEDIA, Gebiet and the
 * link tables between areas. Callers get the shared helper from getInstance, and each method opens
 * the database itself and builds its SQL through SQLiteQueryBuilder or plain strings. Most methods
 * catch every exception, log it, and return an empty list, empty string, zero, null or a partly
 * filled result. Rows become Dienststelle, EinzelMeldung and Medium objects, or are returned as
 * cursors for adapters, which the caller must close. Cleanup depends on call order: deactivateNews
 * flags stories, deleteMediaOfDeactivatedNews removes their media while the flagged story rows
 * still exist, and only then may deleteInactiveNews drop those rows.
 */
package com.talvator.polizeibericht;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.talvator.polizeibericht.classes.Dienststelle;
import com.talvator.polizeibericht.classes.EinzelMeldung;
import com.talvator.polizeibericht.classes.Medium;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Every query method follows the same pattern: get a readable or writable database, run one
 * statement, copy the rows out, and close the cursor in finally. The exception is a method that
 * returns a cursor, which is left open for the caller.
 */
public class Datenbank extends SQLiteAssetHelper {

    /**
     * Holds the single helper created by getInstance. It stays null until the first call and is
     * never reset in this class.
     */
    public static Datenbank instance;

    /**
     * Opens the asset database "polizeibericht.db" at schema version 511. Because the super call
     * must come first, the preference check below runs after the helper exists but before any
     * database is opened.
     */
    public Datenbank(Context context) {
        super(context, "polizeibericht.db", null, 511);
        Utils u = new Utils(context);
        // Reads the stored app version from preferences. When no version is stored, the default
        // integer resource is used instead.
        int current_version = u.getIntPref(R.string.config_key_current_version, R.integer.config_value_default_int_0);

        // Only a stored version from 1 to 509 triggers the reset. A value of 0 or below, or 510
        // and above, leaves the files and the database alone. With setForcedUpgrade,
        // SQLiteAssetHelper replaces the existing database with the asset copy on upgrade instead
        // of running upgrade scripts, and the temporary files are cleared first.
        if ((current_version > 0) && (current_version < 510)) {
            u.deleteTmpFiles();
            setForcedUpgrade();
        }
    }

    /**
     * The method is synchronized so two threads racing on the first call cannot build two helpers.
     * It passes the application context, so the static instance never keeps an Activity alive.
     * Later calls ignore their context argument and return the first instance.
     */
    public static synchronized Datenbank getInstance(Context context) {
        if (instance == null) {
            instance = new Datenbank(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads the full Dienststelle rows for the given newsroom ids, skipping rows with deleted = 1.
     * Rows come back in whatever order SQLite returns them, not in the order of nrids. If an error
     * occurs, the list holds the rows copied before it.
     */
    public List<Dienststelle> getConvertedDienstelle(List<Integer> nrids) {
        ArrayList<Dienststelle> dList = new ArrayList();
        Cursor crs = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            StringBuilder allNrIds = new StringBuilder();
            // Joins the ids into a comma list for the IN clause, adding a comma before every id
            // except the first. For example, [3, 7] becomes "3,7".
            for (Integer nrid: nrids) {
                if (!allNrIds.toString().equals("")) allNrIds.append(",");
                allNrIds.append(nrid);
            }
            String[] projection = new String[]{"newsroom_id", "custom_id", "name", "type", "url", "logoUrl", "parser_id"};
            // The ids are Integer values written into the SQL directly, so only numbers can reach
            // the statement text.
            String selection = "newsroom_id" + " in (" + allNrIds + ")"
                    + " AND " + "deleted" + " = 0" ;
            qb.setTables("Dienststelle");
            crs = qb.query(db, projection, selection, null, null, null, null);

            while (crs.moveToNext()) {
                // newsroom_id is read as int and widened to long here, while getDienststelle(long)
                // reads the same column with getLong.
                long newsroom_id = crs.getInt(crs.getColumnIndex("newsroom_id"));
                int custom_id = crs.getInt(crs.getColumnIndex("custom_id"));
                int parser_id = crs.getInt(crs.getColumnIndex("parser_id"));
                String name = crs.getString(crs.getColumnIndex("name"));
                String type = crs.getString(crs.getColumnIndex("type"));
                String url =  crs.getString(crs.getColumnIndex("url"));
                String logoUrl = crs.getString(crs.getColumnIndex("logoUrl"));
                Dienststelle d = new Dienststelle(newsroom_id, custom_id, name, type, url, logoUrl, parser_id);
                dList.add(d);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return dList;
    }

    /**
     * Returns the non-deleted Dienststelle with this newsroom id, or null when no such row exists
     * or the query fails.
     */
    public Dienststelle getDienststelle(long newsroom_id) {
        Cursor crs = null;
        Dienststelle d = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String[] projection = new String[]{"newsroom_id", "custom_id", "name", "type", "url", "logoUrl", "parser_id"};
            String selection = "newsroom_id" + " = " + newsroom_id
                    + " AND " + "deleted" + " = 0" ;
            qb.setTables("Dienststelle");
            crs = qb.query(db, projection, selection, null, null, null, null);

            // If several rows match, each one overwrites d and the last one wins. The parameter
            // newsroom_id is reused to hold the value read from the row.
            while (crs.moveToNext()) {
                newsroom_id = crs.getLong(crs.getColumnIndex("newsroom_id"));
                int custom_id = crs.getInt(crs.getColumnIndex("custom_id"));
                int parser_id = crs.getInt(crs.getColumnIndex("parser_id"));
                String name = crs.getString(crs.getColumnIndex("name"));
                String type = crs.getString(crs.getColumnIndex("type"));
                String url =  crs.getString(crs.getColumnIndex("url"));
                String logoUrl = crs.getString(crs.getColumnIndex("logoUrl"));
                d = new Dienststelle(newsroom_id, custom_id, name, type, url, logoUrl, parser_id);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return d;
    }

    /**
     * Inserts a batch of stories and their media, and returns two counts: stories actually added
     * at index 0 and media rows actually added at index 1. For example, three stories where one
     * already exists and the other two carry 2 and 1 media give {2, 3} if none of the media exist
     * yet.
     */
    public int[] putMultiEinzelMeldung(List<EinzelMeldung> data) {
        int[] added = new int[]{0, 0};

        try {
            // No transaction wraps the loop, so an exception partway through keeps the earlier
            // inserts. The returned counts then cover only the rows written before the failure.
            SQLiteDatabase db = getWritableDatabase();

            if (db.isOpen()) {
                long addedRowID;
                boolean added_or_updated;
                for (EinzelMeldung em : data) {
                    // With CONFLICT_IGNORE, a story that clashes with a unique or primary-key
                    // constraint is skipped rather than overwritten. insertWithOnConflict then
                    // returns -1, which is what the check below tests for.
                    addedRowID = db.insertWithOnConflict("story", null, em.getmContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
                    added_or_updated = addedRowID != -1;
                    if (added_or_updated) {
                        added[0]++;
                        // Media are inserted only for stories that were newly added, so a story
                        // that already existed never gets its media re-sent here, even if new
                        // media are attached to it.
                        if (em.getmMedium().size()>0) {
                            for (Medium m: em.getmMedium()) {
                                // Media use CONFLICT_IGNORE as well, so a duplicate medium counts
                                // as not added rather than as an error.
                                addedRowID = db.insertWithOnConflict("MEDIA", null, m.getmContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
                                added_or_updated = addedRowID != -1;
                                if (added_or_updated) {
                                    added[1]++;
                                }
                            }
                        }
                    }
                }
            } else {
                Log.e("polizeibericht.db", "getData - db not open bail");
            }
        } catch (SQLiteConstraintException e) {
            Log.e("Datenbank", "Story exists already");
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        }
        return added;
    }

    /**
     * Deletes every MEDIA row whose story is flagged deleted = 1 and returns the uuids of those
     * rows, so the caller can remove matching files. This must run after deactivateNews and before
     * deleteInactiveNews: once the flagged story rows are gone, the subquery matches nothing and
     * the media stay behind.
     */
    public List<String> deleteMediaOfDeactivatedNews() {
        ArrayList<String> uuidList = new ArrayList<>();
        Cursor crs = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            SQLiteDatabase db = getWritableDatabase();
            if (db.isOpen()) {
                String[] projection = new String[]{"uuid"};
                qb.setTables("MEDIA");
                // The same selection is used for both the uuid query and the delete, so the
                // returned uuids and the deleted rows describe the same set, unless another writer
                // changes story between the two statements.
                String selection = " story_id IN ( SELECT story_id FROM story WHERE deleted = 1 ) ";
                crs = qb.query(db, projection , selection, null, null, null, null);

                while (crs.moveToNext()) {
                    uuidList.add(crs.getString(crs.getColumnIndex("uuid")));
                }

                // The delete runs only after the cursor has been fully read. If the query throws,
                // the delete is skipped and an empty or partial list is returned.
                db.delete("MEDIA" , selection, null);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return uuidList;
    }

    /**
     * Collects the ids of non-deleted Dienststelle rows linked to the given state, either directly
     * or through any district of that state.
     */
    public List<Integer> getDienststelleByStateRecursive(int stateId) {
        ArrayList<Integer> dist_list = new ArrayList<>();
        Cursor crs = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String tables = "Dienststelle" + " AS DST";
            String[] projection = new String[]{"DST." + "newsroom_id"};
            // The first SELECT takes Dienststelle rows linked straight to stateId in
            // Dienststelle_Gebiet. The second SELECT maps each district of the state, via
            // Kreis_Bundesland, to the Dienststelle rows linked to that district. For example, a
            // row linked only to a district of state 5 is still returned for stateId 5.
            String selection = " DST." + "newsroom_id" + " IN ( "

                    + " SELECT DG_BL." + "newsroom_id"
                    + " FROM " + "Dienststelle_Gebiet" + " AS DG_BL "
                    + " WHERE DG_BL." + "gebiet_id" + " = " + stateId

                    + " UNION "

                    + " SELECT DG_KR." + "newsroom_id"
                    + " FROM " + "Kreis_Bundesland" + " AS KR"
                    + " INNER JOIN " + "Dienststelle_Gebiet" + " AS DG_KR"
                    + " ON DG_KR." + "gebiet_id" + " = "
                    + " KR." + "kreis_gebiet_id"
                    + " WHERE KR." + "bundesland_gebiet_id" + " = " + stateId

                    + " ) "
                    + " AND DST." + "deleted" + " = 0";

            // UNION already removes duplicates inside the subquery, and DISTINCT keeps the outer
            // result to one row per newsroom id as well.
            qb.setDistinct(true);
            qb.setTables(tables);
            crs = qb.query(db, projection, selection, null, null, null, null);

            while (crs.moveToNext()) {
                dist_list.add(crs.getInt(0));
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return dist_list;
    }

    /**
     * Loads one story by its table row id, with all columns needed by the EinzelMeldung
     * constructor. Returns null when no row matches or the query fails.
     */
    public EinzelMeldung getEinzelMeldungByRowID(long rowid) {
        Cursor crs = null;
        EinzelMeldung em = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String selection = Statics.STORY_COL_ID + " = " + rowid;
            qb.setTables("story");
            String[] projection = new String[]{Statics.STORY_COL_ID, Statics.STORY_COL_STORY_ID, Statics.STORY_COL_NEWSROOM_ID, Statics.STORY_COL_PUBLISHED, Statics.STORY_COL_READ, Statics.STORY_COL_TITLE, Statics.STORY_COL_TEASER, Statics.STORY_COL_TEXT, Statics.STORY_COL_DELETED, Statics.STORY_COL_URLSHORT, Statics.STORY_COL_URLLONG};
            crs = qb.query(db, projection , selection, null, null, null, null);

            // The row id is a primary key, so at most one row is expected. If several were
            // returned, the last would win.
            while (crs.moveToNext()) {
                long story_id = crs.getLong(crs.getColumnIndex(Statics.STORY_COL_STORY_ID));
                long newsroomId = crs.getLong(crs.getColumnIndex(Statics.STORY_COL_NEWSROOM_ID));
                String published = crs.getString(crs.getColumnIndex(Statics.STORY_COL_PUBLISHED));
                String read = crs.getString(crs.getColumnIndex(Statics.STORY_COL_READ));
                String title = crs.getString(crs.getColumnIndex(Statics.STORY_COL_TITLE));
                String teaser = crs.getString(crs.getColumnIndex(Statics.STORY_COL_TEASER));
                String text = crs.getString(crs.getColumnIndex(Statics.STORY_COL_TEXT));
                int deleted = crs.getInt(crs.getColumnIndex(Statics.STORY_COL_DELETED));
                String url =  crs.getString(crs.getColumnIndex(Statics.STORY_COL_URLSHORT));
                String url2 =  crs.getString(crs.getColumnIndex(Statics.STORY_COL_URLLONG));
                em = new EinzelMeldung(crs.getLong(crs.getColumnIndex(Statics.STORY_COL_ID)), story_id, newsroomId, published, read, title, teaser, text, deleted, url, url2);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return em;
    }

    /**
     * Finds the medium of one newsroom whose URL equals dstUrl. This lets a caller check whether a
     * URL is already stored before calling putMedium.
     */
    public Medium getMediumByDstURL(long newsroomId, String dstUrl) {
        Cursor crs = null;
        Medium m = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // The URL is bound through the ? argument, so any characters in it are matched
            // literally. The newsroom id is a long and is written into the text directly.
            String selection = Statics.MEDIUM_COL_URL + " = ?" +" and " + Statics.MEDIUM_COL_NEWSROOM_ID + " = " + newsroomId;
            String[] projection = new String[]{Statics.MEDIUM_COL_ID, Statics.MEDIUM_COL_EXT_ID, Statics.MEDIUM_COL_STORY_ID, Statics.MEDIUM_COL_NEWSROOM_ID
                    , Statics.MEDIUM_COL_URL, Statics.MEDIUM_COL_TYPE, Statics.MEDIUM_COL_NAME, Statics.MEDIUM_COL_MIME, Statics.MEDIUM_COL_UUID};
            qb.setTables("MEDIA");
            crs = qb.query(db, projection , selection, new String[]{dstUrl}, null, null, null);

            // The last matching row wins. If no row matches, m stays null, which tells the caller
            // that the URL is unknown.
            while (crs.moveToNext()) {
                m = new Medium();
                m.setInternal_id(crs.getLong(crs.getColumnIndex(Statics.MEDIUM_COL_ID)));
                m.setExternal_id(crs.getLong(crs.getColumnIndex(Statics.MEDIUM_COL_EXT_ID)));
                m.setStory_id(crs.getLong(crs.getColumnIndex(Statics.MEDIUM_COL_STORY_ID)));
                m.setNewsroom_id(crs.getLong(crs.getColumnIndex(Statics.MEDIUM_COL_NEWSROOM_ID)));
                m.setUrl(crs.getString(crs.getColumnIndex(Statics.MEDIUM_COL_URL)));
                m.setType(crs.getString(crs.getColumnIndex(Statics.MEDIUM_COL_TYPE)));
                m.setName(crs.getString(crs.getColumnIndex(Statics.MEDIUM_COL_NAME)));
                m.setMime(crs.getString(crs.getColumnIndex(Statics.MEDIUM_COL_MIME)));
                m.setUuid(crs.getString(crs.getColumnIndex(Statics.MEDIUM_COL_UUID)));
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return m;
    }

    /**
     * Looks up a story by its external story id together with its newsroom id, since story ids are
     * only compared within a newsroom here. Unlike the other readers, this method has no try
     * block, so any SQLite exception reaches the caller.
     */
    public EinzelMeldung getEinzelMeldungByStoryIDAndNrID(long storyID, long newsroomId) {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String selection = Statics.STORY_COL_STORY_ID + " = " + storyID + " AND " + Statics.STORY_COL_NEWSROOM_ID + " = " + newsroomId;
        String[] projection = new String[]{Statics.STORY_COL_ID, Statics.STORY_COL_STORY_ID, Statics.STORY_COL_NEWSROOM_ID, Statics.STORY_COL_PUBLISHED, Statics.STORY_COL_READ, Statics.STORY_COL_TITLE, Statics.STORY_COL_TEASER, Statics.STORY_COL_TEXT, Statics.STORY_COL_URLLONG, Statics.STORY_COL_URLSHORT, Statics.STORY_COL_DELETED};

        qb.setTables("story");
        Cursor crs = qb.query(db, projection, selection, null, null, null, null);
        EinzelMeldung em = null;

        while (crs.moveToNext()) {
            long storyId = crs.getLong(crs.getColumnIndex(Statics.STORY_COL_STORY_ID));
            long nrId = crs.getLong(crs.getColumnIndex(Statics.STORY_COL_NEWSROOM_ID));
            String published = crs.getString(crs.getColumnIndex(Statics.STORY_COL_PUBLISHED));
            String read = crs.getString(crs.getColumnIndex(Statics.STORY_COL_READ));
            String title = crs.getString(crs.getColumnIndex(Statics.STORY_COL_TITLE));
            String teaser = crs.getString(crs.getColumnIndex(Statics.STORY_COL_TEASER));
            String text = crs.getString(crs.getColumnIndex(Statics.STORY_COL_TEXT));
            int deleted = crs.getInt(crs.getColumnIndex(Statics.STORY_COL_DELETED));
            String url =  crs.getString(crs.getColumnIndex(Statics.STORY_COL_URLSHORT));
            String url2 =  crs.getString(crs.getColumnIndex(Statics.STORY_COL_URLLONG));

            em = new EinzelMeldung(crs.getLong(crs.getColumnIndex(Statics.STORY_COL_ID)), storyId, nrId, published, read, title, teaser, text, deleted, url, url2);
        }
        // The cursor is closed only when the loop finishes. If an exception is thrown while
        // reading a row, the cursor is left open.
        if (!crs.isClosed()) crs.close();
        return em;
    }

    /**
     * Lists the non-deleted stories of one newsroom, ordered by newsroom id and then story id. On
     * error it returns the stories read so far.
     */
    public List<EinzelMeldung> getMultiEinzelMeldungByRoomID(long room_id, boolean unread) {
        ArrayList<EinzelMeldung> data = new ArrayList();
        Cursor crs = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String selection = Statics.STORY_COL_NEWSROOM_ID + " = " + room_id + " AND " + Statics.STORY_COL_DELETED + " = 0";
            // Unread means the read column is still NULL. updateEinzelMeldungReadMulti fills that
            // column, so a story leaves this unread list once it has been marked read there.
            if (unread) {
                selection += " AND " + Statics.STORY_COL_READ + " IS NULL";
            }
            String[] projection = new String[]{Statics.STORY_COL_ID, Statics.STORY_COL_STORY_ID, Statics.STORY_COL_NEWSROOM_ID, Statics.STORY_COL_PUBLISHED, Statics.STORY_COL_READ, Statics.STORY_COL_TITLE, Statics.STORY_COL_TEASER, Statics.STORY_COL_TEXT, Statics.STORY_COL_URLLONG, Statics.STORY_COL_URLSHORT, Statics.STORY_COL_DELETED};
            // Sorting by newsroom id first has no effect inside a single newsroom, so the
            // effective order is ascending story id.
            String orderBy =  Statics.STORY_COL_NEWSROOM_ID + "," + Statics.STORY_COL_STORY_ID;

            qb.setTables("story");
            crs = qb.query(db, projection, selection, null, null, null, orderBy);

            while (crs.moveToNext()) {
                long rowid = crs.getLong(crs.getColumnIndex(Statics.STORY_COL_ID));
                long story_id = crs.getLong(crs.getColumnIndex(Statics.STORY_COL_STORY_ID));
                long newsroomId = crs.getLong(crs.getColumnIndex(Statics.STORY_COL_NEWSROOM_ID));
                String published = crs.getString(crs.getColumnIndex(Statics.STORY_COL_PUBLISHED));
                String read = crs.getString(crs.getColumnIndex(Statics.STORY_COL_READ));
                String title = crs.getString(crs.getColumnIndex(Statics.STORY_COL_TITLE));
                String teaser = crs.getString(crs.getColumnIndex(Statics.STORY_COL_TEASER));
                String text = crs.getString(crs.getColumnIndex(Statics.STORY_COL_TEXT));
                int deleted = crs.getInt(crs.getColumnIndex(Statics.STORY_COL_DELETED));
                String url =  crs.getString(crs.getColumnIndex(Statics.STORY_COL_URLSHORT));
                String url2 =  crs.getString(crs.getColumnIndex(Statics.STORY_COL_URLLONG));

                data.add(new EinzelMeldung(rowid, story_id, newsroomId, published, read, title, teaser, text, deleted, url, url2));
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return data;
    }

    /**
     * Loads all media attached to a story. The match uses the story's external story id and
     * newsroom id, not its table row id, which is how media rows point to their story.
     */
    public List<Medium> getMediumByEinzelMeldung(EinzelMeldung emeldung) {
        ArrayList<Medium> mList = new ArrayList<>();
        Cursor crs = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // Both ids come from the EinzelMeldung getters and are written into the SQL as
            // numbers. A null emeldung throws inside the try and yields an empty list.
            String selection = Statics.MEDIUM_COL_STORY_ID + " = " + emeldung.getStoryId() + " and " + Statics.MEDIUM_COL_NEWSROOM_ID + " = " + emeldung.getNewsroomId();
            String[] projection = new String[]{Statics.MEDIUM_COL_ID, Statics.MEDIUM_COL_EXT_ID, Statics.MEDIUM_COL_STORY_ID, Statics.MEDIUM_COL_NEWSROOM_ID
                    , Statics.MEDIUM_COL_URL, Statics.MEDIUM_COL_TYPE, Statics.MEDIUM_COL_NAME, Statics.MEDIUM_COL_MIME, Statics.MEDIUM_COL_UUID};
            qb.setTables("MEDIA");
            crs = qb.query(db, projection, selection, null, null, null, null);

            while (crs.moveToNext()) {
                Medium m = new Medium();
                m.setInternal_id(crs.getLong(crs.getColumnIndex(Statics.MEDIUM_COL_ID)));
                m.setExternal_id(crs.getLong(crs.getColumnIndex(Statics.MEDIUM_COL_EXT_ID)));
                m.setStory_id(crs.getLong(crs.getColumnIndex(Statics.MEDIUM_COL_STORY_ID)));
                m.setNewsroom_id(crs.getLong(crs.getColumnIndex(Statics.MEDIUM_COL_NEWSROOM_ID)));
                m.setUrl(crs.getString(crs.getColumnIndex(Statics.MEDIUM_COL_URL)));
                m.setType(crs.getString(crs.getColumnIndex(Statics.MEDIUM_COL_TYPE)));
                m.setName(crs.getString(crs.getColumnIndex(Statics.MEDIUM_COL_NAME)));
                m.setMime(crs.getString(crs.getColumnIndex(Statics.MEDIUM_COL_MIME)));
                m.setUuid(crs.getString(crs.getColumnIndex(Statics.MEDIUM_COL_UUID)));

                mList.add(m);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return mList;
    }

    /**
     * Inserts a single medium and returns its new row id. It returns 0 when the database is not
     * open or any exception is caught, so callers should treat 0 as "not stored".
     */
    public long putMedium(Medium medium) {
        long addedRowID = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();

            if (db.isOpen()) {
                // CONFLICT_FAIL aborts this one insert when a constraint clashes. Unlike
                // putMultiEinzelMeldung, a duplicate here is reported through the exception path
                // rather than silently ignored.
                addedRowID = db.insertWithOnConflict("MEDIA", null, medium.getmContentValues(), SQLiteDatabase.CONFLICT_FAIL);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        }
        return addedRowID;
    }

    /**
     * Writes every value of the story back to its row, matched by row id. The whole ContentValues
     * from getmContentValues is applied, so every column it contains is overwritten.
     */
    public final void updateEinzelMeldung(EinzelMeldung emeldung) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db.isOpen()) {
                ContentValues values = emeldung.getmContentValues();
                // The row id is taken from the same ContentValues that are written. If that key is
                // missing, the clause becomes "= null", which SQL never matches, so no row is
                // updated.
                String whereClause = Statics.STORY_COL_ID + " = " + values.getAsLong(Statics.STORY_COL_ID);
                db.updateWithOnConflict("story", values, whereClause, null, SQLiteDatabase.CONFLICT_FAIL);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        }
    }

    /**
     * Marks a batch of stories as read with the current time in one UPDATE, matched by row id.
     */
    public void updateEinzelMeldungReadMulti(List<EinzelMeldung> data) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db.isOpen()) {
                // Builds "id1,id2," and then cuts the trailing comma. For example, ids 4 and 9
                // become "4,9".
                String ids = "";

                for (EinzelMeldung em: data) {
                    ids += String.valueOf(em.getId()) + ",";
                }
                // An empty list leaves ids as "", so substring(0, -1) throws
                // StringIndexOutOfBoundsException. The generic catch logs it and nothing is
                // updated.
                ids = ids.substring(0, ids.length() - 1);

                // Locale.US keeps the formatted digits and separators in ASCII whatever the device
                // locale, so the stored read value has the same form on every device.
                SimpleDateFormat sdf = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US);
                Calendar cal = Calendar.getInstance();
                String currentDateformattedString = sdf.format(cal.getTime());
                // The condition "read IS NULL" keeps the first read time. Stories already marked
                // read keep their earlier timestamp when they appear in a later batch.
                String str_sql_update = String.format("UPDATE %s SET %s = '%s' WHERE %s IN (%s) AND %s IS NULL;",
                        "story", Statics.STORY_COL_READ, currentDateformattedString, Statics.STORY_COL_ID, ids, Statics.STORY_COL_READ);
                db.execSQL(str_sql_update);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        }
    }

    /**
     * Returns the name of the Bundesland area that contains the given district, or "" when there
     * is none or the query fails.
     */
    public String getParentStateNameByDistrictId(int districtId) {
        String dst = "";
        Cursor crs = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String[] projection = new String[]{"areaName"};
            String tables = "Gebiet" + " G"
                    + " INNER JOIN " + "Kreis_Bundesland" + " BL "
                    + " ON " + "G." + "gebiet_id" + " = "
                    + "BL." + "bundesland_gebiet_id";

            // Joining Gebiet to Kreis_Bundesland on the state id, then filtering by areatype and
            // district id, leaves the parent state's Gebiet row. Only the first row is read if
            // several match.
            String selection = "areatype" + " = " + Statics.AREA_TYPE_BUNDESLAND + " and "
                    + "kreis_gebiet_id" + " = " + districtId;

            qb.setTables(tables);
            crs = qb.query(db, projection , selection, null, null, null, null);

            if (crs.moveToFirst()) {
                dst = crs.getString(0);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return dst;
    }

    /**
     * Returns the newsroom ids linked to exactly this area in Dienststelle_Gebiet, joined to
     * Dienststelle so that rows with deleted = 1 are left out. Unlike
     * getDienststelleByStateRecursive, links through districts are not followed.
     */
    public List<Integer> getDienststelleByAreaId(int aid) {
        ArrayList<Integer> data = null;
        Cursor crs = null;
        try {
            data = new ArrayList<>();
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // The table prefixes are needed because both joined tables have newsroom_id, and
            // deleted is filtered on the Dienststelle side.
            String selection = "DG." + "gebiet_id" + " = " + aid + " AND D." + "deleted" + " = 0";
            String[] projection = new String[]{"DG.newsroom_id"};
            String tables = "Dienststelle_Gebiet" + " AS DG "
                    + " INNER JOIN " + "Dienststelle" + " AS D "
                    + " ON DG.newsroom_id = D.newsroom_id";

            qb.setTables(tables);

            crs = qb.query(db, projection, selection, null, null, null, null);

            while(crs.moveToNext()) {
                data.add(crs.getInt(0));
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return data;
    }

    /**
     * Removes every row of the named table. A delete with a null where clause matches all rows.
     * The table name is used exactly as passed in.
     */
    public void truncateTable(String sTable) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db.isOpen()) {
                db.delete(sTable, null, null);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        }
    }

    /**
     * Flags older stories as deleted so that each newsroom keeps at most keepCount active stories.
     * Returns how many rows were flagged, or 0 on error. keepCount is formatted into the SQL as
     * text, so it must be a plain number.
     */
    public int deactivateNews(String keepCount) {
        int deactivated = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db.isOpen()) {
                ContentValues values = new ContentValues(1);
                // Only the deleted column is set, so flagged stories stay in the table until
                // deleteInactiveNews removes them.
                values.put(Statics.STORY_COL_DELETED, 1);
                // numbers the active stories of each newsroom from newest to oldest and flags those past keepCount as deleted
                String whereClause = String.format(" ROWID in  (  select ROWID  from (  SELECT t.ROWID,(  select count(*)  from story u  where u.newsroom_id = t.newsroom_id and u.published >= t.published and u.deleted != 1  ) myrownumber  FROM story t  WHERE t.deleted != 1  and myrownumber > %s  )  ) ",
                        keepCount);
                // Each active story's number is the count of active stories in its newsroom
                // published at or after it. For example, with keepCount "2" and three active
                // stories published in order a < b < c, c gets 1, b gets 2 and a gets 3, so only a
                // is flagged. Stories with equal published values count each other, so a tie at
                // the boundary flags all of the tied stories or none of them.
                deactivated = db.update("story", values, whereClause, null);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        }
        return deactivated;
    }

    /**
     * Physically deletes every story flagged deleted = 1. Their MEDIA rows are not touched here,
     * so deleteMediaOfDeactivatedNews has to run before this while the flags can still be found.
     */
    public void deleteInactiveNews() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db.isOpen()) {
                db.delete("story", Statics.STORY_COL_DELETED + "= 1" , null );
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        }
    }

    /**
     * Returns an open cursor of non-deleted Dienststelle rows, with newsroom_id renamed to _id as
     * CursorAdapter requires, sorted by name. The caller must close it.
     */
    public Cursor getDienststelle(List<Integer> nrids) {
        Cursor crs = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            StringBuilder allNrIds = new StringBuilder();
            for (Integer nrid: nrids) {
                if (!allNrIds.toString().equals("")) allNrIds.append(",");
                allNrIds.append(nrid);
            }

            // Only the id and the name are selected. Callers needing the full rows should use
            // getConvertedDienstelle instead.
            String[] projection = new String[]{"newsroom_id" + " _id", "name"};
            String selection = "newsroom_id"
                    + " in (" + allNrIds + ")"
                    + " AND " + "deleted" + " = 0" ;
            String sortOrder = "name";
            qb.setTables("Dienststelle");
            crs = qb.query(db, projection , selection, null, null, null, sortOrder);
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        }
        // The cursor is null when the query threw, so callers must check for null before using it.
        return crs;
    }

    /**
     * Maps newsroom id to name for the given ids, skipping deleted rows. The result is a HashMap,
     * so the sort by name in the query is not kept in the map's iteration order.
     */
    public Map<Long,String> getDienststellenMap(List<Integer> nrids) {
        Cursor crs = null;
        Map<Long,String> map = new HashMap<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            StringBuilder allNrIds = new StringBuilder();
            for (Integer nrid: nrids) {
                if (!allNrIds.toString().equals("")) allNrIds.append(",");
                allNrIds.append(nrid);
            }

            String[] projection = new String[]{"newsroom_id", "name"};
            String selection = "newsroom_id"
                    + " in (" + allNrIds + ")"
                    + " AND " + "deleted" + " = 0" ;
            String sortOrder = "name";
            qb.setTables("Dienststelle");
            crs = qb.query(db, projection , selection, null, null, null, sortOrder);

            // If a newsroom id appeared twice, the later row would replace the earlier entry in
            // the map.
            while(crs.moveToNext()) {
                map.put(crs.getLong(crs.getColumnIndex("newsroom_id")), crs.getString(crs.getColumnIndex("name")));
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return map;
    }

    /**
     * Builds the district list of one state for an adapter. Two fixed rows come first: -1
     * "<Bundesland>" and -2 "<Schnellanzeige, alle Kreise u. Bundesland>". The state's districts
     * follow, sorted by areaName, with gebiet_id exposed as _id.
     */
    public Cursor getDistrictAdapterData(int bundesland_aid) {
        Cursor crs = null;
        MatrixCursor mCursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String[] projection = new String[]{"G." + "gebiet_id" + " _id", "G." + "areaName"};
            String tables = "Gebiet" + " AS G"
                    + " INNER JOIN " + "Kreis_Bundesland" + " AS K_BL "
                    + " ON " + "G." + "gebiet_id" + " = "
                    + "K_BL." + "kreis_gebiet_id";
            String sortOrder = "areaName";
            String selection = "K_BL." + "bundesland_gebiet_id" + " = " + bundesland_aid;
            qb.setTables(tables);
            crs = qb.query(db, projection , selection, null, null, null, sortOrder);
            // The fixed rows use the same column names, _id and areaName, as the query's
            // projection, so MergeCursor shows them as one continuous list. Their negative ids
            // cannot clash with the area ids from the query.
            mCursor = new MatrixCursor(new String[] { "_id", "areaName" });
            mCursor.addRow(new Object[] { -1, "<Bundesland>" } );
            mCursor.addRow(new Object[] { -2, "<Schnellanzeige, alle Kreise u. Bundesland>" } );
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        }

        // The query is built before the MatrixCursor, so if the query throws, mCursor is null as
        // well, and both null entries go into the MergeCursor. The caller must close the merged
        // cursor, which also closes the query cursor.
        return new MergeCursor(new Cursor[]{mCursor, crs});
    }

    /**
     * Builds the state list of one country for an adapter, sorted by name. A fixed row is placed
     * before all states: _id -3, "<überregional>", with areatype -1.
     */
    public Cursor getStatesAdapterData(int aid) {
        Cursor crs = null;
        MatrixCursor mCursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String[] projection = new String[]{"gebiet_id" + " _id", "areaName", "areatype"};
            String selection = "areatype" + " = " + Statics.AREA_TYPE_BUNDESLAND + " and " + "country_id" + " = " + aid;
            String sortOrder = "areaName";
            qb.setTables("Gebiet");
            crs = qb.query(db, projection , selection, null, null, null, sortOrder);

            // Moving to the first row runs the query right away, so SQL errors surface inside this
            // try rather than later in the adapter.
            crs.moveToFirst();
            mCursor = new MatrixCursor(new String[] { "_id", "areaName", "areatype" });
            // Areatype -1 sets the fixed row apart from every real Bundesland row, all of which
            // carry Statics.AREA_TYPE_BUNDESLAND.
            mCursor.addRow(new Object[] { -3, "<überregional>" , -1 } );
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        }

        return new MergeCursor(new Cursor[]{mCursor, crs});
    }

    /**
     * Returns [gebiet_id as text, value] pairs for every Bundesland of the given country, found
     * through Bundesland_Land. The value column is returned unchanged.
     */
    public List<String[]> getPolygoneStates(int aid) {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        ArrayList<String[]> polydata = new ArrayList<>();
        String[] projection = new String[]{"gebiet_id" + " _id", "value"};
        // The database is opened before the try, so a failure to open it is not caught here and
        // reaches the caller.
        String selection = "BL.land_gebiet_id = " + aid + " and " + "areatype" + " = " + Statics.AREA_TYPE_BUNDESLAND;

        String tables = "Gebiet" + " G"
                + " INNER JOIN " + "Bundesland_Land" + " BL"
                + " ON " + "G." + "gebiet_id" + " = "
                + "BL." + "bundesland_gebiet_id";

        qb.setTables(tables);
        Cursor crs = null;
        try {
            crs = qb.query(db, projection , selection, null, null, null, null);

            while (crs.moveToNext()) {
                polydata.add(new String[]{String.valueOf(crs.getInt(0)),crs.getString(1)});
            }

        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return polydata;
    }

    /**
     * Returns [gebiet_id as text, value] pairs for every Kreis area of the state did, found
     * through Kreis_Bundesland. As in getPolygoneStates, opening the database happens outside the
     * try.
     */
    public List<String[]> getPolygoneDistricts(int did) {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        ArrayList<String[]> polydata = new ArrayList<>();
        String[] projection = new String[]{"gebiet_id" + " _id", "value"};

        // Despite its name, did is compared with bundesland_gebiet_id, so it must be a state id,
        // not a district id.
        String selection = "areatype" + " = " + Statics.AREA_TYPE_KREIS + " and " + "bundesland_gebiet_id" + " = " + did;

        String tables = "Gebiet" + " G"
                + " INNER JOIN " + "Kreis_Bundesland" + " KR "
                + " ON " + "G." + "gebiet_id" + " = "
                + "KR." + "kreis_gebiet_id";

        qb.setTables(tables);
        Cursor crs = null;
        try {
            crs = qb.query(db, projection , selection, null, null, null, null);

            while (crs.moveToNext()) {
                polydata.add(new String[]{String.valueOf(crs.getInt(0)),crs.getString(1)});
            }

        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return polydata;
    }

    /**
     * Returns the areaName of any Gebiet row with this id, of any type, or "" when the id is
     * unknown or the query fails.
     */
    public String getAreaNameById(int  id) {
        Cursor crs = null;
        String rv = "";
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String[] projection = new String[]{"areaName"};
            String tables = "Gebiet";
            String selection = "gebiet_id" + " = " + id;
            qb.setTables(tables);
            crs = qb.query(db, projection , selection, null, null, null, null);

            if (crs.moveToFirst()) {
                rv = crs.getString(0);
            }

        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return rv;
    }

    /**
     * Returns an open cursor over all areas of type Statics.AREA_TYPE_LAND, with gebiet_id as _id,
     * in no fixed order. The caller must close it, and it is null if the query failed.
     */
    public Cursor getCountryAdapterData() {
        Cursor crs = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String[] projection = new String[]{"gebiet_id" + " _id", "areaName", "areatype"};
            String selection = "areatype" + " = " + Statics.AREA_TYPE_LAND;
            qb.setTables("Gebiet");
            crs = qb.query(db, projection , selection, null, null, null, null);
            // Moving to the first row forces the query to run inside the try, so errors are logged
            // here. It also leaves the cursor positioned on its first row.
            crs.moveToFirst();
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        }

        return crs;
    }

    /**
     * Returns [gebiet_id as text, value] pairs for all areas of type Statics.AREA_TYPE_LAND, with
     * the area aid placed first.
     */
    public List<String[]> getPolygoneCountries(int aid) {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        ArrayList<String[]> polydata = new ArrayList<>();
        // sorts the given area first
        String caseGebietId  = " CASE " + "gebiet_id" + " WHEN " + aid + " THEN 0 "
                + " ELSE " + "gebiet_id" + " END ";
        // Under the CASE order, aid sorts as 0 and every other area sorts by its own id. For
        // example, with ids 3, 5 and 7 and aid 5, the order is 5, 3, 7. This puts aid first only
        // while the other ids are above 0.
        String[] projection = new String[]{"gebiet_id" + " _id", "value"};
        String selection = "areatype" + " = " + Statics.AREA_TYPE_LAND;
        qb.setTables("Gebiet");
        Cursor crs = null;
        try {
            // The CASE expression is passed as the ORDER BY argument of the query builder.
            crs = qb.query(db, projection , selection, null, null, null, caseGebietId);
            while (crs.moveToNext()) {
                polydata.add(new String[]{String.valueOf(crs.getInt(0)),crs.getString(1)});
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return polydata;
    }

    /**
     * Full-text search over stories: it matches searchText as a substring of teaser, text, title
     * or the Dienststelle name, ordered by newsroom id and then story id. Stories flagged deleted
     * = 1 are not filtered out.
     */
    public List<EinzelMeldung> getMultiEinzelMeldungBySearchQuery(String searchText) {
        ArrayList<EinzelMeldung> data = new ArrayList<>();
        Cursor crs = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String selection = "S." + Statics.STORY_COL_TEASER + " like ?" +
                    " OR S." + Statics.STORY_COL_TEXT + " like ?" +
                    " OR S." + Statics.STORY_COL_TITLE + " like ?" +
                    " OR D." + "name" + " like ?" ;
            // Wrapping the text in % makes each LIKE a substring test. The text is bound as an
            // argument, so quotes in it need no escaping, but % or _ typed by the user still act
            // as wildcards.
            String likeText = "%" + searchText + "%";
            String[] selectionArgs = new String[]{likeText, likeText, likeText, likeText};

            // a date typed as DD.MM.YYYY or DD.MM is also matched as YYYY-MM-DD or MM-DD against published
            if (Pattern.matches("[0-9][0-9]\\.[0-9][0-9]\\.[0-9][0-9][0-9][0-9]", searchText) || Pattern.matches("[0-9][0-9]\\.[0-9][0-9]", searchText))
            {
                // Splitting on dots and reversing the parts turns DD.MM.YYYY into YYYY-MM-DD, and
                // DD.MM into MM-DD. The reordered parts are then matched as a substring of
                // published.
                String[] datearray = searchText.split("\\.");
                List<String> datearray1 = Arrays.asList(datearray.clone());
                Collections.reverse(datearray1);
                // The date term is joined with OR at the same level as the four LIKE tests, so a
                // story matches if either the text or the date fits.
                selection += " OR " + Statics.STORY_COL_PUBLISHED + " like '%" + TextUtils.join("-", datearray1) + "%'";
            }

            // snrid is the alias given to S.newsroom_id in the projection below, and both the
            // ORDER BY and the join condition refer to it.
            String orderBy = "snrid" + "," + Statics.STORY_COL_STORY_ID;
            String[] projection = new String[]{"S." + Statics.STORY_COL_ID, "S." + Statics.STORY_COL_STORY_ID, "S." + Statics.STORY_COL_NEWSROOM_ID +" as snrid", "S." + Statics.STORY_COL_PUBLISHED, "S." + Statics.STORY_COL_READ, "S." + Statics.STORY_COL_TITLE,"S." + Statics.STORY_COL_TEASER, "S." + Statics.STORY_COL_TEXT, "S." + Statics.STORY_COL_URLLONG, "S." + Statics.STORY_COL_URLSHORT, "S." + Statics.STORY_COL_DELETED, "D." + "name"};

            // The INNER JOIN drops any story whose newsroom_id has no Dienststelle row.
            // Dienststelle rows are not filtered on their deleted flag here.
            String tables = "story" + " AS S "
                    + " INNER JOIN " + "Dienststelle" + " AS D "
                    + " ON" + " snrid " + " = "
                    + "D." + "newsroom_id";

            qb.setTables(tables);
            crs = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
            while (crs.moveToNext()) {
                long rowid = crs.getLong(crs.getColumnIndex(Statics.STORY_COL_ID));
                long story_id = crs.getLong(crs.getColumnIndex(Statics.STORY_COL_STORY_ID));
                // The newsroom id is read through its alias, because the projection renames
                // S.newsroom_id to snrid.
                long newsroomId = crs.getLong(crs.getColumnIndex("snrid"));
                String published = crs.getString(crs.getColumnIndex(Statics.STORY_COL_PUBLISHED));
                String read = crs.getString(crs.getColumnIndex(Statics.STORY_COL_READ));
                String title = crs.getString(crs.getColumnIndex(Statics.STORY_COL_TITLE));
                String teaser = crs.getString(crs.getColumnIndex(Statics.STORY_COL_TEASER));
                String text = crs.getString(crs.getColumnIndex(Statics.STORY_COL_TEXT));
                int deleted = crs.getInt(crs.getColumnIndex(Statics.STORY_COL_DELETED));
                String url =  crs.getString(crs.getColumnIndex(Statics.STORY_COL_URLSHORT));
                String url2 =  crs.getString(crs.getColumnIndex(Statics.STORY_COL_URLLONG));

                data.add(new EinzelMeldung(rowid, story_id, newsroomId, published, read, title, teaser, text, deleted, url, url2));
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Datenbank", e.toString());
        } catch (SQLiteException e) {
            Log.e("Datenbank", e.toString());
        } catch (IllegalStateException e) {
            Log.e("Datenbank", e.toString());
        } catch (Exception e) {
            Log.e("Datenbank", e.toString());
        } finally {
            if (crs!=null && !crs.isClosed()) {
                crs.close();
            }
        }
        return data;
    }
}

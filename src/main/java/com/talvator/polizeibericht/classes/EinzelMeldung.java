/*
 * Holds one police report together with its list of media. The long constructor rebuilds a report
 * from stored column values and parses its date strings; the short one is for freshly parsed items
 * and uses the current time when no date is given. getmContentValues turns the report back into a
 * story table row and leaves out unset IDs and null texts. Date parse errors are logged, not
 * thrown.
 */
package com.talvator.polizeibericht.classes;

import android.content.ContentValues;
import android.util.Log;

import com.talvator.polizeibericht.Statics;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EinzelMeldung implements Serializable {
    public long id;
    public final long storyId;
    public final long newsroomId;
    public Date published;
    public Date read;
    public String title;
    public String teaser;
    public String text;
    public boolean deleted;
    public String urlShort;
    public String urlLong;
    /**
     * Starts as an empty list in both constructors, so it is non-null unless setmMedium sets null.
     */
    public List<Medium> mediums;

    /**
     * Dates come as strings in Statics.DATE_FORMAT_ISO; a null or empty string leaves the field
     * null. One try covers both dates, so if published fails to parse, read is not parsed either
     * and stays null, while the other fields are still set. A nonzero deleted value means true.
     */
    public EinzelMeldung(long id, long storyId, long newsroomId, String published, String read,
                         String title, String teaser, String text,
                         int deleted, String urlShort, String urlLong) {
        mediums = new ArrayList<>();
        this.id = id;
        this.storyId = storyId;
        this.newsroomId = newsroomId;


        try {
            if (null != published && !published.equals("")) {
                // A new formatter is built for each parse, so no SimpleDateFormat instance is
                // shared between threads.
                this.published = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US)
                        .parse(published);
            }
            if (null != read && !read.equals("")) {
                this.read = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US)
                        .parse(read);
            }

        } catch (ParseException e) {
            Log.e(EinzelMeldung.class.getSimpleName(), "Error constructor: ", e);
        }
        this.title = title;
        this.teaser = teaser;
        this.text = text;
        this.deleted = deleted != 0;
        this.urlShort = urlShort;
        this.urlLong = urlLong;
    }

    /**
     * A null or empty published date becomes the current time; a malformed one is logged and
     * leaves published null. id stays 0, read, teaser, text and both URLs stay null, and deleted
     * stays false.
     */
    public EinzelMeldung(long storyId, long newsroomId, String published, String title) {
        mediums = new ArrayList<>();
        this.storyId = storyId;

        this.newsroomId = newsroomId;
        try {
            if (null == published || published.equals("")) {
                this.published = new Date();
            } else {
                this.published = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US)
                        .parse(published);
            }
        } catch (ParseException e) {
            Log.e(EinzelMeldung.class.getSimpleName(), "Error constructor: ", e);
        }
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public long getNewsroomId() {
        return newsroomId;
    }

    public Date getPublished() {
        return published;
    }

    public Date getRead() {
        return read;
    }

    public long getStoryId() {
        return storyId;
    }

    public String getTeaser() {
        return teaser;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlLong() {
        return urlLong;
    }

    public List<Medium> getmMedium() {
        return mediums;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRead(Date read) {
        this.read = read;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlLong(String urlLong) {
        this.urlLong = urlLong;
    }

    public void setmMedium(List<Medium> mMedium) {
        this.mediums = mMedium;
    }

    public ContentValues getmContentValues() {
        ContentValues cv = new ContentValues(Statics.STORY_TABLE_SIZE);
        // An id of 0 or less is left out of the row, as is the case for a report built with the
        // short constructor.
        if (getId() > 0) {
            cv.put(Statics.STORY_COL_ID, getId());
        }
        if (getStoryId() > 0) {
            cv.put(Statics.STORY_COL_STORY_ID, getStoryId());
        }
        if (getNewsroomId() > 0) {
            cv.put(Statics.STORY_COL_NEWSROOM_ID, getNewsroomId());
        }
        if (getPublished() != null) {
            cv.put(Statics.STORY_COL_PUBLISHED, new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US)
                    .format(getPublished()));
        }
        // Unlike the other columns, read is always written: either as a formatted date or as an
        // explicit NULL.
        if (getRead() != null) {
            cv.put(Statics.STORY_COL_READ, new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US)
                    .format(getRead()));
        } else {
            cv.putNull(Statics.STORY_COL_READ);
        }
        if (getTitle() != null) {
            cv.put(Statics.STORY_COL_TITLE, getTitle());
        }
        if (getTeaser() != null) {
            cv.put(Statics.STORY_COL_TEASER, getTeaser());
        }
        if (getText() != null) {
            cv.put(Statics.STORY_COL_TEXT, getText());
        }
        if (getUrlLong() != null) {
            cv.put(Statics.STORY_COL_URLLONG, getUrlLong());
        }
        if (null != urlShort) {
            cv.put(Statics.STORY_COL_URLSHORT, urlShort);
        }
        // deleted is only written when true; a false value leaves the column out of the row.
        if (isDeleted()) {
            cv.put(Statics.STORY_COL_DELETED, true);
        }

        return cv;
    }
}

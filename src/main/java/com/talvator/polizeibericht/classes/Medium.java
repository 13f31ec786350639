/*
 * Describes one media attachment of a report: its IDs, URL, type, name, MIME type and a uuid that
 * names its cached file. cacheFileExists looks for that file in Statics.TMP_DIR, and
 * getmContentValues builds a medium table row that leaves out IDs of 0 or less and null strings.
 * Fields are set one at a time through setters; there is no constructor with arguments.
 */
package com.talvator.polizeibericht.classes;

import android.content.ContentValues;

import com.talvator.polizeibericht.Statics;

import java.io.File;
import java.io.Serializable;

public class Medium implements Serializable {

    public long newsroomId;
    public long internalId;
    public long externalId;
    public long storyId;
    public String type;
    public String url;
    public String name;
    public String mime;
    public String uuid;

    /**
     * Returns false when TMP_DIR is null or the uuid is null; otherwise it reports whether a file
     * named by the uuid exists in that directory.
     */
    public boolean cacheFileExists() {
        if(null ==Statics.TMP_DIR){
            return false;
        }
        File tempDir = new File(Statics.TMP_DIR);

        boolean fileExists = false;

        if (getUuid() != null) {
            File file = new File(tempDir, getCacheableFileName());
            fileExists = file.exists();
        }

        return fileExists;
    }

    /**
     * externalId is read from the field directly; it follows the same rule as the other IDs, so
     * values of 0 or less are left out.
     */
    public ContentValues getmContentValues() {
        ContentValues cv = new ContentValues(Statics.MEDIUM_TABLE_SIZE);
        if (getInternal_id() > 0) {
            cv.put(Statics.MEDIUM_COL_ID, getInternal_id());
        }
        if (externalId > 0) {
            cv.put(Statics.MEDIUM_COL_EXT_ID, externalId);
        }
        if (getNewsroom_id() > 0) {
            cv.put(Statics.MEDIUM_COL_NEWSROOM_ID, getNewsroom_id());
        }
        if (getStory_id() > 0) {
            cv.put(Statics.MEDIUM_COL_STORY_ID, getStory_id());
        }
        if (getUrl() != null) {
            cv.put(Statics.MEDIUM_COL_URL, getUrl());
        }
        if (getType() != null) {
            cv.put(Statics.MEDIUM_COL_TYPE, getType());
        }
        if (null != name) {
            cv.put(Statics.MEDIUM_COL_NAME, name);
        }
        if (null != mime) {
            cv.put(Statics.MEDIUM_COL_MIME, mime);
        }
        if (getUuid() != null) {
            cv.put(Statics.MEDIUM_COL_UUID, getUuid());
        }
        return cv;
    }

    /**
     * The cache file name is the uuid unchanged, with no extension, so it is null when the uuid is
     * null.
     */
    public String getCacheableFileName() {
        return this.getUuid();

    }

    public long getInternal_id() {
        return internalId;
    }

    public long getNewsroom_id() {
        return newsroomId;
    }

    public long getStory_id() {
        return storyId;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setExternal_id(long externalId) {
        this.externalId = externalId;
    }

    public void setInternal_id(long internalId) {
        this.internalId = internalId;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewsroom_id(long newsroomId) {
        this.newsroomId = newsroomId;
    }

    public void setStory_id(long storyId) {
        this.storyId = storyId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

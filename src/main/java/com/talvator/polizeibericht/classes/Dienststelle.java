/*
 * Holds one police office as read from the database: its two IDs, name, type, page or feed URL,
 * logo URL and parser ID. UpdateWorker uses the URL through DienststelleParser and uses the parser
 * ID to pick a parsing method. The IDs and logo URL are final; name, type, URL and parser ID can
 * be changed later.
 */
package com.talvator.polizeibericht.classes;

public class Dienststelle {
    public final long nrid;
    public final int customId;
    public String name;
    public String type;
    public String url;
    public final String logoUrl;
    /**
     * 0 makes UpdateWorker parse RSS items; any other value makes it use parseMeldungen.
     */
    public int parserId;

    public Dienststelle(long nrid, int customId, String name, String type, String url, String logoUrl, int parserId) {
        this.nrid = nrid;
        this.customId = customId;
        this.name = name;
        this.type = type;
        this.url = url;
        this.logoUrl = logoUrl;
        this.parserId = parserId;
    }

    public int getCustomId() {
        return customId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public long getNrid() {
        return nrid;
    }

    public int getParserId() {
        return parserId;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }



    public void setName(String name) {
        this.name = name;
    }

    public void setParserId(int parserId) {
        this.parserId = parserId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Turns a station's remote news source into EinzelMeldung entries and into a cleaned article
 * element, with one branch per station type chosen by the station's custom id. A caller first gets
 * a Document from fetchDocument, then hands it to parseMeldungen, which walks list pages and
 * wrapped JSON answers, or to parseRssItems, which walks feed item elements; both return null for
 * a null document and otherwise a list that may be empty. For a single entry, parseArticle reads
 * an already opened connection, strips page clutter for the station and returns the element that
 * holds the text, falling back to ArticleTextExtractor when no station rule yields one. The only
 * state is the final station and url pair set in the constructor, and hashId supplies the numeric
 * id wherever a source offers no usable number.
 */
package com.talvator.polizeibericht.IO;

import android.util.Base64;
import android.util.Log;

import com.talvator.polizeibericht.ArticleTextExtractor;
import com.talvator.polizeibericht.Statics;
import com.talvator.polizeibericht.Utils;
import com.talvator.polizeibericht.classes.Dienststelle;
import com.talvator.polizeibericht.classes.EinzelMeldung;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;
import org.jsoup.parser.Tag;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;

/**
 * Keeps nothing but the station and its list address, so one instance can serve the fetch, list
 * and article calls for that station; the per-type branches in each method must be kept in step
 * when a new station type is added.
 */
public final class DienststelleParser
{

    /**
     * Its custom id picks the branch in every switch below, its nrid is stored in each
     * EinzelMeldung built here, and its parser id chooses XML or HTML parsing in fetchDocument.
     */
    public final Dienststelle station;
    /**
     * List address read by fetchDocument and given as base location to every document it builds,
     * so abs:href lookups in parseMeldungen resolve against it.
     */
    public final String url;

    public DienststelleParser( Dienststelle station )
    {
        this.station = station;
        // For TYPE_HTM_DPA the list address is built by formatting the station's nrid into
        // PRESSEPORTAL_HTM_URL, so the station's stored url is ignored; every other type uses the
        // stored url unchanged. Locale.US keeps the formatted number free of locale-specific
        // digits.
        if( station.getCustomId() == Statics.TYPE_HTM_DPA )
        {
            this.url = String.format( Locale.US, Statics.PRESSEPORTAL_HTM_URL, station.getNrid() );
        }
        else
        {
            this.url = station.getUrl();
        }
    }


    /**
     * Returns the list source as a Document, or null when no connection opens, an IO error occurs
     * or the CH_AG query is answered with an error. There are three paths: CH_ZU and CH_BE wrap
     * the raw JSON text in a paragraph, CH_AG posts a search query and wraps its JSON answer the
     * same way, and every other type is parsed by Jsoup straight from the stream. The finally
     * block closes the stream and reader and disconnects on each of these paths.
     */
    public Document fetchDocument()
    {
        HttpFetcher fetcher = new HttpFetcher();
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader reader = null;

        try
        {
            try
            {
                // openConnection gets the url field; when it throws PageGoneException conn stays
                // null, and the check below then ends the call with null just as if no connection
                // had been opened.
                conn = ( HttpURLConnection )fetcher.openConnection( url );
            }
            catch( HttpFetcher.PageGoneException e )
            {
                //a page that is gone is treated like a missing connection
            }
            if( conn == null )
                return null;

            // CH_AG must not touch the input stream yet: its request body is written further down,
            // and asking HttpURLConnection for the input stream first would send the request
            // without that body and make the later getOutputStream call fail.
            if(station.getCustomId() != Statics.TYPE_HTM_CH_AG)
                is = conn.getInputStream();
            else
                is = null;

            // Both JSON sources are read line by line into one string; a read error halfway is
            // only printed, so a truncated body can still be wrapped and returned as a document.
            if( station.getCustomId() == Statics.TYPE_HTM_CH_ZU || station.getCustomId() == Statics.TYPE_HTM_CH_BE)
            {
                //read the whole response as text
                StringBuilder sb = new StringBuilder();
                // The reader is declared outside the try so the finally block can close it;
                // InputStreamReader without a charset uses the platform default encoding.
                reader = new BufferedReader( new InputStreamReader( is ) );
                try
                {
                    String l;
                    while((l = reader.readLine()) != null)
                    {
                        sb.append( l );
                        sb.append( '\n' );
                    }
                }
                catch( IOException ee )
                {
                    ee.printStackTrace();
                }

                //create document
                Document jsonDoc = new Document( url );
                // The JSON body is put as text into a paragraph so it can travel as a Document,
                // with markup and entities in its values left as they are. parseMeldungen gets it
                // back with text(), which turns the line breaks added above into spaces; JSON
                // allows these between tokens.
                jsonDoc.appendElement( "p" ).text( sb.toString() );
                return jsonDoc;
            }
            else if(station.getCustomId() == Statics.TYPE_HTM_CH_AG)
            {
                //the list is requested by posting a search query
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                // The JSON body asks for page 0 with CH_AARGAU_MAX_ITEM_FETCH_JSON results sorted
                // by publicationDate in descending order, so the newest entries arrive first and
                // that constant caps how many entries parseMeldungen can build.
                out.write("{\"term\":\"\",\"pagination\":{\"page\":0,\"size\":" + Statics.CH_AARGAU_MAX_ITEM_FETCH_JSON + "},\"sort\":[{\"field\":\"publicationDate\",\"direction\":\"desc\"}],\"aggregations\":{\"publicationDate\":{\"type\":\"count\",\"field\":\"publicationDate\"}}}");
                // Flushing and closing the writer completes the request body before the response
                // code is asked for, which is when the request is actually sent.
                out.flush();
                out.close();
                conn.getOutputStream().close();

                InputStream responseStream;
                // responseStream holds the response body in both branches. On failure it is the error
                // stream, so the server's message can be logged below; otherwise it is the normal
                // input stream.
                if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    responseStream = conn.getErrorStream();
                    Log.e( "FeedParser", "TYPE_HTM_CH_AG: conn.getResponseCode() = " + conn.getResponseCode() );
                }
                else
                {
                    conn.getResponseCode();
                    responseStream = conn.getInputStream();
                }
                // An error answer without a body has no error stream; it ends as a failed query.
                if(responseStream == null)
                    return null;
                // The reader wraps whichever stream was chosen above, so closing it in the finally
                // block also closes that stream; is stays null on this path.
                reader = new BufferedReader( new InputStreamReader( responseStream ) );

                //read the whole response as text
                StringBuilder sb = new StringBuilder();
                try
                {
                    String l;
                    while((l = reader.readLine()) != null)
                    {
                        sb.append( l );
                        sb.append( '\n' );
                    }
                }
                catch( IOException ee )
                {
                    ee.printStackTrace();
                }

                // The status is checked again after reading so that an error body is logged in
                // full; on failure the caller gets null instead of a document holding the server's
                // error text.
                if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    Log.e("FeedParser", "ErrorStream says: " + sb.toString());
                    return null;
                }
                else
                {
                    // Same wrapping as the CH_ZU and CH_BE path, so parseMeldungen can read the
                    // JSON back with text().
                    Document jsonDoc = new Document( url );
                    jsonDoc.appendElement( "p" ).text( sb.toString() );
                    return jsonDoc;
                }
            }

            // Only TYPE_HTM_AUSTRIA_WIEN_FAHNDUNG forces UTF-8; a null charset lets Jsoup detect
            // the encoding from a byte order mark or a meta tag and otherwise fall back to UTF-8.
            String charSet = station.getCustomId() == Statics.TYPE_HTM_AUSTRIA_WIEN_FAHNDUNG ? "UTF-8" : null;

            // Parser id 0 selects the XML parser, which keeps feed tags such as link, guid and
            // pubDate as ordinary elements with their text for parseRssItems; the HTML parser
            // would treat link as an empty void tag and lose its text. Any other parser id uses
            // the HTML parser. The url is passed as base location for later abs:href lookups.
            return Jsoup.parse(is, charSet, url, ((station.getParserId() == 0 ? Parser.xmlParser() : Parser.htmlParser())));
        } catch( IOException e )
        {
            // An IO failure, such as an unreadable response stream, is written to the cached log
            // and the Android log and ends the call with null.
            Utils.writeCachedLog( "FeedParser EXCEPTION IO getXML  " + e.getMessage() );
            Log.e( "FeedParser", "  EXCEPTION IO getXML  " + e.getMessage() );
            e.printStackTrace();
            return null;
        } finally
        {
            // This block runs for every return above, including the early null returns, so once a
            // connection was opened it is disconnected; close errors are only logged and never
            // replace the result.
            if( is != null )
            {
                try
                {
                    is.close();
                } catch( IOException e )
                {
                    Log.e( "FeedParser", "IOException in feedparser closing inputstream" );
                }
            }
            if( reader != null )
            {
                try
                {
                    reader.close();
                } catch( IOException e )
                {
                    e.printStackTrace();
                }
            }
            if( conn != null )
            {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds EinzelMeldung entries from a list document according to the station's custom id and
     * returns them in document order. A null document gives null and a type without a rule gives
     * an empty list. An exception that escapes a case ends that case's loop, and the entries built
     * up to that point are still returned, so the items after a malformed one are dropped.
     */
    public List<EinzelMeldung> parseMeldungen( Document jsoupDoc )
    {
        List<EinzelMeldung> resList = new ArrayList<>();
        if( jsoupDoc == null )
            return null;

        // These locals are shared by every case and reassigned for each item. Every case except
        // TYPE_HTM_DPA skips an item whose id stays 0.
        String articleDate;
        String articleHeadline;
        String articleUrl;
        String articleDescription;
        long hashId;

        try
        {
            switch( station.getCustomId() )
            {
                case Statics.TYPE_HTM_DPA:
                {
                    // Each article.news element is one entry; an item without a headline link gets
                    // empty headline and url and keeps id 0.
                    Elements elements = jsoupDoc.select( "article.news" );

                    for( Element oneElement : elements )
                    {
                        //get the headline and url
                        if( oneElement.select( ".news-headline-clamp" ).isEmpty() || oneElement.select( ".news-headline-clamp" ).select( "a" ).isEmpty() )
                        {
                            articleHeadline = "";
                            articleUrl = "";
                        } else
                        {
                            // The headline comes from the link's title attribute, and abs:href
                            // resolves the link against the base location that fetchDocument set
                            // to the list address.
                            articleHeadline = oneElement.select( ".news-headline-clamp" ).select( "a" ).attr( "title" );
                            articleUrl = oneElement.select( ".news-headline-clamp" ).select( "a" ).attr( "abs:href" );
                        }

                        // When an item holds several elements with class date, text() joins their
                        // texts with spaces into one string.
                        if( !oneElement.getElementsByClass( "date" ).isEmpty() )
                            articleDate = oneElement.getElementsByClass( "date" ).text();
                        else
                            articleDate = "";

                        //convert to iso standart date
                        Date result = null;
                        try
                        {
                            // When the text does not match DATE_FORMAT_HTM_DPA the exception is
                            // only printed, and articleDate keeps the raw page text instead of an
                            // ISO string.
                            result = new SimpleDateFormat( Statics.DATE_FORMAT_HTM_DPA, Locale.US ).parse( articleDate );
                        } catch( ParseException e )
                        {
                            e.printStackTrace();
                        }
                        if( result != null )
                        {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( result );
                        }

                        // All paragraph texts of the item are joined, and the marker string is
                        // removed wherever it occurs in them.
                        if( !oneElement.select( "p" ).isEmpty() )
                            articleDescription = oneElement.select( "p" ).text().replace( "(ots)", "" );
                        else
                            articleDescription = "";

                        //the id is the last part of the url
                        hashId = 0;
                        // Only the last path segment is parsed, e.g. a link ending in /4711/123456
                        // gives id 123456. A non-numeric segment throws NumberFormatException,
                        // which the outer catch turns into the end of the whole list.
                        if( !articleUrl.isEmpty() )
                        {
                            String[] urlParts = articleUrl.split( "/" );
                            hashId = Long.parseLong( urlParts[ urlParts.length - 1 ] );
                        }

                        // Unlike the other cases, an entry without a url is still added here, with
                        // id 0.
                        EinzelMeldung meldung = new EinzelMeldung( hashId, station.getNrid(), articleDate, articleHeadline );
                        meldung.setUrlLong( articleUrl );
                        meldung.setTeaser( articleDescription );

                        resList.add( meldung );
                    }
                    break;
                }
                case Statics.TYPE_HTM_BAYERN:
                {
                    // Only the first script in the body is checked; the list is embedded there as
                    // a JavaScript assignment of a JSON array, and without that prefix the case
                    // adds nothing.
                    Element scriptData = jsoupDoc.selectFirst("body script");
                    String stationName = station.getName();
                    if(scriptData != null && scriptData.html().startsWith("window.montagedata = "))
                    {
                        // Removing the assignment prefix and turning each closing '}];' into '}]'
                        // leaves a bare JSON array; any other trailing text makes the JSONArray
                        // constructor throw, which ends the case through the outer catch.
                        String montageJson = scriptData.html().replace("window.montagedata = ","").replace("}];", "}]");
                        JSONArray listOfMeldungen = new JSONArray(montageJson);
                        for(int i = 0; i < listOfMeldungen.length(); i++)
                        {
                            // The organization filter compares names only after one fixed wording
                            // of the station name is rewritten into the wording used in the data;
                            // items without an organization name pass the filter and are kept.
                            JSONObject item = listOfMeldungen.getJSONObject(i);
                            //only keep items whose organization is this station
                            if(item.has("organization") && item.getJSONObject("organization").has("name"))
                                if(!item.getJSONObject("organization").getString("name").equals(stationName.replace("Landeskriminalamt Bayern", "Bayerisches Landeskriminalamt")))
                                    continue;
                            // The date member holds epoch milliseconds as a string; anything that
                            // is not a plain number makes Long.parseLong throw and ends the case.
                            Date tempDate = new Date(Long.parseLong(item.getString("date")));
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( tempDate );
                            // The href is host-relative, so the url is rebuilt from the host of
                            // the document location with an https prefix; an unparsable location
                            // throws URISyntaxException, which ends the case.
                            articleUrl = "https://" + new URI(jsoupDoc.location()).getHost() + item.getString("href");
                            articleHeadline = item.getString("title");
                            articleDescription = item.getString("teaser");

                            // The url hash serves as id, so the same entry gets the same id on
                            // every fetch as long as its url does not change.
                            hashId = hashId( articleUrl );
                            if( hashId != 0 )
                            {
                                EinzelMeldung meldung = new EinzelMeldung( hashId, station.getNrid(), articleDate, articleHeadline );
                                meldung.setUrlLong( articleUrl );
                                meldung.setTeaser( articleDescription );

                                resList.add( meldung );
                            }
                        }
                    }
                    break;
                }
                case Statics.TYPE_HTM_SACHSEN_ANHALT:
                {
                    // Each .tx-rssdisplay-newslist block is one entry.
                    Elements articles = jsoupDoc.select(".tx-rssdisplay-newslist");
                    for(Element articleListItem : articles)
                    {
                        Date result = null;
                        // Only the first space-separated token of the date text is parsed, so a
                        // time part after it is ignored; when parsing fails articleDate is set to
                        // empty.
                        try {
                            //get the date from the dedicated div
                            result = new SimpleDateFormat(Statics.DATE_FORMAT_RSS_SACHSEN_ANHALT, Locale.US).parse(articleListItem.select("div.tx-rssdisplay-item-meta-date").text().split(" ")[0].trim());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(result != null)
                        {
                            articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                        } else {
                            articleDate = "";
                        }

                        //the URL contains the uid as one of its parameters
                        articleUrl = articleListItem.select("div.tx-rssdisplay-item-meta-header>h2>a").attr("abs:href");
                        try {
                            // Decoding turns percent-encoded brackets back into '[' and ']', which
                            // the uid pattern below needs, e.g. %5Buid%5D=123 becomes [uid]=123.
                            // URLDecoder also turns '+' into a space.
                            articleUrl = URLDecoder.decode(articleUrl, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The soft-hyphen entity is removed in case it survives as literal text in
                        // the headline.
                        articleHeadline = articleListItem.select("div.tx-rssdisplay-item-meta-header>h2>a").text().replace("&shy;", "");

                        //now the teaser, which we get by removing all paragraphs
                        articleListItem.select("div.tx-rssdisplay-item-content").select("p").remove();
                        // The paragraph removal just before this line changes the passed document
                        // itself, so only the content block's remaining text becomes the teaser,
                        // and a second parse of the same Document would no longer see those
                        // paragraphs.
                        articleDescription = articleListItem.select("div.tx-rssdisplay-item-content").text().replace("&shy;", "");

                        Pattern pattern = Pattern.compile("\\[uid]=\\d+");
                        Matcher matcher = pattern.matcher(articleUrl);
                        hashId = 0;
                        // When the url holds several uid parameters the last match wins, e.g.
                        // a[uid]=7 followed by b[uid]=42 gives 42; a number too long for a long
                        // throws and ends the case.
                        while (matcher.find()){
                            hashId = Long.parseLong(matcher.group(0).split("=")[1]);
                        }
                        if (hashId == 0) {
                            continue;
                        }
                        EinzelMeldung meldung = new EinzelMeldung( hashId, station.getNrid(), articleDate, articleHeadline );
                        meldung.setTeaser( articleDescription );
                        meldung.setUrlLong( articleUrl );
                        resList.add( meldung );
                    }
                    break;
                }
                case Statics.TYPE_HTM_CH_AG:
                {
                    // text() gives back the JSON string that fetchDocument stored as the paragraph
                    // text.
                    String jsonData = jsoupDoc.text();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // Without the expected top-level array the case adds nothing and the list
                        // stays empty.
                        if(jsonObject.has("medienmitteilungenkapo"))
                        {
                            JSONArray array = jsonObject.getJSONArray("medienmitteilungenkapo");
                            for (int i = 0; i < array.length(); i++)
                            {
                                articleHeadline = "";
                                articleDescription = "";
                                articleDate = "";
                                Date dateObj = null;
                                articleUrl = null;
                                hashId = 0;

                                JSONObject item = array.getJSONObject(i);
                                if (item.has("title"))
                                    articleHeadline = item.getString("title");
                                // lead is preferred; teaser is used only when lead is missing, and
                                // without both the teaser stays empty.
                                if (item.has("lead"))
                                    articleDescription = item.getString("lead");
                                else if(item.has("teaser"))
                                    articleDescription = item.getString("teaser");
                                if(item.has("urls"))
                                {
                                    JSONArray urls = item.getJSONArray("urls");
                                    // Only a url entry of type primary counts, and the first one
                                    // found ends the search; an item without one keeps a null url
                                    // and is skipped below.
                                    for(int r = 0; r < urls.length(); r++)
                                    {
                                        if(urls.getJSONObject(r).has("type"))
                                        {
                                            if(urls.getJSONObject(r).getString("type").equals("primary"))
                                            {
                                                if(urls.getJSONObject(r).has("url"))
                                                {
                                                    // The relative url is made absolute with https and
                                                    // the host of the list address.
                                                    articleUrl = new URI(jsoupDoc.location()).getHost();
                                                    articleUrl = "https://" + articleUrl + urls.getJSONObject(r).getString("url");
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                }

                                try {
                                    if(item.has("publicationDate"))
                                        articleDate = item.getString("publicationDate");
                                    // When publicationDate is missing, the empty value fails to
                                    // parse and articleDate stays empty; when it is present but
                                    // does not match DATE_FORMAT_AG, the raw value is kept.
                                    dateObj = new SimpleDateFormat(Statics.DATE_FORMAT_AG, Locale.US).parse(articleDate);
                                } catch (ParseException pe) {
                                    pe.printStackTrace();
                                }
                                if (dateObj != null) {
                                    articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(dateObj);
                                }
                                if(articleUrl != null)
                                    hashId = hashId( articleUrl );
                                if( hashId != 0 )
                                {
                                    EinzelMeldung meldung = new EinzelMeldung( hashId, station.getNrid(), articleDate, articleHeadline );
                                    meldung.setUrlLong( articleUrl );
                                    meldung.setTeaser( articleDescription );

                                    resList.add( meldung );
                                }
                            }
                        }
                    } catch (JSONException e)
                    {
                        // A JSON error stops this case but keeps the entries built before it; it
                        // does not reach the outer catch.
                        e.printStackTrace();
                    }
                    break;
                }
                case Statics.TYPE_HTM_CH_SC:
                {
                    // Entries are the divs whose contenttypeid attribute has that fixed value.
                    Elements elements = jsoupDoc.select("div[contenttypeid='401']");
                    for(Element element : elements)
                    {
                        articleDate = "";
                        Date result = null;
                        try {
                            // get(0) throws when an entry has no date element, which ends the
                            // whole case through the outer catch.
                            result = new SimpleDateFormat(Statics.DATE_FORMAT_HUMAN_NOHOUR, Locale.US).parse(element.getElementsByClass("date").get(0).text());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(result != null)
                        {
                            articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                        }
                        // The contentid of the first grid link is placed into a fixed article
                        // address; %1s formats it as a string with a minimum width of one, so a
                        // normal id goes in unchanged.
                        articleUrl = String.format("https://www.shpol.ch/CMS/content.jsp?contentid=%1s&language=DE", element.select("a.list_item_grid").get(0).attr("contentid"));

                        //the headline is part of a JSON object inside the element's script
                        String script = element.getElementsByTag("script").first().html();
                        // The pattern finds a JSON.parse call whose argument is an escaped object
                        // literal; the greedy .* stretches the match to the last closing brace
                        // followed by quote, bracket and semicolon in the script.
                        Matcher matcher = Pattern.compile("JSON\\.parse\\(\\\"\\{.*\\}\\\"\\)\\;").matcher(script);
                        if(matcher.find())
                        {
                            // Removing the call wrapper and unescaping the quotes yields plain
                            // JSON; the title is then parsed as HTML and reduced to text, so tags
                            // and entities inside it do not reach the headline.
                            String json = matcher.group().replace("JSON.parse(\"", "").replace("\");", "").replace("\\\"", "\"");
                            articleHeadline = Jsoup.parse(new JSONObject(json).get("title").toString()).text();
                        } else {
                            articleHeadline = "";
                        }

                        // The contentid itself is the id; a non-numeric value throws and ends the
                        // case.
                        hashId = Long.parseLong(element.select("a.list_item_grid").get(0).attr("contentid"));
                        if (hashId == 0) {
                            continue;
                        }
                        EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                        meldung.setUrlLong(articleUrl);
                        meldung.setTeaser("");
                        resList.add(meldung);
                    }
                    break;
                }
                case Statics.TYPE_HTM_CH_AR:
                {
                    // Each element with class article is one entry, and its datetime attribute is
                    // read with DATE_FORMAT_ISO_SHORT.
                    Elements elements = jsoupDoc.getElementsByClass("article");
                    for(Element element : elements)
                    {
                        articleDate = "";
                        Date result = null;
                        try {
                            result = new SimpleDateFormat(Statics.DATE_FORMAT_ISO_SHORT, Locale.US).parse(element.getElementsByAttribute("datetime").attr("datetime"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(result != null)
                        {
                            articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                        }
                        // The first matching header link gives url and title; get(0) throws when
                        // an entry lacks such a link or a bodytext element, and that ends the
                        // case.
                        articleUrl = element.select(".header>h3>a[href]").get(0).attr("abs:href");
                        articleHeadline = element.select(".header>h3>a[title]").get(0).attr("title");
                        articleDescription = element.getElementsByClass("bodytext").get(0).text();

                        hashId = hashId(articleUrl);
                        if (hashId == 0) {
                            continue;
                        }
                        EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                        meldung.setUrlLong(articleUrl);
                        meldung.setTeaser(articleDescription);
                        resList.add(meldung);
                    }
                    break;
                }
                case Statics.TYPE_HTM_CH_WT:
                {
                    // Each a.news-item link is one entry.
                    Elements elements = jsoupDoc.select("a.news-item");
                    for(Element element : elements)
                    {
                        articleDate = "";
                        Date result = null;
                        try {
                            // Locale.GERMAN lets DATE_FORMAT_DE match German month or day names;
                            // an item without a .dtstart element keeps an empty date.
                            if(element.selectFirst(".dtstart") != null)
                                result = new SimpleDateFormat(Statics.DATE_FORMAT_DE, Locale.GERMAN).parse(element.selectFirst(".dtstart").text());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (result != null) {
                            articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                        }
                        // selectFirst searches the element itself too, so this returns the very
                        // news-item link being iterated and reads its abs:href.
                        articleUrl = element.selectFirst("a.news-item").attr("abs:href");
                        articleHeadline = element.selectFirst("h3.title").text();
                        hashId = hashId(articleUrl);
                        if (hashId == 0) {
                            continue;
                        }
                        EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                        meldung.setUrlLong(articleUrl);
                        resList.add(meldung);
                    }
                    break;
                }
                case Statics.TYPE_HTM_CH_SSG:
                {
                    // Each div.news-item is one entry; headline, teaser and date are optional and
                    // stay empty when their elements are missing.
                    Elements elements = jsoupDoc.select("div.news-item");
                    for(Element element : elements)
                    {
                        articleDate = "";
                        articleHeadline = "";
                        articleDescription = "";
                        Date result = null;
                        try {
                            // The date is read only when the element exists, so a missing date
                            // never throws here; a text that does not fit DATE_FORMAT_DE leaves it
                            // empty.
                            if(element.selectFirst("a div.tile-content div.date") != null)
                                result = new SimpleDateFormat(Statics.DATE_FORMAT_DE, Locale.GERMAN).parse(element.selectFirst("a div.tile-content div.date").text());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (result != null) {
                            articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                        }
                        // The first link inside the item gives the url; if there is none,
                        // selectFirst returns null and the resulting exception ends the case.
                        articleUrl = element.selectFirst("a").attr("abs:href");
                        if(element.selectFirst("a div.tile-content div.topic") != null)
                            articleHeadline = element.selectFirst("a div.tile-content div.topic").text();
                        if(element.selectFirst("a div.tile-content div.description p") != null)
                            articleDescription = element.selectFirst("a div.tile-content div.description p").text();

                        hashId = hashId(articleUrl);
                        if (hashId == 0) {
                            continue;
                        }
                        EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                        meldung.setUrlLong(articleUrl);
                        meldung.setTeaser(articleDescription);
                        resList.add(meldung);
                    }
                    break;
                }
                case Statics.TYPE_HTM_AUSTRIA_WIEN_FAHNDUNG:
                {
                    // Divs without a class attribute inside div.inhalt are the entries.
                    Elements elements = jsoupDoc.select("div.inhalt div:not([class])");
                    for(Element element : elements)
                    {
                        // The list shows no date, so the current time is used; the same entry gets
                        // a new date on every parse.
                        articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(new Date());
                        articleUrl = element.select("div div a").get(0).attr("abs:href");
                        articleHeadline = element.select("div div h2").get(0).text();
                        // Each get(0) throws when its part is missing, which ends the case.
                        articleDescription = element.select("div.teaser_linke_spalte div p").get(0).text();

                        hashId = hashId(articleUrl);
                        if (hashId == 0) {
                            continue;
                        }
                        EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                        meldung.setUrlLong(articleUrl);
                        meldung.setTeaser(articleDescription);
                        resList.add(meldung);
                    }
                    break;
                }
                case Statics.TYPE_HTM_AUSTRIA_WIEN_EXTRA_SOURCE:
                {
                    // Each div.aussendung block is one entry.
                    Elements elements = jsoupDoc.select("div.aussendung");
                    for(Element element : elements)
                    {
                        articleDate = "";
                        Date result = null;
                        try {
                            // The timestamp is parsed with an inline day, month, year, hour and
                            // minute pattern rather than a Statics constant; on failure the date
                            // stays empty.
                            result = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).parse(element.selectFirst("div.aussendung-timestamp").text());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(result != null)
                        {
                            articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                        }
                        articleUrl = element.select("h3.aussendung-title a").get(0).attr("abs:href");
                        articleHeadline = element.select("h3.aussendung-title a").get(0).text();
                        articleDescription = element.select("p.aussendung-description").get(0).text();

                        hashId = hashId(articleUrl);
                        if (hashId == 0) {
                            continue;
                        }
                        EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                        meldung.setUrlLong(articleUrl);
                        meldung.setTeaser(articleDescription);
                        resList.add(meldung);
                    }
                    break;
                }
                case Statics.TYPE_HTM_AUSTRIA_BK_FAHNDUNG:
                {
                    // Each figure is one entry; its first link gives the url and, through its
                    // title attribute, the headline.
                    Elements elements = jsoupDoc.select("figure");
                    for(Element element : elements)
                    {
                        // The list offers no date and no teaser, so the current time is used and
                        // the teaser is set empty.
                        articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(new Date());
                        articleUrl = element.select("a").get(0).attr("abs:href");
                        articleHeadline = element.select("a").get(0).attr("title");

                        hashId = hashId(articleUrl);
                        if (hashId == 0) {
                            continue;
                        }
                        EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                        meldung.setUrlLong(articleUrl);
                        meldung.setTeaser("");
                        resList.add(meldung);
                    }
                    break;
                }
                case Statics.TYPE_HTM_CH_BE:
                {
                    // The document text is the JSON array that fetchDocument wrapped.
                    String jsonData = jsoupDoc.text();
                    try {
                        JSONArray articles = new JSONArray(jsonData);
                        for (int i = 0; i < articles.length(); i++)
                        {
                            articleDate = "";
                            Date result = null;
                            JSONObject jsonObj = articles.getJSONObject(i);

                            // getString throws JSONException when publishOn is missing, which ends
                            // this case through its own catch with the entries built so far.
                            String timeString = jsonObj.getString("publishOn");
                            try {
                                // Parsing and reformatting with the same ISO pattern checks the
                                // value; a value that does not match leaves the date empty.
                                result = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).parse(timeString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if(result != null)
                                articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                            // Only the first entry of contentList supplies title and lead.
                            articleHeadline = jsonObj.getJSONArray("contentList").getJSONObject(0).getString("title");
                            articleDescription = jsonObj.getJSONArray("contentList").getJSONObject(0).getString("lead");
                            //build the info link based on a template
                            articleUrl = "https://www.police.be.ch/%1/start/themen/news/medienmitteilungen.html?newsID=";
                            //the language code is needed to create the URL from the template
                            articleUrl = articleUrl.replace("%1", jsonObj.getJSONArray("contentList").getJSONObject(0).getString("languageCode"));
                            // The entry id is appended as the newsID parameter; the finished url
                            // is then hashed, so the id need not be numeric.
                            articleUrl += jsonObj.getString("id");
                            hashId = hashId(articleUrl);
                            if (hashId == 0) {
                                continue;
                            }
                            EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                            meldung.setUrlLong(articleUrl);
                            meldung.setTeaser(articleDescription);
                            resList.add(meldung);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case Statics.TYPE_HTM_CH_LZ:
                {
                    // Each body row of the table is one entry, and the first cell holds the date.
                    Elements elements = jsoupDoc.select("table.apptable tbody tr");
                    for(Element element : elements)
                    {
                        articleDate = "";
                        Date result = null;
                        try {
                            result = new SimpleDateFormat(Statics.DATE_FORMAT_HUMAN_NOHOUR, Locale.US).parse(element.select("td:eq(0)").get(0).text());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(result != null)
                        {
                            articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                        } else {
                            articleDate = "";
                        }
                        // The first link in the row gives url and headline; the list offers no
                        // teaser.
                        articleUrl = element.select("a").get(0).attr("abs:href");
                        articleHeadline = element.select("a").get(0).text();

                        hashId = hashId(articleUrl);
                        if (hashId == 0) {
                            continue;
                        }
                        EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                        meldung.setUrlLong(articleUrl);
                        meldung.setTeaser("");
                        resList.add(meldung);

                    }
                    break;
                }
                case Statics.TYPE_HTM_CH_NI:
                case Statics.TYPE_HTM_CH_UR:
                {
                    // The rows come as JSON in the data-entities attribute of the table, an object
                    // whose data member is the array of rows.
                    String entitiesJson = jsoupDoc.select("table[data-entities]").attr("data-entities");
                    try {
                        JSONArray articles = new JSONObject(entitiesJson).getJSONArray("data");
                        for(int i = 0; i < articles.length(); i++)
                        {
                            articleDate = "";
                            Date result = null;
                            JSONObject jsonObj = articles.getJSONObject(i);
                            //"name" contains a small HTML document with the link and the headline
                            Document nameDoc = Jsoup.parse(jsonObj.getString("name"));
                            // Setting the list's base location lets abs:href resolve relative
                            // links inside the small name document, which has no base of its own.
                            nameDoc.setBaseUri(jsoupDoc.baseUri());
                            articleUrl = nameDoc.select("a").attr("abs:href");
                            // get(0) throws when the name holds no link, which ends the case.
                            articleHeadline = nameDoc.select("a").get(0).text();
                            String timeString = jsonObj.getString("datum");
                            try {
                                result = new SimpleDateFormat(Statics.DATE_FORMAT_HUMAN_NOHOUR, Locale.US).parse(timeString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if(result != null)
                            {
                                articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                            }
                            hashId = hashId(articleUrl);
                            if (hashId == 0) {
                                continue;
                            }
                            EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                            meldung.setUrlLong(articleUrl);
                            meldung.setTeaser("");
                            resList.add(meldung);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case Statics.TYPE_HTM_CH_OB:
                {
                    //get the data of the first data set using JSON
                    String entitiesJson = jsoupDoc.selectFirst("div.card table[data-entities]").attr("data-entities");
                    try {
                        // Only the first table inside div.card is read; when none exists
                        // selectFirst returns null and the outer catch returns an empty list.
                        JSONArray articles = new JSONObject(entitiesJson).getJSONArray("data");
                        for(int i = 0; i < articles.length(); i++)
                        {
                            articleDate = "";
                            Date result = null;
                            //fetch the JSONObject from index i.
                            JSONObject jsonObj = articles.getJSONObject(i);
                            //parse the name of the document found at "name". It contains a small HTML document with a link (href) and the actual headline (text).
                            Document nameDoc = Jsoup.parse(jsonObj.getString("name"));
                            nameDoc.setBaseUri(jsoupDoc.baseUri());
                            articleUrl = nameDoc.select("a").attr("abs:href");
                            articleHeadline = nameDoc.select("a").get(0).text();
                            String timeString = jsonObj.getString("datum");
                            try {
                                //the month names are in German
                                result = new SimpleDateFormat(Statics.DATE_FORMAT_DE, Locale.GERMAN).parse(timeString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if(result != null)
                            {
                                articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                            }
                            hashId = hashId(articleUrl);
                            if (hashId == 0) {
                                continue;
                            }
                            EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                            meldung.setUrlLong(articleUrl);
                            meldung.setTeaser("");
                            resList.add(meldung);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case Statics.TYPE_HTM_CH_SG:
                {
                    // Each a.news-tile is one entry; select on the tile also matches the tile
                    // itself, so get(0) below returns the tile's own link.
                    Elements elements = jsoupDoc.select("a.news-tile");
                    for(Element element : elements)
                    {
                        articleDate = "";
                        Date result = null;
                        try {
                            //to get the date, we need to access the element by class name. get(0) helps us to accept only the first
                            result = new SimpleDateFormat(Statics.DATE_FORMAT_HUMAN, Locale.US).parse(element.getElementsByClass("date").get(0).text());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(result != null)
                        {
                            articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                        } else {
                            articleDate = "";
                        }
                        articleUrl = element.select("a").get(0).attr("abs:href");
                        // get(0) on topic or description throws when either is missing, which ends
                        // the case.
                        articleHeadline = element.getElementsByClass("topic").get(0).text();
                        articleDescription = element.getElementsByClass("description").get(0).text();

                        hashId = hashId(articleUrl);
                        if (hashId == 0) {
                            continue;
                        }
                        EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                        meldung.setUrlLong(articleUrl);
                        meldung.setTeaser(articleDescription);
                        resList.add(meldung);
                    }
                    break;
                }
                case Statics.TYPE_HTM_CH_SY:
                {
                    // Each li.mod-entry is one entry, and its datetime attribute is read with
                    // DATE_FORMAT_HTM_SY.
                    Elements elements = jsoupDoc.select("li.mod-entry");
                    for(Element element : elements)
                    {
                        articleDate = "";
                        Date result = null;
                        try {
                            result = new SimpleDateFormat(Statics.DATE_FORMAT_HTM_SY, Locale.US).parse(element.getElementsByAttribute("datetime").attr("datetime"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(result != null)
                        {
                            articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                        } else {
                            articleDate = "";
                        }
                        articleUrl = element.select("a").get(0).attr("abs:href");
                        articleHeadline = element.select("a").get(0).text();

                        hashId = hashId(articleUrl);
                        if (hashId == 0) {
                            continue;
                        }
                        EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                        meldung.setUrlLong(articleUrl);
                        meldung.setTeaser("");
                        resList.add(meldung);
                    }
                    break;
                }
                case Statics.TYPE_HTM_CH_ZU:
                {
                    String jsonData = jsoupDoc.text();
                    try {
                        // The wrapped JSON is an object whose news member is the array of entries.
                        JSONArray articles = new JSONObject(jsonData).getJSONArray("news");
                        for(int i = 0; i < articles.length(); i++)
                        {
                            articleDate = "";
                            articleDescription = "";
                            Date result = null;
                            //fetch the JSONObject from index i.
                            JSONObject jsonObj = articles.getJSONObject(i);
                            //embed the link in an a-element so Jsoup can resolve it against the base uri
                            Document linkDoc = Jsoup.parse("<a href=\"" + jsonObj.getString("link") + "\" </a>");
                            linkDoc.setBaseUri(jsoupDoc.baseUri());
                            // The relative link becomes absolute against the list address set as
                            // base location just above.
                            articleUrl = linkDoc.select("a").attr("abs:href");
                            articleHeadline = jsonObj.getString("title");
                            String timeString = jsonObj.getString("date");
                            // teaserText is optional; title, link and date are required, and a
                            // missing one throws and ends this case through its catch.
                            if(jsonObj.has("teaserText"))
                                articleDescription = jsonObj.getString("teaserText");
                            try {
                                //the date is in the format dd.MM.yyyy
                                result = new SimpleDateFormat(Statics.DATE_FORMAT_HUMAN_NOHOUR, Locale.US).parse(timeString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if(result != null)
                            {
                                articleDate = new SimpleDateFormat(Statics.DATE_FORMAT_ISO, Locale.US).format(result);
                            }
                            hashId = hashId(articleUrl);
                            if (hashId == 0) {
                                continue;
                            }
                            EinzelMeldung meldung = new EinzelMeldung(hashId, station.getNrid(), articleDate, articleHeadline);
                            meldung.setUrlLong(articleUrl);
                            meldung.setTeaser(articleDescription);
                            resList.add(meldung);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Types without a list rule return the empty list.
                default:
                    break;
            }

        } catch( Exception e )
        {
            // Exceptions that escape a case, such as index or number format errors, end only that
            // case's loop; the list collected so far is still returned.
            e.printStackTrace();
        }

        return resList;
    }

    /**
     * Builds entries from the item elements of a feed document, at most RSS_MAX_FEED_ITEMS of them
     * in document order. Each type has its own way to get the id: a number taken from the link,
     * guid or an attribute, or hashId of a string. An exception while reading one item skips only
     * that item, unlike parseMeldungen where it ends the list. A null document gives null.
     */
    public List<EinzelMeldung> parseRssItems( Document jsoupDoc )
    {
        List<EinzelMeldung> res = new ArrayList<>();
        Date dateObj = null;
        if( jsoupDoc == null )
            return null;

        // getElementsByTag finds item elements at any depth, so the channel wrapper around them
        // does not matter.
        Elements items = jsoupDoc.getElementsByTag( "item" );
        long hashId = 0;
        String articleUrl = "";
        String articleHeadline = "";
        String articleDescription = "";
        String articleDate = "";

        // Both bounds apply: a feed with fewer items than RSS_MAX_FEED_ITEMS is read fully, and a
        // longer one is cut after that many.
        for( int i = 0; i < items.size() && i < Statics.RSS_MAX_FEED_ITEMS; i++ )
        {
            // An item without a date, teaser, title or link takes none of the previous item's.
            dateObj = null;
            articleDate = "";
            articleDescription = "";
            articleHeadline = "";
            articleUrl = "";
            try {
                Element itemElement = items.get( i );
                switch( station.getCustomId() )
                {
                    case Statics.TYPE_HTM_BAYERN:
                    {
                        // The id is the last path segment of the link, e.g. a link ending in
                        // /meldung/123456 gives 123456; the feed's own date is not read and the
                        // current time is used instead.
                        String[] linkParts = itemElement.getElementsByTag( "link" ).get( 0 ).text().split( "/" );
                        hashId = Long.parseLong( linkParts[ linkParts.length - 1 ] );
                        if( itemElement.getElementsByTag( "description" ).first() != null )
                            articleDescription = itemElement.getElementsByTag( "description" ).first().text();
                        articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( new Date( System.currentTimeMillis() ) );
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        break;
                    }
                    case Statics.TYPE_RSS_SACHSEN:
                    {
                        try {
                            // pubDate is parsed with DATE_FORMAT_RSS_SACHSEN; on failure only the
                            // log records it, the date stays empty and the item is still added.
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_SACHSEN, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) {
                            Log.e( "FeedParser", "getMeldung - TYPE_RSS_SACHSEN  ParseException: " + pe );
                        }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        // The link without .htm is split on '_' when it contains one and on '/'
                        // otherwise, e.g. a/b_c_991.htm leaves a/b_c_991 and gives 991; a
                        // non-numeric last part makes the whole trimmed link the hashed string.
                        String workString = itemElement.getElementsByTag( "link" ).get( 0 ).text().replace( ".htm", "" );
                        String[] split;
                        if( workString.contains( "_" ) )
                            split = workString.split( "_" );
                        else
                            split = workString.split( "/" );
                        String lastPart = split[ split.length - 1 ];
                        if( StringUtil.isNumeric( lastPart ) )
                        {
                            //we got a meldung with numerical id, save it as it is unique
                            hashId = Long.parseLong( lastPart );
                        } else
                        {
                            //we did not get a nummerical value. Hash the URL.
                            hashId = hashId( workString );
                        }
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        break;
                    }
                    case Statics.TYPE_RSS_BRANDENBURG:
                    {
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        if( itemElement.getElementsByTag( "description" ).first() != null )
                            articleDescription = itemElement.getElementsByTag( "description" ).first().text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        // The id is the guid part after its last underscore, e.g. a guid ending in
                        // _5567 gives 5567; a guid without an underscore must be a bare number,
                        // otherwise the item is skipped.
                        String[] guidParts = itemElement.getElementsByTag( "guid" ).get( 0 ).text().split( "_" );
                        hashId = Long.parseLong( guidParts[ guidParts.length - 1 ] );
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        break;
                    }
                    case Statics.TYPE_RSS_BERLIN:
                    {
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        if( itemElement.selectFirst( "description" ) != null )
                            articleDescription = itemElement.selectFirst( "description" ).text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        //the id is the part before the file extension
                        String[] guidParts = itemElement.getElementsByTag( "guid" ).get( 0 ).text().replace( ".gsg.php", ".php" ).split( "\\." );
                        // Rewriting .gsg.php to .php and splitting on dots makes the
                        // second-to-last piece the id, e.g. path/item.123456.gsg.php gives pieces
                        // path/item, 123456 and php, so 123456.
                        hashId = Long.parseLong( guidParts[ guidParts.length - 2 ] );
                        break;
                    }
                    case Statics.TYPE_RSS_ZOLLAMT:
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        if( itemElement.selectFirst( "description" ) != null )
                            articleDescription = itemElement.selectFirst( "description" ).text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        try
                        {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null )
                        {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        // The guid must be a plain number; anything else throws and the item is
                        // skipped.
                        hashId = Long.parseLong( itemElement.getElementsByTag( "guid" ).get( 0 ).text() );
                        break;
                    case Statics.TYPE_RSS_DE_FD_HN:
                    {
                        // Title and description are reduced to plain text with Safelist.none();
                        // each field is optional and a missing one stays empty.
                        if( itemElement.selectFirst( "title" ) != null )
                            articleHeadline = Jsoup.clean( itemElement.selectFirst( "title" ).text(), Safelist.none() );
                        if( itemElement.selectFirst( "description" ) != null )
                        {
                            //we go through each sub-element in the description-element to add a space after each
                            //text. This way, we do not get more than one immediately following on in absence of spaces
                            //inbetween
                            Element cleanedContent = Jsoup.parseBodyFragment( itemElement.selectFirst( "description" ).text() );
                            for( Element contentElement : cleanedContent.getAllElements() )
                            {
                                //write a space after each element to clean up later. Else the sentence in several sub-elements get merged without a space
                                contentElement.text( contentElement.text() + " " );
                            }
                            // Cleaning with Safelist.none() removes any remaining tags, so only
                            // text reaches the teaser.
                            articleDescription = Jsoup.clean( cleanedContent.text(), Safelist.none() );
                        }
                        if( itemElement.selectFirst( "link" ) != null )
                            articleUrl = itemElement.selectFirst( "link" ).text();
                        if( itemElement.selectFirst( "pubDate" ) != null )
                        {
                            try {
                                dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.selectFirst( "pubDate" ).text() );
                            } catch( ParseException pe ) {
                                pe.printStackTrace();
                            }
                            if( dateObj != null ) {
                                articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                            }
                        }
                        // The feed gives no numeric id, so the link hash is the id.
                        hashId = hashId( articleUrl );
                        break;
                    }
                    case Statics.TYPE_RSS_DE_FD_MUH:
                        // Title, description, link and pubDate are all required here: a missing
                        // one makes selectFirst return null, the call on it throws and the item is
                        // skipped.
                        articleHeadline = itemElement.selectFirst( "title" ).text();
                        articleDescription = itemElement.selectFirst( "description" ).text();
                        articleUrl = itemElement.selectFirst( "link" ).text();
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.selectFirst( "pubDate" ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        hashId = hashId( articleUrl );
                        break;
                    case Statics.TYPE_RSS_AUSTRIA_LANDESPOLIZEI:
                        // The guid is a plain number used as id; this type reads no link, so the
                        // entry's url stays empty.
                        hashId = Long.parseLong( itemElement.getElementsByTag( "guid" ).get( 0 ).text() );
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        if( itemElement.selectFirst( "description" ) != null )
                            articleDescription = itemElement.selectFirst( "description" ).text();
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        break;
                    case Statics.TYPE_HTM_AUSTRIA_BMI_BFA_BK:
                    {
                        // The guid must be numeric; a non-numeric guid throws and skips the item.
                        hashId = Long.parseLong( itemElement.getElementsByTag( "guid" ).get( 0 ).text() );
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        if( !itemElement.getElementsByTag( "description" ).isEmpty() )
                        {
                            //the description contains html, images are dropped from the teaser
                            Element description = itemElement.getElementsByTag( "description" ).first();
                            Element descriptionContent = new Element( "div" );
                            // html() parses the description text as markup into the detached div,
                            // giving its tags structure again so image elements can be found and
                            // dropped.
                            descriptionContent.html( description.text() );
                            if( !descriptionContent.select( "img" ).isEmpty() )
                            {
                                descriptionContent.select( "img" ).remove();
                                articleDescription = descriptionContent.text();
                            }
                            else
                                articleDescription = descriptionContent.text();
                        }
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        break;
                    }
                    case Statics.TYPE_RSS_CH_FEDPOL:
                        // getElementsByTag includes the element itself, so this reads the nsb:id
                        // attribute of the item element; the attribute must hold a number.
                        hashId = Long.parseLong( itemElement.getElementsByTag( "item" ).attr( "nsb:id") );
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text() ;
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        if( itemElement.selectFirst( "description" ) != null )
                            articleDescription = itemElement.selectFirst( "description" ).text();
                        try {
                            // pubDate here is read with DATE_FORMAT_ISO_SHORT instead of the RSS
                            // date format.
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_ISO_SHORT, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        break;
                    case Statics.TYPE_RSS_CH_BS:
                        // The guid string is hashed rather than parsed, so it may be any text; a
                        // missing guid throws and skips the item.
                        hashId = hashId( itemElement.getElementsByTag( "guid" ).get( 0 ).text() );
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        if( itemElement.selectFirst( "description" ) != null )
                            articleDescription = itemElement.selectFirst( "description" ).text();
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        break;
                    case Statics.TYPE_RSS_CH_FR:
                    {
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        if( itemElement.getElementsByTag( "description" ).first() != null )
                            articleDescription = itemElement.getElementsByTag( "description" ).first().text();
                        // The last path segment of the guid becomes the id when it is numeric,
                        // e.g. a guid ending in /news/8812 gives 8812; otherwise the link is
                        // hashed.
                        String[] guidParts = itemElement.getElementsByTag( "guid" ).get( 0 ).text().split( "/" );
                        if( guidParts.length > 0 )
                        {
                            try {
                                hashId = Long.parseLong( guidParts[ guidParts.length - 1 ] );
                            } catch( NumberFormatException e )
                            {
                                //we didn't get a nummerical value. Hash the URL.
                                hashId = hashId( articleUrl );
                            }
                        }
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        break;
                    }
                    case Statics.TYPE_RSS_CH_GE:
                    {
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        if( !itemElement.getElementsByTag( "description" ).isEmpty() )
                        {
                            Element description = itemElement.getElementsByTag( "description" ).first();
                            Element descriptionContent = new Element( "div" );
                            descriptionContent.html( description.text() );
                            // When the description holds an image with alt text, that alt text
                            // becomes the teaser instead of the description's text.
                            if( !descriptionContent.select( "img" ).isEmpty() && descriptionContent.select( "img" ).hasAttr( "alt" ) )
                                articleDescription = descriptionContent.select( "img" ).attr( "alt" );
                            else
                                articleDescription = descriptionContent.text();
                        }
                        String[] guidParts = itemElement.getElementsByTag( "guid" ).get( 0 ).text().split( "/" );
                        if( guidParts.length > 0 )
                        {
                            try {
                                hashId = Long.parseLong( guidParts[ guidParts.length - 1 ] );
                            } catch( NumberFormatException e )
                            {
                                //we didn't get a nummerical value. Hash the URL.
                                hashId = hashId( articleUrl );
                            }
                        }
                        try {
                            // pubDate in this feed is read with DATE_FORMAT_ISO.
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        break;
                    }
                    case Statics.TYPE_RSS_CH_GR:
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        try {
                            //the id is the last part of the link without its 5 character extension
                            String idText = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                            String[] split = idText.split( "/" );
                            if( split.length > 0 )
                            {
                                if( split[ split.length - 1 ] != null )
                                {
                                    // The last link segment without its last five characters is
                                    // parsed, e.g. 456789.html gives 456789; a segment shorter
                                    // than five characters throws StringIndexOutOfBoundsException,
                                    // which this catch does not take, so the outer catch skips the
                                    // item.
                                    idText = split[ split.length - 1 ].substring( 0, split[ split.length - 1 ].length() - 5 );
                                }
                                hashId = Long.parseLong( idText );
                            }
                        } catch( NumberFormatException e )
                        {
                            hashId = hashId( articleUrl );
                        }
                        break;
                    case Statics.TYPE_RSS_CH_JU:
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        if( itemElement.selectFirst( "description" ) != null )
                            articleDescription = itemElement.selectFirst( "description" ).text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        try {
                            // The literal suffix ' GMT+1' is cut off before parsing with
                            // DATE_FORMAT_RSS_CH_JURA.
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_CH_JURA, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text().replace( " GMT+1", "" ) );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        try {
                            //the id is the last parameter value of the link
                            String idText = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                            // The text after the last '=' is the id, e.g. a link ending in ?id=42
                            // gives 42; a link without '=' stays whole, fails to parse and is
                            // hashed instead.
                            String[] split = idText.split( "=" );
                            if( split.length > 0 )
                            {
                                if( split[ split.length - 1 ] != null )
                                {
                                    idText = split[ split.length - 1 ];
                                }
                                hashId = Long.parseLong( idText );
                            }
                        } catch( NumberFormatException e )
                        {
                            hashId = hashId( articleUrl );
                        }
                        break;
                    case Statics.TYPE_RSS_CH_SO:
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        if( itemElement.selectFirst( "description" ) != null )
                            articleDescription = itemElement.selectFirst( "description" ).text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        try {
                            String idText = itemElement.getElementsByTag( "guid" ).get( 0 ).text();
                            // The guid part after the last hyphen is the id, e.g. item-3391 gives
                            // 3391; a non-numeric last part falls back to the link hash.
                            String[] split = idText.split( "-" );
                            if( split.length > 0 )
                            {
                                if( split[ split.length - 1 ] != null )
                                {
                                    idText = split[ split.length - 1 ];
                                }
                                hashId = Long.parseLong( idText );
                            }
                        } catch( NumberFormatException e )
                        {
                            hashId = hashId( articleUrl );
                        }
                        break;
                    case Statics.TYPE_RSS_CH_TI:
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        try {
                            // The link is split on ']=' and the last piece parsed, e.g. a link
                            // ending in [uid]=77 gives 77; without ']=' the whole link fails to
                            // parse and its hash is used.
                            String[] parts = articleUrl.split( "]=" );
                            if( parts.length > 0 )
                            {
                                hashId = Long.parseLong( parts[ parts.length - 1 ] != null ? parts[ parts.length - 1 ] : articleUrl );
                            }
                        } catch( NumberFormatException e )
                        {
                            hashId = hashId( articleUrl );
                        }
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_CH_TI, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        break;
                    case Statics.TYPE_RSS_CH_TH:
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        if( itemElement.selectFirst( "description" ) != null )
                            articleDescription = itemElement.selectFirst( "description" ).text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        try {
                            // The guid text is hashed; a missing guid throws
                            // IndexOutOfBoundsException, which this broad catch turns into hashing
                            // the link instead.
                            hashId = hashId( itemElement.getElementsByTag( "guid" ).get( 0 ).text() );
                        } catch( Exception e )
                        {
                            hashId = hashId( articleUrl );
                        }
                        break;
                    case Statics.TYPE_RSS_CH_VL:
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        if( itemElement.selectFirst( "description" ) != null )
                            articleDescription = itemElement.selectFirst( "description" ).text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        try {
                            //get the id from the guid
                            String idText = itemElement.getElementsByTag( "guid" ).get( 0 ).text();
                            // The guid part after the last 'p=' is the id, e.g. ?p=512 gives 512;
                            // otherwise the link is hashed.
                            String[] split = idText.split( "p=" );
                            if( split.length > 0 )
                            {
                                if( split[ split.length - 1 ] != null )
                                {
                                    idText = split[ split.length - 1 ];
                                }
                                hashId = Long.parseLong( idText );
                            }
                        } catch( NumberFormatException e )
                        {
                            hashId = hashId( articleUrl );
                        }
                        break;
                    case Statics.TYPE_RSS_CH_LS:
                        articleHeadline = itemElement.getElementsByTag( "title" ).get( 0 ).text();
                        // description is required here, so without it get(0) throws and the item
                        // is skipped; the id is the link hash.
                        articleDescription = itemElement.getElementsByTag( "description" ).get( 0 ).text();
                        articleUrl = itemElement.getElementsByTag( "link" ).get( 0 ).text();
                        try {
                            dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.getElementsByTag( "pubDate" ).get( 0 ).text() );
                        } catch( ParseException pe ) { pe.printStackTrace(); }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        hashId = hashId( articleUrl );
                        break;
                    case Statics.TYPE_RSS_DE_FW_BERLIN:
                    case Statics.TYPE_RSS_CH_NE:
                    case Statics.TYPE_RSS_CH_VA:
                    case Statics.TYPE_RSS_CH_ZG:
                    case Statics.TYPE_RSS_CH_AI:
                    case Statics.TYPE_RSS_CH_BL:
                    case Statics.TYPE_RSS_CH_SZ:
                    case Statics.TYPE_RSS_INT_EUROPOL:
                        // These types share one reading: title and link are required, description
                        // and pubDate optional, and the id is the link hash.
                        articleHeadline = itemElement.selectFirst( "title" ).text();
                        if( itemElement.selectFirst( "description" ) != null )
                            articleDescription = itemElement.selectFirst( "description" ).text();
                        articleUrl = itemElement.selectFirst( "link" ).text();
                        try {
                            if( itemElement.selectFirst( "pubDate" ) != null )
                            {
                                dateObj = new SimpleDateFormat( Statics.DATE_FORMAT_RSS_STANDARD, Locale.US ).parse( itemElement.selectFirst( "pubDate" ).text() );
                            }
                        } catch( ParseException pe ) {
                            pe.printStackTrace();
                        }
                        if( dateObj != null ) {
                            articleDate = new SimpleDateFormat( Statics.DATE_FORMAT_ISO, Locale.US ).format( dateObj );
                        }
                        hashId = hashId( articleUrl );
                        break;
                    default:
                        break;
                }
            } catch( Exception e )
            {
                // A failure while reading one item skips only that item; the loop goes on with the
                // next.
                e.printStackTrace();
                continue;
            }

            try {
                // Entry creation has its own guard, so a failure in the EinzelMeldung constructor
                // or its setters drops only this item.
                EinzelMeldung meldung = new EinzelMeldung( hashId, station.getNrid(), articleDate, articleHeadline );
                meldung.setTeaser( articleDescription );
                meldung.setUrlLong( articleUrl );
                res.add( meldung );
            } catch( Exception exc )
            {
                exc.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Folds the 32-bit String hashCode into a non-negative long by masking with 0xffffffffL, so
     * results lie between 0 and 4294967295, e.g. a hashCode of -1 becomes 4294967295 and 97 stays
     * 97. Equal strings give equal ids across runs because String.hashCode is fixed by the
     * language, but different strings can share an id. A null argument throws
     * NullPointerException.
     */
    public long hashId( String string )
    {
        return string.hashCode() & 0xffffffffL;
    }

    /**
     * Reads one entry's page from an already opened connection and returns the element holding the
     * article, or null. The connection is disconnected before any station rule runs, so callers
     * cannot reuse it. Each rule deletes clutter from the whole document and then selects a
     * container; the returned element stays attached to the parsed document, so deletions done
     * first also show inside it.
     */
    public Element parseArticle( HttpURLConnection conn )
    {
        if( conn == null )
            return null;

        InputStream is = null;
        Document jsoupDoc = null;
        Element article = null;
        JSONObject jsonObj = null;
        BufferedReader reader = null;

        try
        {
            is = conn.getInputStream();
            // TYPE_HTM_CH_SC answers with JSON, so for it only jsonObj is filled and jsoupDoc
            // stays null; every other type gets an HTML parse with the connection's URL as base
            // for relative links.
            if( station.getCustomId() != Statics.TYPE_HTM_CH_SC )
            {
                String charSet = station.getCustomId() == Statics.TYPE_HTM_AUSTRIA_WIEN_FAHNDUNG ? "UTF-8" : null;
                jsoupDoc = Jsoup.parse( is, charSet, conn.getURL().toString(), Parser.htmlParser() );
            }
            else
            {
                //317 delivers a JSON document instead of html
                reader = new BufferedReader( new InputStreamReader( is ) );
                StringBuilder sb = new StringBuilder();
                try
                {
                    String l;
                    while((l = reader.readLine()) != null)
                    {
                        sb.append( l );
                        sb.append( '\n' );
                    }
                }
                catch( IOException ee )
                {
                    ee.printStackTrace();
                }

                try
                {
                    // A JSON error leaves jsonObj null, so this type ends without an article.
                    jsonObj = new JSONObject( new JSONTokener( sb.toString() ) );
                }
                catch( JSONException e )
                {
                    e.printStackTrace();
                }
            }
        } catch( IOException e )
        {
            // An IO error leaves both results null; the cached log is the only record besides the
            // printed trace.
            Utils.writeCachedLog( "FeedParser EXCEPTION IO getXML  " + e.getMessage() );
            e.printStackTrace();
        } finally
        {
            if( is != null )
            {
                try
                {
                    is.close();
                } catch( IOException e )
                {
                    Log.e( "FeedParser", "getArticle()  IOException inputstream closing" );
                }
            }
            if( reader != null )
            {
                try
                {
                    reader.close();
                } catch( IOException e )
                {
                    e.printStackTrace();
                }
            }
            // Runs for every path once conn is not null, so the connection is released even when
            // reading failed.
            conn.disconnect();
        }

        // With neither a document nor JSON there is nothing to clean, and the method ends with
        // null.
        if( jsoupDoc == null && jsonObj == null )
        {
            Utils.writeCachedLog( "FeedParser Error getXMLreceived jsoupdoc==null" );
        }
        else
        {
            try
            {
                switch( station.getCustomId() )
                {
                    case Statics.TYPE_HTM_DPA:
                    {
                        // Scripts, media controls, originator and customer lines, the h1 headline,
                        // sharing blocks and the footer separator are removed before the article
                        // is picked.
                        jsoupDoc.select( "script" ).remove();
                        jsoupDoc.select( ".mediabox-indicator.mediabox-link" ).remove();
                        jsoupDoc.select( ".mediabox-foot-info.mediabox-uplink" ).remove();
                        jsoupDoc.select( "div.ui-separator.story-footer" ).remove();
                        jsoupDoc.select( "small.originator" ).remove();
                        jsoupDoc.select( ".originator" ).remove();
                        jsoupDoc.select( "h1" ).remove();
                        jsoupDoc.select( ".customer" ).remove();
                        jsoupDoc.select( "div.media-action#media-action" ).remove();
                        jsoupDoc.select( ".story-sharing" ).remove();
                        //drop the outbound links pointing to ots
                        if( !jsoupDoc.select( ".uri-ext.outbound" ).isEmpty() )
                        {
                            Elements links = jsoupDoc.select( ".uri-ext.outbound" );
                            for( Element link : links )
                            {
                                if( !link.hasAttr( "href" ) )
                                    continue;
                                if( link.attr( "href" ).startsWith( "http://ots" ) || link.attr( "href" ).startsWith( "https://ots" ) )
                                    link.remove();
                            }
                        }
                        // The first article element is the container for the text.
                        article = jsoupDoc.selectFirst( "article" );

                        // A media grid found anywhere in the page is moved into the article by
                        // appendChild, and the single-media block is then dropped so images appear
                        // only once.
                        if( !jsoupDoc.select( "ul.mediabox-grid" ).isEmpty() )
                        {
                            article.appendChild( jsoupDoc.selectFirst( "ul.mediabox-grid" ) );
                            //remove story-media
                            article.select( "div.story-media.story-media-single" ).remove();
                        }
                        if( article != null )
                        {
                            for( Element paragraph : article.select( "p" ) )
                            {
                                // The marker text in paragraphs is replaced by a space; text()
                                // rewrites the whole paragraph and drops any markup inside it.
                                if( paragraph.text().contains( "(ots)" ) )
                                {
                                    paragraph.text( paragraph.text().replace( "(ots)", " " ) );
                                }
                            }
                        }
                        break;
                    }
                    case Statics.TYPE_HTM_BAYERN:
                    {
                        // Breadcrumb, page headline, scripts and the first headline component are
                        // removed and inline styles stripped; main becomes the container.
                        jsoupDoc.select( "section.bp-breadcrumb" ).remove();
                        jsoupDoc.select( "section.bp-presse h1" ).remove();
                        jsoupDoc.select( "script" ).remove();
                        jsoupDoc.select( "section.bp-template.bp-presse.my-2 > div:nth-child(1) > bp-headline" ).remove();
                        jsoupDoc.select( "span[style]" ).removeAttr( "style" );
                        article = jsoupDoc.selectFirst( "main" );

                        //link lists are stored as JSON in the "items" attribute
                        Elements linkLists = jsoupDoc.select( "bp-linklist" );
                        if( linkLists.size() > 0 )
                        {
                            for( Element linkList : linkLists )
                            {
                                if( linkList.hasAttr( "items" ) )
                                {
                                    // The items attribute is a JSON array of title and href pairs;
                                    // each pair becomes a link placed right after the list
                                    // component.
                                    JSONArray linkItems = new JSONArray( linkList.attr( "items" ) );
                                    for( int i = 0; i < linkItems.length(); i++ )
                                    {
                                        String linkTitle = linkItems.getJSONObject( i ).getString( "title" );
                                        String linkHref = linkItems.getJSONObject( i ).getString( "href" );
                                        Element link = new Element( Tag.valueOf( "a" ), jsoupDoc.baseUri() );
                                        link.attr( "href", linkHref );
                                        // Setting href and then rewriting it with absUrl turns a
                                        // relative href into an absolute one against the
                                        // document's base location.
                                        link.attr( "href", link.absUrl( "href" ) );
                                        link.text( linkTitle );
                                        linkList.after( link );
                                    }
                                }
                            }
                        }
                        //headlines carry their tag name in "size" and their text in "title"
                        Elements headlines = jsoupDoc.select( "bp-headline" );
                        if( headlines.size() > 0 )
                        {
                            for( Element headline : headlines )
                            {
                                if( headline.hasAttr( "size" ) && headline.hasAttr( "title" ) )
                                {
                                    String headlineTitle = headline.attr( "title" );
                                    String headlineSize = headline.attr( "size" );
                                    // The size attribute is used as tag name, e.g. size h3 gives
                                    // an h3 element carrying the title text.
                                    Element heading = new Element( Tag.valueOf( headlineSize ), jsoupDoc.baseUri() );
                                    heading.text( headlineTitle );
                                    headline.after( heading );
                                }
                            }
                        }
                        //items carry their content base64 encoded in a JSON attribute
                        Elements bpItems = jsoupDoc.select( "bp-item" );
                        if( bpItems.size() > 0 )
                        {
                            for( Element bpItem : bpItems )
                            {
                                if( bpItem.hasAttr( "json" ) )
                                {
                                    String content = "";
                                    JSONObject itemData = new JSONObject( bpItem.attr( "json" ) );
                                    String itemTitle = "";
                                    if( itemData.has( "title" ) )
                                        itemTitle = itemData.getString( "title" );
                                    if( itemData.has( "data" ) )
                                    {
                                        // data.iwe2 holds base64 encoded HTML; line breaks are
                                        // removed before decoding, and the decoded markup is
                                        // cleaned with the relaxed safelist while relative links
                                        // are kept.
                                        String encoded = itemData.getJSONObject( "data" ).getString( "iwe2" ).replace( "\n", "" );
                                        content = Jsoup.clean( new String( Base64.decode( encoded, Base64.DEFAULT ) ), jsoupDoc.baseUri(), Safelist.relaxed().preserveRelativeLinks( true ) );
                                        if( itemData.getJSONObject( "data" ).has( "hdl" ) && itemData.getJSONObject( "data" ).getJSONObject( "hdl" ).has( "title" ) )
                                        {
                                            // Each item is appended to the end of main in this
                                            // order: an optional h2 from data.hdl.title, a bold
                                            // paragraph with the item title, then the cleaned
                                            // content.
                                            article.appendElement( "h2" ).text( itemData.getJSONObject( "data" ).getJSONObject( "hdl" ).getString( "title" ) );
                                        }
                                    }
                                    article.appendElement( "p" ).appendElement( "b" ).text( itemTitle );
                                    article.append( content );
                                }
                            }
                        }
                        break;
                    }
                    case Statics.TYPE_RSS_SACHSEN:
                    {
                        // Link lists, back-to-top links and the title block are removed; of the
                        // small elements only the one whose text equals the fixed credit string is
                        // dropped.
                        jsoupDoc.select( ".verweisliste" ).remove();
                        jsoupDoc.select( ".linktop" ).remove();
                        jsoupDoc.select( ".titel" ).remove();
                        //remove the "(\u00a9 Polizei Sachsen)" portion
                        Elements smallElements = jsoupDoc.getElementsByTag( "small" );
                        for( Element smallElement : smallElements )
                        {
                            if( !smallElement.hasText() )
                                continue;

                            if( smallElement.text().equals( "(\u00a9 Polizei Sachsen)" ) )
                                smallElement.remove();
                        }

                        article = jsoupDoc.selectFirst( "div#content" );
                        break;
                    }
                    case Statics.TYPE_HTM_SACHSEN_ANHALT:
                        jsoupDoc.select( ".copyright" ).remove();
                        jsoupDoc.select( "h2" ).remove();
                        article = jsoupDoc.selectFirst( "div.tsa_rssdisplay-single.greybox" );
                        break;
                    case Statics.TYPE_RSS_BRANDENBURG:
                        // The slideshow overlay and main headline are removed, and metadata terms
                        // other than the date and descriptions other than the datum field are
                        // deleted.
                        jsoupDoc.select( "#pbb-slideshow-overlay" ).remove();
                        jsoupDoc.select( ".pbb-mainheadline" ).remove();
                        jsoupDoc.select( "div#pbb-metadata > dl dt:not(.pbb-date), dd:not([data-iw-field=datum])" ).remove();
                        jsoupDoc.select( "div.pbb-meta-fields.rs_skip" ).remove();
                        article = jsoupDoc.selectFirst( "article" );
                        break;
                    case Statics.TYPE_RSS_BERLIN:
                        jsoupDoc.select( "p.image__caption" ).remove();
                        jsoupDoc.select( "script" ).remove();
                        jsoupDoc.select( "p.image__copyright" ).remove();
                        //search for this targeting <div id="layout-grid__area--maincontent">
                        article = jsoupDoc.selectFirst( "#layout-grid__area--maincontent" );
                        break;
                    case Statics.TYPE_RSS_CH_FEDPOL:
                        // Mobile-only blocks, tabs, back link, sharing, basket, right-aligned
                        // notes and scripts are removed; the news details module is the container.
                        jsoupDoc.select( "div.visible-xs" ).remove();
                        jsoupDoc.select( "ul.nav.nav-tabs" ).remove();
                        jsoupDoc.select( "div.mod-backtooverview" ).remove();
                        jsoupDoc.select( "div.mod-socialshare" ).remove();
                        jsoupDoc.select( "div.mod-basket" ).remove();
                        jsoupDoc.select( "p.pull-right" ).remove();
                        jsoupDoc.select( "script" ).remove();
                        jsoupDoc.select( "div.tab-content.tab-border" ).remove();
                        article = jsoupDoc.selectFirst( "div.row div.mod.mod-nsbnewsdetails" );
                        break;
                    case Statics.TYPE_RSS_INT_EUROPOL:
                    {
                        //the article is stored as JSON in the second head script
                        if( !jsoupDoc.select( "head script" ).isEmpty() )
                        {
                            // get(1) takes the second head script; a head with a single script
                            // throws IndexOutOfBoundsException, which the catch below logs before
                            // the text extractor fallback takes over.
                            Element scriptData = jsoupDoc.select( "head script" ).get( 1 );

                            if( scriptData != null && scriptData.html().startsWith( "window.SERVER_DATA=" ) )
                            {
                                // Dropping the prefix leaves a JSON object; closing brackets
                                // followed by a semicolon are rewritten as in the Bayern list
                                // parse.
                                String serverDataJson = scriptData.html().replace( "window.SERVER_DATA=", "" ).replace( "}];", "}]" );
                                JSONObject result = new JSONObject( serverDataJson );
                                if( result.has( "NodeLoader" ) )
                                {
                                    JSONObject obj = result.getJSONObject( "NodeLoader" );
                                    if( obj.has( "node" ) )
                                    {
                                        JSONObject data = obj.getJSONObject( "node" );
                                        // body is preferred and introduction is the second choice;
                                        // with neither, break leaves the switch with article null,
                                        // so the text extractor is used.
                                        String candidate = "body";
                                        if( !data.has( candidate ) && data.has( "introduction" ) )
                                            candidate = "introduction";
                                        else if( !data.has( candidate ) )
                                        {
                                            Log.e( "FeedParser", "no body and no introducion in JSON found. Bailing" );
                                            break;
                                        }
                                        if( data.has( candidate ) )
                                        {
                                            article = new Element( Tag.valueOf( "div" ), jsoupDoc.baseUri() );
                                            // The HTML string is cleaned with the relaxed
                                            // safelist, keeping relative links, before it becomes
                                            // the new div's content.
                                            article.html( Jsoup.clean( data.getString( candidate ), jsoupDoc.baseUri(), Safelist.relaxed().preserveRelativeLinks( true ) ) );
                                            //add the largest thumb of each image as a link
                                            if( data.has( "images" ) )
                                            {
                                                JSONArray images = data.getJSONArray( "images" );
                                                for( int i = 0; i < images.length(); i++ )
                                                {
                                                    JSONObject image = images.getJSONObject( i );
                                                    if( !image.has( "thumbs" ) )
                                                        continue;
                                                    JSONArray thumbs = image.getJSONArray( "thumbs" );
                                                    JSONObject pic = thumbs.getJSONObject( thumbs.length() - 1 );
                                                    if( pic.has( "url" ) )
                                                    {
                                                        Element imageLink = new Element( Tag.valueOf( "a" ), jsoupDoc.baseUri() );
                                                        imageLink.attr( "href", pic.getString( "url" ) );
                                                        //set classname for webview
                                                        imageLink.attr( "class", "atsimage" );
                                                        //append the link to the current article element so it gets available to the webview.
                                                        imageLink.appendTo( article );
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case Statics.TYPE_RSS_ZOLLAMT:
                        // The direct-URL box, zoom links and the first slot element are removed;
                        // #content is the container.
                        jsoupDoc.select( ".directURL" ).remove();
                        jsoupDoc.select( ".zoom a" ).remove();
                        jsoupDoc.select( ".isFirstInSlot" ).remove();
                        article = jsoupDoc.selectFirst( "#content" );
                        break;
                    case Statics.TYPE_RSS_DE_FD_HN:
                        // Document box and author line are removed, and the brigade, deployment
                        // type and date spans are renamed to div, which makes them block elements.
                        jsoupDoc.select( "div.artikel_fz_dok" ).remove();
                        jsoupDoc.select( ".artikel_verfasser" ).remove();
                        if( jsoupDoc.selectFirst( "span.artikel_feuerwehr" ) != null )
                            jsoupDoc.selectFirst( "span.artikel_feuerwehr" ).tagName( "div" );
                        if( jsoupDoc.selectFirst( "span.artikel_einsatzart" ) != null )
                            jsoupDoc.selectFirst( "span.artikel_einsatzart" ).tagName( "div" );
                        if( jsoupDoc.selectFirst( "span.artikel_datum" ) != null )
                            jsoupDoc.selectFirst( "span.artikel_datum" ).tagName( "div" );
                        for( Element span : jsoupDoc.select( "span[data-image data-link]" ) )
                        {
                            // unwrap removes each matched span but keeps its children in place.
                            span.unwrap();
                        }
                        article = jsoupDoc.selectFirst( "div#content" );
                        break;
                    case Statics.TYPE_RSS_DE_FD_MUH:
                        // The entry header is removed so the article element starts with the text.
                        jsoupDoc.select( "header.entry-header" ).remove();
                        article = jsoupDoc.selectFirst( "article" );
                        break;
                    case Statics.TYPE_RSS_DE_FW_BERLIN:
                        // The headline and the right column are removed before the main article is
                        // selected.
                        jsoupDoc.select( "h1[itemprop=headline]" ).remove();
                        jsoupDoc.select( "div#right.three.columns" ).remove();
                        article = jsoupDoc.selectFirst( "article#maincontent" );
                        break;
                    case Statics.TYPE_HTM_AUSTRIA_WIEN_FAHNDUNG:
                        // Back link, image caption and bar text are removed; div.inhalt is the
                        // container.
                        jsoupDoc.select( "div.zurueck" ).remove();
                        jsoupDoc.select( "div.bild_unterschrift" ).remove();
                        jsoupDoc.select( "div.balken_text" ).remove();
                        article = jsoupDoc.selectFirst( "div.inhalt" );
                        break;
                    case Statics.TYPE_HTM_AUSTRIA_WIEN_EXTRA_SOURCE:
                        jsoupDoc.select( "div.col-logo" ).remove();
                        jsoupDoc.select( "h1" ).remove();
                        jsoupDoc.select( "div.paging" ).remove();
                        jsoupDoc.select( "div.meta-bottom" ).remove();
                        jsoupDoc.select( "h3" ).remove();
                        // Every h2 becomes a p, keeping its text and children.
                        jsoupDoc.getElementsByTag( "h2" ).tagName( "p" );
                        article = jsoupDoc.selectFirst( "div.content" );
                        if( article != null )
                        {
                            // The uppercase marker string inside italic elements is replaced by a
                            // space; text() rewrites the element and drops markup within it.
                            for( Element italic : article.select( "i" ) )
                            {
                                if( italic.text().contains( "(OTS)" ) )
                                    italic.text( italic.text().replace( "(OTS)", " " ) );
                            }
                        }
                        break;
                    case Statics.TYPE_HTM_AUSTRIA_BK_FAHNDUNG:
                        // 'h2 + p' removes the paragraph right after each h2, which must happen
                        // before the h2 elements are removed, or the selector would find nothing.
                        jsoupDoc.select( "div.col-lg-4" ).remove();
                        jsoupDoc.select( "h2 + p" ).remove();
                        jsoupDoc.select( "h2" ).remove();
                        jsoupDoc.select( "p[style]" ).remove();
                        article = jsoupDoc.selectFirst( "article" );
                        break;
                    case Statics.TYPE_HTM_AUSTRIA_BMI_BFA_BK:
                        // Sharing buttons, the back-to-heading link, the side column, figure
                        // captions and the h1 are removed before the article element is taken.
                        jsoupDoc.select( "div#div_share_facebook" ).remove();
                        jsoupDoc.select( "div#div_share_twitter" ).remove();
                        jsoupDoc.select( "a[title=\"Zur\u00fcck zur \u00dcberschrift\"]" ).remove();
                        jsoupDoc.select( "div.col-lg-4" ).remove();
                        jsoupDoc.select( "figcaption" ).remove();
                        jsoupDoc.select( "h1" ).remove();
                        article = jsoupDoc.selectFirst( "article" );
                        break;
                    case Statics.TYPE_HTM_CH_AG:
                        // Back link, page title and content footer are removed; the content column
                        // is the container.
                        jsoupDoc.select( ".backlink" ).remove();
                        jsoupDoc.select( ".pagetitle" ).remove();
                        jsoupDoc.select( ".contentfooter" ).remove();
                        article = jsoupDoc.selectFirst( "div.contentcol" );
                        break;
                    case Statics.TYPE_RSS_CH_BS:
                        // Pager, scripts, h1 and top links are removed before the main core block
                        // is taken.
                        jsoupDoc.select( "div.pager" ).remove();
                        jsoupDoc.select( "script" ).remove();
                        jsoupDoc.select( "h1" ).remove();
                        jsoupDoc.select( "p.top" ).remove();
                        article = jsoupDoc.selectFirst( "div.webbs-core-main" );
                        break;
                    case Statics.TYPE_RSS_CH_FR:
                        // Layout blocks and captions are removed; the first inner row is the
                        // container.
                        jsoupDoc.select( "div.coh-block" ).remove();
                        jsoupDoc.select( "figcaption" ).remove();
                        article = jsoupDoc.selectFirst( "div.coh-row-inner" );
                        break;
                    case Statics.TYPE_RSS_CH_GE:
                        // The block shown only on larger screens and in print, captions and meta
                        // information are removed before the article with role article is taken.
                        jsoupDoc.select( "article > div > div.d-none.d-sm-block.d-print-block" ).remove();
                        jsoupDoc.select( "figcaption" ).remove();
                        jsoupDoc.select( ".meta-information" ).remove();
                        article = jsoupDoc.selectFirst( "article[role=article]" );
                        break;
                    case Statics.TYPE_RSS_CH_GR:
                        // Edit-mode elements and labels are removed; the article tab container
                        // holds the text.
                        jsoupDoc.select( ".gr-only-edit-mode" ).remove();
                        jsoupDoc.select( "label" ).remove();
                        article = jsoupDoc.selectFirst( "div#ArticleTabContainer" );
                        break;
                    case Statics.TYPE_RSS_CH_JU:
                        // Button links are removed before the content div is taken.
                        jsoupDoc.select( "a.btn" ).remove();
                        article = jsoupDoc.selectFirst( "div.content" );
                        break;
                    case Statics.TYPE_RSS_CH_NE:
                        // Inline styles are stripped and the rich text field label removed; the
                        // article layout row is the container.
                        jsoupDoc.select( "span[style]" ).removeAttr( "style" );
                        jsoupDoc.select( "div#ctl00_PlaceHolderMain_RichHtmlField1_label" ).remove();
                        article = jsoupDoc.selectFirst( "div.pagelayout.row.article" );
                        break;
                    case Statics.TYPE_HTM_CH_SC:
                        // Without data_post_content no article is built, and since jsoupDoc is
                        // null for this type the method returns null.
                        if( jsonObj.has( "data_post_content" ) )
                        {
                            String contentBaseUri = "";
                            if( jsonObj.has( "data_permalink" ) )
                            {
                                // data_permalink is added to a fixed prefix to form the base
                                // location used for cleaning the content.
                                contentBaseUri = "https://www.shpol.ch/CMS" + jsonObj.getString( "data_permalink" ).replace( "\\/", "//" );
                            }
                            // Jsoup.clean with preserveRelativeLinks keeps relative links; setting
                            // the base location afterwards lets abs: lookups resolve them.
                            article = new Element( "div" ).html( Jsoup.clean( jsonObj.getString( "data_post_content" ), contentBaseUri, Safelist.relaxed().preserveRelativeLinks( true ) ) );
                            if( jsonObj.has( "data_permalink" ) )
                            {
                                //the base uri is used to resolve the relative links of the content
                                article.setBaseUri( contentBaseUri );
                            }
                            if( jsonObj.has( "data_galleries" ) )
                            {
                                // data_galleries is a JSON string whose nested arrays are quoted;
                                // removing the quotes around the brackets and unescaping the inner
                                // quotes makes it parseable as a JSONArray.
                                final JSONArray galleryData = new JSONArray( jsonObj.getString( "data_galleries" ).replace( "\"[", "[" ).replace( "\"]", "]" ).replace( "\\\"", "\"" ) );

                                if( galleryData.length() > 0 )
                                {
                                    List<String> imageIds = new ArrayList<>();
                                    // Only the first gallery is used; each of its image ids
                                    // becomes an image link with class atsimage appended to the
                                    // article.
                                    if( galleryData.get( 0 ) != null && ( (JSONObject)galleryData.get( 0 ) ).has( "data" ) )
                                    {
                                        JSONArray galleryImages = (JSONArray)( (JSONObject)galleryData.get( 0 ) ).get( "data" );
                                        for( int i = 0; i < galleryImages.length(); i++)
                                        {
                                            JSONObject galleryImage = (JSONObject)galleryImages.get(i);
                                            //collect the image ids to build the image URLs from them
                                            if( galleryImage.has( "imageid" ) )
                                                imageIds.add( galleryImage.getString( "imageid" ) );
                                        }
                                    }
                                    for( String imageId : imageIds )
                                    {
                                        String imageURL = "https://www.shpol.ch/CMS/get/file/" + imageId;
                                        String linkTag = "<a class=\"atsimage\" href=\"" + imageURL + "\" />";
                                        article.append( linkTag );
                                    }
                                }
                            }
                        }
                        break;
                    case Statics.TYPE_RSS_CH_SO:
                        // h3 elements and the article footer list are removed; the news block is
                        // the container.
                        jsoupDoc.select( "h3" ).remove();
                        jsoupDoc.select( "ul.sfpNewsArticleFooter" ).remove();
                        article = jsoupDoc.selectFirst( "div.sfpNews" );
                        break;
                    case Statics.TYPE_RSS_CH_TI:
                        // The h1 is removed and the main content element is taken.
                        jsoupDoc.select( "h1" ).remove();
                        article = jsoupDoc.selectFirst( "main#maincontent" );
                        break;
                    case Statics.TYPE_RSS_CH_TH:
                        // The h1 is removed and every h2 becomes a paragraph before main#content
                        // is taken.
                        jsoupDoc.select( "h1" ).remove();
                        jsoupDoc.select( "h2" ).tagName( "p" );
                        article = jsoupDoc.selectFirst( "main#content" );
                        break;
                    case Statics.TYPE_RSS_CH_VA:
                        // The h1 and the centred block are removed before the single news view is
                        // taken.
                        jsoupDoc.select( "h1" ).remove();
                        jsoupDoc.select( "div.text-center.mb-3" ).remove();
                        article = jsoupDoc.selectFirst( "div.news-single" );
                        break;
                    case Statics.TYPE_RSS_CH_VL:
                        jsoupDoc.select( "main div.elementor-share-buttons--view-icon" ).remove();
                        jsoupDoc.select( "style" ).remove();
                        jsoupDoc.select( "h3" ).tagName( "p" );
                        // The :has selector picks only the container that holds the post date
                        // item.
                        article = jsoupDoc.selectFirst( "main div.elementor-container.elementor-column-gap-default:has(span.elementor-post-info__item--type-date)" );
                        //move the lightbox images into the article
                        if( !jsoupDoc.select( "a[data-elementor-open-lightbox=\"yes\"]" ).isEmpty() )
                        {
                            // appendChild moves each lightbox link from its place in the page to
                            // the end of the article.
                            for( Element lightboxLink : jsoupDoc.select( "a[data-elementor-open-lightbox=\"yes\"]" ) )
                                article.appendChild( lightboxLink );
                        }
                        break;
                    case Statics.TYPE_RSS_CH_ZG:
                        // Header, hidden helper text and captions are removed, then image
                        // containers from anywhere in the page are moved to the end of the
                        // article.
                        jsoupDoc.select( "article header" ).remove();
                        jsoupDoc.select( "div.hiddenStructure" ).remove();
                        jsoupDoc.select( "div.image-caption" ).remove();
                        article = jsoupDoc.selectFirst( "article#content" );
                        if( !jsoupDoc.select( "div.imageContainer" ).isEmpty() )
                        {
                            for( Element imageContainer : jsoupDoc.select( "div.imageContainer" ) )
                                article.appendChild( imageContainer );
                        }
                        break;
                    case Statics.TYPE_HTM_CH_AR:
                        // Back link and header are removed; the first div.article is the
                        // container.
                        jsoupDoc.select( "div.news-backlink-wrap" ).remove();
                        jsoupDoc.select( "div.header" ).remove();
                        article = jsoupDoc.selectFirst( "div.article" );
                        break;
                    case Statics.TYPE_RSS_CH_AI:
                        // The first heading, article header, hidden helper text and captions are
                        // removed before the article is taken.
                        jsoupDoc.select( "h1.documentFirstHeading" ).remove();
                        jsoupDoc.select( "article header" ).remove();
                        jsoupDoc.select( ".hiddenStructure" ).remove();
                        jsoupDoc.select( ".image-caption" ).remove();
                        article = jsoupDoc.selectFirst( "article" );
                        break;
                    case Statics.TYPE_RSS_CH_BL:
                        // Share links, first heading and the area above the title are removed;
                        // image containers are then moved to the end of the content column.
                        jsoupDoc.select( "div.socialMediaShareLink" ).remove();
                        jsoupDoc.select( "h1.documentFirstHeading" ).remove();
                        jsoupDoc.select( "div#viewlet-above-content-title" ).remove();
                        article = jsoupDoc.selectFirst( "div#column-content" );
                        if( !jsoupDoc.select( "div.imageContainer" ).isEmpty() )
                        {
                            for( Element imageContainer : jsoupDoc.select( "div.imageContainer" ) )
                                article.appendChild( imageContainer );
                        }
                        break;
                    case Statics.TYPE_HTM_CH_BE:
                        // Elements are addressed by their data-testid; links, sharing, styles,
                        // captions and the title are removed, and the content template is moved
                        // after the head block.
                        jsoupDoc.select( "span[style]" ).removeAttr( "style" );
                        jsoupDoc.select( "[data-testid=link]" ).remove();
                        jsoupDoc.select( "[data-testid=share-page]" ).remove();
                        jsoupDoc.select( "style" ).remove();
                        jsoupDoc.select( "[data-testid=\"zoomImage-text\"]" ).remove();
                        jsoupDoc.select( "[data-testid=\"caption\"]" ).remove();
                        jsoupDoc.select( "[data-testid=\"title\"]" ).remove();
                        article = jsoupDoc.selectFirst( "[data-testid=\"newsDetailHead\"]" );
                        if( !jsoupDoc.select( "[data-testid=\"content-template\"]" ).isEmpty() )
                        {
                            article.appendChild( jsoupDoc.selectFirst( "[data-testid=\"content-template\"]" ) );
                        }
                        break;
                    case Statics.TYPE_HTM_CH_LZ:
                        jsoupDoc.select( "span[style]" ).removeAttr( "style" );
                        jsoupDoc.select( "table.row.pre-footer" ).remove();
                        jsoupDoc.select( "table.row.footer" ).remove();
                        jsoupDoc.select( "h1" ).remove();
                        jsoupDoc.select( "h2" ).remove();
                        // The text cell is the container and the story table is appended to it, so
                        // the story follows the text.
                        article = jsoupDoc.selectFirst( "td.text" );
                        article.appendChild( jsoupDoc.selectFirst( "table.story" ) );
                        break;
                    case Statics.TYPE_HTM_CH_NI:
                        // Content title, captions, accordion container and every h2 are removed
                        // before the main content is taken.
                        jsoupDoc.select(".contentTitle").remove();
                        jsoupDoc.select("figcaption").remove();
                        jsoupDoc.select("div.icms-accordion-container").remove();
                        jsoupDoc.select("h2").remove();
                        article = jsoupDoc.selectFirst( "div.maincontent" );
                        break;
                    case Statics.TYPE_HTM_CH_OB:
                    case Statics.TYPE_HTM_CH_UR:
                        // Jsoup's :contains matches text case-insensitively; the share heading is
                        // removed and every download link is moved into the content column.
                        jsoupDoc.select("h2:contains(Auf Social Media teilen)").remove();
                        article = jsoupDoc.selectFirst( "div.icms-content-col-a" );
                        //move the download links into the article
                        if( !jsoupDoc.select( "a:contains(Download)" ).isEmpty() )
                        {
                            for( Element downloadLink : jsoupDoc.select( "a:contains(Download)" ) )
                                article.appendChild( downloadLink );
                        }
                        break;
                    case Statics.TYPE_HTM_CH_SY:
                        // No clutter is removed for this type; the news content block is taken as
                        // it is.
                        article = jsoupDoc.selectFirst( "div.news-content" );
                        break;
                    case Statics.TYPE_HTM_CH_SG:
                        jsoupDoc.select( "a > span" ).remove();
                        jsoupDoc.select( "div.publication-info" ).remove();
                        // Link spans and publication info are removed; the container is the fluid
                        // block that holds the news detail row.
                        article = jsoupDoc.selectFirst( "div.container-fluid:has(div#row-news-detail) " );
                        break;
                    case Statics.TYPE_HTM_CH_ZU:
                        jsoupDoc.select("div.peopleteaser").remove();
                        jsoupDoc.select(".visuallyhidden").remove();
                        jsoupDoc.select(".atm-heading").remove();
                        // The lead paragraph is the container and the content grid is appended to
                        // it, so the grid follows the lead.
                        article = jsoupDoc.selectFirst( "p.atm-lead" );
                        if( !jsoupDoc.select( "div.aem-Grid" ).isEmpty() )
                        {
                            article.appendChild( jsoupDoc.selectFirst( "div.aem-Grid" ) );
                        }
                        break;
                    case Statics.TYPE_RSS_CH_SZ:
                        // Both heading levels, the action bar and the small link list are removed
                        // before the content item is taken.
                        jsoupDoc.select("h1").remove();
                        jsoupDoc.select("h2").remove();
                        jsoupDoc.select("div.actions").remove();
                        jsoupDoc.select("div.mod_linklist.mod_linklist--small-heading").remove();
                        article = jsoupDoc.selectFirst( "#content > div.contentitem" );
                        break;
                    case Statics.TYPE_RSS_CH_LS:
                        // Social links and the title are removed before the item content is taken.
                        jsoupDoc.select("div.actus-muni-item-social").remove();
                        jsoupDoc.select("h1.actus-title").remove();
                        article = jsoupDoc.selectFirst( "div.actus-muni-item-content");
                        break;
                    case Statics.TYPE_HTM_CH_WT:
                        // The first heading, table head and modified column are removed; the first
                        // title link's text is then emptied, leaving the link element in place.
                        jsoupDoc.select("h1.documentFirstHeading").remove();
                        jsoupDoc.select("thead").remove();
                        jsoupDoc.select("td.column-modified").remove();
                        //clear the text of the first title link
                        if(jsoupDoc.select("td.column-sortable_title > span > a") != null && jsoupDoc.select("td.column-sortable_title > span > a").first() != null)
                        {
                            jsoupDoc.select("td.column-sortable_title > span > a").first().text("");
                        }
                        article = jsoupDoc.selectFirst( "article" );
                        break;
                    case Statics.TYPE_HTM_CH_SSG:
                        jsoupDoc.select("div#social-share").remove();
                        jsoupDoc.select("div h1").remove();
                        // unwrap keeps the link text but removes the link elements around it.
                        if(jsoupDoc.select("div.publication-info a") != null)
                        {
                            //unwrap the links inside div.publication-info
                            jsoupDoc.select("div.publication-info a").unwrap();
                        }
                        article = jsoupDoc.selectFirst( "div#row-news-detail" );
                        // The link list is moved to the end of the detail row.
                        if( jsoupDoc.selectFirst( "ul.linklist" ) != null )
                        {
                            jsoupDoc.selectFirst( "ul.linklist" ).appendTo( article );
                        }
                        break;
                    default:
                        break;
                }
            } catch( Exception e )
            {
                // An exception in a station rule is logged; article keeps whatever was assigned
                // before it, and the fallback below runs only when that is still null.
                Utils.writeCachedLog( "FeedParser EXCEPTION PARSING JSOUPDOC " + e.getMessage() );
                e.printStackTrace();
            }
        }
        // The fallback needs a parsed document, so it never runs for TYPE_HTM_CH_SC; it wraps the
        // extracted content in a new p element whose base location is the connection's URL.
        if( article == null && jsoupDoc != null )
        {
            Log.e( "FeedParser", "***FIXME*** getArticle(): article is NULL. Starting \"ArticleTextExtractor\"" );
            article = new Element( "p" );
            article.setBaseUri( conn.getURL().toString() );
            ArticleTextExtractor extractor = new ArticleTextExtractor();
            // When the extractor returns null the result is an empty paragraph, not null.
            Node content = extractor.simpleExtractContentToNode( jsoupDoc );
            if( content != null )
            {
                article.appendChild( content );
            }
        }
        return article;
    }
}

package com.talvator.polizeibericht.IO;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talvator.polizeibericht.MeldungDetailFragment;
import com.talvator.polizeibericht.R;
import com.talvator.polizeibericht.classes.Dienststelle;
import com.talvator.polizeibericht.classes.EinzelMeldung;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.jsoup.nodes.Element;

/**
 * Fetches the article page of one report and parses its body. The result goes to the detail
 * fragment if it still shows that report: the body (null leaves the placeholder), or an error,
 * with the offer to delete the report when the page is gone (404/410).
 */
public class AsyncTextLoader extends AsyncTask<String, Void, Element> {

    public final WeakReference<Context> contextRef;
    public final Dienststelle newsroom;
    public final long storyId;
    public boolean pageGone = false;
    public boolean noConnection = false;

    public AsyncTextLoader(final Context context, final Dienststelle newsroom, final long storyId) {
        super();
        this.contextRef = new WeakReference<>(context);
        this.newsroom = newsroom;
        this.storyId = storyId;
    }

    @Override
    public Element doInBackground(final String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new HttpFetcher().openConnection(urls[0]);
            if (conn == null) {
                noConnection = true;
                return null;
            }
            return new DienststelleParser(newsroom).parseArticle(conn);
        } catch (HttpFetcher.PageGoneException e) {
            pageGone = true;
            return null;
        }
    }

    @Override
    public void onPostExecute(final Element article) {
        final Context context = contextRef.get();
        if (context instanceof AppCompatActivity) {
            // look if the detail fragment is showing this report
            Fragment frag = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(context.getResources().getString(R.string.frag_meldung_detail));
            if (frag instanceof MeldungDetailFragment) {
                MeldungDetailFragment fragment = (MeldungDetailFragment) frag;
                EinzelMeldung meldung = fragment.getmItem();
                if (meldung != null && meldung.getStoryId() == storyId && meldung.getNewsroomId() == newsroom.getNrid()) {
                    if (pageGone || noConnection) {
                        fragment.onTextLoaderFinishedWithError(pageGone);
                    } else {
                        fragment.onTextLoaderFinished(article);
                    }
                }
            }
        }
    }
}

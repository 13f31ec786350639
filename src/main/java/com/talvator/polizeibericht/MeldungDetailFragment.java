/*
 * Shows one police report on a detail screen: its title, its HTML body, a source link, the
 * newsroom logo, its images and a read-aloud button. onCreate loads the report and its media from
 * the database, using a row id passed in the arguments. onCreateView then takes one of two paths:
 * it shows stored text directly, or, when only a long URL is known, it starts a text loader and
 * leaves a loading string in the body. onTextLoaderFinished receives the fetched body element; it
 * shows and stores the text, collects images with rules chosen by the newsroom's custom id, marks
 * the report read and saves it. Logo and image loaders share one fixed thread pool, which is
 * created in onCreate and shut down in onDestroy, and each saved change is passed to the host
 * activity's listener.
 */
package com.talvator.polizeibericht;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.talvator.polizeibericht.IO.AsyncImageLoader;
import com.talvator.polizeibericht.IO.AsyncLogoLoader;
import com.talvator.polizeibericht.IO.AsyncTextLoader;
import com.talvator.polizeibericht.classes.Dienststelle;
import com.talvator.polizeibericht.classes.EinzelMeldung;
import com.talvator.polizeibericht.classes.Medium;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;

import helpers.MediumHelper;

import app.listeners.DeleteReportDialogListener;
import app.listeners.DismissOnlyClickListener;
import listeners.SpeakMeldungListener;
import listeners.ManualShareListener;

/**
 * A fragment showing the details of a single Meldung.
 */
public class MeldungDetailFragment extends Fragment {
    /**
     * The Meldung this fragment is presenting.
     */
    public EinzelMeldung meldung;
    /**
     * Host activity, cast to the interface in onAttach; notifyMeldungChanged calls it without a
     * null check, so it must be set before the report is changed.
     */
    public OnFragmentInteractionListener listener;
    /**
     * Created in onCreate only when an activity is present; it supplies preferences, network state
     * and srcset selection, and most callers check it for null first.
     */
    public Utils utils;
    /**
     * Newsroom row of the report, read in onCreateView; its custom id picks the logo source,
     * whether the teaser replaces the text, the source link form and the image rules in
     * onTextLoaderFinished.
     */
    public Dienststelle newsroom;
    /**
     * Logo view in the activity's toolbar, looked up in onCreateView; when it is found, loaded
     * logos go here and the fragment's own logo stays hidden.
     */
    public ImageView detailLogo;
    /**
     * Logo view inside the fragment layout, made visible only when the activity has no toolbar
     * logo; onLogoLoaderFinished uses it only if detailLogo is null.
     */
    public ImageView twoPaneLogo;
    /**
     * Database singleton from Datenbank.getInstance, set in onCreate; it loads the report, its
     * media and its newsroom and saves each change to the report.
     */
    public Datenbank database;
    /**
     * Stays null when onCreate returns early without an activity; loaders started on it in that
     * state have no pool to run on.
     */
    public ExecutorService executor;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MeldungDetailFragment() {
    }

    /**
     * Toggles reading aloud through the shared engine from Utils.getGlobalTts. If the engine is
     * idle, the title and the plain body are cut into chunks and queued; if it is speaking, it is
     * stopped, so a second press ends playback instead of restarting it.
     */
    public static void speakMeldung(MeldungDetailFragment fragment) {
        if (!Utils.getGlobalTts().isSpeaking()) {
            StringBuilder builder = new StringBuilder();
            builder.append(fragment.meldung.getTitle());
            builder.append(" ");
            // Safelist.none() strips every tag, and unescapeEntities turns entities such as &amp;
            // into plain characters. The engine therefore reads words, not markup.
            String body = Parser.unescapeEntities(Jsoup.clean(fragment.meldung.getText(), Safelist.none()), false);
            // The title and the body are separated by one space, so the text is never empty even
            // when both are empty strings.
            builder.append(body);
            String text = builder.toString();
            String[] message;
            int maxSplitSize;
            // Chunks stay 100 characters under the input limit the engine reports on API 18 and
            // later; older platforms use a fixed size of 1000 characters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                maxSplitSize = TextToSpeech.getMaxSpeechInputLength() - 100;
            else
                maxSplitSize = 1000;

            // Ceiling division gives the chunk count. With a reported limit of 4000, maxSplitSize
            // is 3900, and an 8000-character text gives (8000 + 3899) / 3900 = 3 chunks. Because
            // the text holds at least the separator space, there is always at least one chunk.
            int string_size = (text.length() + maxSplitSize - 1) / maxSplitSize;
            message = new String[string_size];

            // pos moves forward by maxSplitSize each round, and Math.min cuts the last chunk at
            // the text end: 8000 characters give the ranges 0 to 3900, 3900 to 7800 and 7800 to
            // 8000.
            for (int i = 0, pos = 0; i < string_size; i++) {
                message[i] = text.substring(pos, Math.min(text.length(), pos + maxSplitSize));
                pos += maxSplitSize;
            }

            // The first chunk uses QUEUE_FLUSH, which drops anything already queued on the shared
            // engine; later chunks use QUEUE_ADD, so they play in order behind it.
            int i = 0;
            for (String s : message) {
                if (i == 0)
                    Utils.getGlobalTts().speak(s, TextToSpeech.QUEUE_FLUSH, null);
                else
                    Utils.getGlobalTts().speak(s, TextToSpeech.QUEUE_ADD, null);
                i++;
            }
        } else {
            // Engine already speaking: it is stopped, and nothing new is queued.
            Utils.getGlobalTts().stop();
        }
    }

    /**
     * Puts a loaded logo into the toolbar logo if the activity has one, otherwise into the
     * fragment's own logo; if neither view was found, the bitmap is not shown.
     */
    public void onLogoLoaderFinished(Bitmap logo) {
        if (detailLogo != null)
            detailLogo.setImageBitmap(logo);
        else if (twoPaneLogo != null)
            twoPaneLogo.setImageBitmap(logo);
    }

    /**
     * Collects the report's media of type image and, if there are any, shows the progress bar and
     * starts an AsyncImageLoader on the shared pool with the screen metrics. It returns at once
     * for a null view, which getView gives once the fragment's view is gone.
     */
    public final void loadImageMedia(View view) {
        if (view == null) return;

        ArrayList<Medium> images = new ArrayList<>();

        // Walks the full media list of the report; only image entries reach the loader, while
        // audio, video and document entries are passed over without a message.
        for (Medium m : meldung.getmMedium()) {
            // skip audio and video files, only images should be displayed
            switch (m.getType()) {
                case "audio":
                case "video":
                    break;
                case "image":
                    images.add(m);
                    break;
                case "document":
                    // Do Nothing. We do not download or show document information at the moment
                    break;
                // An unexpected type is logged and not loaded; the loop then goes on with the next
                // medium.
                default:
                    Log.e("MeldungDetailFragment", "Error fetching media type, no known type: " + m.getType());
            }
        }

        // if there are images, load them
        if (images.size() > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The bar's maximum is computed from the full media list, not just the images
            // collected here; see setupDetailProgressBar.
            setupDetailProgressBar(true);

            AsyncImageLoader imageLoader = new AsyncImageLoader(getContext(), metrics, images);
            // Needs the executor from onCreate; the loader gets its own list of images, so later
            // changes to the report's media list do not reach this list.
            imageLoader.executeOnExecutor(executor);
        }
    }

    /**
     * Requires the host to implement OnFragmentInteractionListener; any other context makes
     * attaching fail with a ClassCastException that names the context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            this.setFragmentInteractionListener((OnFragmentInteractionListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an activity, utils, database and executor all stay null and no report is loaded.
        if (getActivity() == null) return;

        utils = new Utils(getContext());
        // get database before anything else

        database = Datenbank.getInstance(getActivity());

        // The argument key is the app package name plus a fixed suffix, so whoever builds the
        // arguments must form the same key for the row id.
        String storyRowIdMsg = getActivity().getPackageName() + ".STORY_ROWID_FOR_FRAGMENT";

        // Shared by the logo and image loaders of this fragment. At most six of them run at once.
        // onDestroy shuts it down.
        executor = Executors.newFixedThreadPool(6);

        // The report is read from the database only if none was assigned to the public field
        // beforehand, and only when the row id argument is present.
        if (meldung == null && getArguments() != null && getArguments().containsKey(storyRowIdMsg)) {
            // get meldung from database using the rowid given
            meldung = database.getEinzelMeldungByRowID(getArguments().getLong(storyRowIdMsg));

            if (meldung != null) {
                // Media rows are read separately and attached to the report, so loadImageMedia and
                // the progress bar maximum can use them later.
                meldung.setmMedium(database.getMediumByEinzelMeldung(meldung));
            } else {
                // Error getting Meldung from database
                Toast.makeText(getActivity(), getString(R.string.error_db_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loaders already started still finish; the pool's threads end after them.
        if (executor != null) executor.shutdown();
    }

    /**
     * Builds the detail view. With stored text, the body is shown at once and the stored images
     * start loading; without text but with a long URL, a text loader is started and the body waits
     * for onTextLoaderFinished. Without a report, the bare layout is returned, and when the
     * newsroom is missing only an error toast follows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        View rootView = inflater.inflate(R.layout.meldung_detail, container, false);
        ImageButton meldungTtsBtn = rootView.findViewById(R.id.meldung_detail_tts_btn);

        // Show the meldung text, if meldung is set
        if (meldung != null) {
            // Load toolbar Logo url
            if (getActivity() != null) {
                // This lookup decides the layout mode; a null result is treated below as the
                // two-pane case.
                detailLogo = getActivity().findViewById(R.id.detail_logo);
            }
            // get logo density
            DisplayMetrics logoDensityMetrics = new DisplayMetrics();
            // The screen density in dpi is handed to the logo loader together with the newsroom's
            // nrid.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(logoDensityMetrics);
            int logoDensity = logoDensityMetrics.densityDpi;

            TextView detailText = rootView.findViewById(R.id.detail_txt_body);

            if (detailText != null) {
                // Makes links inside the rendered HTML body tappable.
                detailText.setMovementMethod(LinkMovementMethod.getInstance());
            }

            if (utils != null && detailText != null) {
                // When the high-contrast preference is on, the body switches to the primary text
                // color; when it is off, the layout's color stays.
                if (utils.getBoolPref(R.string.config_key_high_contrast, R.bool.config_value_default_high_contrast)) {
                    detailText.setTextColor(getResources().getColor(R.color.primary_text));
                }
            }


            // A null newsroom skips the logo, the text, the header and the link and leads to the
            // database error toast at the end.
            newsroom = database.getDienststelle(meldung.getNewsroomId());

            if (newsroom != null) {
                // The activity has no toolbar logo, so the fragment shows its own logo view and a
                // share button wired to ManualShareListener.
                if (detailLogo == null) {// Probably we are in the two pane mode!


                    twoPaneLogo = rootView.findViewById(R.id.two_pane_logo);
                    if (twoPaneLogo != null) {
                        twoPaneLogo.setVisibility(android.view.View.VISIBLE);
                    }

                    View mShareBtn = rootView.findViewById(R.id.detail_manual_share);
                    if (mShareBtn != null) {
                        mShareBtn.setVisibility(android.view.View.VISIBLE);
                        mShareBtn.setOnClickListener(new ManualShareListener(this));
                    }

                }


                // For TYPE_HTM_DPA, the logo URL is built from Statics.PRESSEPORTAL_URL, the path
                // /download/logo/ and the report's newsroom id. Other newsrooms use their stored
                // logo URL, and an empty one means no logo is loaded at all.
                if (newsroom.getCustomId() == Statics.TYPE_HTM_DPA) {
                    AsyncLogoLoader logoLoader = new AsyncLogoLoader(getContext(),
                            logoDensity,
                            newsroom.getNrid());
                    logoLoader.executeOnExecutor(executor, Statics.PRESSEPORTAL_URL + "/download/logo/" + meldung.getNewsroomId());
                } else if (!newsroom.getLogoUrl().equals("")) {
                    AsyncLogoLoader logoLoader = new AsyncLogoLoader(getContext(),
                            logoDensity,
                            newsroom.getNrid());
                    logoLoader.executeOnExecutor(executor, newsroom.getLogoUrl());

                }

                // for this newsroom the teaser is used as the text
                if (newsroom.getCustomId() == Statics.TYPE_RSS_AUSTRIA_LANDESPOLIZEI) {
                    // After this the report has text, unless the teaser is null, so the branch
                    // below shows it directly instead of fetching. Marking it read here also makes
                    // the read check in that branch do nothing.
                    meldung.setText(meldung.getTeaser());

                    if (meldung.getRead() == null) {
                        meldung.setRead(Calendar.getInstance().getTime());
                        database.updateEinzelMeldung(meldung);
                        notifyMeldungChanged();
                    }
                }

                // Fetch path: there is no stored text, but there is a non-empty long URL. This
                // loader runs with plain execute, not on the fragment's pool.
                if (meldung.getText() == null &&
                        meldung.getUrlLong() != null &&
                        !meldung.getUrlLong().isEmpty()) {
                    AsyncTextLoader textLoader = new AsyncTextLoader(getContext(),
                            newsroom,
                            meldung.getStoryId());
                    textLoader.execute(meldung.getUrlLong());

                    if (detailText != null) {
                        // Placeholder until onTextLoaderFinished or onTextLoaderFinishedWithError
                        // replaces the body text.
                        detailText.setText(R.string.loading);
                    }
                } else {
                    // Direct path: the first opening sets the read time, saves the report and
                    // notifies the listener; later openings keep the stored time.
                    if (meldung.getRead() == null) {
                        meldung.setRead(Calendar.getInstance().getTime());
                        database.updateEinzelMeldung(meldung);
                        notifyMeldungChanged();
                    }
                    // Set text
                    if (detailText != null) {
                        detailText.setText(Html.fromHtml(meldung.getText()));
                    }

                    // Images already stored with the meldung are shown directly. In the fetch path
                    // they are scraped from the page instead. The loading starts once the view is
                    // attached, so that the progress bar can be found and shown.
                    rootView.post(() -> loadImageMedia(rootView));
                    // show tts button
                    if (utils != null && meldungTtsBtn != null) {
                        // The TTS button appears only when the speech preference is on; on the
                        // fetch path this is decided later, in onTextLoaderFinished.
                        if (utils.getBoolPref(R.string.config_key_tts,
                                R.bool.config_value_default_tts)) {
                            meldungTtsBtn.setVisibility(android.view.View.VISIBLE);
                        } else {
                            meldungTtsBtn.setVisibility(android.view.View.GONE);
                        }
                    }
                }

                // Set header text view
                TextView detailHeader = rootView.findViewById(R.id.detail_txt_header);
                // The title goes into the fragment header and, when the activity has one, into its
                // collapsing toolbar.
                detailHeader.setText(meldung.getTitle());

                if (getActivity() != null) {
                    CollapsingToolbarLayout appBarLayout = getActivity().findViewById(R.id.toolbar_layout);
                    if (appBarLayout != null) {
                        appBarLayout.setTitle(meldung.getTitle());
                    }
                }

                // Every newsroom type except TYPE_RSS_AUSTRIA_LANDESPOLIZEI gets a tappable source
                // link below the text.
                if (newsroom.getCustomId() != Statics.TYPE_RSS_AUSTRIA_LANDESPOLIZEI) {
                    // Show link
                    TextView mSource = rootView.findViewById(R.id.link_detail);
                    String sourceString;

                    // TYPE_HTM_CH_SC builds the page address from a fixed pattern around the story
                    // id; every other newsroom links to the report's long URL.
                    if (newsroom.getCustomId() == Statics.TYPE_HTM_CH_SC) {
                        sourceString =
                                "<a href=\"https://shpol.ch/CMS/Webseite/Schaffhauser-Polizei-"
                                        + meldung.getStoryId()
                                        + "-DE.html\">"
                                        + getString(R.string.quelle_der_meldung) + "</a>";
                    } else {
                        sourceString = "<a href=\"" + meldung.getUrlLong() + "\">" + getString(R.string.quelle_der_meldung) + "</a>";

                    }

                    // Without a LinkMovementMethod, the anchor built above would be drawn but
                    // would not respond to taps.
                    mSource.setMovementMethod(LinkMovementMethod.getInstance());
                    mSource.setText(Html.fromHtml(
                            sourceString));
                }

                // The click handler is attached only when the shared engine exists, so without an
                // engine a visible button does nothing.
                if (meldungTtsBtn != null && utils != null && Utils.getGlobalTts() != null) {
                    meldungTtsBtn.setOnClickListener(new SpeakMeldungListener(this));
                }
            } else {
                // Error getting Meldung newsroom from database
                Toast.makeText(getActivity(), getString(R.string.error_db_failed), Toast.LENGTH_LONG).show();
            }

        }
        return rootView;
    }


    /**
     * Receives the fetched article body. It makes links absolute, then shows and stores the body
     * without images. It collects image media using a rule set picked by newsroom.getCustomId(),
     * loads them if any were found, marks the report read, saves it and sets the TTS button from
     * the preference. A null element leaves everything unchanged.
     */
    public void onTextLoaderFinished(Element messageText) {
        TextView text = null;
        View rView = getView();

        if (rView != null) {
            text = rView.findViewById(R.id.detail_txt_body);
        }

        if (messageText != null) {
            ArrayList<Medium> images = new ArrayList<>();

            // Each href is replaced by its abs:href form, so links still work once the text leaves
            // its page; values that start with javascript are kept as they are.
            for (Element node : messageText.getElementsByAttribute("href")) {
                if (!node.attr("href").startsWith("javascript")) {
                    node.attr("href", node.attr("abs:href"));
                }
            }

            // Images are removed only from a clone; the original messageText keeps its img tags,
            // which several of the newsroom rules below select.
            Element strippedText = messageText.clone();
            strippedText.getElementsByTag("img").remove();
            // outerHtml keeps the root element itself. This is the form saved as the report text,
            // so the next opening takes the direct path with no fetch.
            String messageHtml = strippedText.outerHtml();

            if (text != null) {
                // Set text
                text.setText(Html.fromHtml(messageHtml));
            }

            // Add the previous text and add it to the particular meldung element
            meldung.setText(messageHtml);

            // The host used to build image URLs comes from the owner document's base URI, or from
            // the element's own base URI when it has no document; a malformed URI leaves url null
            // and host empty.
            URL url = null;

            try {
                Element doc = messageText.ownerDocument();

                if (doc != null) {
                    url = new URL(doc.baseUri());
                } else {
                    url = new URL(messageText.baseUri());
                }
            } catch (MalformedURLException e) {
                // just in case we cant figure out the host
                e.printStackTrace();
            }

            String host;

            if (url != null) {
                host = url.getHost();
            } else {
                host = "";
            }

            // One rule set per newsroom type. Each image found becomes a Medium of type image with
            // mime image/jpg and the report's story id. A type without a case adds nothing, so the
            // stored media stay.
            switch (newsroom.getCustomId()) {
                case Statics.TYPE_HTM_BAYERN:
                    for (Element link : messageText.select("bp-image, bp-galimg")) {
                        String jsonAttrString = link.attr("image");

                        try {
                            JSONObject jsonAttr = new JSONObject(jsonAttrString);

                            if (jsonAttr.has("xl")) {
                                String src = "https://" + host + jsonAttr.getString("xl");

                                Medium m = new Medium();
                                m.setStory_id(meldung.getStoryId());
                                m.setNewsroom_id(meldung.getNewsroomId());
                                m.setUrl(src);
                                m.setMime("image/jpg");
                                m.setType("image");

                                images.add(m);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case Statics.TYPE_HTM_DPA:
                    for (Element link : messageText.getElementsByClass("story-media-item")) {
                        // Takes the resolved href of the anchors inside each story-media-item
                        // element; select returns the first matching anchor's value, or an empty
                        // string if there is none.
                        String src = link.select("a").attr("abs:href");

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        m.setNewsroom_id(meldung.getNewsroomId());
                        m.setUrl(src);
                        m.setMime("image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_BRANDENBURG:

                    // Prefers every img in pbb-slides; otherwise it uses img elements in
                    // pbb-article that carry both src and id. If neither exists, imgs stays null
                    // and no image is added.
                    Elements imgs = null;

                    if (messageText.getElementById("pbb-slides") != null) {
                        imgs = messageText.getElementById("pbb-slides").select("img");
                    } else if (messageText.getElementById("pbb-article") != null
                            && messageText.getElementById("pbb-article").select("img[src][id]").size() > 0) {
                        imgs = messageText.getElementById("pbb-article").select("img[src][id]");
                    }

                    if (imgs != null) {
                        for (Element link : imgs) {
                            Medium m = new Medium();
                            m.setStory_id(meldung.getStoryId());
                            // These cases set the story id themselves and pass the report, the new
                            // medium, the element, the attribute key and the mime to
                            // MediumHelper.fillFromAttribute for the remaining fields.
                            MediumHelper.fillFromAttribute(meldung, m, link, "abs:src", "image/jpg");
                            m.setType("image");

                            images.add(m);
                        }
                    }
                    break;
                case Statics.TYPE_HTM_SACHSEN_ANHALT:
                    // Only the first source inside each picture is used, and it is skipped unless
                    // its srcset passes URLUtil.isValidUrl.
                    for (Element link : messageText.select("picture")) {
                        Element source = link.select("source").first();

                        if (source == null || !URLUtil.isValidUrl(source.attr("srcset"))) continue;

                            Medium m = new Medium();
                            m.setStory_id(meldung.getStoryId());
                            m.setNewsroom_id(meldung.getNewsroomId());
                            m.setUrl(source.attr("srcset"));
                            m.setMime("image/jpg");
                            m.setType("image");

                            images.add(m);

                    }
                    break;

                case Statics.TYPE_HTM_CH_SC:
                case Statics.TYPE_RSS_INT_EUROPOL:
                    for (Element link : messageText.select("a.atsimage")) {
                        // In jsoup, hasAttr with the abs: prefix is false when the attribute is
                        // missing or cannot be resolved to an absolute URL, so such anchors are
                        // skipped, here and in the cases below that use the same check.
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_HTM_AUSTRIA_BK_FAHNDUNG:
                    // Anchors nested anywhere inside figure elements.
                    for (Element link : messageText.select("figure a")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_TI:
                    // Anchors inside list items whose href contains .png, .jpg or .jpeg, in any
                    // letter case.
                    for (Element link : messageText.select("li a[href~=(?i)\\.(png|jpe?g)]")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_FEDPOL:
                    // There is no abs check here: each anchor directly in an item of
                    // ul.list-unstyled whose href contains an image extension is added.
                    for (Element link : messageText.select("ul.list-unstyled > li > a[href~=(?i)\\.(png|jpe?g)]")) {
                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_HTM_AUSTRIA_WIEN_FAHNDUNG:
                    for (Element link : messageText.select("div.bild_gesamt_artikel a")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_BERLIN:
                    // Two sources are added one after the other: gallery and colorbox anchors by
                    // their resolved href, then list images by their data-orig attribute resolved
                    // to absolute form.
                    for (Element link : messageText.select("a[href].gallery.colorbox,a[href].picsgallery")) {
                        String src = link.attr("abs:href");

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        m.setNewsroom_id(meldung.getNewsroomId());
                        m.setUrl(src);
                        m.setMime("image/jpg");
                        m.setType("image");

                        images.add(m);
                    }

                    for (Element link : messageText.select("li div.image__image img[data-orig]")) {
                        String src = link.attr("abs:data-orig");

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        m.setNewsroom_id(meldung.getNewsroomId());
                        m.setUrl(src);
                        m.setMime("image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_ZOLLAMT:
                    // Load a bigger resolution; the image names differ between the slide gallery
                    // and the pictures in the text itself
                    Elements all_links;

                    // With a slide gallery, each slide image's src has blob=wide swapped for
                    // blob=normal. Otherwise the right-floated picture paragraphs are used.
                    if (!messageText.select(".slide").isEmpty()) {
                        all_links = messageText.select(".slide > a > img ");

                        for (Element link : all_links) {
                            String src = link.attr("abs:src");
                            String wide = "blob=wide";
                            String normal = "blob=normal";

                            src = src.replace(wide, normal);

                            Medium m = new Medium();
                            m.setStory_id(meldung.getStoryId());
                            m.setNewsroom_id(meldung.getNewsroomId());
                            m.setUrl(src);
                            m.setMime("image/jpg");
                            m.setType("image");

                            images.add(m);
                        }
                    } else {
                        all_links = messageText.select("p.picture.rechts");

                        for (Element link : all_links) {
                            String img;

                            // A loupe link is preferred, with blob=normal in its href becoming
                            // blob=poster; without one, the img src gets the same wide-to-normal
                            // swap as in the gallery.
                            if (!link.select("a.loupe").isEmpty()) {
                                img = link.select("a.loupe").attr("abs:href").replace("blob=normal", "blob=poster");
                            } else {
                                img = link.select("img").attr("abs:src").replace("blob=wide", "blob=normal");
                            }

                            Medium m = new Medium();
                            m.setStory_id(meldung.getStoryId());
                            m.setNewsroom_id(meldung.getNewsroomId());
                            m.setUrl(img);
                            m.setMime("image/jpg");
                            m.setType("image");

                            images.add(m);
                        }
                    }
                    break;
                case Statics.TYPE_RSS_DE_FD_HN:
                    for (Element link : messageText.select("a[data-type='image']")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_DE_FD_MUH:
                    for (Element link : messageText.select("a.ngg-fancybox")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_DE_FW_BERLIN:
                    for (Element link : messageText.select("div.mediaelement.mediaelement-image a")) {
                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_HTM_CH_AG:
                    for (Element link : messageText.select("picture > source")) {
                        if (!link.hasAttr("srcset"))
                            continue;

                        String src = "https://" + host + utils.getBiggestSrcSeturl(link.attr("srcset"));

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        m.setNewsroom_id(meldung.getNewsroomId());
                        m.setUrl(src);
                        m.setMime("image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_BS:
                    for (Element link : messageText.select("dl dt a")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_FR:
                    for (Element link : messageText.select("a[data-fancybox=gallery]")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_GE:
                    for (Element link : messageText.select("figure > picture > source:nth-child(1)")) {
                        if (!link.hasAttr("abs:srcset"))
                            continue;

                        String[] all_src = link.attr("abs:srcset").split(",");
                        String src = "https://" + host + all_src[all_src.length - 1].trim().split(" ")[0];

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        m.setNewsroom_id(meldung.getNewsroomId());
                        m.setUrl(src);
                        m.setMime("image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_SACHSEN:
                    // The [class=...] selectors match only when the class attribute is exactly
                    // floatl or trail-left. The images directly inside the first kind are added by
                    // src, then the anchors directly inside the second kind by href.
                    for (Element link : messageText.select("div[class=floatl]>img")) {
                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:src", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }

                    for (Element link : messageText.select("div[class=trail-left]>a")) {
                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_NE:
                    // First every anchor whose href contains an image extension is added, then
                    // every img that is a direct child of a paragraph; both loops skip values that
                    // cannot be made absolute.
                    for (Element link : messageText.select("a[href~=(?i)\\.(png|jpe?g)]")) {
                        if (!link.hasAttr("abs:href"))
                            continue;
                        String src = link.attr("abs:href");

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        m.setNewsroom_id(meldung.getNewsroomId());
                        m.setUrl(src);
                        m.setMime("image/jpg");
                        m.setType("image");

                        images.add(m);
                    }

                    for (Element link : messageText.select("p > img")) {
                        if (!link.hasAttr("abs:src"))
                            continue;
                        String src = link.attr("abs:src");

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        m.setNewsroom_id(meldung.getNewsroomId());
                        m.setUrl(src);
                        m.setMime("image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_JU:
                    // Zoom anchors inside paragraphs of class photoBox.
                    for (Element link : messageText.select("p.photoBox a.zoom")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_GR:
                    for (Element link : messageText.select("figure.PublishingPageImage a")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_VA:
                    for (Element link : messageText.select("figure img")) {
                        if (!link.hasAttr("abs:srcset"))
                            continue;

                        // The last srcset entry is taken as the biggest, and its URL is the part
                        // before the first space after trimming: a srcset of x/a.jpg 480w, x/b.jpg
                        // 960w gives x/b.jpg.
                        String[] all_src = link.attr("abs:srcset").split(",");
                        String biggest_src = all_src[all_src.length - 1];

                        if (biggest_src != null && !biggest_src.isEmpty()) {
                            String[] parts = biggest_src.trim().split(" ");
                            biggest_src = parts[0];

                            Medium m = new Medium();
                            m.setStory_id(meldung.getStoryId());
                            m.setNewsroom_id(meldung.getNewsroomId());
                            m.setUrl(biggest_src);
                            m.setMime("image/jpg");
                            m.setType("image");

                            images.add(m);
                        }
                    }
                    break;
                case Statics.TYPE_HTM_AUSTRIA_BMI_BFA_BK:
                    for (Element link : messageText.select("a[data-lightbox='images']")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;

                case Statics.TYPE_HTM_CH_AR:
                    for (Element link : messageText.select("div.image a")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_TH:
                    // Every img anywhere under main whose src resolves to an absolute URL.
                    for (Element link : messageText.select("main img")) {
                        if (!link.hasAttr("abs:src")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:src", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_AI:
                case Statics.TYPE_RSS_CH_BL:
                    // Anchors in imageContainer are preferred; the img src values there are used
                    // only when no such anchor exists at all.
                    if (!messageText.select("div.imageContainer a").isEmpty()) {
                        for (Element link : messageText.select("div.imageContainer a")) {
                            if (!link.hasAttr("abs:href")) continue;

                            Medium m = new Medium();
                            m.setStory_id(meldung.getStoryId());
                            MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                            m.setType("image");

                            images.add(m);
                        }
                    } else
                        for (Element link : messageText.select("div.imageContainer img")) {
                            if (!link.hasAttr("abs:src")) continue;

                            Medium m = new Medium();
                            m.setStory_id(meldung.getStoryId());
                            MediumHelper.fillFromAttribute(meldung, m, link, "abs:src", "image/jpg");
                            m.setType("image");

                            images.add(m);
                        }
                    break;
                case Statics.TYPE_HTM_CH_NI:
                    for (Element link : messageText.select("div.icms-picture-container source")) {
                        if (!link.hasAttr("srcset"))
                            continue;

                        // Same last-entry srcset rule as TYPE_RSS_CH_VA, but on the raw attribute,
                        // so the URL is kept as the page wrote it.
                        String[] all_src = link.attr("srcset").split(",");
                        String biggest_src = all_src[all_src.length - 1];

                        if (biggest_src != null && !biggest_src.isEmpty()) {
                            String[] parts = biggest_src.trim().split(" ");
                            biggest_src = parts[0];

                            Medium m = new Medium();
                            m.setStory_id(meldung.getStoryId());
                            m.setNewsroom_id(meldung.getNewsroomId());
                            m.setUrl(biggest_src);
                            m.setMime("image/jpg");
                            m.setType("image");

                            images.add(m);
                        }
                    }
                    break;
                case Statics.TYPE_HTM_CH_BE:
                    // Images in figures marked data-testid=image; the same raw last-entry srcset
                    // rule applies.
                    for (Element link : messageText.select("figure[data-testid=image] img")) {
                        if (!link.hasAttr("srcset"))
                            continue;

                        String[] all_src = link.attr("srcset").split(",");
                        String biggest_src = all_src[all_src.length - 1];

                        if (biggest_src != null && !biggest_src.isEmpty()) {
                            String[] parts = biggest_src.trim().split(" ");
                            biggest_src = parts[0];

                            Medium m = new Medium();
                            m.setStory_id(meldung.getStoryId());
                            m.setNewsroom_id(meldung.getNewsroomId());
                            m.setUrl(biggest_src);
                            m.setMime("image/jpg");
                            m.setType("image");

                            images.add(m);
                        }
                    }
                    break;
                case Statics.TYPE_HTM_CH_LZ:
                    for (Element link : messageText.select("a[href~=(?i)\\.(png|jpe?g)]")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_HTM_CH_SG:
                    for (Element link : messageText.select("div.row img")) {
                        if (!link.hasAttr("abs:src")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:src", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_HTM_CH_SY:
                    for (Element link : messageText.select("div.news-content img")) {
                        // Takes the data-dam-original-url attribute, resolved to absolute form,
                        // instead of src.
                        if (!link.hasAttr("abs:data-dam-original-url")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:data-dam-original-url", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_HTM_CH_ZU:
                    for (Element link : messageText.select("a.mdl-image-figure__download")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_SZ:
                    // Only anchors with class downloadlink whose href contains an image extension
                    // are used; there is no abs check.
                    for (Element link : messageText.select("a[href~=(?i)\\.(png|jpe?g)].downloadlink")) {
                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_LS:
                    for (Element link : messageText.select("a.icon-download")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_HTM_CH_WT:
                    // Links inside the sortable title cells of a table.
                    for (Element link : messageText.select("td.column-sortable_title > span > a")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_HTM_CH_SSG:
                    for (Element link : messageText.select("li.download a")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_VL:
                    for (Element link : messageText.select("a[data-elementor-open-lightbox=\"yes\"]")) {
                        // Uses the raw href, not resolved against the base URI, unlike the other
                        // MediumHelper cases.
                        if (!link.hasAttr("href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_RSS_CH_ZG:
                    for (Element link : messageText.select("a.colorboxLink")) {
                        if (!link.hasAttr("abs:href")) continue;

                        Medium m = new Medium();
                        m.setStory_id(meldung.getStoryId());
                        MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                        m.setType("image");

                        images.add(m);
                    }
                    break;
                case Statics.TYPE_HTM_CH_OB:
                case Statics.TYPE_HTM_CH_UR:
                    // Linked figures are preferred; when there are none, each source in a figure
                    // picture contributes its last srcset entry, as for TYPE_RSS_CH_VA.
                    if (!messageText.select("figure a").isEmpty()) {
                        for (Element link : messageText.select("figure a")) {

                            if (!link.hasAttr("abs:href"))
                                continue;

                            Medium m = new Medium();
                            m.setStory_id(meldung.getStoryId());
                            MediumHelper.fillFromAttribute(meldung, m, link, "abs:href", "image/jpg");
                            m.setType("image");

                            images.add(m);
                        }
                    } else {
                        for (Element link : messageText.select("figure picture source")) {
                            if (!link.hasAttr("srcset"))
                                continue;

                            String[] all_src = link.attr("srcset").split(",");
                            String biggest_src = all_src[all_src.length - 1];

                            if (biggest_src != null && !biggest_src.isEmpty()) {
                                String[] parts = biggest_src.trim().split(" ");
                                biggest_src = parts[0];

                                Medium m = new Medium();
                                m.setStory_id(meldung.getStoryId());
                                m.setNewsroom_id(meldung.getNewsroomId());
                                m.setUrl(biggest_src);
                                m.setMime("image/jpg");
                                m.setType("image");

                                images.add(m);
                            }
                        }
                    }
                    break;

            }

            // Images found here replace the media list read from the database, and loading starts
            // only if the view still exists.
            if (images.size() > 0) {
                meldung.setmMedium(images);
                loadImageMedia(getView());
            }

            // Unlike onCreateView, this sets the read time on every successful load, replacing an
            // earlier one; the report with its new text is then saved and announced to the
            // listener.
            meldung.setRead(Calendar.getInstance().getTime());
            database.updateEinzelMeldung(meldung);
            notifyMeldungChanged();

            // Without utils or a view, the TTS button keeps the visibility the layout gave it.
            if (utils == null || rView == null) return;

            ImageButton meldungTtsBtn = rView.findViewById(R.id.meldung_detail_tts_btn);
            if (meldungTtsBtn != null) {
                if (utils.getBoolPref(R.string.config_key_tts, R.bool.config_value_default_tts)) {
                    meldungTtsBtn.setVisibility(android.view.View.VISIBLE);
                } else {
                    meldungTtsBtn.setVisibility(android.view.View.GONE);
                }
            }

        }
    }

    /**
     * Handles a failed text load. With a network, it shows a generic error toast and, when the
     * flag is set, a dialog whose positive button hands this fragment to
     * DeleteReportDialogListener. Without a network, it shows a no-network toast. In every case
     * the loading placeholder becomes an error string.
     */
    public void onTextLoaderFinishedWithError(boolean showNetworkFaultBar) {
        TextView txt_body = null;
        View rView = getView();

        if (rView != null) {
            txt_body = rView.findViewById(R.id.detail_txt_body);
        }

        // Null utils counts as offline here, so the no-network toast is shown.
        if (utils != null && utils.isNetworkConnected()) {
            Toast.makeText(getActivity(), getString(R.string.error_get_meldung), Toast.LENGTH_LONG).show();

            if (showNetworkFaultBar) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.dialog_title_article_4xx));
                builder.setMessage(getResources().getString(R.string.dialog_msg_article_4xx));
                builder.setNegativeButton(getResources().getString(R.string.global_dlg_close), DismissOnlyClickListener.instance);
                builder.setPositiveButton(getResources().getString(R.string.global_dlg_delete), new DeleteReportDialogListener(this));
                builder.show();
            }

        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }

        if (txt_body != null) {
            txt_body.setText(R.string.error_loading);
        }
    }

    /**
     * Shows or hides the detail progress bar. Showing fades it in over 300 ms within the
     * activity's lytProgress group and sets the maximum to ten per medium plus ten, so three media
     * give (3 + 1) * 10 = 40. The count covers the whole media list, including audio, video and
     * document entries.
     */
    public void setupDetailProgressBar(boolean is_visibile) {
        ProgressBar progressBar = null;
        View view = getView();

        if (view != null) {
            progressBar = view.findViewById(R.id.detailProgress);
        }


        if (progressBar != null) {
            // The fade and the new maximum apply only when showing with an activity present;
            // hiding only sets the bar to GONE.
            if (is_visibile && getActivity() != null) {
                Transition fade = new Fade();
                fade.setDuration(300L);
                fade.addTarget(R.id.detailProgress);

                ViewGroup progressMainLayout = getActivity().findViewById(R.id.lytProgress);
                TransitionManager.beginDelayedTransition(progressMainLayout, fade);

                progressBar.setMax((getmItem().getmMedium().size() + 1) * 10);
            }

            progressBar.setVisibility(is_visibile ? android.view.View.VISIBLE : android.view.View.GONE);
        }

    }

    /**
     * Animates the bar to count * 10 over 600 ms, matching the ten-per-step maximum: with a
     * maximum of 40, count 2 shows 20. It does nothing once the view is gone.
     */
    public void updateProgress(int count) {
        if (getView() == null) return;

        View progressBar = getView().findViewById(R.id.detailProgress);

        if (progressBar != null) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", count * 10);
            animation.setDuration(600);

            animation.start();
        }
    }

    /**
     * Passes the current report to the host listener; it relies on onAttach having set the
     * listener.
     */
    public final void notifyMeldungChanged() {
        listener.onMeldungChanged(meldung);
    }

    public OnFragmentInteractionListener getFragmentInteractionListener() {
        return listener;
    }

    /**
     * Returns the same object as the public meldung field, which may still be null if the database
     * lookup failed.
     */
    public EinzelMeldung getmItem() {
        return meldung;
    }

    /**
     * Called from onAttach with the host activity; it replaces any listener set before.
     */
    public void setFragmentInteractionListener(OnFragmentInteractionListener fragmentInteractionListener) {
        listener = fragmentInteractionListener;
    }
}

package helpers;

import com.talvator.polizeibericht.classes.EinzelMeldung;
import com.talvator.polizeibericht.classes.Medium;

import org.jsoup.nodes.Element;

public final class MediumHelper {
    /**
     * Fills a scraped image medium: newsroom of the report, URL from the link's attribute, mime.
     */
    public static void fillFromAttribute(EinzelMeldung meldung, Medium m, Element link, String attrKey, String mime) {
        m.setNewsroom_id(meldung.getNewsroomId());
        m.setUrl(link.attr(attrKey));
        m.setMime(mime);
    }
}

package com.talvator.polizeibericht;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * Generic main-text extraction for article pages without a layout of their own: the element
 * whose direct paragraphs hold the most text is taken as the article body.
 */
public class ArticleTextExtractor {

    /**
     * Returns the element with the most paragraph text, or null when the page has no paragraph
     * with text.
     */
    public Node simpleExtractContentToNode(Document doc) {
        if (doc == null) return null;
        Element best = null;
        int bestLength = 0;
        for (Element p : doc.select("p")) {
            Element parent = p.parent();
            if (parent == null) continue;
            int length = 0;
            for (Element child : parent.children()) {
                if (child.tagName().equals("p")) length += child.text().length();
            }
            if (length > bestLength) {
                best = parent;
                bestLength = length;
            }
        }
        return best;
    }
}

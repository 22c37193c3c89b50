/*
 * Converts Markdown to sanitized HTML and builds a table of contents from it. Flexmark parses and
 * renders the text, and jsoup then cleans the result. getToc reparses that cleaned HTML, gives
 * each heading an id, and returns the body HTML together with a list of heading entries.
 */
package io.github.zalrevia.spq.core.util;

import cn.hutool.core.util.StrUtil;

import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.profile.pegdown.Extensions;
import com.vladsch.flexmark.profile.pegdown.PegdownOptionsAdapter;
import com.vladsch.flexmark.util.ast.Node;
import com.vladsch.flexmark.util.data.DataHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;

public class MarkDownUtil {

    /**
     * The parser and renderer share this one option set, so rendering supports the same extensions
     * that parsing recognised.
     */
    private final static DataHolder options = PegdownOptionsAdapter.flexmarkOptions(true, Extensions.ALL);
    final static Parser parser = Parser.builder(options).build();
    final static HtmlRenderer renderer = HtmlRenderer.builder(options).build();
    /**
     * Keeping id and class on all tags lets heading ids survive cleaning, which getToc relies on
     * for its anchors.
     */
    private final static Safelist htmlSafelist = Safelist.relaxed()
        .addAttributes(":all", "id", "class")
        .addAttributes("a", "name");

    public static String mk2Html(String mk) {
        Node document = parser.parse(mk);
        return Jsoup.clean(renderer.render(document), htmlSafelist);
    }

    /**
     * 生成TOC
     */
    public static Map<String, Object> getToc(String mk) {
        String html = mk2Html(mk);
        List<Map<String, Object>> tocs = new ArrayList<>();
        Document doc = Jsoup.parse(html, "", org.jsoup.parser.Parser.htmlParser());
        // Only headings that are direct children of body match, so headings inside lists or
        // blockquotes get no entry.
        Elements hs = doc.select("body>h1, body>h2, body>h3, body>h4, body>h5, body>h6");
        for (int i = 0; i < hs.size(); i++) {
            Element element = hs.get(i);
            String tagName = element.tagName().toLowerCase();
            String text = element.text();
            String id = element.attr("id");
            if (StrUtil.isBlank(id)) {
                // The index counts all matched headings, so a third heading h2 with no id becomes
                // toc_h2_2.
                id = "toc_" + tagName + "_" + i;
            } else if (StrUtil.startWith(id, "#")) {
                // A leading hash is dropped, so #intro becomes intro.
                id = StrUtil.subAfter(id, "#", false);
            }
            // The id is written back so the returned HTML has anchors matching the toc ids.
            element.attr("id", id);
            Map<String, Object> toc = new HashMap<>();
            toc.put("className", "toc-" + tagName);
            toc.put("id", id);
            toc.put("text", text);
            tocs.add(toc);
        }
        Element body = doc.getElementsByTag("body").get(0);

        Map<String, Object> result = new HashMap<>();
        // Only the body's inner HTML is returned, without the html and head wrapper that jsoup
        // adds.
        result.put("html", body.html());
        result.put("toc", tocs);
        return result;
    }

}

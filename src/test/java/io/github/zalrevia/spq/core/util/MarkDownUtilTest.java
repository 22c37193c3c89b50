/*
 * JUnit 4 tests for MarkDownUtil. One test checks that mk2Html turns Markdown headings and tables
 * into HTML while stripping script elements and event-handler attributes. Two tests check getToc,
 * which returns a map with a "toc" list of heading entries and the rendered "html" string.
 */
package io.github.zalrevia.spq.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MarkDownUtilTest {

    @Test
    public void mk2HtmlRendersAndCleans() {
        String html = MarkDownUtil.mk2Html("# T\n\n| a | b |\n|---|---|\n| 1 | 2 |\n\n"
            + "<script>alert(1)</script><img src=\"https://e.com/x.png\" onerror=\"alert(1)\">");
        assertTrue(html.contains("<h1><a id=\"t\">T</a></h1>"));
        assertTrue(html.contains("<td>1</td>"));
        assertTrue(html.contains("<img src=\"https://e.com/x.png\">"));
        // The bare word is searched, so neither the opening nor the closing script tag may remain.
        assertFalse(html.contains("script"));
        assertFalse(html.contains("onerror"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getTocListsHeadings() {
        Map<String, Object> result = MarkDownUtil.getToc("# One\n\ntext\n\n## Two");
        List<Map<String, Object>> toc = (List<Map<String, Object>>) result.get("toc");
        assertEquals(2, toc.size());
        assertEquals("toc-h1", toc.get(0).get("className"));
        assertEquals("One", toc.get(0).get("text"));
        assertEquals("toc-h2", toc.get(1).get("className"));
        // The generated id must appear on the matching h2, tying each list entry to its anchor.
        assertTrue(((String) result.get("html")).contains("<h2 id=\"" + toc.get(1).get("id") + "\">"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getTocIdRules() {
        Map<String, Object> result = MarkDownUtil.getToc(
            "> # Quoted\n\n# Plain\n\n<h2 id=\"#hash\">H</h2>\n\n<h3 id=\"keep\">K</h3>\n");
        List<Map<String, Object>> toc = (List<Map<String, Object>>) result.get("toc");
        // Four headings yield three entries, so the blockquoted one is expected to be skipped. The
        // first id is then generated from level and index, a leading '#' is dropped and an
        // explicit id is kept.
        assertEquals(3, toc.size());
        assertEquals("toc_h1_0", toc.get(0).get("id"));
        assertEquals("hash", toc.get(1).get("id"));
        assertEquals("keep", toc.get(2).get("id"));
        // The trimmed id is also written back into the rendered heading, not only into the list.
        assertTrue(((String) result.get("html")).contains("<h2 id=\"hash\">"));
    }
}

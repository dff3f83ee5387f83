package com.zenravia.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenravia.WspTestSite;

import org.junit.Test;

/**
 * The sample site's search page answers from the index the search module builds at start.
 */
public class SearchTest {

    @Test
    public void searchPageListsMatchingPages() throws Exception {
        try (WspTestSite site = new WspTestSite()) {
            String page = site.get("/search.html?query=velocity");
            assertEquals(200, site.status);
            assertTrue(page, page.contains("1 pages found"));
            assertTrue(page, page.contains("<a href=\"/index.html\">Welcome</a>"));

            // a page that needs a view permission is not indexed
            page = site.get("/search.html?query=logged");
            assertTrue(page, page.contains("1 pages found"));
            assertFalse(page, page.contains("/private/index.html"));
        }
    }
}

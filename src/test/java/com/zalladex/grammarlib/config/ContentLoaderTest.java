/*
 * Checks that the content loader reads the English sample content (category descriptors, test
 * classes, games, apps, question sets, groups, learn pages and attachments) and returns null for
 * any code or id it does not know.
 */
package com.zalladex.grammarlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalladex.grammarlib.model.QuestionSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sample content in assets/tests/en through the loader. */
@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {

    @Test
    public void loadsContentOfTheAppLanguage() {
        // The cache is invalidated first so the counts below come from the content files rather
        // than from whatever an earlier test left loaded.
        ContentLoader.invalidate();
        // Every count and code below belongs to the tests/en/ folder; if the app language changes,
        // the path and all these expectations change with it.
        assertEquals("tests/en/", LangManager.getInstance().getContentFilesPath());
        assertEquals(2, ContentLoader.getQuestionCategoryDescriptor().size());
        assertEquals(2, ContentLoader.getTestClass().size());
        assertEquals(1, ContentLoader.getGames().size());
        assertNotNull(ContentLoader.getApps());

        QuestionSet qs = ContentLoader.loadQuestionSetFromCode("en_articles");
        assertEquals(5, qs.getItems().size());
        assertEquals("en_articles", qs.getItems().get(0).getQuestionSetCode());
        // A second load of the same code returns the very same object, so question sets are kept
        // by code after the first load instead of being rebuilt.
        assertSame(qs, ContentLoader.loadQuestionSetFromCode("en_articles"));
        assertEquals("Articles and nouns", ContentLoader.getQuestionSetDescriptorFromCode("en_articles").getCategory());
        assertEquals(2, ContentLoader.getQuestionSetGroupById(2, 0).getItems().size());

        assertTrue(ContentLoader.getLearnByCode("en_present_simple").getLearnHTML().contains("Present simple"));
        assertTrue(ContentLoader.getAttachementById(1).getAttachment().startsWith("<svg"));
    }

    @Test
    public void unknownEntriesGiveNull() {
        assertNull(ContentLoader.loadQuestionSetFromCode("no_such_set"));
        assertNull(ContentLoader.getQuestionSetDescriptorFromCode("no_such_set"));
        assertNull(ContentLoader.getQuestionSetGroupById(99, 1));
        assertNull(ContentLoader.getLearnByCode("en_articles_missing"));
        assertNull(ContentLoader.getAttachementById(99));
    }
}

/*
 * Builds exam tests from the sample question sets with TestFactory. Before each test preferences
 * are cleared and a basic support item is stored, so no full product is owned unless a test stores
 * one. The checks cover mixing sets, naming, unknown codes, paid questions and cases where no test
 * is built.
 */
package com.zalladex.grammarlib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/** Question lists built from the sample question sets. */
@RunWith(RobolectricTestRunner.class)
public class TestFactoryTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own factory.
     */
    private final TestFactory factory = new TestFactory(EnumTestType.EXAM);

    @Before
    public void nothingOwned() {
        PrefManager.getInstance().getReader().edit().clear().commit();
        ProdManager.storeOwnedProduct(ProdManager.ITEM_SUPPORT_BASIC); // refreshes the ownership cache
    }

    @Test
    public void takesRequestedCountFromTheChosenSets() throws Exception {
        com.zalladex.grammarlib.model.Test test = factory.createTest("Mix", 2, 0,
                Arrays.asList("en_articles", "en_plurals", "no_such_set"), 6, true, false, false);
        assertEquals(6, test.getQuestionCount());
        // The name is the given name followed by the titles of the sets that supplied questions,
        // joined by commas; no_such_set adds nothing, though its code stays in
        // getQuestionSetCodes.
        assertEquals("Mix Articles, Plurals", test.getName());
        assertEquals(new HashSet<>(Arrays.asList("en_articles", "en_plurals", "no_such_set")), test.getQuestionSetCodes());
        test.start();
        // Walks all six questions; loadNextQuestion returns false after the last one, which ends
        // the loop.
        do {
            assertTrue(Arrays.asList("en_articles", "en_plurals").contains(test.getCurrentQuestion().getQuestionSetCode()));
        } while (test.loadNextQuestion());
    }

    @Test
    public void paidQuestionsOnlyWithFullProduct() throws Exception {
        // en_past_simple yields 4 questions without a full product and 5 with ITEM_PCKG_1; asking
        // for 10 gives only what is available.
        assertEquals(4, factory.createTest("Past", Arrays.asList("en_past_simple"), 10).getQuestionCount());
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        assertEquals(5, factory.createTest("Past", Arrays.asList("en_past_simple"), 10).getQuestionCount());
    }

    @Test
    public void noTestWithoutQuestionsOrErrorData() throws Exception {
        assertNull(factory.createTest("None", Arrays.asList("no_such_set"), 5));
        QuestionSetGroup grp = ContentLoader.getQuestionSetGroupById(1, 0);
        // The group overload with true gives null both for a known set and for an unknown one.
        assertNull(factory.createTest(grp, Arrays.asList("en_present_simple"), 5, true));
        assertNull(factory.createTest(grp, Arrays.asList("no_such_set"), 5, true));
    }
}

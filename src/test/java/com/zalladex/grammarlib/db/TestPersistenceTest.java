/*
 * Runs an exam test of three en_articles questions built by TestFactory, answering one right, one
 * wrong and one with a value that is not an option, then stops it. The result is read back through
 * UserTestDAO, UserTestQuestionDAO and QuestionSetCompletionDAO. All history is deleted first, so
 * the counts below come from this test alone.
 */
package com.zalladex.grammarlib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.model.QuestionSetCompletion;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.model.UserTestQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A test taken to the end: its answers are stored and read back through the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class TestPersistenceTest {

    @Test
    public void answersArePersistedAndReadBack() throws Exception {
        BaseDAO.deleteHistoryAll();
        com.zalladex.grammarlib.model.Test test = new TestFactory(EnumTestType.EXAM)
                .createTest("Articles", 2, 0, Arrays.asList("en_articles"), 3, false, false, false);
        test.start();
        int correctOption = test.getCurrentQuestion().getCorrect();
        test.setQuestionLoaded();
        assertTrue(test.evalAnswer(correctOption));
        test.loadNextQuestion();
        // correct % 3 + 1 maps 1 to 2, 2 to 3 and 3 to 1, so for options 1 to 3 it always picks a
        // wrong option.
        assertFalse(test.evalAnswer(test.getCurrentQuestion().getCorrect() % 3 + 1));
        test.loadNextQuestion();
        assertFalse(test.evalAnswer(9)); // not an option: stored as an empty answer
        // The 20 ms pause makes the stored duration at least 20, which is checked below.
        Thread.sleep(20);
        test.stop(true);

        List<UserTest> tests = new UserTestDAO().loadAll(0);
        assertEquals(1, tests.size());
        UserTest ut = tests.get(0);
        assertEquals("Articles", ut.getTestName());
        // Two errors: the wrong option and the answer that is not an option.
        assertEquals(2, ut.getErrorCount());
        assertEquals(3, ut.getQuestionCount());
        assertTrue(ut.getDuration() >= 20);

        List<UserTestQuestion> answers = new UserTestQuestionDAO().loadAll(ut.getTestId());
        assertEquals(3, answers.size());
        assertTrue(answers.get(0).isCorrect());
        assertEquals(answers.get(0).getCorrect(), answers.get(0).getAnswer());
        assertFalse(answers.get(1).isCorrect());
        assertEquals("", answers.get(2).getAnswer());
        assertEquals("en_articles", answers.get(2).getQuestionSetCode());

        // Completion is kept per question-set code, and it matches the three answers: 1 correct
        // and 2 wrong.
        QuestionSetCompletion done = new QuestionSetCompletionDAO().loadAll4CompletionBar().get("en_articles");
        assertEquals(1, done.getCorrect());
        assertEquals(2, done.getWrong());

        // another user's later answer to the same question leaves this user's answer in
        UserTest other = new UserTest();
        // An id one above the current user's id is sure to belong to someone else. Its test starts
        // 1000 ms later, and a copy of the first answer is stored under it.
        other.setUserId(AppLib.getUser_2().getId() + 1);
        other.setDateStarted(ut.getDateStarted() + 1000);
        other.setDuration(5);
        other.setCategoryId(2);
        new UserTestDAO().upsert(other);
        answers.get(0).setTestId(other.getTestId());
        new UserTestQuestionDAO().insert(answers.get(0));
        assertEquals(3, new UserTestQuestionDAO().getQuestionsIsCorrect().get("en_articles").size());
    }
}

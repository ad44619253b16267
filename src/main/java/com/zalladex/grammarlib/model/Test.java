/*
 * Runs one quiz session over an ordered list of questions and records the results. Questions are
 * added first; start then creates and persists a UserTest and selects the first question. For each
 * question the caller marks it loaded with setQuestionLoaded, scores it with evalAnswer, which
 * persists a UserTestQuestion, and moves on with loadNextQuestion until that returns false. stop
 * sets the total duration and, when asked, persists the UserTest and the per-question-set correct
 * and wrong counts; a positive testPlanTestId is linked to the test id.
 */
package com.zalladex.grammarlib.model;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.db.QuestionSetCompletionDAO;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;
import com.zalladex.grammarlib.lib.MultiMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class Test implements Serializable {
    protected List<Question> questions;
    private EnumTestType testType;
    private Question currentQuestion;
    private UserTest userTest;
    private long dateStartedQuestion;
    private long durationQuestion;
    /**
     * 0-based index of currentQuestion in questions.
     */
    private int step;
    private String name;
    private boolean isRunning = false;
    private int categoryId;
    private int categoryIdType;
    private static String ANSWER_SUBST_1 = ",";
    private int testPlanTestId;
    private Set<String> questionSetCodes; //question set codes whose completion is persisted when the test stops

    public Test(EnumTestType testType) {
        this.questions = new ArrayList<>();
        this.testType = testType;
    }

    public void start() {
        userTest = new UserTest();
        userTest.setUserId(AppLib.getUser_2().getId());
        userTest.setDateStarted(System.currentTimeMillis());
        // The count is taken here, so all questions must be added before start.
        userTest.setQuestionCount(getQuestionCount());
        userTest.setTestName(name);
        userTest.setCategoryId(categoryId);
        userTest.setCategoryIdType(categoryIdType);
        userTest.persist();
        // The counters are reset after the first persist, and stop(true) writes them again.
        userTest.setErrorCount(0);
        userTest.setDuration(0L);
        userTest.setCorrectCount(0);
        step = 0;
        // Throws if no question was added.
        currentQuestion = questions.get(step);
        isRunning = true;
    }

    public void stop(boolean persist) {
        isRunning = false;
        // The duration is set even when persist is false, but then only the plan link below may be
        // written.
        userTest.setDuration(System.currentTimeMillis() - userTest.getDateStarted());
        if (persist) {
            userTest.persist();
            // questionSetCodes must be set before stop(true).
            Test.persist4QuestionSetCompletion(questionSetCodes, categoryId, categoryIdType);
        }
        // The plan entry is linked whether or not persist is true.
        if (testPlanTestId > 0) {
            (new TestPlanTestDAO()).setTestId(testPlanTestId, userTest.getTestId());
        }
    }

    public boolean loadNextQuestion() {
        // At the last question the step stays unchanged and false is returned, so the caller
        // treats false as the end of the test.
        boolean isFinished = (step + 1 == questions.size());
        if (!isFinished) {
            step++;
            currentQuestion = questions.get(step);
            return true;
        } else return false;
    }

    public boolean evalAnswer(int answer) {
        // answer is a 1-based option number and is compared with the 1-based correct index.
        boolean isCorrect = currentQuestion.getCorrect() == answer;
        if (isCorrect) userTest.setCorrectCount(userTest.getCorrectCount() + 1);
        else userTest.setErrorCount(userTest.getErrorCount() + 1);
        // Measured from the last setQuestionLoaded call; if it was not called for this question,
        // the time of an earlier call is used, or zero if there was none.
        durationQuestion = System.currentTimeMillis() - dateStartedQuestion;
        UserTestQuestion userTestQuestion = new UserTestQuestion();
        userTestQuestion.setQuestion(currentQuestion.getQuestionWithAttachment(false));
        userTestQuestion.setTestId(userTest.getTestId());
        userTestQuestion.setCorrect(getAnswerText(currentQuestion.getOptions().get(currentQuestion.getCorrect() - 1)));
        userTestQuestion.setCorrectAnswer(currentQuestion.getCorrectAnswer());
        userTestQuestion.setIsCorrect(isCorrect);
        userTestQuestion.setExplanation(currentQuestion.getExplanation());
        userTestQuestion.setQuestionIntro(currentQuestion.getIntro());
        userTestQuestion.setNumLocalizationEnabled(!currentQuestion.isDisableNumLoc());
        // An answer number outside the options throws; the error is reported to Crashlytics with
        // the question id, the answer and the options, and an empty answer is stored so the record
        // is still persisted.
        try {
            userTestQuestion.setAnswer(getAnswerText(currentQuestion.getOptions().get(answer - 1)));
        } catch (Exception ex) {
            String optionsList = "";
            for (String optionsOne : currentQuestion.getOptions()) {
                optionsList += optionsOne + ",";
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception("QuestionId:" + String.valueOf(currentQuestion.getId()) + "Answer:" + String.valueOf(answer) + "Options:" + optionsList));
            userTestQuestion.setAnswer("");
        }
        userTestQuestion.setDuration(durationQuestion);
        userTestQuestion.setQuestionId(currentQuestion.getId());
        userTestQuestion.setQuestionSetCode(currentQuestion.getQuestionSetCode());
        userTestQuestion.persist();
        return isCorrect;
    }

    public UserTest getUserTest() {
        return userTest;
    }

    public int getStep() {
        return step;
    }

    public int getQuestionCount() {
        return questions.size();
    }

    public Question getCurrentQuestion() {
        return currentQuestion;
    }

    public void addQuestion(Question question) {
        questions.add(question);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setQuestionLoaded() {
        dateStartedQuestion = System.currentTimeMillis();
    }

    public static String getAnswerText(String option) {
        // Replaces every "@1" with a comma, so "a@1 b" becomes "a, b".
        return option.replace("@1", ANSWER_SUBST_1);
    }

    public boolean isRunning() {
        return isRunning;
    }

    public int getCategoryIdType() {
        return categoryIdType;
    }

    public void setCategoryIdType(int categoryIdType) {
        this.categoryIdType = categoryIdType;
    }

    public void setTestPlanTestId(int testPlanTestId) {
        this.testPlanTestId = testPlanTestId;
    }

    public int getTestPlanTestId() {
        return testPlanTestId;
    }

    /**
     * Null on the first question.
     */
    public Question getPrevQuestion() {
        if (step > 0) {
            return questions.get((step - 1));
        }
        return null;
    }

    public Set<String> getQuestionSetCodes() {
        return questionSetCodes;
    }

    public void setQuestionSetCodes(Set<String> questionSetCodes) {
        this.questionSetCodes = questionSetCodes;
    }


    /**
     * Counts the true and false entries for each set code in the map from getQuestionsIsCorrect
     * and upserts them with the current time; codes without entries are skipped. Results [true,
     * false, true] give correct 2 and wrong 1.
     */
    public static void persist4QuestionSetCompletion(Set<String> questionSetCodes, int categoryId, int categoryType) {
        MultiMap<String, Boolean> questionsIsCorrect = (new UserTestQuestionDAO()).getQuestionsIsCorrect();
        QuestionSetCompletionDAO questionSetCompletionDAO = new QuestionSetCompletionDAO();
        for (String questionSetCode : questionSetCodes) {
            Collection<Boolean> results = questionsIsCorrect.get(questionSetCode);
            if (results == null) continue;
            int correctCount = 0;
            int wrongCount = 0;
            for (Boolean isCorrect : results) {
                // isCorrect is unboxed, so the map must not hold null values.
                if (isCorrect) correctCount++;
                else wrongCount++;
            }
            questionSetCompletionDAO.upsert(new QuestionSetCompletion(questionSetCode, correctCount, wrongCount, categoryId, categoryType, System.currentTimeMillis()));
        }
    }

    /**
     * Index i is 0-based, unlike the 1-based numbers that evalAnswer takes.
     */
    public String getAnswerOption(int i) {
        return getCurrentQuestion().getOptions().get(i);
    }

    public EnumTestType getTestType() {
        return testType;
    }
}

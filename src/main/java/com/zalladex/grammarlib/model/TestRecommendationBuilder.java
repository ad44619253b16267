/*
 * Builds and holds, as one shared instance, a short list of suggested tests drawn from the user's
 * recent test completions, and lets callers page through it with a wrapping cursor.
 * initRecomendationsAsync runs the build on a background HandlerThread and then calls the listener
 * on the UI thread. The list is rebuilt only while the recommendation popup preference is on and
 * no test plan is active. A rebuild adds correction tests first, then extension tests taken from
 * neighbours of completed tests in their group, never exceeding three items. next, previous,
 * getRecommendation and the remove methods share the list and the cursor, which each rebuild
 * resets to 0.
 */
package com.zalladex.grammarlib.model;

import android.os.Handler;
import android.os.HandlerThread;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.db.QuestionSetCompletionDAO;
import com.zalladex.grammarlib.lib.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

public class TestRecommendationBuilder {
    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static TestRecommendationBuilder instance;

    private final boolean isUSGrade = LangManager.getInstance().isUSGrade();
    /**
     * prevCategoryId and prevCategoryIdType record which group qsGroup was loaded for, so
     * addExtensionRecommendation reloads it only when the category changes.
     */
    private int prevCategoryId = -1;
    private int prevCategoryIdType = -1;
    private QuestionSetGroup qsGroup;

    private static final int LOAD_RECOMMENDATION_MIN_QUESTIONS = 5; // how many questions is completed in a test at least to come in to consideration for generating a recommendation
    private static final int MIN_GRADE_TO_CREATE_CORRECTION_TEST = 3;
    private static final int DEFAULT_QUESTION_COUNT = 20; // questions count in a recommended test
    private static final int MAX_CORRECTION_TESTS_IN_RECOMMENDATIONS = 2; // max number of correction tests in the recommendation list
    private static final int MAX_EXTENSION_TESTS_IN_RECOMMENDATIONS = 2; // max number of extension tests in the recommendation list
    private static final int MAX_TOTAL_RECOMMENDATIONS = 3; // max number of all tests in the recommendation list
    /**
     * Position of the current recommendation in the list; next and previous keep it in range by
     * wrapping around.
     */
    private int index = 0;
    /**
     * Counts extension tests added in the current pass; it is reset to 0 before each pass, so each
     * pass may add up to MAX_EXTENSION_TESTS_IN_RECOMMENDATIONS.
     */
    private int extensionRecommendationCount = 0; // number of recommended extension tests
    private GradingSystem gradingSystem;
    /**
     * Reused across calls while it is alive, so successive builds run one after another on the
     * same looper.
     */
    private HandlerThread myInitRecommendationHandlerThread;
    /**
     * Null until the first build, and set back to null when a build is skipped.
     */
    List<TestRecommendation> recommendations; // List number: MAX_TOTAL_RECOMMENDATIONS

    public static TestRecommendationBuilder getInstance() {
        if (instance == null) instance = new TestRecommendationBuilder();
        return instance;
    }

    private TestRecommendationBuilder() {
        gradingSystem = GradeManager.getGradingSystem();
    }

    public interface OnRecommendationInitListener{
        void onInitCompleted();
    }

    public void initRecomendationsAsync(final OnRecommendationInitListener onRecommendationInitListener) {

        // A new thread is started only when there is none yet or the old one has stopped.
        if (myInitRecommendationHandlerThread == null || !myInitRecommendationHandlerThread.isAlive()) {
            myInitRecommendationHandlerThread = new HandlerThread("MyRecommendationInitHandlerThread");
            myInitRecommendationHandlerThread.start();
        }
        Handler handler = new Handler(myInitRecommendationHandlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (PrefManager.getInstance().isRecommendationPopupEnabled() && !new TestPlan().hasActivePlan())
                    initRecommendations();
                else
                    recommendations = null; // a list built earlier is not shown while the popup is off
                // The listener is notified after every run, including one where the build was
                // skipped.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onRecommendationInitListener != null)
                            onRecommendationInitListener.onInitCompleted();
                    }
                });
            }
        });
    }


    /*
        Generates a prioritized set of recommendations:
        correction tests for recent completions graded at least MIN_GRADE_TO_CREATE_CORRECTION_TEST,
        then extension tests that are neighbours of recently completed tests in their topic.
     */
    private void initRecommendations() {

        // The cursor is reset because the old position may not exist in the new list.
        index = 0;
        recommendations = new ArrayList<>();
        List<QuestionSetCompletion> classCompletions = new ArrayList<>();
        List<QuestionSetCompletion> otherCompletions = new ArrayList<>();

        QuestionSetCompletionDAO dao = new QuestionSetCompletionDAO();
        List<QuestionSetCompletion> lastCompletions = dao.loadAll4TestRecommendation(0L, LOAD_RECOMMENDATION_MIN_QUESTIONS);
        // With no recent completions the list stays empty rather than null, so getCount returns 0.
        if (lastCompletions == null || lastCompletions.size() == 0) return;

        Grade grade;
        String subTitle;
        QuestionSet questionSet;
        TestRecommendation recommendation;
        int correctionCount = 0;
        for (QuestionSetCompletion sqCompl : lastCompletions) {
            int wrong = sqCompl.getWrong();
            int correct = sqCompl.getCorrect();
            // The grade is computed from the wrong count out of all answered questions, for
            // example 4 wrong of 20 gives getGrade(4, 20).
            grade = gradingSystem.getGrade(wrong,wrong+correct);

            // Because of the "<= 2" checks each bucket holds at most three completions, and a
            // category type 1 completion goes to otherCompletions once classCompletions is full.
            if (sqCompl.getCategoryIdType() == 1 && classCompletions.size() <= 2)
                classCompletions.add(sqCompl);
            else if (otherCompletions.size() <= 2)
                otherCompletions.add(sqCompl);

            if (grade.getGradeValue() >= MIN_GRADE_TO_CREATE_CORRECTION_TEST) {
                questionSet = ContentLoader.getQuestionSetDescriptorFromCode(sqCompl.getCode());
                if (questionSet == null) continue;
                subTitle = String.format(AppLib.getContext().getString(R.string.t_recommendation_reason_correction), grade.getTextGrade());
                // The last argument marks the test as paid when its paid code is non-empty.
                recommendation = new TestRecommendation(questionSet.getName(), questionSet.getCategory(), sqCompl.getCategoryId(), sqCompl.getCategoryIdType(), questionSet.getCode(), DEFAULT_QUESTION_COUNT, questionSet.getDescription(), subTitle, false, questionSet.getPaidCode() != null && !questionSet.getPaidCode().equals(""));
                recommendations.add(recommendation);
                correctionCount++;
                // Breaking here also stops the bucketing above, so completions later in the list
                // never reach classCompletions or otherCompletions.
                if (correctionCount == MAX_CORRECTION_TESTS_IN_RECOMMENDATIONS) break;
                if (recommendations.size() >= MAX_TOTAL_RECOMMENDATIONS) break;
            }
        }

        // Each class completion is tried in turn until one makes addExtensionRecommendation report
        // that a limit was reached.
        boolean classExtensionAdded = false;
        if (classCompletions.size() > 0) {
            extensionRecommendationCount = 0;
            for (QuestionSetCompletion sqCompl : classCompletions) {
                classExtensionAdded = addExtensionRecommendation(sqCompl, lastCompletions);
                if (classExtensionAdded) break;
            }
        }

        boolean otherClassExtensionAdded = false;
        // The other-category pass runs only while the list is still below
        // MAX_TOTAL_RECOMMENDATIONS.
        if (otherCompletions.size() > 0 && (recommendations == null || recommendations.size() < MAX_TOTAL_RECOMMENDATIONS)) {
            extensionRecommendationCount = 0;
            for (QuestionSetCompletion sqCompl : otherCompletions) {
                otherClassExtensionAdded = addExtensionRecommendation(sqCompl, lastCompletions);
                if (otherClassExtensionAdded) break;
            }
        }

        // This fallback runs only when no class completions were found and neither pass hit a
        // limit. Each other completion is moved into the first TestClass whose codes contain it;
        // for example, a completion with code A and a class with id 7 listing A gets categoryId 7
        // and type 1. The completion objects themselves are changed.
        if (!classExtensionAdded && !otherClassExtensionAdded && classCompletions.size() == 0 && otherCompletions.size() > 0) {
            // try to fill up the result list with tests that can be found in "Topic class"
            List<TestClass> classes = ContentLoader.getTestClass();
            for (QuestionSetCompletion sqCompl : otherCompletions) {
                for (TestClass cl : classes) {
                    if (cl.getQuestionSetCodes().contains(sqCompl.getCode())) {
                        sqCompl.setCategoryId(cl.getId());
                        sqCompl.setCategoryIdType(1);
                        classCompletions.add(sqCompl);
                        break;
                    }
                }
            }

            extensionRecommendationCount = 0;
            for (QuestionSetCompletion sqCompl : classCompletions) {
                if (addExtensionRecommendation(sqCompl, lastCompletions)) break;
            }
        }
    }



    /**
     * Finds a neighbour of the completion's test in its group's code list and adds it as an
     * extension test. It returns true only when this pass reaches
     * MAX_EXTENSION_TESTS_IN_RECOMMENDATIONS or the list reaches MAX_TOTAL_RECOMMENDATIONS, so a
     * false result may still follow an added item.
     */
    private boolean addExtensionRecommendation(QuestionSetCompletion sqCompl, List<QuestionSetCompletion> lastCompletions) {
        // lastCompletions - tests in any topics completed by the user recently

        String curQuestionSetCode = sqCompl.getCode();
        QuestionSet questionSet;
        String subTitle;
        TestRecommendation recommendation;

        // The group is loaded again only when nothing is cached or the completion's category id or
        // type differs from the cached one.
        if (qsGroup == null || prevCategoryId != sqCompl.getCategoryId() || prevCategoryIdType != sqCompl.getCategoryIdType()) {
            qsGroup = ContentLoader.getQuestionSetGroupById(sqCompl.getCategoryId(), sqCompl.getCategoryIdType());
            if (qsGroup == null) return false;
            prevCategoryId = sqCompl.getCategoryId();
            prevCategoryIdType = sqCompl.getCategoryIdType();
        }
        List<String> questionSetCodes = new ArrayList<>();
        // For category type 1 the group is cast to TestClass and its code list is used; for other
        // types the codes are read from the group's items in order.
        if (sqCompl.getCategoryIdType() == 1)
            questionSetCodes = ((TestClass)qsGroup).getQuestionSetCodes();
        else {
            for (QuestionSet set : qsGroup.getItems())
                questionSetCodes.add(set.getCode());
        }

        // The scan runs from the end, so each position holding the current code is tried, last one
        // first.
        for (int i = questionSetCodes.size() - 1; i >= 0; i--) {
            if (curQuestionSetCode.equals(questionSetCodes.get(i))) {
                // pick a neighbour questionSet in the group that is not recommended yet, and add it to the recommendations
                int pick = i + 1;
                // A neighbour already in the list (any position, getIndex >= 0) is not added again.
                if (i == questionSetCodes.size() - 1 || getIndex(questionSetCodes.get(pick)) >= 0) {
                    pick = i - 1;
                    if (pick < 0 || getIndex(questionSetCodes.get(pick)) >= 0)
                        continue;
                }

                String extensionCode = questionSetCodes.get(pick);

                // check that user has completed that questionset recently
                boolean finished = false;
                for (QuestionSetCompletion sqComplAll : lastCompletions) {
                    if (sqComplAll.getCode().equals(extensionCode)) {
                        finished = true;
                        break;
                    }
                }
                // When the chosen neighbour was completed recently, the other side is not tried
                // for this position.
                if (finished) continue;

                // A code with no descriptor is logged and skipped.
                questionSet = ContentLoader.getQuestionSetDescriptorFromCode(questionSetCodes.get(pick));
                if (questionSet == null) {
                    LogManager.getInstance().log("Test recommendation builder sqRecom error, not found: " + questionSetCodes.get(pick));
                    continue;
                }
                subTitle = AppLib.getContext().getString(R.string.t_recommendation_reason_extension);
                // Unlike correction tests, which take the question set's category, extension tests
                // take the group's name as their category.
                recommendation = new TestRecommendation(questionSet.getName(), qsGroup.getName(), sqCompl.getCategoryId(), sqCompl.getCategoryIdType(), questionSet.getCode(), DEFAULT_QUESTION_COUNT, questionSet.getDescription(), subTitle, false, questionSet.getPaidCode() != null && !questionSet.getPaidCode().equals(""));
                recommendations.add(recommendation);
                extensionRecommendationCount++;
                if (extensionRecommendationCount == MAX_EXTENSION_TESTS_IN_RECOMMENDATIONS
                        || recommendations.size() >= MAX_TOTAL_RECOMMENDATIONS)
                    return true;
            }
        }
        return false;
    }

    public void next() {
        if (recommendations == null || recommendations.size() == 0) return;
        // Wraps forward: with three items, index 2 becomes 0.
        if (++index >= recommendations.size()) index = 0;
    }

    public void previous() {
        if (recommendations == null || recommendations.size() == 0) return;
        // Wraps backward: with three items, index 0 becomes 2.
        if (--index < 0) index = recommendations.size() - 1;
    }

    public TestRecommendation getRecommendation() {
        if (recommendations == null || recommendations.size() == 0) return null;
        return recommendations.get(index);
    }

    public int getCount() {
        int ret = 0;
        if (recommendations != null)
            ret = recommendations.size();
        return ret;
    }

    public int getIndex() {
        return index;
    }

    /**
     * An out-of-range index, including -1, is ignored, and any removal sends the cursor back to
     * the first item.
     */
    public void remove(int index) {
        if (recommendations == null || index < 0 || index >= recommendations.size()) return;
        recommendations.remove(index);
        this.index = 0;
    }

    /**
     * An unknown code yields -1 from getIndex, which remove(int) ignores.
     */
    public void remove(String code) {
        if (recommendations != null)
            remove(getIndex(code));
    }

    /**
     * Returns the position of the first recommendation with this code, or -1 when there is no list
     * or no match; addExtensionRecommendation uses it to avoid adding the same test twice.
     */
    public int getIndex(String code) {
        if (recommendations == null) return -1;
        int i = 0;
        for (TestRecommendation rec : recommendations) {
            if (rec.getCode().equals(code))
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Returns the builder's own list, so changes a caller makes show up in next, getRecommendation
     * and getCount.
     */
    public List<TestRecommendation> getRecommendations() {
        return recommendations;
    }
}

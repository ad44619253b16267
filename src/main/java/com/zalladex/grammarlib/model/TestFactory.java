/*
 * Builds a Test from one or more question sets named by code. Each createTest call reloads the
 * sets into questionSetList, shuffling each set's items as it goes. It then hands that shared list
 * to one of three builders: a random pool capped at questionCount, an error-first pick driven by
 * stored aggregate results, or a fixed number of questions from each set. The finished test gets
 * its name, category and set codes, and null comes back when nothing was loaded or built. Calls on
 * one factory share questionSetList and overwrite each other's sets.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.net.msg.TestResultAggrErrFirstInfoResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TestFactory {
	
	/**
	 * Type handed to every Test this factory builds.
	 */
	private EnumTestType testType;
	/**
	 * Working list of loaded sets. It is replaced at the start of each createTest and read by the
	 * builders and by getTestName.
	 */
	List<QuestionSet> questionSetList = new ArrayList<QuestionSet>();
	String contentFilesPath;
	private static final String QUESTIONSET_TEST_NAME_SEPARATOR = "-";
	
	public TestFactory(EnumTestType type) {
		testType = type;
		contentFilesPath = LangManager.getInstance().getContentFilesPath();
	}

	/**
	 * Takes name and category from the group and always appends the set short names to the name.
	 * It never uses the fixed-per-set builder.
	 */
	public Test createTest(QuestionSetGroup grp, List<String> questionSetCodes, int questionCount, boolean testWithErrorsFromLast) throws IOException {
		return createTest(grp.getName(), grp.getId(), grp.getCategoryIdType(), questionSetCodes, questionCount, true, testWithErrorsFromLast, false);
	}

	/**
	 * Category fields stay 0, the name is used as given, and the random pool builder is always
	 * used.
	 */
	public Test createTest(String testName, List<String> questionSetCodes, int questionCount) throws IOException {
		return createTest(testName, 0, 0, questionSetCodes, questionCount, false, false, false);
	}
	
	/**
	 * testWithErrorsFromLast takes priority over allQSWithSameQuestionCount, and otherwise the
	 * random pool is used. Returns null if no code loaded a set, if the error-first builder finds
	 * no stored data, or if the built test holds no questions.
	 */
	public Test createTest(String testName, int categoryId, int categoryIdType, List<String> questionSetCodes, int questionCount, boolean inclQSShortNames, boolean testWithErrorsFromLast, boolean allQSWithSameQuestionCount) throws IOException {
		// Reset so sets from a previous call never end up in this test.
		questionSetList = new ArrayList<QuestionSet>();
		for (String code : questionSetCodes)
			loadTest(code);
		if (!questionSetList.isEmpty()) {
			//build name
			if (inclQSShortNames)
				testName = getTestName(testName);
			Test test = null;
			if (testWithErrorsFromLast)
				test = buildQuestionListWithErrorPrecedence(questionCount);
			else
			if (allQSWithSameQuestionCount) 
				test = buildQuestionListFixedQuestionSetQuestionCount(questionCount);
			else
				test = buildQuestionList(questionCount);

			if (test != null && test.getQuestionCount() >= 1) {
				test.setName(testName);
				test.setCategoryId(categoryId);
				test.setCategoryIdType(categoryIdType);
				// Duplicate codes collapse in this set, although each duplicate was still loaded
				// and added to questionSetList.
				test.setQuestionSetCodes(new HashSet<String>(questionSetCodes));
				return test;
			}
		}
		return null;
	}

	/**
	 * Codes that load nothing are skipped without error. Each loaded set has its item list
	 * shuffled in place, seeded from System.nanoTime, before it is kept.
	 */
	private void loadTest(String code) throws IOException {
		QuestionSet qs = ContentLoader.loadQuestionSetFromCode(code);
		if (qs != null) {
			//namiesani otazky
			long seed = System.nanoTime();
			Collections.shuffle(qs.getItems(), new Random(seed));
			questionSetList.add(qs);
		}
	}

	/**
	 * Pools the items of all loaded sets, reshuffles them, and adds them in that order, skipping
	 * paid questions unless ProdManager.hasFullProduct() is true. It stops when the count equals
	 * questionCount, so too few eligible questions give a shorter test. A questionCount below 1
	 * never matches and takes every eligible question.
	 */
	private Test buildQuestionList(int questionCount) {
		long seed = System.nanoTime();
		//vytvor test a daj tam questionCount otazok (ak je v mnozine dost)
		Test test = new Test(testType);
		List<Question> qList = new ArrayList<Question>();
		for (int i=0; i < questionSetList.size(); i++) {
			qList.addAll(questionSetList.get(i).getItems());
		}
		//znovu zamiesaj otazky
		Collections.shuffle(qList, new Random(seed));
		for (int i=0; i < qList.size(); i++) {
			Question q = qList.get(i);
			if (!q.isPaid() || ProdManager.hasFullProduct()) {
				test.addQuestion(q);
				if (test.getQuestionCount() == questionCount)
					break;
			}
		}
		return test;
	}
	
	/**
	 * The per-set quota is questionCount divided by the number of sets, rounded up: 10 questions
	 * over 3 sets gives 3 remainder 1, so 4 per set. The total check further down still ends the
	 * test at 10.
	 */
	private Test buildQuestionListWithErrorPrecedence(int questionCount) {
		//najprv zisti, kolko otazok dat zo kazdej mnoziny, aby sumarne bolo questionCount
		int submittedQuestionPerSet = questionCount / questionSetList.size();
		if (questionCount % questionSetList.size() > 0)
			submittedQuestionPerSet ++;
		
		// With no stored data this returns null, and createTest then returns null too.
		Map<String, TestResultAggrErrFirstInfoResponse> aggrErrFirst = PrefManager.getInstance().getLastTestAggrErrFirstInfoData();
		if (aggrErrFirst == null) {
			//este nie su k dispozicii data pre error-centric test
			return null;
		}
		Test test = new Test(testType);
		long seed = System.nanoTime();
		//bude treba zamiesat otazkove mnoziny
		Collections.shuffle(questionSetList, new Random(seed));
		//vytvor test
		for (int i=0; i < questionSetList.size(); i++) {
			QuestionSet qs = questionSetList.get(i);
			TestResultAggrErrFirstInfoResponse aggrQS = aggrErrFirst.get(qs.getCode());
			// Sets without a stored entry add nothing, so the test can come out shorter than
			// questionCount. The paid flag is not checked in this builder.
			if (aggrQS != null) {
				//vytiahni otazky na zaklade errRank
				int[] errRank = aggrQS.getqIds();
				Map<Integer, Question> qsQMap = new HashMap<Integer, Question>();
				for (Question q : qs.getItems()) {
					qsQMap.put(q.getId(), q);
				}
				int subsCount = 0;
				int qsCount = qs.getItems().size();
				// The position in errRank, plus one, becomes the difficulty rank. Ids not found in
				// this set are skipped, but they still use up a rank position.
				for (int j=0; j < errRank.length && subsCount != submittedQuestionPerSet; j++) {
					Question q = qsQMap.get(errRank[j]);
					if (q != null) {
						int difficultyRank = j+1;
						q.setDifficulty(getQuestionDifficulty(difficultyRank, qsCount));
						q.setDifficultyRank(difficultyRank);
						test.addQuestion(q);
						subsCount ++;
						if (test.getQuestionCount() == questionCount)
							return test;
					}
				}
			}
		}
		return test;
	}
	
	/**
	 * Reshuffles each set in place with one shared seed and takes its first questionCount items,
	 * so the total is questionCount times the number of sets. Each set must hold at least
	 * questionCount items, or get throws IndexOutOfBoundsException. The paid flag is not checked.
	 */
	private Test buildQuestionListFixedQuestionSetQuestionCount(int questionCount) {
		long seed = System.nanoTime();
		//vytvor test a daj tam questionCount otazok z kazdej mnoziny
		Test test = new Test(testType);
		for (int i=0; i < questionSetList.size(); i++) {
			List<Question> qList = questionSetList.get(i).getItems();
			//znovu zamiesaj otazky
			Collections.shuffle(qList, new Random(seed));
			for (int j=0; j < questionCount; j++) {
				test.addQuestion(qList.get(j));
			}
		}
		return test;
	}
	
	public void clearQuestionSet() {
		questionSetList.clear();
	}
	
	/**
	 * Example: "Verbs" with short names "A" and "B" gives "Verbs A, B".
	 */
	private String getTestName(String manualTestName) {
		//spoj nazvy jednotlivych QuestionSet
		String sd = "";
		for (int i=0; i < questionSetList.size(); i++) {
			QuestionSet qs = questionSetList.get(i);
			String s = qs.getShortName();	
			if (sd.equals(""))
				sd = s;
			else
				sd += ", " + s;
		}
		sd = manualTestName + " " + sd;
		return sd;
	}
	
	/**
	 * step is qsCount / 3 with integer division. For qsCount 10, step is 3: ranks 1–3 are hard,
	 * 4–6 medium, and 7 and up easy. Sets with fewer than 3 items give step 0, which makes every
	 * rank easy.
	 */
	private static int getQuestionDifficulty(int difficultyRank, int qsCount) {
		int step = qsCount / 3;
		if (difficultyRank > step * 2)
			return Question.DIFFICULTY_EASY;
		else
		if (difficultyRank > step)
			return Question.DIFFICULTY_MEDIUM;
		else
			return Question.DIFFICULTY_HARD;		
	}
}

/*
 * Holds a study plan: which question sets to practise, from which start date, on which weekdays
 * and over how many days. It spreads one TestPlanTest per scheduled test across those days. A new
 * plan is filled by initFromTestResult or the setters, then create() runs getStudyDays and
 * createTests and stores the plan and its tests through TestPlanDAO and TestPlanTestDAO. Stored
 * plans come back through load, then loadTests, then loadInfoFromTests for the summary counts.
 * Dates are kept in epoch seconds, and the ...Milis getters multiply by 1000.
 */
package com.zalladex.grammarlib.model;

import android.content.Context;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.db.TestPlanTestDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class TestPlan {
	private int planId;
	private String name;
	private int userId;
	/**
	 * Epoch seconds; getDateStartMilis converts to milliseconds.
	 */
	private long dateStart;
	/**
	 * Weekdays on which tests may be scheduled. Their value() is compared with
	 * Calendar.DAY_OF_WEEK numbers.
	 */
	private List<EnumDayOfWeek> weekDays;
	private int learningDaysCount;
	private EnumStudyStrategy strategy;
	private EnumTestPlanStatus status;
	private long dateCompleted;
	private List<TestPlanTest> tests;
	
	//Other data
	private int testsCount;
	/**
	 * Summary values that only loadInfoFromTests fills; they stay 0 until then.
	 */
	private int testsCompleted;
	private long testsMaxDateStart;
	
	//Helper data
	private List<QuestionSet> questionSets;
	
	/**
	 * Read once, when the class loads, from the default Calendar. It decides whether
	 * getDaysShortString moves Sunday to the end.
	 */
	private static boolean isFirstMonday = (Calendar.getInstance().getFirstDayOfWeek() == Calendar.MONDAY);
	private static final int WEEK_DAYS = 7;
	
	/**
	 * The user id comes from AppLib.getUser_2(). Both lists start empty, so getDaysBin and
	 * createTests can run on a fresh plan.
	 */
	public TestPlan() {
		setUserId(AppLib.getUser_2().getId());
		weekDays = new ArrayList<EnumDayOfWeek>();
		tests = new ArrayList<TestPlanTest>();
	}
		
	public long getDateStart() {
		return this.dateStart;
	}
	
	public long getDateStartMilis() {
		return this.dateStart * 1000;
	}
	
	public void setDateStart(long dateStart) {
		this.dateStart = dateStart;
	}
	
	public List<EnumDayOfWeek> getWeekDays() {
		return this.weekDays;
	}
	
	public void setWeekDays(List<EnumDayOfWeek> dayOfWeekList) {
		this.weekDays = dayOfWeekList;
	}
	
	/**
	 * Order matters here: the plan row goes in first, so that getLastPlanId can supply the id each
	 * test row needs. Nothing is stored if createTests produces no tests.
	 */
	public void create() {
		//najprv vytvor jednotlive testy
		createTests();
		//vloz do databazy
		if (tests != null && tests.size() >= 1) {

			TestPlanDAO testPlanDAO = new TestPlanDAO();
			//vloz do databazy TestPlan
			testPlanDAO.insert(this);
			//nastav planId - potrebne pre vkladanie do databazy jednotlivych testov
			setPlanId(testPlanDAO.getLastPlanId());
			//vloz testy	
			for (int i=0; i < tests.size(); i++)
				tests.get(i).setPlanId(this.planId);
			TestPlanTestDAO testPlanTestDAO = new TestPlanTestDAO();
			for (int i=0; i < tests.size(); i++) {
				testPlanTestDAO.insert(tests.get(i));
			}
		}
	}
	
	public int getLearningDaysCount() {
		return learningDaysCount;
	}
	
	public void setLearningDaysCount(int learningDaysCount) {
		this.learningDaysCount = learningDaysCount;
	}
	
	public EnumStudyStrategy getStrategy() {
		return strategy;
	}
	
	public void setStrategy(EnumStudyStrategy strategy) {
		this.strategy = strategy;
	}
	
	public int getUserId() {
		return userId;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public EnumTestPlanStatus getStatus() {
		return status;
	}
	
	public void setStatus(EnumTestPlanStatus status) {
		this.status = status;
	}
	
	public int getPlanId() {
		return planId;
	}
	
	public void setPlanId(int planId) {
		this.planId = planId;
	}	

	public long getDateCompletedMilis() {
		return this.dateCompleted * 1000;
	}
	
	public long getDateCompleted() {
		return this.dateCompleted;
	}
	
	public void setDateCompleted(long dateCompleted) {
		this.dateCompleted = dateCompleted;
	}
	
	/**
	 * Needs strategy, questionSets, weekDays, dateStart and learningDaysCount to be set
	 * beforehand. An empty study-day list makes the division below throw ArithmeticException. New
	 * tests are appended to the existing tests list.
	 */
	private void createTests() {
		//rozlozi testy jednotlivych otazkovych mnozin v tolkych dnoch, ako strategia dovoluje. V jednotlivych dnoch sa testy rozlozia podla mnozstva dni, ktore pouzivatel urcil
		List<Long> studyDays = getStudyDays();
		int testCount = 0;
		// EveryDayRepeatAll schedules every set on each study day. Other strategies schedule the
		// strategy coefficient times the number of sets in total.
		if (strategy == EnumStudyStrategy.EveryDayRepeatAll) {
			testCount = studyDays.size() * questionSets.size();			
		}
		else {
			testCount = strategy.getStudyIntensityCoef() * questionSets.size();
		}
		//testCount prerozdeli do jednotlivych dni v rozpateti studyDays.
		int testsPerDay = testCount / studyDays.size();
		int nextExtraTestCount = testCount % studyDays.size();
	   
		int questionSetIndex = 0;
		for (int i=0; i < studyDays.size(); i++) {
			//podla toho, ako je dlha studyDays, pridaj na aktualny den jeden dalsi test zo zvyskovych
			int nextExtraTestDay = 0;
			if (nextExtraTestCount > 0) {
				nextExtraTestDay = 1;
				nextExtraTestCount --;
			}
			for (int j=0; j < testsPerDay + nextExtraTestDay; j++) {
				//pridaj testy podla poradia do jednotlivych dni, postupne sa striedaju otazkove mnoziny
				if (questionSetIndex == questionSets.size())
					questionSetIndex = 0;
				QuestionSet qs = questionSets.get(questionSetIndex);
				 
				TestPlanTest t = new TestPlanTest();
				t.setCode(qs.getCode());
				t.setTestName(qs.getName());
				t.setDateStart(studyDays.get(i));
				tests.add(t);
				questionSetIndex ++;
			}
		}
	}
		
	/**
	 * Sums getValueBin over the weekdays, so a day listed twice is added twice.
	 */
	public int getDaysBin() {
		int bitVal = 0;
		int res = 0;
		for (int i=0; i < weekDays.size(); i++) {
			bitVal = (weekDays.get(i).getValueBin());
			res += bitVal;
		}
		return res;
	}
	
	/**
	 * Bit 0 is never read, and bit i (from 1) maps to values()[i-1]. Example: 6 (binary 110) gives
	 * N = 3 with bits 1 and 2 set, producing values()[0] and values()[1]. An input of 0 gives an
	 * empty list. weekDays is replaced by a new mutable list.
	 */
	public void setDaysFromBin(int daysBin) {
		weekDays = new ArrayList<EnumDayOfWeek>();
		int n = daysBin;
		//preskoc vysledkovu nulu:
		int N = 32 - Integer.numberOfLeadingZeros(n);
		for (int i=1; i < N; i++) {
			if (((n >> i) & 1) == 1) {
				EnumDayOfWeek day = EnumDayOfWeek.values()[i-1];
				weekDays.add(day);
			}
		}
	}
		
	/**
	 * Joins the entries of R.array.CalendarShort at index value()-1 with commas, in weekDays
	 * order. When the week starts on Monday, Sunday is held back and appended last as entry 0.
	 * Example: Sunday, Monday, Wednesday gives entries 1, 3, 0.
	 */
	public String getDaysShortString(Context ctx) {
		String r = "";
		String[] daysText = ctx.getResources().getStringArray(R.array.CalendarShort);
		boolean sundayFoundOnLast = false;
		for (int i=0; i < weekDays.size(); i++) {
			if (isFirstMonday && weekDays.get(i).value() == Calendar.SUNDAY) {
				//musis ho dat na koniec
				sundayFoundOnLast = true;
			}
			else {
				if (!r.equals(""))
					r = r + ",";
				r = r + daysText[weekDays.get(i).value()-1];
			}
		}
		if (sundayFoundOnLast) {
			if (!r.equals(""))
				r = r + ",";
			r = r + daysText[0];
		}
		return r;
	}
	
	/**
	 * Replaces the tests list with the stored rows for planId, so planId must already be set by
	 * load or setPlanId.
	 */
	public void loadTests() {
		TestPlanTestDAO testDAO = new TestPlanTestDAO();
		this.tests = testDAO.loadAll(planId, false, false);
	}
	
	/**
	 * A test counts as completed when its testId is positive. The latest start is in milliseconds
	 * and stays 0 when there are no tests.
	 */
	public void loadInfoFromTests() {
		testsCount = this.tests.size();
		int cCount = 0;
		long maxDate = 0;
		for (int i=0; i < tests.size(); i++) {
			if (tests.get(i).getTestId() > 0)
				cCount ++;
			if (tests.get(i).getDateStartMilis() > maxDate)
				maxDate = tests.get(i).getDateStartMilis();
		}
		testsCompleted = cCount;
		testsMaxDateStart = maxDate;
	}
	
	public int getTestsCount() {
		return testsCount;
	}
	
	public int getTestsCompleted() {
		return testsCompleted;
	}
	
	public long getTestsMaxDateStart() {
		return testsMaxDateStart;
	}

	public List<QuestionSet> getQuestionSets() {
		return this.questionSets;
	}
	
	public void setQuestionSets(List<QuestionSet> questionSets) {
		this.questionSets = questionSets;
	}

	/**
	 * Walks learningDaysCount calendar days from dateStart and keeps those whose DAY_OF_WEEK
	 * matches a weekDays value. Entries are in seconds and keep dateStart's time of day. Example:
	 * a Monday start, 7 days, and Monday plus Wednesday selected give 2 entries; a count of 0
	 * gives none.
	 */
	private List<Long> getStudyDays() {
		//vrati list dni, kedy testy bude mozne absolvovat, v rozpati learningDaysCount dni
		List<Long> studyDays = new ArrayList<Long>();
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(getDateStartMilis());
		Calendar dateEnd = new GregorianCalendar();
		dateEnd.setTimeInMillis(getDateStartMilis());
		dateEnd.add(Calendar.DATE, this.learningDaysCount);
		int[] daysOfWeek = new int[weekDays.size()];
		for (int i=0; i < weekDays.size(); i++)
			daysOfWeek[i] = weekDays.get(i).value();
		for (int i=0; i < this.learningDaysCount; i++) {
			if (ArrayUtils.contains(daysOfWeek, cal.get(Calendar.DAY_OF_WEEK))) {
				studyDays.add(cal.getTimeInMillis()/1000);
			}
			cal.add(Calendar.DATE, 1);
		}
		return studyDays;
	}

	public List<TestPlanTest> getTests() {
		return this.tests;
	}
	
	/**
	 * Deletes the plan row first, then its test rows; both are keyed by planId.
	 */
	public void delete() {
		//najprv vymaz z tabulky TestPlan
		TestPlanDAO planDAO = new TestPlanDAO();
		planDAO.delete(this.planId);
		//potom vymaz z tabulky TestPlanTest
		TestPlanTestDAO testDAO = new TestPlanTestDAO();
		testDAO.delete(this.planId);
	}
		
	/**
	 * Does not depend on this plan's fields. The DAO first marks plans whose tests are all done as
	 * finished, so they no longer count as ACTIVE, and then every stored plan is scanned.
	 */
	public boolean hasActivePlan() {
		TestPlanDAO planDAO = new TestPlanDAO();
		//najprv nastav vsetky plany, ktorych vsetky testy uz zbehli na stav PlanStatusFinished:
		planDAO.setFinishedIfAllTestsOver();
		List<TestPlan> plans = planDAO.loadAll(null);
		//loop over TestPlans
		for (int i=0; i < plans.size(); i++) {
			if (plans.get(i).getStatus() == EnumTestPlanStatus.ACTIVE) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The start is tomorrow at the current time of day, on all seven weekdays. Levels 3 or below,
	 * 4 and 5 each pick a strategy and also use its coefficient as the learning day count. A level
	 * above 5 leaves strategy and day count as they were, which is null and 0 on a new plan. Codes
	 * that load no set are dropped.
	 */
	public void initFromTestResult(String planName, int knowledgeLevel, List<String> codeList) {
		setName(planName);
		setStatus(EnumTestPlanStatus.ACTIVE);
		Calendar cal = new GregorianCalendar();
		cal.add(Calendar.DATE, 1);
		setDateStart(cal.getTimeInMillis() / 1000);
		setWeekDays(getAllWeekDays());
		if (knowledgeLevel <= 3) {
			//3 a menej
			setLearningDaysCount(EnumStudyStrategy.TakeItEasy.getStudyIntensityCoef());
			setStrategy(EnumStudyStrategy.TakeItEasy);
		}
		else
		if (knowledgeLevel == 4) {
			setLearningDaysCount(EnumStudyStrategy.IKnowBasics.getStudyIntensityCoef());
			setStrategy(EnumStudyStrategy.IKnowBasics);
		}
		else
		if (knowledgeLevel == 5) {
			setLearningDaysCount(EnumStudyStrategy.NeverSeenIt.getStudyIntensityCoef());
			setStrategy(EnumStudyStrategy.NeverSeenIt);
		}
		//zisti questionSets podla codeList
		List<QuestionSet> qsList = new ArrayList<QuestionSet>();
		for (String code : codeList) {
			QuestionSet qs = ContentLoader.loadQuestionSetFromCode(code);
			if (qs != null)
				qsList.add(qs);
		}
		setQuestionSets(qsList);
	}
	
	/**
	 * Arrays.asList gives a fixed-size list, so adding to weekDays throws
	 * UnsupportedOperationException until setWeekDays or setDaysFromBin replaces it.
	 */
	private List<EnumDayOfWeek> getAllWeekDays() {
		return Arrays.asList(EnumDayOfWeek.Sunday, EnumDayOfWeek.Monday, EnumDayOfWeek.Tuesday, EnumDayOfWeek.Wednesday, EnumDayOfWeek.Thursday, EnumDayOfWeek.Friday, EnumDayOfWeek.Saturday);
	}

	/**
	 * True as soon as any given code equals a code the DAO reports as used by an active plan.
	 */
	public boolean checkQSAlreadyExists(List<String> codeList) {
		TestPlanDAO testPlanDAO = new TestPlanDAO();
		List<String> qsList = testPlanDAO.getAllQSInActivePlans();
		for (String newQS : codeList) {
			for (String existingQS : qsList) {
				if (newQS.equals(existingQS))
					return true;
			}
		}
		return false;
	}

	/**
	 * The DAO fills this instance's fields for planId.
	 */
	public void load(int planId) {
		TestPlanDAO testPlanDAO = new TestPlanDAO();
		testPlanDAO.load(planId, this);
	}
}

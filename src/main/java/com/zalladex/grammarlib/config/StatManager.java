/*
 * Loads statistics for one test plan through StatsDAO, using plan 0 when built with the
 * no-argument constructor. Most load methods build a Stat with createStatInstance(planId) and let
 * the DAO fill it. The rest return DAO lists directly.
 */
package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.db.StatsDAO;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.model.AbstractStatManager;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.TestPlan;

import java.util.List;

/**
 * Class for managment of stats.
 *
 */
public class StatManager extends AbstractStatManager {

    /**
     * Stays 0 unless the plan constructor is used.
     */
    private int planId = 0;
    private StatsDAO dao = null;

    public StatManager(){
        super();
        dao = new StatsDAO();
    }

    public StatManager(int planId){
        this.planId = planId;
        dao = new StatsDAO();
    }

    @Override
    public Stat loadQuestionSetStats() {
        Stat s = createStatInstance(planId);

        List<StatTest> testStats = dao.loadQuestionSetsStats(planId, true);
        s.setTestStats(testStats);

        return s;
    }

    @Override
    public Stat loadStatsWithTests() {
        Stat s = createStatInstance(planId);

        // load general stats
        dao.loadGeneralStatsByCategory(s);
        // The general stats are loaded into s before its tests are set.
        List<StatTest> tests = dao.loadTestsAll(planId);
        s.setTests(tests);

        return s;
    }

    /**
     * For overview loading.
     * @return
     */
    @Override
    public Stat loadSummary(){
        Stat s = createStatInstance(planId);

        // load general stats
        dao.loadGeneralStatsByCategory(s);

        return s;
    }

    @Override
    public List<StatTest> loadQuestionSetsWithoutUserTests(){
        return dao.loadQuestionSetsStats(planId, false);
    }

    @Override
    public List<StatTest> loadLastQuestionSet() {
        StatTest st = dao.loadLast();
        // Returns null when there is no last record or it has no code, without querying question
        // sets.
        if (st == null || st.getCode() == null) return null;
        return dao.loadQuestionSetsStats(planId, false, st.getCode());
    }

    @Override
    public List<TestPlan> loadTestPlans() {
        // Uses a separate TestPlanDAO; the local name shadows the StatsDAO field. Plans are not
        // filtered by planId.
        TestPlanDAO dao = new TestPlanDAO();
        return dao.loadAll(null);
    }

    @Override
    public List<StatTest> loadLastWeekActivity(){
        return dao.loadLastWeekStats(planId, true);
    }

    @Override
    public Stat loadStatsForQuestionSet(String qSetCode) {
        Stat s = createStatInstance(planId);
        dao.loadTestsForQuestionSet(s, qSetCode);
        return s;
    }
}

package com.zalladex.grammarlib.model;

import java.util.List;

/**
 * Base for stat loaders. Subclasses get Stat instances through the factory methods below.
 */
public abstract class AbstractStatManager
{

    /**
     * Creates an instance with planId set, if it is positive.
     *
     * @param planId The plan id.
     */
    protected Stat createStatInstance(int planId)
    {
        // Zero or a negative id falls back to the no-argument Stat.
        if (planId > 0)
        {
            return new Stat(planId);
        }
        else
        {
            return new Stat();
        }
    }

    /**
     * Creates a new Stat instance.
     */
    protected Stat createStatInstance()
    {
        return new Stat();
    }

    public abstract Stat loadStatsWithTests();

    public abstract List<StatTest> loadLastQuestionSet();

    public abstract List<StatTest> loadLastWeekActivity();

    public abstract List<StatTest> loadQuestionSetsWithoutUserTests();

    public abstract Stat loadSummary();

    public abstract Stat loadQuestionSetStats();

    public abstract Stat loadStatsForQuestionSet(String questionSetCode);

    public abstract List<TestPlan> loadTestPlans();
}

package com.zalladex.grammarlib.model;

import java.util.List;

/**
 * Base for stat loaders. Subclasses get Stat instances through the factory methods below.
 */
public abstract class AbstractStatManager
{

    /**
     * Creates an instance with totalRows set, if it is positive.
     *
     * @param totalRows The total number of rows.
     */
    protected Stat createStatInstance(int totalRows)
    {
        // Zero or a negative count falls back to the no-argument Stat.
        if (totalRows > 0)
        {
            return new Stat(totalRows);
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

    public abstract Stat loadStatsForQuestionSet(String questionSetName);

    public abstract List<TestPlan> loadTestPlans();
}

/*
 * Checks that GradeManager takes the grading system chosen in preferences, falls back to the app
 * default when none is chosen, and gives null for an unknown id. invalidate() follows each
 * preference change so the next getGradingSystem reads the new choice.
 */
package com.zalladex.grammarlib.config.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradeManagerTest {

    @Test
    public void gradesFollowChosenSystemElseAppDefault() {
        PrefManager.getInstance().getReader().edit().clear().commit();
        GradeManager.invalidate();
        GradingSystem us = GradeManager.getGradingSystem(); // English app default: US letters
        assertEquals(R.string.grading_system_name_A_F_US, us.getResName());
        // The percentages in these comments are the share of right answers: 3 errors in 20 gives
        // (20 - 3) / 20 = 85 %, and 10 in 10 gives 0 %.
        assertEquals(EnumGradeA_F.A, us.getGrade(1, 10));   // 90 %
        assertEquals(EnumGradeA_F.B, us.getGrade(3, 20));   // 85 %
        assertEquals(EnumGradeA_F.F, us.getGrade(10, 10));  // 0 %
        // The one-argument getGrade returns null for 101, which lies outside the grade bands.
        assertNull(us.getGrade(101));

        PrefManager.getInstance().setGradingSystem(GradeManager.GRADE_SYSTEM_NUMBERS_5_1_PL);
        GradeManager.invalidate();
        assertEquals(EnumGrade5_1.B, GradeManager.getGradingSystem().getGrade(3, 20));

        PrefManager.getInstance().setGradingSystem(99); // unknown system
        GradeManager.invalidate();
        assertNull(GradeManager.getGradingSystem());
        // Invalidated again so the unknown choice is not left cached for other tests.
        GradeManager.invalidate();
    }
}

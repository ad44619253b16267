/*
 * Holds the five known grading systems, each mapping grades to percent ranges, and chooses the one
 * in use. A static block builds them, keyed by id, when the class loads. getGradingSystem resolves
 * the id on first use from saved preferences, then an app-wide default, then language and original
 * country. It caches the result until invalidate clears it.
 */
package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;

import java.util.LinkedHashMap;

import org.apache.commons.lang.math.IntRange;

public class GradeManager
{
  public static final int GRADE_SYSTEM_NUMBERS_1_5_CZ = 1;
  public static final int GRADE_SYSTEM_NUMBERS_1_5_DE = 2;
  public static final int GRADE_SYSTEM_LETTERS_A_F_US = 3;
  public static final int GRADE_SYSTEM_NUMBERS_5_1_PL = 4;
  public static final int GRADE_SYSTEM_LETTERS_A_F_CA = 5;

  private static int gradeSystemId;
  private static GradingSystem gradingSystem;
  private static LinkedHashMap<Integer, GradingSystem> gradingSystems;

  public static GradingSystem getGradingSystem()
  {
    if(gradingSystem == null)
    {
      setGradeSystem();
    }
    return gradingSystem;
  }

  private static void setGradeSystem()
  {
    gradeSystemId = PrefManager.getInstance().getGradingSystem();
    // A saved value of 0 or below is treated as no choice, so a default is derived.
    if (gradeSystemId <= 0)
    {
      if(AppLib.DEFAULT_GRADING_SYSTEM > 0)
      {
        gradeSystemId = AppLib.DEFAULT_GRADING_SYSTEM;
      }
      else
      {
        // pl maps to the 5-1 scale, cs and sk to the Czech ranges, de to the German ranges, and
        // every other language to the US letters.
        String currentLanguage = LangManager.getInstance().getCurrentLanguage();
        switch(currentLanguage)
        {
          case "pl":
          {
            gradeSystemId = GRADE_SYSTEM_NUMBERS_5_1_PL;
            break;
          }
          case "cs":
          case "sk":
          {
            gradeSystemId = GRADE_SYSTEM_NUMBERS_1_5_CZ;
            break;
          }
          case "de":
          {
            gradeSystemId = GRADE_SYSTEM_NUMBERS_1_5_DE;
            break;
          }
          default:
          {
            gradeSystemId = GRADE_SYSTEM_LETTERS_A_F_US;
            break;
          }
        }
        String countryCodeOriginal = LangManager.getOriginalLocale().getCountry();
        // The country check runs after the language switch and overrides it: a device originally
        // set to Canada gets the Canadian ranges whatever its language.
        switch (countryCodeOriginal)
        {
          case "CA":
          {
            gradeSystemId = GRADE_SYSTEM_LETTERS_A_F_CA;
            break;
          }
        }
      }
    }
    // An id with no entry in the map, such as a saved 6, leaves gradingSystem null, so the next
    // getGradingSystem call resolves again.
    gradingSystem = gradingSystems.get(gradeSystemId);
  }

  /**
   * Clearing both fields makes the next getGradingSystem call reread the preferences.
   */
  public static void invalidate()
  {
    gradeSystemId = 0;
    gradingSystem = null;
  }

  static
  {
    gradingSystems = new LinkedHashMap<>();

    LinkedHashMap<Grade, IntRange> ranges = new LinkedHashMap<Grade, IntRange>();
    // IntRange orders its two bounds, so (100, 86) covers 86 to 100 inclusive. In every table the
    // bands are listed best first and touch end to end, so each percent from 0 to 100 falls in
    // exactly one band.
    ranges.put(EnumGrade1_5.A, new IntRange(100, 86));
    ranges.put(EnumGrade1_5.B, new IntRange(85, 70));
    ranges.put(EnumGrade1_5.C, new IntRange(69, 50));
    ranges.put(EnumGrade1_5.D, new IntRange(49, 40));
    ranges.put(EnumGrade1_5.F, new IntRange(39, 0));
    gradingSystems.put(GRADE_SYSTEM_NUMBERS_1_5_CZ, new GradingSystem(GRADE_SYSTEM_NUMBERS_1_5_CZ, ranges, R.string.grading_system_name_1_5_CZ));

    ranges = new LinkedHashMap<Grade, IntRange>();
    ranges.put(EnumGrade1_5.A, new IntRange(100, 91));
    ranges.put(EnumGrade1_5.B, new IntRange(90, 81));
    ranges.put(EnumGrade1_5.C, new IntRange(80, 66));
    ranges.put(EnumGrade1_5.D, new IntRange(65, 50));
    ranges.put(EnumGrade1_5.F, new IntRange(49, 0));
    gradingSystems.put(GRADE_SYSTEM_NUMBERS_1_5_DE, new GradingSystem(GRADE_SYSTEM_NUMBERS_1_5_DE, ranges, R.string.grading_system_name_1_5_DE));

    ranges = new LinkedHashMap<Grade, IntRange>();
    ranges.put(EnumGradeA_F.A, new IntRange(100, 90));
    ranges.put(EnumGradeA_F.B, new IntRange(89, 80));
    ranges.put(EnumGradeA_F.C, new IntRange(79, 70));
    ranges.put(EnumGradeA_F.D, new IntRange(69, 60));
    ranges.put(EnumGradeA_F.F, new IntRange(59, 0));
    gradingSystems.put(GRADE_SYSTEM_LETTERS_A_F_US, new GradingSystem(GRADE_SYSTEM_LETTERS_A_F_US, ranges, R.string.grading_system_name_A_F_US));

    ranges = new LinkedHashMap<Grade, IntRange>();
    // Canada shares the letter enum with the US but uses lower cut-offs: 85 is an A here and a B
    // in the US table.
    ranges.put(EnumGradeA_F.A, new IntRange(100, 85));
    ranges.put(EnumGradeA_F.B, new IntRange(84, 71));
    ranges.put(EnumGradeA_F.C, new IntRange(70, 60));
    ranges.put(EnumGradeA_F.D, new IntRange(59, 49));
    ranges.put(EnumGradeA_F.F, new IntRange(48, 0));
    gradingSystems.put(GRADE_SYSTEM_LETTERS_A_F_CA, new GradingSystem(GRADE_SYSTEM_LETTERS_A_F_CA, ranges, R.string.grading_system_name_A_F_CA));

    ranges = new LinkedHashMap<Grade, IntRange>();
    // A is still the best band but its label is "5", so 95 percent shows as 5.
    ranges.put(EnumGrade5_1.A, new IntRange(100, 91));
    ranges.put(EnumGrade5_1.B, new IntRange(90, 75));
    ranges.put(EnumGrade5_1.C, new IntRange(74, 50));
    ranges.put(EnumGrade5_1.D, new IntRange(49, 35));
    ranges.put(EnumGrade5_1.F, new IntRange(34, 0));
    gradingSystems.put(GRADE_SYSTEM_NUMBERS_5_1_PL, new GradingSystem(GRADE_SYSTEM_NUMBERS_5_1_PL, ranges, R.string.grading_system_name_5_1_PL));
  }

  public static LinkedHashMap<Integer, GradingSystem> getGradingSystems()
  {
    // Returns the shared map itself, whose insertion order lists the systems as CZ, DE, US, CA,
    // PL.
    return gradingSystems;
  }
}

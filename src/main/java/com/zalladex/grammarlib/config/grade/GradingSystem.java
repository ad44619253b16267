/*
 * Maps percentage scores to grades through a table of inclusive ranges. It also reports how many
 * grades the table holds and the string resource that names it.
 */
package com.zalladex.grammarlib.config.grade;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.math.IntRange;

public class GradingSystem
{
  private int gradeSystemId;
  private int resName;
  private HashMap<Grade, IntRange> ranges;

  public GradingSystem(int gradeSystemId, HashMap<Grade, IntRange> ranges, int resName)
  {
    this.gradeSystemId = gradeSystemId;
    this.ranges = ranges;
    this.resName = resName;
  }

  public Grade getGrade(int percent)
  {
    // Ranges are tested in the map's iteration order and the first one holding the percent wins; a
    // percent outside all of them, such as 101 or -5, gives null.
    for (Map.Entry<Grade, IntRange> entry : ranges.entrySet())
    {
      if(entry.getValue().containsInteger(percent))
      {
        return entry.getKey();
      }
    }
    return null;
  }

  public Grade getGrade(int errors, int total)
  {
    // 3 wrong out of 20 gives 100 - 15 = 85 percent. Integer division
    // truncates, and a total of 0 throws ArithmeticException.
    int percent = 100 - (errors * 100 / total);
    return getGrade(percent);
  }

  public int getGradesCount()
  {
    return ranges.size();
  }

  public int getResName()
  {
    return resName;
  }
}

/*
 * Five grades, A to F, each carrying a numeric type from 0 to 4. Every method switches on that
 * type to pick the grade's face image, grade image, result string, colour and label. Here the
 * labels run from "1" for A up to "5" for F, and the grade images follow the same order.
 */
package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.R;

public enum EnumGrade1_5 implements Grade
{
  A(0),
  B(1),
  C(2),
  D(3),
  F(4);

  private int type;

  EnumGrade1_5(int type)
  {
    this.type = type;
  }

  /**
   * Returns the 0-based position given in the constructor, which getGradeValue offsets by one.
   */
  public int getNumericType()
  {
    return type;
  }

  @Override
  public int getImgEduard()
  {
    switch(type)
    {
      case 0:
        return R.drawable.eduard_1;
      case 1:
        return R.drawable.eduard_2;
      case 2:
        return R.drawable.eduard_3;
      case 3:
        return R.drawable.eduard_4;
      case 4:
        return R.drawable.eduard_5;
    }
    // 0 is returned only for a type outside 0 to 4, which none of the five constants carries.
    return 0;
  }

  /**
   * The parameter picks the size: GRADE_RESOURCE_18DP yields the small ic_ icon and any other
   * value the full image, while this.type picks the grade.
   */
  @Override
  public int getImgResource(int type)
  {
    switch(this.type)
    {
      case 0:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_1_18dp : R.drawable.grade_1;
      case 1:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_2_18dp : R.drawable.grade_2;
      case 2:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_3_18dp : R.drawable.grade_3;
      case 3:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_4_18dp : R.drawable.grade_4;
      case 4:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_5_18dp : R.drawable.grade_5;
    }
    return 0;
  }

  @Override
  public int getTextResource()
  {
    switch(type)
    {
      case 0:
        return R.string.t_test_result_1;
      case 1:
        return R.string.t_test_result_2;
      case 2:
        return R.string.t_test_result_3;
      case 3:
        return R.string.t_test_result_4;
      case 4:
        return R.string.t_test_result_5;
    }
    return 0;
  }

  @Override
  public int getColor()
  {
    switch(type)
    {
      case 0:
        return R.color.progress_bar_grade_1;
      case 1:
        return R.color.progress_bar_grade_2;
      case 2:
        return R.color.progress_bar_grade_3;
      case 3:
        return R.color.progress_bar_grade_4;
      case 4:
        return R.color.progress_bar_grade_5;
    }
    return 0;
  }

  @Override
  public String getTextGrade()
  {
    switch(type)
    {
      case 0:
        return "1";
      case 1:
        return "2";
      case 2:
        return "3";
      case 3:
        return "4";
      case 4:
        return "5";
    }
    return "";
  }

  @Override
  public int getGradeValue()
  {
    // C has type 2, so its grade value is 3.
    return getNumericType() + 1;
  }

}

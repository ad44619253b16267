/*
 * Five letter grades, A to F, whose numeric type from 0 to 4 drives every switch to pick the
 * images, result string, colour and label. The labels are the letters themselves, and the grade
 * images run from grade_a to grade_f in the same order. The face images, strings and colours match
 * the other two grade enums type for type.
 */
package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.R;

public enum EnumGradeA_F implements Grade
{
  A(0),
  B(1),
  C(2),
  D(3),
  F(4);

  private int type;

  EnumGradeA_F(int type)
  {
    this.type = type;
  }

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
    return 0;
  }

  /**
   * GRADE_RESOURCE_18DP selects the small ic_ icon and any other value the full letter image;
   * this.type selects the letter.
   */
  @Override
  public int getImgResource(int type)
  {
    switch(this.type)
    {
      case 0:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_a_18dp : R.drawable.grade_a;
      case 1:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_b_18dp : R.drawable.grade_b;
      case 2:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_c_18dp : R.drawable.grade_c;
      case 3:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_d_18dp : R.drawable.grade_d;
      case 4:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_f_18dp : R.drawable.grade_f;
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
        return "A";
      case 1:
        return "B";
      case 2:
        return "C";
      case 3:
        return "D";
      case 4:
        return "F";
    }
    // An empty label is returned only for a type outside 0 to 4, which no constant carries.
    return "";
  }

  @Override
  public int getGradeValue()
  {
    // D has type 3, so its grade value is 4.
    return getNumericType() + 1;
  }

}

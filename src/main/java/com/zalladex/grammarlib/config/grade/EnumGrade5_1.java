/*
 * Five grades, A to F, whose numeric type from 0 to 4 drives every switch, as in the other grade
 * enums. Labels run reversed here: A shows "5" and F shows "1", and the grade images are mirrored
 * to match. The face images, result strings and colours keep the same A-first order as the other
 * enums.
 */
package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.R;

public enum EnumGrade5_1 implements Grade
{
  A(0),
  B(1),
  C(2),
  D(3),
  F(4);

  private int type;

  EnumGrade5_1(int type)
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

  @Override
  public int getImgResource(int type)
  {
    switch(this.type)
    {
      case 0:
        // A maps to the grade_5 image, so the picture agrees with the label "5" that getTextGrade
        // gives for A.
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_5_18dp : R.drawable.grade_5;
      case 1:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_4_18dp : R.drawable.grade_4;
      case 2:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_3_18dp : R.drawable.grade_3;
      case 3:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_2_18dp : R.drawable.grade_2;
      case 4:
        return type == GRADE_RESOURCE_18DP ? R.drawable.ic_grade_1_18dp : R.drawable.grade_1;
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
        return "5";
      case 1:
        return "4";
      case 2:
        return "3";
      case 3:
        return "2";
      case 4:
        return "1";
    }
    // An empty label is returned only for a type outside 0 to 4, which no constant carries.
    return "";
  }

  @Override
  public int getGradeValue()
  {
    // The value is not reversed: A still gives 1 and F gives 5, though their labels read "5" and
    // "1".
    return getNumericType() + 1;
  }

}

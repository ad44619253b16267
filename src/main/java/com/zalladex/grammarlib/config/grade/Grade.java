/*
 * Contract shared by the three grade enums; the two constants select the image size passed to
 * getImgResource.
 */
package com.zalladex.grammarlib.config.grade;

public interface Grade
{
  int GRADE_RESOURCE_ORIG = 0;
  int GRADE_RESOURCE_18DP = 1;

  int getNumericType();
  int getImgEduard();
  int getImgResource(int type);
  int getTextResource();
  int getColor();
  String getTextGrade();
  int getGradeValue();
}

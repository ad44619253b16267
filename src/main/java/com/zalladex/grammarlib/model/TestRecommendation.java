/*
 * Value holder describing one suggested test: its name, category and category ids, question set
 * code, question count, description, the reason it is suggested, and two flags. All fields are set
 * once through the constructor, and only the paid flag can change afterwards, through setPaid.
 */
package com.zalladex.grammarlib.model;

public class TestRecommendation {
	private String testName;
	private String category;
	private int categoryId;
	private int categoryIdType;
	private String code;
	private int questionCount;
	private String description;
	private String reason;
	private boolean flagGenShortName;
	private boolean isPaid;
	
	/**
	 * qCount is stored as questionCount. All arguments are stored exactly as passed, with no
	 * checks or defaults.
	 */
	public TestRecommendation(String testName, String category, int categoryId, int categoryIdType, String code, int qCount, String description, String reason, boolean flagGenShortName, boolean isPaid) {
		this.testName = testName;
		this.category = category;
		this.categoryId = categoryId;
		this.categoryIdType = categoryIdType;
		this.code = code;
		this.questionCount = qCount;
		this.description = description;
		this.reason = reason;
		this.flagGenShortName = flagGenShortName;
		this.isPaid = isPaid;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public String getTestName() {
		return this.testName;
	}
	
	public String getCategory() {
		return this.category;
	}
	
	public int getCategoryId() {
		return this.categoryId;
	}
	
	public int getCategoryIdType() {
		return this.categoryIdType;
	}
	
	public int getQuestionCount() {
		return this.questionCount;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public String getReason() {
		return this.reason;
	}
	
	public boolean isFlagGenShortName() {
		return flagGenShortName;
	}
	
	public boolean isPaid() {
		return isPaid;
	}
	
	/**
	 * The only setter, so the paid state can be updated after construction while every other field
	 * stays fixed.
	 */
	public void setPaid(boolean isPaid) {
		this.isPaid = isPaid;
	}
}

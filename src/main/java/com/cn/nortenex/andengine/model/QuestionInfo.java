/*
 * Holds a question string and an answers string as a serializable bean. Both stay null until their
 * setters are called.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class QuestionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String question;
	private String answers;

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

}

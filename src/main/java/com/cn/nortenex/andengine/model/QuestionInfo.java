package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class QuestionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String answers;

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

}

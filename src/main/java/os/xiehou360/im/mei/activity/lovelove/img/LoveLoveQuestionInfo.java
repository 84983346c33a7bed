/*
 * Serializable holder for one question with its right answer and its wrong answers.
 */
package os.xiehou360.im.mei.activity.lovelove.img;

import java.io.Serializable;

public class LoveLoveQuestionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String question;
	private String rightAnswer;
	private String wrongAnswers;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	/** 正确答案（同 getRightAnswer） */
	public String getAnswer() {
		return rightAnswer;
	}

	/**
	 * setAnswer and setRightAnswer write the same field, so whichever is called last wins.
	 */
	public void setAnswer(String answer) {
		this.rightAnswer = answer;
	}

	/** 其余选项，以 "~$^" 相连（同 getWrongAnswers） */
	public String getOptions() {
		return wrongAnswers;
	}

	/**
	 * setOptions and setWrongAnswers also share a field; e.g. setOptions("a") then
	 * getWrongAnswers() returns "a".
	 */
	public void setOptions(String options) {
		this.wrongAnswers = options;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public String getWrongAnswers() {
		return wrongAnswers;
	}

	public void setWrongAnswers(String wrongAnswers) {
		this.wrongAnswers = wrongAnswers;
	}

}

/*
 * Serializable bean holding an emoticon animation's frame list, repeat count and timings; nothing
 * here runs the animation, and setters store values as given.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 频道表情动画：prefix加上polls中的各帧轮播round轮，最后停在term帧（Gson解析）
 */
public class HemotionAnimEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String prefix; // 图片地址前缀
	/**
	 * Null when absent from the JSON, not an empty list.
	 */
	private List<String> polls; // 轮播的各帧
	private int round; // 轮播次数
	/**
	 * A double, so a round can last a fraction of a second, such as 0.5, while termSeconds is a
	 * whole number.
	 */
	private double pollSeconds; // 每轮的秒数
	private String term; // 最后停留的帧
	private int termSeconds; // 停留的秒数

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public List<String> getPolls() {
		return polls;
	}

	public void setPolls(List<String> polls) {
		this.polls = polls;
	}

	public int getRound() {
		return round;
	}

	public void setRound(int round) {
		this.round = round;
	}

	public double getPollSeconds() {
		return pollSeconds;
	}

	public void setPollSeconds(double pollSeconds) {
		this.pollSeconds = pollSeconds;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public int getTermSeconds() {
		return termSeconds;
	}

	public void setTermSeconds(int termSeconds) {
		this.termSeconds = termSeconds;
	}

}

/*
 * Holds a channel's ranking figures, namely heat and charm rank and value, plus a list of seat
 * avatar strings.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;
import java.util.List;

public class ChannelValueEntity implements Serializable{
//	hotSeq	int	热度排行
    private int hotSeq;
    //hotValue	int	热度值
    private int hotValue;
    //favSeq	int	魅力值排行
    private int favSeq;
    //favValue	int	魅力值
    private int favValue;
    
    /**
     * seatHeads is held by reference and null until set, with no limit on its size.
     */
    private List<String> seatHeads;
	public List<String> getSeatHeads() {
		return seatHeads;
	}
	public void setSeatHeads(List<String> seatHeads) {
		this.seatHeads = seatHeads;
	}
	public int getFavSeq() {
		return favSeq;
	}
	public void setFavSeq(int favSeq) {
		this.favSeq = favSeq;
	}
	public int getFavValue() {
		return favValue;
	}
	public void setFavValue(int favValue) {
		this.favValue = favValue;
	}
	public int getHotSeq() {
		return hotSeq;
	}
	public void setHotSeq(int hotSeq) {
		this.hotSeq = hotSeq;
	}
	public int getHotValue() {
		return hotValue;
	}
	public void setHotValue(int hotValue) {
		this.hotValue = hotValue;
	}
}

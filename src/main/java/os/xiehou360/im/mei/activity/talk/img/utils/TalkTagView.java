/*
 * Touch layer for dragging tag labels. On a press it finds the label under the finger, allowing a
 * 10-pixel margin. On a move it repositions that label with new layout margins and writes the new
 * pixel position into the tag item at the same index. Presses that miss every label are reported
 * to the position listener on down and up, so setTagXY must be called before such touches arrive.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.activity.talk.img.model.TagItem;

public class TalkTagView extends RelativeLayout {
	private boolean dragging; // 点是否可拖动
	private boolean touchedEmpty; // 点击标签没有选中标签
	private boolean touchInProgress; // 拖动是否正在处理中
	private int dragIndex; // 需要拖动的标签的序号
	private boolean enabled = true;
	private float dragOffsetX; // 拖动标签的 x坐标 和点击位置的x坐标的偏移
	private float dragOffsetY; // 拖动标签的 y坐标 和点击位置的y坐标的偏移

	/**
	 * 点击空白处的回调
	 */
	private TagPositionListener tagXYListener;
	/**
	 * 标签数据
	 */
	private List tagInfoList;
	/**
	 * 标签集合
	 */
	private List tagRelayouts;

	private Context context;

	public TalkTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		tagInfoList = new ArrayList();
		tagRelayouts = new ArrayList();
	}

	/**
	 * 根据坐标返回搜索标签序号
	 */
	private int indexAt(float x, float y) {
		// When tagRelayouts is empty, the result is -1.
		if (tagRelayouts.size() == 0) {
			return -1;
		}
		// When labels overlap, the first match in list order wins.
		for (int i = 0; i < tagRelayouts.size(); i++) {
			if (isInside(x, y, (View) tagRelayouts.get(i)))
				return i;
		}
		return -1;
	}

	/**
	 * 坐标是否落在标签范围内（含10像素余量）
	 */
	private boolean isInside(float x, float y, View view) {
		// Example: a label at (100, 200) sized 80 by 40 accepts x strictly between 90 and 190 and
		// y strictly between 190 and 250.
		return (x > view.getX() - 10)
				&& (y > view.getY() - 10)
				&& (x < (view.getX() + view.getWidth() + 10))
				&& (y < view.getY() + view.getHeight() + 10);
	}

	public List getTagInfoList() {
		return tagInfoList;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		if (enabled == false) {
			result = false;
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A second DOWN while a gesture is still open is refused; the flag clears only on
				// UP or CANCEL.
				if (touchInProgress) {
					result = false;
				} else {
					touchInProgress = true;
					dragging = false;
					touchedEmpty = false;
					int index = indexAt(event.getX(), event.getY());
					if (index == -1) {
						tagXYListener.onEmptyTouch();
						touchedEmpty = true;
						dragging = false;
						// 这里是点击空白处事件
					} else {
						touchedEmpty = false;
						dragging = true;
						dragIndex = index;
						// Stores the distance from the label's corner to the finger so the label
						// keeps that grip point while moving instead of jumping.
						dragOffsetX = event.getX()
								- ((TalkTagRelayout) tagRelayouts.get(index))
										.getX();
						dragOffsetY = event.getY()
								- ((TalkTagRelayout) tagRelayouts.get(index))
										.getY();
					}
				}
				result = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					int dragToX = (int) (event.getX() - dragOffsetX);
					int dragToY = (int) (event.getY() - dragOffsetY);
					// Rejects moves that would push the label past the right or bottom edge minus
					// 10 pixels, left of 0, or above 10. A rejected move leaves the label in place
					// and returns false.
					if ((dragToX + ((TalkTagRelayout) tagRelayouts
							.get(dragIndex)).getWidth()) > (getWidth() - 10)
							|| dragToX < 0 || dragToY < 10
							|| (dragToY + ((TalkTagRelayout) tagRelayouts
									.get(dragIndex)).getHeight()) > (getHeight() - 10)) {
						result = false;
					} else {
						android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
								-2, -2);
						layoutParams.setMargins(dragToX, dragToY, 0, 0);
						((TalkTagRelayout) tagRelayouts.get(dragIndex))
								.setLayoutParams(layoutParams);
						((TagItem) tagInfoList.get(dragIndex)).x = dragToX;
						((TagItem) tagInfoList.get(dragIndex)).y = dragToY;
						result = true;
					}
				} else {
					result = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				touchInProgress = false;
				// An empty press counts as handled unless the listener's up callback returns
				// false.
				if (touchedEmpty
						&& !tagXYListener.onEmptyTouchUp(event.getX(),
								event.getY())) {
					result = false;
				} else {
					result = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// Cancel ends the gesture and any drag but leaves touchedEmpty set until the next
				// DOWN resets it.
				touchInProgress = false;
				dragging = false;
				result = true;
				break;
			default:
				result = true;
				break;
			}
		}
		return result;
	}

	/***
	 * 是否响应触摸事件
	 */
	public void setNoEvent(boolean noEvent) {
		// The argument is stored directly as enabled: true lets touches through, and false makes
		// onTouchEvent return false for every event.
		this.enabled = noEvent;
	}

	public void setTagInfoList(List info) {
		tagInfoList = info;
	}

	public void setTagXY(TagPositionListener tagXY) {
		tagXYListener = tagXY;
	}
}

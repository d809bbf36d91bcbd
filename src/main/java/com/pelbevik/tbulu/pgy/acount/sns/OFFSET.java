/*
 * Thumbnail offset per size constant; getValue returns 2 for 81, 100 and 124, and 8 for 146.
 */
package com.pelbevik.tbulu.pgy.acount.sns;

/**
 * 缩略图的偏移
 * <p>
 */
public enum OFFSET {

	OFFSET_81(2), OFFSET_100(2), OFFSET_146(8), OFFSET_124(2);

	private int value;

	private OFFSET(int val) {
		value = val;
	}

	public int getValue() {
		return value;
	}

}

package com.pelbevik.tbulu.pgy.logic.type;

/**
 * <p/>
 * 返回社交关系的字段
 */
public enum SocialType {
	/**
	 * The values start at 1, so getValue() is always the ordinal plus one.
	 */
	FANS(1), // 粉丝
	ATTENTION(2), // 关注
	VIP(3), // 高端玩家（摄影，领队）
	EACH_FANS(4); // 互为粉丝

	private int value;

	SocialType(int val) {
		value = val;
	}

	public int getValue() {
		return value;
	}
}

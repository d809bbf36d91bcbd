/*
 * Gender with integer codes 0, 1 and 2; toString gives the Chinese label, and toEnum maps a code
 * back to a constant.
 */
package com.pelbevik.tbulu.pgy.acount.sns;

/**
 * 性别类型
 * <p>
 */
public enum SexType {

	PRIVATE(0),MAN(1),WOMEN(2);
	
	private int value;

	private SexType(int val){
		value = val;
	}
	
	public int getValue(){
		return value;
	}

	@Override
	public String toString() {
		return this == SexType.MAN ? "男" : this == SexType.WOMEN ? "女" :this == SexType.PRIVATE ? "保密" : "保密";
	}
	
	/**
	 * Codes 1, 2 and 0 map to MAN, WOMEN and PRIVATE; any other value, for example 5, returns
	 * WOMEN.
	 */
	public static SexType toEnum(int val){
		return val == SexType.MAN.getValue() ? SexType.MAN : val == SexType.WOMEN.getValue() ? SexType.WOMEN : val == SexType.PRIVATE.getValue() ? SexType.PRIVATE : SexType.WOMEN;
	}
	
}

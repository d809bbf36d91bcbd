/*
 * Builds random strings of 7-bit character codes from one shared SecureRandom. The length is
 * either the default of 8 or a length the caller chooses.
 */
package com.pelbevik.common;

import java.security.SecureRandom;
import java.util.Random;

public class  RandomParameterSpecUtil{
	
	private static Random random=new SecureRandom();
	
	
	public static int RANDOM_FACTOR_LEN_DEFAULT=8;
	public static int RANDOM_FACTOR_LEN_8BIT=8;
	public static int RANDOM_FACTOR_LEN_16BIT=16;
	public static int RANDOM_FACTOR_LEN_32BIT=32;
	public static int RANDOM_FACTOR_LEN_64BIT=64;
	public static int RANDOM_FACTOR_LEN_128BIT=128;
	
	
	/**
	 *创建<B>默认</B>长度的随机数因子字符串,单个ascii表示
	 *@see RandomParameterSpecUtil#RANDOM_FACTOR_LEN_DEFAULT
	 */
	public static String getRandomFactorStr(){
		String reStr="";
		for( int i=0;i<RANDOM_FACTOR_LEN_DEFAULT;i++ ){
			// nextInt(10000) % 128 folds the value into 0 to 127; for example, 9999 gives 15.
			// Because 10000 = 78 × 128 + 16, codes 0 to 15 come up slightly more often. Control
			// characters are included.
			int charCode=random.nextInt(10000) % 128;
			reStr=reStr+((char)charCode);
		}
		return reStr;
	}
	
	/**
	 *创建<B>直接指定</B>长度的随机数因子
	 */
	public static String getRandomFactorStr( int randomLen ){
		
		String reStr="";
		// A zero or negative randomLen returns an empty string.
		for( int i=0;i<randomLen;i++ ){
			int charCode=random.nextInt(10000) % 128;
			reStr=reStr+((char)charCode);
		}
		return reStr;	
	}

}

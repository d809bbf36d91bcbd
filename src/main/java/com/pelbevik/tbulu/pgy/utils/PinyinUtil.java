/*
 * Turns a string into per-character pinyin initials and joins such arrays back into one string.
 * getHeadByString yields one lowercase, toneless entry per char, and stringArrayToString
 * concatenates the entries.
 */
package com.pelbevik.tbulu.pgy.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音工具: 取汉字拼音首字母 (用于城市按首字母搜索).
 */
public class PinyinUtil {

	/**
	 * 每个字符的拼音首字母 (小写); 多音字取第一个读音, 非汉字原样保留.
	 */
	public static String[] getHeadByString(String str) {
		// Null yields an empty array rather than an exception, so stringArrayToString then returns
		// an empty string.
		if (str == null) {
			return new String[0];
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		// heads has one entry per UTF-16 char, so a character outside the BMP, stored as a
		// surrogate pair, contributes two entries.
		String[] heads = new String[str.length()];
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// The char itself is the default, kept when the library returns null or an empty first
			// reading.
			String head = String.valueOf(c);
			try {
				String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (py != null && py.length > 0 && py[0].length() > 0) {
					head = py[0].substring(0, 1);
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// 格式组合固定, 不会发生
			}
			heads[i] = head;
		}
		return heads;
	}

	/**
	 * A null array and null entries are skipped, so the worst case is an empty string.
	 */
	public static String stringArrayToString(String[] array) {
		StringBuilder sb = new StringBuilder();
		if (array != null) {
			for (String s : array) {
				if (s != null) {
					sb.append(s);
				}
			}
		}
		return sb.toString();
	}
}

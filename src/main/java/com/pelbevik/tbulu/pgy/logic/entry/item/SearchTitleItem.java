/*
 * Plain holder of a type code, a count and a title; unlike its neighbours it is not Serializable.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

public class SearchTitleItem {
	public int type;
	public int count;
	public String title;
}

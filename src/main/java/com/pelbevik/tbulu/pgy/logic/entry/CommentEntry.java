/*
 * Holds one page of comments as a count, a total and the list of comment items, besides the
 * inherited id.
 */
package com.pelbevik.tbulu.pgy.logic.entry;

import com.google.gson.annotations.Expose;
import com.pelbevik.tbulu.pgy.logic.entry.item.CommentItem;

import java.util.ArrayList;

public class CommentEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;

	@Expose
	public Integer size;
	@Expose
	public Integer total;
	@Expose
	public ArrayList<CommentItem> cList;
}

/*
 * Describes one music track; music_isSelect starts at 0, meaning not selected.
 */
package com.pelbevik.tbulu.pgy.logic.entry;

public class MusicEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;

	public int music_id;
	public String music_name;
	public int music_isSelect = 0;	//0未选择，1已选择
}

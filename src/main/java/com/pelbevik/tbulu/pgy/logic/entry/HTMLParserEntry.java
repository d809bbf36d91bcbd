/*
 * Plain holder for an HTML parse result: the links found, the text content and referenced file
 * ids.
 */
package com.pelbevik.tbulu.pgy.logic.entry;

import java.util.ArrayList;

/**
 * @ClassName: HTMLParserEntry
 * @Description: html解析结果
 */
public class HTMLParserEntry {
	
	public ArrayList<String> links ;
	public String content ;
	public ArrayList<Long> fileIDs;
	
}

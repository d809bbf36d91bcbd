/*
 * BaseEntry subtype with no fields of its own beyond the inherited id.
 */
package com.pelbevik.tbulu.pgy.logic.entry;

public class RecommendAppEntry extends BaseEntry {
	
}

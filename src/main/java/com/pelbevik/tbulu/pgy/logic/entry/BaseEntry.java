package com.pelbevik.tbulu.pgy.logic.entry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class BaseEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Generated for a new row. An id the entry already has (a message's server id) is kept, so
	 * saving it again updates that row.
	 */
	@Expose
	@DatabaseField(generatedId = true, columnName = "id", unique = true, allowGeneratedIdInsert = true)
	public Long id;

	public String toJson() {
		GsonBuilder gb = new GsonBuilder();
		// Gson prefixes the output with ")]}'" and a newline, so readers must strip it before
		// parsing.
		gb.generateNonExecutableJson();
		Gson gs = gb.create();
		return gs.toJson(this);
	}

	/**
	 * Default returns null; subclasses that need parsing override this.
	 */
	public BaseEntry parseJson(Gson gs, String jsonStr) {
		return null;
	}
}

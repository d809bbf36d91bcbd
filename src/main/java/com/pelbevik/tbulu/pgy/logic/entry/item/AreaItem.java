/*
 * Maps a row of t_area through ORMLite with columns aid, name and pid; pname has no column
 * annotation, so it is neither stored nor loaded.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelbevik.tbulu.pgy.logic.entry.BaseEntry;

@DatabaseTable(tableName = "t_area")
public class AreaItem extends BaseEntry{

    private static final long serialVersionUID = -7535714673772205870L;

    @DatabaseField(columnName = "aid")
    public Long aid;

    @DatabaseField(columnName = "name")
    public String name;

    @DatabaseField(columnName = "pid")
    public Long pid;

    public String pname;
}

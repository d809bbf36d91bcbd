/*
 * Maps t_indexer_map rows through ORMLite, each pairing a file id with a path string. ORMLite
 * builds rows through the empty constructor, and the two-argument one fills both fields in a
 * single call.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelbevik.tbulu.pgy.logic.entry.BaseEntry;

@DatabaseTable(tableName = "t_indexer_map")
public class IndexerImageItem extends BaseEntry {

    private static final long serialVersionUID = -3069197404467096988L;

    @DatabaseField(columnName = "file_id")
    public Long fileId;

    @DatabaseField(columnName = "path")
    public String path;

    public IndexerImageItem() {}
    public IndexerImageItem(Long fileId, String path){
        this.fileId = fileId;
        this.path = path;
    }
}

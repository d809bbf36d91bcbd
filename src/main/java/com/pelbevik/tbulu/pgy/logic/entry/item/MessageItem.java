/*
 * Maps a message to the t_message table through ORMLite and marks its Gson fields with @Expose.
 * aUid and userJson are stored but not exposed, while user is exposed but has no column, so the
 * stored text and the user object are separate fields that nothing here keeps in step.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelbevik.tbulu.pgy.acount.entry.BriefUserInfo;
import com.pelbevik.tbulu.pgy.logic.entry.BaseEntry;

@DatabaseTable(tableName = "t_message")
public class MessageItem extends BaseEntry {

    @DatabaseField(columnName = "account_uid")
    public Long aUid;

    @DatabaseField(columnName = "user")
    public String userJson;

    @Expose
    public BriefUserInfo user;

    @Expose
    @DatabaseField(columnName = "msg_type")
    public Integer msgType;

    @Expose
    @DatabaseField(columnName = "title")
    public String title;

    @Expose
    @DatabaseField(columnName = "content")
    public String content;

    @Expose
    @DatabaseField(columnName = "data_type")
    public Integer dataType;

    @Expose
    @DatabaseField(columnName = "data_id")
    public Long dataId;

    /**
     * Stored in the column named date, although the field is called time.
     */
    @Expose
    @DatabaseField(columnName = "date")
    public Long time;

}

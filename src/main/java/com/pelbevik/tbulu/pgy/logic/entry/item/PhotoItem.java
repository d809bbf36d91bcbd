/*
 * Holds one photo: ids for itself, its file, gallery and user, the username, name, comment and
 * retransmission counts, and an isCheck flag.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import java.io.Serializable;

public class PhotoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public Long id;

    public Long file_id;

    public String name;

    public Long gallary_id;

    public Long user_id;

    public String username;

    public Integer comment_count;

    public Integer retransmission_count;

    public Boolean isCheck;
}

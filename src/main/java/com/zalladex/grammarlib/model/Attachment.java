package com.zalladex.grammarlib.model;

import java.io.Serializable;

/**
 * Content shown with a question (e.g. SVG or HTML), read from tests/attachments.json.
 */
public class Attachment implements Serializable {
    private int id;
    private String attachment;
    private String type;

    public Attachment(Integer id, String attachment, String type) {
        // A null id throws NullPointerException when unboxed into the int field.
        this.id = id;
        this.attachment = attachment;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getAttachment() {
        return attachment;
    }
}

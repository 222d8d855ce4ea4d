/*
 * Holds a server error message that can be filled two ways: by Gson through the SerializedName
 * fields, or by the archive Unarchiver through DECODER and decode. DECODER creates an instance
 * with empty strings and status 0, and decode then overwrites it member by member.
 */
package com.dianping.model;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

/**
 * The server's message in a mapi error answer (4xx): a title, its text and a status code.
 */
public class SimpleMsg extends BasicModel {

    /**
     * Member keys are hashes of the archived member names, matched against what readMemberHash
     * returns.
     */
    private static final int TITLE = Unarchiver.hash("Title");
    private static final int CONTENT = Unarchiver.hash("Content");
    private static final int STATUS_CODE = Unarchiver.hash("StatusCode");

    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("statusCode")
    public int statusCode;

    public static final DecodingFactory<SimpleMsg> DECODER = new DecodingFactory<SimpleMsg>() {
        public SimpleMsg[] createArray(int size) {
            return new SimpleMsg[size];
        }

        public SimpleMsg createInstance(int classHash) {
            return new SimpleMsg("", "", 0);
        }
    };

    public SimpleMsg(String title, String content, int statusCode) {
        this.present = true;
        this.title = title;
        this.content = content;
        this.statusCode = statusCode;
    }

    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    public int statusCode() {
        return statusCode;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads members by hash until the end marker; unknown members are skipped.
        while (true) {
            int hash = decoder.readMemberHash();
            // Members absent from the stream keep their prior values, so an instance from DECODER
            // keeps its empty strings and 0 for them.
            if (hash <= 0) {
                return;
            }
            if (hash == TITLE) {
                this.title = decoder.readString();
            } else if (hash == CONTENT) {
                this.content = decoder.readString();
            } else if (hash == STATUS_CODE) {
                this.statusCode = decoder.readInt();
            } else {
                decoder.skipAny();
            }
        }
    }

    @Override
    public String toString() {
        // A null title or content prints as "null" through string concatenation.
        return title + ": " + content;
    }
}

/*
 * Holds one stored log row. url and data are decrypted when the object is built, and a failed
 * decryption leaves them empty, so the row is skipped when sending.
 */
package com.soldedor.ad.feedback.cache;

class MidasCacheModel {
    int autoKey;
    String url;
    int count;
    String data;
    String prefix;

    MidasCacheModel(int autoKey, String url, int count, String prefix, String data) {
        this.autoKey = autoKey;
        this.url = AES.decrypt(AES.KEY, url);
        this.count = count;
        this.data = AES.decrypt(AES.KEY, data);
        this.prefix = prefix;
    }
}

// Stand-in for the Picasso JS engine bridge's decodable model: it reads its members from an archive.
package com.dianping.jscore.model;

public interface Decoding {
    void decode(Unarchived unarchived);
}

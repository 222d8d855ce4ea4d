// Stand-in for the data SDK's archive codec (the mapi wire format): a model that reads its members from an archive.
package com.dianping.archive;

public interface Decoding {

    void decode(Unarchiver decoder) throws ArchiveException;
}

package com.dianping.agentsdk.pagecontainer;

/**
 * A page container whose list keeps an automatic offset (the space a fixed bar takes at its top).
 */
public interface SetAutoOffsetInterface {
    void setAutoOffset(int autoOffset);

    int getAutoOffset();
}

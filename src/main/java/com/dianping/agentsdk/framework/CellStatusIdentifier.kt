package com.dianping.agentsdk.framework

object CellStatusIdentifier {

    private var counter = 0L

    /**
     * should be safe in most situations
     */
    @Synchronized
    fun nextId(): Long {
        // Returns the value before incrementing, so ids start at 0.
        var oldCount = counter
        counter += 1
        return oldCount
    }
}

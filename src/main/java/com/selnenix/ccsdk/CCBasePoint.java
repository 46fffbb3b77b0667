package com.selnenix.ccsdk;

/**
 * The base point of a colour code: its CC-ID and the index of the corner that is its base.
 */
public class CCBasePoint {
    public long ccId;
    public long basePointIndex;
}

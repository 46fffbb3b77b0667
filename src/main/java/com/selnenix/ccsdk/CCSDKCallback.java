package com.selnenix.ccsdk;

/**
 * Told by CCSDK.startup how the binding to the licence service went.
 */
public interface CCSDKCallback {

    /**
     * @param error 0 when the service is connected, 1 when it is not
     */
    void onServiceBind(int error);
}

/*
 * Callback that receives one string of EPC data on each call.
 */
package jp.co.melnonix.callback;

public interface EPCDataEvent {
    void dataEvent(String data);
}

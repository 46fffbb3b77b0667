/*
 * Callback with no arguments, invoked on a trigger-off event; it carries no data.
 */
package jp.co.melnonix.callback;

public interface TriggerOffEvent {
    void triggerOffEvent();
}

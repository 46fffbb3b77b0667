/*
 * Callback with no arguments, invoked on a trigger-on event; it carries no data.
 */
package jp.co.melnonix.callback;

public interface TriggerOnEvent {
    void triggerOnEvent();
}

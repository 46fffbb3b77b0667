/*
 * Completion callback that receives an integer error state and an Error object.
 */
package jp.co.melnonix.callback;

public interface FinCallback {
    void finCallback(int err_state, Error err);
}

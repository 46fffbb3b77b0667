/*
 * Callback with no arguments, so implementers learn only that the event occurred.
 */
package jp.co.melnonix.callback;

/**
 * SettingEndEvent
 * Reader設定後イベントを取得するためのコールバックインターフェース
 *
 */

public interface SettingEndEvent {
    void settingEndEvent();
}

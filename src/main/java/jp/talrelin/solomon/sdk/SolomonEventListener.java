/*
 * Callbacks for decode success, decode end and image updates, each given the sender and its event
 * arguments.
 */
package jp.talrelin.solomon.sdk;

public interface SolomonEventListener
{
	/*
	 * デコード成功イベント
	 */
	void onDecodeSucceeded(final Object sender, final SolomonEventArgs args);

	/*
	 * デコード終了イベント
	 */
	void onDecodeStopped(final Object sender, final SolomonEventArgs args);

	/*
	 * イメージ更新イベント
	 */
	void onImageUpdated(final Object sender, final SolomonImageEventArgs args);
}

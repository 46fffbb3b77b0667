/*
 * Single callback receiving a sender and its SolomonMenuEventArgs.
 */
package jp.talrelin.solomon.sdk;

public
interface SolomonMenuEventListener
{
        void onDecodeSucceeded(Object    sender,
                               SolomonMenuEventArgs e
                              );
}

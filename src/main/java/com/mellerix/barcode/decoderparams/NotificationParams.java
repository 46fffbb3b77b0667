/*
 * A plain holder that the reader manager copies field by field. The beep starts on, the vibrator
 * off, and both counters at zero.
 */
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.BeepType;
import com.mellerix.barcode.decoder.Enable_State;

/** How the barcode reader signals a read. */
public class NotificationParams {
    public BeepType ReaderBeep = BeepType.Beep;
    public Enable_State enableVibrator = Enable_State.FALSE;
    public int vibrationCounter;
    public int ledDuration;
}

/*
 * A plain holder of reading preferences, edited through public fields and copied field by field by
 * the reader manager. The defaults are level trigger mode, regular barcodes only, the lowest
 * redundancy and security levels, no code ID, display and pick-list modes off, and illumination
 * and aiming on.
 */
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.InverseType;
import com.mellerix.barcode.decoder.RedundancyLevel;
import com.mellerix.barcode.decoder.SecurityLevel;
import com.mellerix.barcode.decoder.TransmitCodeIDType;
import com.mellerix.barcode.decoder.TriggerType;

/** The barcode reader's reading preferences. */
public class UserPreference {
    /**
     * The int fields start at zero, and no range is checked when they are set.
     */
    public int addonSecurityLevel;
    public Enable_State displayMode = Enable_State.FALSE;
    public int laserOnTime;
    public InverseType negativeBarcodes = InverseType.RegularOnly;
    public Enable_State pickListMode = Enable_State.FALSE;
    public RedundancyLevel redundancyLevel = RedundancyLevel.One;
    public SecurityLevel securityLevel = SecurityLevel.Zero;
    public int timeoutBetweenSameSymbol;
    public int timeoutPresentationMode;
    public TransmitCodeIDType transmitCodeIdChar = TransmitCodeIDType.None;
    public TriggerType triggerMode = TriggerType.LevelMode;
    public Enable_State decodingIllumination = Enable_State.TRUE;
    public Enable_State decodingAimingPattern = Enable_State.TRUE;
}

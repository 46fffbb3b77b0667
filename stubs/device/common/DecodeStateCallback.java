package device.common;

/** Stand-in for the device SDK's decoder state callback (device SDK; no registry serves it). */
public abstract class DecodeStateCallback {
}

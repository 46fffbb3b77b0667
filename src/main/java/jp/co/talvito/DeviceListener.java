package jp.co.talvito;

/** Device state changes (0 none, 2 connected, 3/4 USB, 11 USB mode), heard by TecRfidSuite. */
interface DeviceListener {
    void onStateChanged(int state);
}

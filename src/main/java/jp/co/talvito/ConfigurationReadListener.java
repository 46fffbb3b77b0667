package jp.co.talvito;

/** Answer of one device command, handed on by UF2200Device.fireCallback. */
interface ConfigurationReadListener {
    void onReadConfiguration(int value, int resultCode, int resultCodeExtended);
}

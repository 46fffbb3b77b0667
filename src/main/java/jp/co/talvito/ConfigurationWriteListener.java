package jp.co.talvito;

/** Answer of one device command, handed on by UF2200Device.fireCallback. */
interface ConfigurationWriteListener {
    void onWriteConfiguration(int resultCode, int resultCodeExtended);
}

package jp.co.talvito;

/** Answer of one device command, handed on by UF2200Device.fireCallback. */
interface ConfigurationWriteFrequencyListener {
    void onWriteConfigurationFrequency(int index, int resultCode, int resultCodeExtended);
}

package jp.co.talvito;

import java.util.ArrayList;

/** Answer of one device command, handed on by UF2200Device.fireCallback. */
interface ConfigurationReadFrequencyListener {
    void onReadConfigurationFrequency(int index, ArrayList<Integer> channels, int resultCode, int resultCodeExtended);
}

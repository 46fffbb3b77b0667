package jp.co.talvito;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.util.UUID;
import jp.co.talvito.standin.UFReader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** Test link: the RFCOMM socket the app opens to any address is joined to the UFReader stand-in. */
@Implements(BluetoothDevice.class)
public class UFReaderLink extends ShadowBluetoothDevice {
    public static UFReader reader;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        reader.attach(link.getOutputStreamSink(), link.getInputStreamFeeder());
        return socket;
    }
}

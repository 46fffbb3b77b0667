package jp.co.talvito;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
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
        // a socket sends each write at once; Robolectric's pipe hands it on only at a flush, which
        // the app never calls, so the reader would see each command up to a second late
        PipedInputStream fromApp = new PipedInputStream();
        link.setOutputStream(new PipedOutputStream(fromApp) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                super.write(b, off, len);
                flush();
            }
        });
        reader.attach(fromApp, link.getInputStreamFeeder());
        return socket;
    }
}

package jp.co.talvito;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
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
        // a socket sends each write at once and stays open whichever thread wrote last; a java.io
        // pipe (Robolectric's) hands a write on only at a flush, which the app never calls, and
        // breaks once the thread that last wrote to it has ended, which the app's writers do
        Pipe fromApp = Pipe.open();
        OutputStream toReader = Channels.newOutputStream(fromApp.sink());
        link.setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) throws IOException {
                toReader.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                toReader.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                toReader.close();
            }
        });
        reader.attach(Channels.newInputStream(fromApp.source()), link.getInputStreamFeeder());
        return socket;
    }
}

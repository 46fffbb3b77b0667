package jp.co.cylano.measurer.standin;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for a PM2657 manometer (a device these machines lack) on a serial port profile link: it
 * sends each reading handed in from outside as one text line. Whoever hosts the link (Robolectric's
 * Bluetooth socket in the tests) gives it the stream that reaches the phone.
 */
public class PM2657Device {

    private final OutputStream toPhone;

    public PM2657Device(OutputStream toPhone) {
        this.toPhone = toPhone;
    }

    public void sendReading(String reading) throws IOException {
        toPhone.write((reading + "\r\n").getBytes("US-ASCII"));
        toPhone.flush();
    }
}

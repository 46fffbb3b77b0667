package jp.co.cylano.measurer.pm2657;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.cylano.measurer.MeasurerControllerImpl;

/**
 * PM2657 manometer over the serial port profile: each reading comes as one text line, which is
 * handed to the script's manometer listener.
 */
public class PM2657Controller extends MeasurerControllerImpl {

    @Override
    public void receiveData(DataInputStream inputStream, OutputStream outputStream) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int b;
            while ((b = inputStream.read()) != -1 && b != '\n') {
                if (b != '\r') {
                    line.write(b);
                }
            }
            if (b == -1) {
                disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            disconnect();
        }
        if (line.size() > 0 && controller != null) {
            controller.receiveCallback(line.toString().trim());
        }
    }
}

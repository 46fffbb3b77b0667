/*
 * Checks that TCPSendPacket.toArray writes a 17-byte request for 3 data bytes. The frame is a
 * 13-byte header (the RI at bytes 4 and 5, total and current at 6 and 7, the length high and low
 * at 11 and 12), then the data, then Config.DATA_ETX.
 */
package jp.co.cylano.ht.activity.io.data;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class TCPSendPacketTest {

    @Test
    public void requestFrameLaysOutHeaderDataAndEtx() {
        TCPSendPacket packet = new TCPSendPacket();
        packet.setRI(new byte[] {0x12, 0x34});
        packet.setTotal((byte) 1);
        packet.setCurrent((byte) 1);
        packet.setLengthHigh((byte) 0);
        packet.setLengthLow((byte) 3);
        packet.setData(new byte[] {'a', 'b', 'c'});

        assertArrayEquals(new byte[] {Config.DATA_STX, 0x11, 0x01, 0, 0x12, 0x34, 1, 1, 0, 0, 1, 0, 3,
                'a', 'b', 'c', Config.DATA_ETX}, packet.toArray());
    }
}

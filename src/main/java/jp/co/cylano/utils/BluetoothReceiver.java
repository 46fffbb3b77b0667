/*
 * Reads barcode data from a Bluetooth scanner on a background thread and hands each complete
 * barcode to the current activity. The framing is chosen once per run from the "scanner_type"
 * preference: STX/ETX bytes, text lines, carriage-return terminators, length-prefixed packets, or
 * a checksummed packet protocol that answers with ACK/NACK. Every mode passes its barcode through
 * the same gate: drop it if there is no activity, show a hint if the activity is paused or busy,
 * and post a ValueSet only if at least 250 ms have passed since the last accepted scan.
 * updateSocket can swap in new streams while run is reading, and a generation counter keeps the
 * old run from closing them.
 */
package jp.co.cylano.utils;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.cylano.entity.HintEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.hander.ARHandler;
import jp.co.cylano.ht.application.GlobeApplication;

public class BluetoothReceiver implements Runnable {


    /**
     * Both streams are volatile because updateSocket replaces them from another thread while run
     * is reading; each loop pass reads the field again, so the loop can pick up a replaced stream.
     */
    private volatile DataInputStream di ;
    private volatile OutputStream os ;

    private GlobeApplication globe;

    Toast toast;

    volatile BluetoothSocket socket;
    /**
     * Cleared by close and checked only at the top of each loop pass, so a loop blocked in a read
     * stops only after that read returns or fails.
     */
    volatile boolean   run = true;

    // Counts replacements of an open stream by updateSocket, so a reader ending on a replaced
    // stream leaves the new one open.
    private volatile int socketGeneration = 0;

    /**
     * If getInputStream throws, di stays null, and the modes that sleep wait in 20 ms steps until
     * updateSocket supplies a stream; if only getOutputStream throws, di is set but os stays null.
     */
    public BluetoothReceiver(BluetoothSocket socket, GlobeApplication globe) {
        this.globe = globe;
        this.socket =socket ;

        try{
            di = new DataInputStream(socket.getInputStream());
            os = socket.getOutputStream();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Leaves socket and streams null, so run waits for the first updateSocket call before it reads
     * anything.
     */
    public BluetoothReceiver(GlobeApplication globe) {
        this.globe = globe;
    }

    @Override
    public void run() {

        // Remembers the counter at start, so the finally block can tell whether updateSocket
        // replaced the streams while this run was reading.
        int generation = socketGeneration;
        try{
            // The type is read only once, so a changed preference takes effect only on the next
            // run; a value that matches no branch skips every loop and goes straight to the
            // finally block, which closes the streams.
            SharedPreferences sp = globe.getSharedPreferences("setAddress", Context.MODE_PRIVATE);
            String scannerType = sp.getString("scanner_type", "normal");
            System.out.println("scanner_type="+scannerType);
            if (scannerType.equals("normal")) {

                int b = 0;
                StringBuffer s = new StringBuffer();
                boolean isRecObj = false;
                // In this mode, read failures are caught inside the loop, so a stream closed by
                // updateSocket does not end the thread; the next pass reads from whatever di now
                // holds, and only run = false ends the loop.
                while (run) {
                    try {
                        if (di == null) {
                            Thread.sleep(20);
                            continue;
                        }
                        b = di.readByte();
                        // STX starts a new barcode, ETX ends it
                        if (b == 2) {
                            isRecObj = true;
                            s.delete(0, s.length());
                            continue;
                        } else if (b == 3 && s.length() > 0) {
                            // When no earlier time is stored, scannerTime is set to now, so flag
                            // is measured from this scan; otherwise, with the last accepted scan
                            // at 1000 ms, a scan at 1200 gives flag 200 and is not posted, while
                            // one at 1300 gives 300 and is.
                            long now = System.currentTimeMillis();
                            if (globe.scannerTime == 0) {
                                globe.scannerTime = now;
                            }
                            long flag = now - globe.scannerTime;
                            // With no current activity, the barcode is dropped with no hint.
                            ActivityDataMethodImpl activity = (ActivityDataMethodImpl) globe.getActivity();
                            if (activity == null) {
                                isRecObj = false;
                                continue;
                            }
                            // A paused activity or an open communication dialog rejects the scan
                            // with the default hint, unless the activity's ARHandler reports it
                            // has started.
                            if ((activity.isPause || activity.cant_comm_dialog_show) && !((ARHandler) activity.arHander).isStart()) {
                                globe.setGoodOrBadHint(true);
                                activity.disptachHint(false, 9, 1, 3, 1, "");
                                isRecObj = false;
                                continue;
                            }

                            // While the activity is committing, the scan is refused with the busy
                            // hint taken from the application; otherwise a scan that arrives after
                            // the 250 ms interval is posted.
                            if (activity.isCommit()) {
                                commbusy(globe.getmCommBusy());
                                isRecObj = false;
                                continue;
                            } else if (s.length() > 0 && flag >= 250) {
                                // The barcode goes to the activity through its handler, so
                                // ValueSet runs on that handler's thread rather than on this
                                // reader thread; scannerTime is then reset, so the next interval
                                // counts from this post.
                                activity.handler.post(new ValueSet(s.toString(), globe));
                                globe.scannerTime = System.currentTimeMillis();
                            } else {
                                commbusy(globe.getmCommBusy());
                            }
                        }
                        // Every byte after an STX is appended until the next STX clears the
                        // buffer.
                        if (isRecObj) {
                            s.append((char) b);
                        }
                    } catch (IOException e) {

                    }
                }
            } else if (scannerType.equals("test")) {

                // Test mode posts every non-empty line straight to the activity, with no interval
                // check, no pause check and no sleep while di is null.
                while (run) {
                    if (di == null) {
                        continue;
                    }
                    // DataInputStream.readLine ends a line at a line feed, a carriage return or
                    // both, and returns null at end of stream, after which this loop simply reads
                    // again.
                    String s = di.readLine();
                    if(s!=null &&!"".equals(s)){
                        ActivityDataMethodImpl activity = (ActivityDataMethodImpl) globe.getActivity();
                        if (activity != null) {
                            activity.handler.post(new ValueSet(s.toString(), globe));
                        }
                    }
                }
            }else if(scannerType.equals("cipherlab")){
                while (run) {

                    if(di == null) {
                        Thread.sleep(20);
                        continue;
                    }
                    // The activity is looked up before the blocking read; the same gates as the
                    // other modes follow, except that a commit in progress gives the busy hint
                    // while a scan inside the interval is dropped.
                    ActivityDataMethodImpl activity = (ActivityDataMethodImpl) globe.getActivity();
                    String s = di.readLine();
                    System.out.println("barCode:"+s);
                    if(s!=null &&!"".equals(s)){
                        long now = System.currentTimeMillis();
                        if (globe.scannerTime == 0) {
                            globe.scannerTime = now;
                        }
                        long flag = now - globe.scannerTime;
                        if(activity!=null){
                        if ((activity.isPause || activity.cant_comm_dialog_show) && !((ARHandler) activity.arHander).isStart()) {
                            System.out.println("1");
                            globe.setGoodOrBadHint(true);
                            activity.disptachHint(false, 9, 1, 3, 1, "");
                            continue;
                        }

                        if (activity.isCommit()) {
                            System.out.println("2");
                                commbusy(globe.getmCommBusy());
                        } else if (s.length() > 0 && flag >= 250) {
                            System.out.println("3");
                            activity.handler.post(new ValueSet(s.toString(), globe));
                            globe.scannerTime = System.currentTimeMillis();
                        }
                     }
                    }

                }

            }else if(scannerType.equals("sumlung")){
                // A carriage return (13) ends each barcode; every other byte is appended as a
                // char, one byte per character.
                StringBuffer barcode = new StringBuffer();
                while (run) {
                    if(di==null){
                        Thread.sleep(20);
                        continue;
                    }
                    byte b=di.readByte();
                    if(b==13){
                        if(barcode.length()>0){
                            long now = System.currentTimeMillis();
                            if(globe.scannerTime==0){
                                globe.scannerTime = now;
                            }
                            long flag = now - globe.scannerTime;
                            ActivityDataMethodImpl activity = (ActivityDataMethodImpl) globe.getActivity();
                            if(activity==null){
                                barcode = new StringBuffer();
                                continue;
                            }
                            if (( activity.isPause || activity.cant_comm_dialog_show) && !((ARHandler)activity.arHander).isStart()){
                                globe.setGoodOrBadHint(true);
                                activity.disptachHint(false, 9, 1, 3, 1, "");
                                barcode = new StringBuffer();
                                continue;
                            }
                            if (activity.isCommit()) {
                                commbusy(globe.getmCommBusy());
                                barcode = new StringBuffer();
                                continue;
                            } else if (barcode.length() > 0 && flag >= 250) {
                                activity.handler.post(new ValueSet(barcode.toString(), globe));
                                globe.scannerTime = System.currentTimeMillis();
                            }
                        }
                        // The buffer is replaced after every carriage return, whether or not the
                        // barcode was posted, so nothing carries over into the next scan.
                        barcode = new StringBuffer();
                        continue;
                    }
                    barcode.append((char)b);
                }
            }else if(scannerType.equals("opn-2002") || scannerType.equals("DENSO SE1-BB")
                    || scannerType.equals("KDC200") || scannerType.equals("gsr-5000bt")) {

                // These scanner types use the same carriage-return framing and gating as the
                // branch above.
                StringBuffer barcode = new StringBuffer();
                while (run) {
                    if (di == null) {
                        Thread.sleep(20);
                        continue;
                    }
                    byte b = di.readByte();
                    if (b == 13) {
                        if (barcode.length() > 0) {
                            long now = System.currentTimeMillis();
                            if (globe.scannerTime == 0) {
                                globe.scannerTime = now;
                            }
                            long flag = now - globe.scannerTime;
                            ActivityDataMethodImpl activity = (ActivityDataMethodImpl) globe.getActivity();
                            if (activity == null) {
                                barcode = new StringBuffer();
                                continue;
                            }
                            if ((activity.isPause || activity.cant_comm_dialog_show) && !((ARHandler) activity.arHander).isStart()) {
                                globe.setGoodOrBadHint(true);
                                activity.disptachHint(false, 9, 1, 3, 1, "");
                                barcode = new StringBuffer();
                                continue;
                            }
                            if (activity.isCommit()) {
                                commbusy(globe.getmCommBusy());
                                barcode = new StringBuffer();
                                continue;
                            } else if (barcode.length() > 0 && flag >= 250) {
                                activity.handler.post(new ValueSet(barcode.toString(), globe));
                                globe.scannerTime = System.currentTimeMillis();
                            }
                        }
                        barcode = new StringBuffer();
                        continue;
                    }
                    barcode.append((char) b);
                }
            }else if(scannerType.equals("nec")){

                // Packets here can arrive split across reads or several to a read, so DataParse
                // joins the chunks, and parseBarcode checks each packet and writes an ACK or NACK
                // back on os.
                byte[] buff = new byte[1024];
                DataParse dp = new DataParse();

                while (run) {

                    // The loop polls every 10 ms and reads only when available() reports bytes, so
                    // a replaced or null stream is noticed without blocking.
                    Thread.sleep(10);

                    if (di == null) {
                    }else {
                        if(di.available() > 0) {

                            int length = di.read(buff);

                            if (length != -1) {

                                // An exact-length copy is passed on because performData may keep
                                // the array it is given as its saved data, and the next read into
                                // buff would overwrite it.
                                byte[] rtn = new byte[length];
                                System.arraycopy(buff, 0, rtn, 0, length);

                                byte[] cmdData = dp.performData(rtn);

                                // null means the packet is not complete yet
                                if (cmdData != null) {
                                    parseBarcode(cmdData);
                                }
                                // One read can hold several packets, so every whole packet still
                                // held by the parser is handled before the next poll.
                                while ((cmdData = dp.takeSaved()) != null) {
                                    parseBarcode(cmdData);
                                }
                            }
                        }
                    }


                }
            } else if(scannerType.equals("socket_mobile")) {
                // Each packet starts with a length byte, then four header bytes, then barcode
                // bytes; count numbers the bytes after the length byte.
                StringBuffer barcode = new StringBuffer();
                byte dataLenBt = 0;
                int count = -1;
                while (run) {
                    if(di==null) {
                        Thread.sleep(20);
                        continue;
                    }
                    byte b = di.readByte();
                    // the first byte of a packet holds its length
                    if(count == -1) {
                        count ++ ;
                        if(b > 0) {
                            dataLenBt = b ;
                        }
                        continue;
                    }
                    count++;
                    if(count >= 5 && count < dataLenBt) {
                        barcode.append((char)b);
                    } else if(count==dataLenBt){
                        System.out.println(barcode.toString());
                        long now = System.currentTimeMillis();
                        if (globe.scannerTime == 0) {
                            globe.scannerTime = now;
                        }
                        long flag = now - globe.scannerTime;
                        ActivityDataMethodImpl activity = (ActivityDataMethodImpl) globe.getActivity();
                        if(activity==null){
                            barcode = new StringBuffer();
                            continue;
                        }
                        if ((activity.isPause || activity.cant_comm_dialog_show) && !((ARHandler)activity.arHander).isStart()){
                            globe.setGoodOrBadHint(true);
                            activity.disptachHint(false, 9, 1, 3, 1, "");
                            barcode = new StringBuffer();
                            continue;
                        }
                        if (activity.isCommit()) {
                            commbusy(globe.getmCommBusy());
                            barcode = new StringBuffer();
                            continue;
                        } else if (barcode.length() > 0 && flag >= 250) {
                            activity.handler.post(new ValueSet(barcode.toString(), globe));
                            globe.scannerTime = System.currentTimeMillis();
                        }
                    } else if( count == dataLenBt+1) {
                        barcode = new StringBuffer();
                        count = -1;
                    }
                }
            }

        }catch(IOException e){
            e.printStackTrace();
        }catch (InterruptedException e){
            e.printStackTrace();
        }finally{

            // If updateSocket ran during this run, the generation no longer matches, and the
            // streams and socket now belong to the new connection, so they are left open.
            if(di!=null && generation == socketGeneration){
                try{
                    di.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            if(os!=null && generation == socketGeneration){
                try{
                    os.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }

            if(socket!=null && generation == socketGeneration){
                try{
                    socket.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Swaps in a new connection while run may still be reading: closing the old input stream makes
     * a pending read fail, and in most modes that ends the old run without touching the new
     * streams. The old output stream and the old socket are not closed here.
     */
    public void updateSocket(BluetoothSocket ss){
        try{
            this.socket = ss;
            if(di!=null){
                // The counter is raised before the old stream is closed, so the ending run sees a
                // changed generation in its finally block.
                socketGeneration++;
                this.di.close();
            }
            this.di = new DataInputStream(ss.getInputStream());
            this.os = ss.getOutputStream();
            // If the shared scan controller reports it is not receiving, it is asked to restart
            // its receive thread so the new streams are read.
            StartBluetoothScan bluetoothScan = StartBluetoothScan.getInstance(globe, "");
            if(!bluetoothScan.isReceving()){
                bluetoothScan.resetReceiveThread();
            }
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the input stream, the output stream and the socket, then clears run; the loop sees
     * the flag only after its current read returns or fails.
     */
    public void close(){
        if(this.di!=null){
            try{
                this.di.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        if(os!=null){
            try{
                this.os.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        if(this.socket!=null){
            try{
                socket.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        run = false;
    }

    /**
     * Shows the busy hint: the default hint values when none is configured, or the method, time,
     * count, delay and name from the given entity. Any exception is swallowed, so a failure here
     * never stops the reader loop.
     */
    private void commbusy(HintEntity hint) {
        try {
            ActivityDataMethodImpl activity = (ActivityDataMethodImpl) globe.getActivity();
            if (activity == null) {
                return;
            }
            if (hint == null) {
                globe.setGoodOrBadHint(true);
                activity.disptachHint(false, 9, 1, 3, 1, "");
            } else {
                globe.setGoodOrBadHint(true);
                activity.disptachHint(false, hint.getMethod(), hint.getTime(), hint.getCount(), hint.getDelay(), hint.getName());
            }
        } catch(Exception e) {
            
        }
        
    }

    /**
     * Checks one whole packet and always answers on os: NACK 6 for an empty packet, NACK 2 for a
     * wrong length or an unknown command, NACK 1 for a bad checksum, and ACK for a decode packet.
     * Each error branch returns right after its reply, so only one reply is sent per packet.
     */
    public void parseBarcode(byte[] cmdData) {
        int snd;
        int rxLen;

        if( cmdData.length == 0 ) {
            snd = NACK_ETCERR;
            if(snd != NOSND) {
                byte[] snddata = makeSndData(snd);
                try{
                    os.write(snddata);
                    os.flush();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            return;
        }

        // Byte 0 gives the number of bytes covered by the checksum; two checksum bytes follow, so
        // a valid packet is exactly rxLen + 2 bytes long.
        rxLen = cmdData[0] & 0xFF ;
        if( rxLen + 2 != cmdData.length ){
            snd = NACK_FOMATERR;
            if(snd != NOSND) {
                byte[] snddata = makeSndData(snd);
                try{
                    os.write(snddata);
                    os.flush();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            return;
        }

        if( !checkData(cmdData) ){
            snd = NACK_CSUMERR;
            if(snd != NOSND) {
                byte[] snddata = makeSndData(snd);
                try{
                    os.write(snddata);
                    os.flush();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            return;
        }

        // A decode packet needs opcode 0xF3 in byte 1 and room for data at byte 5. The text runs
        // from byte 5 for rxLen - 5 bytes: with rxLen 10 the packet has 12 bytes, bytes 5 to 9 are
        // the barcode, byte 4 is its type, and bytes 10 and 11 are the checksum.
        if( (cmdData[1] & 0xFF) == OP_DECCODE && rxLen >= DEC_DECORDDATA ) {
            snd = ACK;
            String decDataStr = new String( cmdData, DEC_DECORDDATA, rxLen - DEC_BARCODETYPE - 1 );
            ConvCodeTypeToName( cmdData[DEC_BARCODETYPE] );

            long now = System.currentTimeMillis();
            if(globe.scannerTime==0){
                globe.scannerTime = now;
            }
            long flag = now - globe.scannerTime;
            ActivityDataMethodImpl activity = (ActivityDataMethodImpl) globe.getActivity();
            // Without an activity the barcode is dropped but still acknowledged, and the early
            // return keeps the final send below from writing a second ACK.
            if(activity==null){
                if(snd != NOSND) {
                    byte[] snddata = makeSndData(snd);
                    try{
                        os.write(snddata);
                        os.flush();
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }
                return ;
            }
            if (activity.isPause || activity.cant_comm_dialog_show) {
                globe.setGoodOrBadHint(true);
                activity.disptachHint(false, 9, 1, 3, 1, "");
            } else {
                if (activity.isCommit()) {
                    commbusy(globe.getmCommBusy());
                } else if (decDataStr.length() > 0 && flag >= 250) {
                    activity.handler.post(new ValueSet(decDataStr, globe));
                    globe.scannerTime = System.currentTimeMillis();
                }
            }
        } else {
            snd = NACK_FOMATERR;
        }

        // Sends the reply chosen above: ACK after a decode packet has been handled, or NACK 2 for
        // any other command.
        if(snd != NOSND) {
            byte[] snddata = makeSndData(snd);
            try{
                os.write(snddata);
                os.flush();
            }catch(IOException e){
                e.printStackTrace();
            }
        }

    }



    /**
     * ACK (-1) makes makeSndData build an ACK frame; every other value becomes the error-code byte
     * of a NACK frame.
     */
    private static int NOSND = -2;
    private static int ACK = -1;
    private static int NACK_ERR = 0;
    private static int NACK_CSUMERR = 1;
    private static int NACK_FOMATERR = 2;
    private static int NACK_ETCERR = 6;

    private static int OP_DECCODE = 0xf3;

    private static int DEC_BARCODETYPE = 4;
    /**
     * Offsets in a decode packet: byte 4 holds the barcode type and the barcode text starts at
     * byte 5.
     */
    private static int DEC_DECORDDATA = 5;




    // the two bytes after the payload hold the two's complement of the byte sum
    public boolean checkData( byte[] data ) {


        // The packet is valid when the checksum and the byte sum add up to exactly 65536: for 04
        // D0 04 00 FF 28, the bytes sum to 216 and the checksum is 0xFF28 = 65320, and 216 + 65320
        // = 65536.
        int len = data[0] & 0xFF ;

        // The checksum is stored high byte first.
        int sum = ( data[len] & 0xFF ) * 256 + ( data[len+1] & 0xFF );

        int calcsum = 0;

        for( int i = 0; i < len; i ++ ) {
            calcsum += data[i] & 0xFF;
        }

        if( 65536 == sum + calcsum ) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Chooses an ACK frame for ACK, and otherwise a NACK frame that carries the given value as its
     * error code.
     */
    private byte[] makeSndData( int i ) {

        if( i == ACK ){
            return makeACK();
        } else {
            return makeNACK( i );
        }
    }


    /**
     * Length 4 covers the first four bytes, and the two's complement of their sum, 216, is 0xFF28,
     * so the frame is 04 D0 04 00 FF 28; the high byte goes first, which matches what checkData
     * expects.
     */
    public byte[] makeACK() {

        byte[] sndData = new byte[6];
        sndData[0] = 0x04;
        sndData[1] = (byte)0xd0;
        sndData[2] = 0x04;
        sndData[3] = 0x00;
        sndData[4] = makeTwosComplement(sndData)[1];
        sndData[5] = makeTwosComplement(sndData)[0];

        return sndData;

    }


    /**
     * Length 5 takes the error code into the sum; for code 1 the bytes sum to 219, which gives
     * 0xFF25 and the frame 05 D1 04 00 01 FF 25.
     */
    public byte[] makeNACK( int i ) {
        byte[] sndData = new byte[7];
        sndData[0] = 0x05;
        sndData[1] = (byte)0xd1;
        sndData[2] = 0x04;
        sndData[3] = 0x00;
        sndData[4] = (byte) i;
        sndData[5] = makeTwosComplement(sndData)[1];
        sndData[6] = makeTwosComplement(sndData)[0];

        return sndData;
    }


    /**
     * Returns the 16-bit two's complement of the sum of the first readData[0] bytes, low byte at
     * index 0 and high byte at index 1, which is why callers write index 1 first.
     */
    private byte[] makeTwosComplement( byte[] readData ) {

        int calcsum = 0;
        byte[] bytearray = new byte[2];

        // The length byte is read signed, so it counts the right number of bytes only for lengths
        // 0 to 127.
        int readDataLength = readData[0];

        for( int i = 0; i < readDataLength; i ++ ) {
            calcsum += readData[i] & 0xFF;
        }

        // Inverting and adding one gives -sum as an int, and its low 16 bits equal 65536 - sum for
        // any sum from 1 to 65535.
        calcsum = ~calcsum;
        calcsum ++;

        bytearray[0] = (byte) (calcsum & 0xFF);
        bytearray[1] = (byte) ( ( calcsum >>> 8 ) & 0xFF );

        return bytearray;
    }

    /**
     * Maps the scanner's barcode-type byte to a symbology name; any type not listed gives an empty
     * string.
     */
    private String ConvCodeTypeToName( int CodeType ) {
        String CodeTypeName = "";

        switch ( CodeType ) {
            case 0x00:
                CodeTypeName = "undefine";
                break;
            case 0x01:
                CodeTypeName = "code39";
                break;
            case 0x02:
                CodeTypeName = "codabar";
                break;
            case 0x03:
                CodeTypeName = "code128";
                break;
            case 0x06:
                CodeTypeName = "interleaved";
                break;
            case 0x08:
                CodeTypeName = "upca";
                break;
            case 0x09:
                CodeTypeName = "upce";
                break;
            case 0x0a:
                CodeTypeName = "ean8jan8";
                break;
            case 0x0b:
                CodeTypeName = "ean13jan13";
                break;
            case 0x0f:
                CodeTypeName = "gs1_128";
                break;
            case 0x23:
                CodeTypeName = "gs1databarlimited";
                break;
            case 0x24:
                CodeTypeName = "gs1databaromnidireection";
                break;
            case 0x25:
                CodeTypeName = "gs1databarexpanded";
                break;
        }
        return CodeTypeName;
    }

    /**
     * Shows text in the outer class's single Toast: the first run creates it, and later runs
     * change its text and show it again.
     */
    class MyRun implements Runnable {
        String s;
        Context ctx;

        public MyRun(Context ctx, String s) {
            this.s = s;
            this.ctx = ctx;
        }

        @Override
        public void run() {
            if (toast == null) {
                toast = Toast.makeText(ctx, s, Toast.LENGTH_SHORT);
            } else {
                toast.setText(s);
            }
            toast.show();
        }
    }


    // collects fragments read from the stream into complete packets
    class DataParse {

        /**
         * Holds bytes received but not yet returned as a packet; its first byte is always the
         * length byte of the next packet.
         */
        private byte[] saveData;

        public DataParse() {

        }

        /**
         * Returns the next whole packet already held in saveData, or null if none is complete.
         */
        private byte[] takeSaved() {
            if( saveData == null || saveData.length == 0 ) return null;
            // The packet size is the length byte plus 2; for saved bytes 0A followed by 14 more,
            // the first 12 bytes are returned and 3 are kept.
            int len = ( saveData[0] & 0xFF ) + 2 ;
            if( saveData.length < len ) return null;
            byte[] rtnCmd = new byte[len];
            System.arraycopy(saveData, 0, rtnCmd, 0, len);
            byte[] bufer = new byte[saveData.length - len];
            System.arraycopy(saveData, len, bufer, 0, bufer.length);
            saveData = bufer;
            return rtnCmd;
        }

        /**
         * Adds one chunk and returns the next whole packet, or null if none is complete yet.
         * Leftover bytes are kept for the next call, so takeSaved must be used to drain any
         * further whole packets. Empty or null input returns an empty array, which parseBarcode
         * answers with NACK 6.
         */
        public byte[] performData(byte[] cmdet) {
            if( cmdet == null || cmdet.length == 0 ) return new byte[0];

            int len;
            byte[] rtnCmd;

            // With nothing saved, the chunk's own first byte gives the packet size: a short chunk
            // is kept whole, an exact one is returned as it is, and a longer one is split into a
            // packet and a remainder.
            if( saveData == null || saveData.length == 0 ) {

                len = ( cmdet[0] & 0xFF ) + 2 ;

                if ( len > cmdet.length ) {

                    saveData = cmdet;
                    rtnCmd = null;

                } else if( len == cmdet.length ) {
                    rtnCmd = cmdet;

                } else {

                    rtnCmd = new byte[len];
                    System.arraycopy(cmdet, 0, rtnCmd, 0, len);

                    saveData = new byte[cmdet.length-len];
                    System.arraycopy(cmdet, len, saveData, 0, saveData.length);

                }

            } else {

                len =  (saveData[0] & 0xFF )+ 2 ;

                // If the saved bytes already hold more than one packet, that packet is returned
                // and the new chunk is added after the remaining saved bytes.
                if( saveData.length > len ) {

                    rtnCmd = new byte[len];
                    System.arraycopy(saveData, 0, rtnCmd, 0, len);

                    byte[] bufer = new byte[saveData.length-len+cmdet.length];
                    System.arraycopy(saveData, len, bufer, 0, saveData.length-len);
                    System.arraycopy(cmdet, 0, bufer, saveData.length-len, cmdet.length);
                    saveData = bufer;

                } else if ( cmdet.length < (len - saveData.length) ) {

                    byte[] bufer = new byte[saveData.length+cmdet.length];
                    System.arraycopy(saveData, 0, bufer, 0, saveData.length);
                    System.arraycopy(cmdet, 0, bufer, saveData.length, cmdet.length);
                    saveData = bufer;

                    rtnCmd = null;

                } else if( cmdet.length == (len - saveData.length) ){


                    rtnCmd = new byte[len];

                    System.arraycopy(saveData, 0, rtnCmd, 0, saveData.length);
                    System.arraycopy(cmdet, 0, rtnCmd, saveData.length, cmdet.length);
                    saveData = null;

                } else {
                    // If the chunk goes past the end of the packet, only the bytes needed are
                    // taken: 8 saved bytes of a 12-byte packet plus a 7-byte chunk use 4 of its
                    // bytes and keep the other 3.
                    rtnCmd = new byte[len];

                    System.arraycopy(saveData, 0, rtnCmd, 0, saveData.length);
                    System.arraycopy(cmdet, 0, rtnCmd, saveData.length, len-saveData.length);

                    byte[] bufer = new byte[cmdet.length - (len-saveData.length)];;
                    System.arraycopy(cmdet, len-saveData.length, bufer, 0, bufer.length);
                    saveData = bufer;

                }				}
            return rtnCmd;
        }
    }
}

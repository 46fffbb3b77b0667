/*
 * Shows the target EPC from the intent and, while a search runs, the signal strength of each read
 * of that tag as text and as a bar. Start takes the RFID scanner of the CommScanner held by
 * SP1RFIDManager, makes this activity its data listener and opens an inventory. Stop, and
 * destroying the activity, remove the listener and close the scanner. The scanner field is
 * non-null only while a search is open, which keeps a second start from opening another.
 */
package jp.co.cylano.scan.bluetooth.sp1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Listener.RFIDDataDelegate;
import com.mellerix.scannersdk.RFID.RFIDData;
import com.mellerix.scannersdk.RFID.RFIDDataReceivedEvent;
import com.mellerix.scannersdk.RFID.RFIDException;
import com.mellerix.scannersdk.RFID.RFIDScanner;

import jp.co.cylano.ht.activity.logicactivity.R;

/**
 * The SP1's locate screen: while searching, the sled's inventory runs here and each read of the
 * target tag ("target", an EPC in hex) shows its signal strength, so the user walks towards the tag.
 */
public class LocateTagActivity extends Activity implements RFIDDataDelegate {
    /** RSSI (dBm) shown as an empty and a full bar. */
    private static final int RSSI_MIN = -80;
    /**
     * The bar spans RSSI_MAX - RSSI_MIN, so it has 50 steps.
     */
    private static final int RSSI_MAX = -30;

    private String target;
    private TextView rssiText;
    private ProgressBar strength;
    private RFIDScanner scanner;

    public static void startLocateTagActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LocateTagActivity.class);
        intent.putExtras(bundle);
        // The flag lets a context that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        target = getIntent().getStringExtra("target");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView targetText = new TextView(this);
        targetText.setText(target);
        rssiText = new TextView(this);
        strength = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        strength.setMax(RSSI_MAX - RSSI_MIN);
        Button start = new Button(this);
        start.setText(R.string.rfid_search_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        Button stop = new Button(this);
        stop.setText(R.string.rfid_search_stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSearch();
            }
        });
        Button back = new Button(this);
        back.setText(R.string.rfid_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(targetText);
        layout.addView(rssiText);
        layout.addView(strength);
        layout.addView(start);
        layout.addView(stop);
        layout.addView(back);
        setContentView(layout);
    }

    private void startSearch() {
        CommScanner commScanner = SP1RFIDManager.getInstance(getApplication()).getCommScanner();
        // Returns quietly if a search already runs or no CommScanner with an RFID scanner is
        // available.
        if (scanner != null || commScanner == null || commScanner.getRFIDScanner() == null) {
            return;
        }
        scanner = commScanner.getRFIDScanner();
        scanner.setDataDelegate(this);
        try {
            scanner.openInventory();
        } catch (RFIDException e) {
            // On failure the listener is taken off and the field cleared, so a later start can try
            // again.
            scanner.setDataDelegate(null);
            scanner = null;
        }
    }

    private void stopSearch() {
        if (scanner == null) {
            return;
        }
        // The listener is removed before closing so later reads are not delivered here.
        scanner.setDataDelegate(null);
        try {
            scanner.close();
        } catch (RFIDException e) {
            e.printStackTrace();
        }
        scanner = null;
    }

    @Override
    public void onRFIDDataReceived(CommScanner commScanner, RFIDDataReceivedEvent event) {
        for (RFIDData data : event.getRFIDData()) {
            StringBuilder epc = new StringBuilder();
            for (byte b : data.getUII()) {
                // %02X gives two upper-case hex digits per byte, and a negative byte such as -1
                // becomes FF. The match ignores case, so target may be lower-case.
                epc.append(String.format("%02X", b));
            }
            if (epc.toString().equalsIgnoreCase(target)) {
                // The cast to short keeps the low 16 bits as a signed value.
                final int rssi = (short) data.getRSSI();
                // The update is posted to the UI thread, so the views are changed there whatever
                // thread delivers the event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rssiText.setText(rssi + " dBm");
                        // Clamped into 0 to 50: -55 dBm gives 25, half the bar, -90 gives 0, and
                        // -20 is held at -30, a full bar.
                        strength.setProgress(Math.max(0, Math.min(RSSI_MAX, rssi) - RSSI_MIN));
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closing here keeps an inventory from running after the screen is gone.
        stopSearch();
        super.onDestroy();
    }
}

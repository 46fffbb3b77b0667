package com.selnenix.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Still-picture reading from the camera preview. option holds the analysis settings that
 * OptionDialog edits.
 */
public class PictureActivity extends Activity {

    public static AnalyzeOption option = new AnalyzeOption();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture);
    }
}

/*
 * Minimal activity that only inflates the activity_vav_test layout and has no logic of its own.
 */
package com.galrivex.vavbase.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galrivex.vavbase.R;

public class VavTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vav_test);
    }
}

/*
 * Shows the help layout; its getData call needs FirstActivity.onCreate to have assigned the shared
 * preferences first.
 */
package com.lorlatro.backgroundremover;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Help extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elp);

        if(!FirstActivity.getData())
        {
        }

    }
}

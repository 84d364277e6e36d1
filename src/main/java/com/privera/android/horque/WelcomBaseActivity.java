/*
 * Opens no screen of its own: on creation it starts HorqueActivity and finishes itself.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WelcomBaseActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Launch app directly.
        Intent intent = new Intent(this,HorqueActivity.class);
        startActivity(intent);
        // Finishing removes it from the back stack, so Back won't return here.
        finish();
    }
}

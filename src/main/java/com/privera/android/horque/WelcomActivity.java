/*
 * Inherits everything from WelcomBaseActivity, which starts HorqueActivity and then finishes
 * itself.
 */
package com.privera.android.horque;

public class WelcomActivity extends WelcomBaseActivity {
}

/*
 * Entry activity that adds nothing to its Google Play Services base activity.
 */
package com.cytafen.pinball3d.toughnuts;

import com.cytelor.marmalade.s3egoogleplayservices.s3eGooglePlayServicesActivity;

public class Main extends s3eGooglePlayServicesActivity {

}

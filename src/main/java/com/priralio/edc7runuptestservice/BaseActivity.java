/*
 * Abstract Activity that test screens extend so the host app can hand each one the diagnostic link
 * it sends requests over.
 */
package com.priralio.edc7runuptestservice;

import android.app.Activity;

import com.priralio.diagcom.management.DiagServiceComProtocol;

/**
 * Base of the test service screens. The host app that starts a screen hands it its diagnostic
 * link through SetTestServiceComObj.
 */
public abstract class BaseActivity extends Activity {
	public abstract int SetTestServiceComObj(DiagServiceComProtocol comProtocol);
}

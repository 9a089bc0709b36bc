/*
 * Abstract, empty base for receiving GCM downstream messages; subclasses add the handling.
 */
package br.dpc.poytara.Gcm;

import com.google.android.gms.gcm.GcmListenerService;

public abstract class serviceMessageListener extends GcmListenerService
{
    
}

/*
 * Token-refresh callback base that only defers to the parent Instance ID listener.
 */
package br.dpc.poytara.Gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public abstract class serviceRegisterIdListener extends InstanceIDListenerService
{
    @Override
    public void onTokenRefresh()
    {
        super.onTokenRefresh();
    }
}

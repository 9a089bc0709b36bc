/*
 * Checks serviceRegisterId, which trades the stored GCM token for a new one from InstanceID and
 * moves the /topics/global subscription to it. Intent extras carry the project id and the old
 * token, and registrar builds the service and runs onHandleIntent on the test thread.
 */
package br.dpc.poytara.Gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.torlafen.fssync.app.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class GcmTest extends AppTestBase {

    /** A caller's registration service. */
    public static class Registro extends serviceRegisterId {
        public Registro() {
            super("Registro");
        }
    }

    private Registro registrar(Intent pedido) {
        Registro registro = Robolectric.buildService(Registro.class, pedido).create().get();
        registro.onHandleIntent(pedido);
        return registro;
    }

    @Test
    public void registerMovesGlobalTopicToNewToken() throws Exception {
        GcmPubSub pubSub = GcmPubSub.getInstance(app);
        // The old token is subscribed first so the test can see the service drop it.
        pubSub.subscribe("token-velho", "/topics/global", null);

        Registro registro = registrar(new Intent().putExtra(Preferencias.GCM_SHARED_PROJETO_ID, "123456")
                .putExtra(Preferencias.GCM_SHARED_TOKEN, "token-velho"));

        assertTrue(pubSub.getTopics("token-velho").isEmpty());
        // The new token must equal what InstanceID returns for the same project id with the GCM
        // scope.
        assertEquals(InstanceID.getInstance(app).getToken("123456", "GCM", null), registro.getTokenNovo());
        assertEquals(Collections.singleton("/topics/global"), pubSub.getTopics(registro.getTokenNovo()));
    }

    @Test
    public void withoutProjectIdNothingChanges() throws Exception {
        GcmPubSub pubSub = GcmPubSub.getInstance(app);
        pubSub.subscribe("token-atual", "/topics/global", null);

        Registro registro = registrar(new Intent().putExtra(Preferencias.GCM_SHARED_TOKEN, "token-atual"));

        // Without a project id no token is fetched, getTokenNovo stays empty and the old token
        // keeps its subscription.
        assertEquals("", registro.getTokenNovo());
        assertEquals(Collections.singleton("/topics/global"), pubSub.getTopics("token-atual"));
    }
}

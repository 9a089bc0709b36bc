/*
 * Tests the network helpers. Http posts form-encoded fields or GETs a URL against the test server,
 * throws IOException on an error status and turns strings into JSON. Telefone reads the device id
 * and asks only for the permissions not yet granted. The server records each request as its method
 * name followed by the body, and the assertions read that log through servidor.recebidos().
 */
package br.dpc.poytara.Rede;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.torlafen.fssync.app.AgendamentoActivity;
import com.torlafen.fssync.app.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class RedeTest extends AppTestBase {

    private static final String WS = "http://ws.example:4001/android/android.asmx";

    @Test
    public void httpPostsFormEncodedBodyAndGets() throws Exception {
        Http http = new Http();
        // The name and value arrays pair by index. The value "a b&c" checks form encoding: the
        // space becomes + and the & becomes %26.
        String resposta = http.consume(WS + "/fsSync_login", new String[] {"cod_rca", "imei"}, new String[] {"101", "a b&c"});

        assertTrue(resposta.endsWith("<string xmlns=\"http://tempuri.org/\">OK</string>"));
        assertTrue(servidor.recebidos().contains("fsSync_login cod_rca=101&imei=a+b%26c"));
        // A GET returns the body as a string, compared with the stub file's bytes decoded with the
        // default charset.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/data/apk/fssync-38.apk"))),
                http.consume("http://updates.example:4001/apk/fssync-38.apk", Http.METHOD.GET));
        // A missing web method makes the server answer with an error status, which consume must
        // turn into an IOException.
        try {
            http.consume(WS + "/naoExiste");
            fail("an error status must throw");
        } catch (IOException esperado) {
            // 404
        }
        // About 2000 characters of accented letters and euro signs must come back intact in the
        // server's reply, so long multibyte bodies are neither cut nor garbled.
        String longo = "ação€".repeat(400);
        assertTrue(http.consume(WS + "/fsSync_login", new String[] {"cod_rca", "imei"}, new String[] {longo, "a1"})
                .contains("Representante " + longo + " não cadastrado"));
        assertEquals(2, http.convertString2JsonObject("{\"a\":2}").getInt("a"));
        assertEquals(3, http.convertString2JsonArray("[1,2,3]").length());
    }

    @Test
    public void telefoneReadsDeviceIdAndAsksMissingPermissions() {
        Telefone telefone = new Telefone();
        // With no device id set on the telephony service, pegarImei falls back to Build.SERIAL.
        assertEquals(Build.SERIAL, telefone.pegarImei(app));
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("353918051234567");
        assertEquals("353918051234567", telefone.pegarImei(app));

        AgendamentoActivity tela = Robolectric.buildActivity(AgendamentoActivity.class).setup().get();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // AppTestBase granted INTERNET and location was just denied, so one of the two is missing
        // and permissao returns 1 here.
        assertEquals(1, telefone.permissao(tela, new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION}));
        ShadowActivity.PermissionsRequest pedido = shadowOf(tela).getLastRequestedPermission();
        // The request holds only the denied permission and uses PERMISSAO_CODIGO as its request
        // code.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, pedido.requestedPermissions);
        assertEquals(Telefone.PERMISSAO_CODIGO, pedido.requestCode);
    }
}

/*
 * Runs the app's service tasks against the test server and checks their results. It also checks
 * that Util.log appends each error to an HTML file named after the day and reports the error to
 * the server. Tasks are run with execute(...).get(), which blocks until the background work ends,
 * so results and recorded requests can be read right after.
 */
package com.torlafen.fssync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torlafen.fssync.app.servicos.Configuracoes;
import com.torlafen.fssync.app.servicos.FinalizarSincronizacao;
import com.torlafen.fssync.app.servicos.PegarUltimaVersao;
import com.torlafen.fssync.app.servicos.wbsPreferencias;

import org.junit.Test;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServicosTest extends AppTestBase {

    private static final String WS = "http://ws.example:4001/android/android.asmx";

    @Test
    public void finalizarAndPreferenciasReachTheirServices() throws Exception {
        assertEquals("OK", new FinalizarSincronizacao().execute(WS, "101", "a1").get());
        assertEquals("101;Ana Souza;" + WS + ";http://imagens.example/imagens/;/sdcard/FastSeller/img/;500;S",
                new wbsPreferencias().execute(WS, "101", "a1").get());
        assertTrue(servidor.recebidos().contains("fsSync_fimSincronismo cod_rca=101&imei=a1"));
    }

    @Test
    public void configuracoesOnFailLeavesSettingsEmpty() throws Exception {
        // Code 999 makes the configuration lookup fail. The task must then return an InfDados with
        // its fields left null rather than throw.
        InfDados dados = new Configuracoes().execute(WS, "999", "a1").get();

        assertNull(dados.webService);
        assertNull(dados.sincronizar3g);
    }

    @Test
    public void pegarUltimaVersaoOnNadaLeavesVersionEmpty() throws Exception {
        assertNull(new PegarUltimaVersao().execute(WS, "38").get().numeroVersao);
    }

    @Test
    public void logAppendsToDaysFileAndReportsIt() throws Exception {
        Util.log(new IllegalStateException("primeira"), app);
        Util.log(new IllegalStateException("segunda: ação 50% + a=b&c"), app);

        File log = new File(Environment.getExternalStorageDirectory(),
                "Ison/Log/" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".html");
        String html = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.startsWith("Erro: primeira<br />"));
        assertTrue(html.contains("Erro: segunda: ação 50% + a=b&c<br />Hora: "));
        // The second message mixes accents, %, + and &, which must survive form encoding. campo
        // decodes the mensagem field before comparing, and the report may arrive after log
        // returns, so the check polls for it.
        esperar(() -> servidor.recebidos().stream().anyMatch(r -> r.startsWith("poytara_erro imei=")
                && campo(r, "mensagem").startsWith("segunda: ação 50% + a=b&c - ARQUIVO: ServicosTest.java")
                && r.endsWith("&app_nome=Ison")));
    }

    /** One field of a received form body, decoded. */
    private static String campo(String recebido, String nome) {
        // Skips the method name before the first space, then splits on &. An & inside a value
        // arrives encoded, so it does not split a pair.
        for (String par : recebido.substring(recebido.indexOf(' ') + 1).split("&")) {
            if (par.startsWith(nome + "=")) {
                return URLDecoder.decode(par.substring(nome.length() + 1), StandardCharsets.UTF_8);
            }
        }
        // A missing field gives an empty string, so the caller's startsWith check fails instead of
        // throwing.
        return "";
    }
}

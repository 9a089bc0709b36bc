/*
 * Exercises the update library against the test server that AppTestBase loads with stubs/data.
 * Atualizacao compares the app id, IMEI and current version with the server and fills
 * infAtualizacao with the newer APK's name, URL and size. A subclass of IntentServiceAtualizacao
 * downloads the file named in intent extras and records its start, progress and end callbacks.
 * Further tests drive util's notification helpers and its reading of web-service replies. Each
 * service is built through Robolectric and onHandleIntent is called by hand, so the work runs on
 * the test thread and the recorded events can be checked as soon as the call returns.
 */
package br.dpc.poytara.Atualizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.torlafen.fssync.app.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AtualizacaoLibTest extends AppTestBase {

    /**
     * The URL the test server gives for fssync-38.apk; the first test expects Atualizacao to
     * report exactly this string.
     */
    private static final String APK = "http://updates.example:4001/apk/fssync-38.apk";

    /** A caller's download service, as the app writes its own. */
    public static class Servico extends IntentServiceAtualizacao {
        /**
         * Callbacks append here in the order the base service calls them, and the tests read the
         * first and last entries.
         */
        final List<String> eventos = new ArrayList<>();

        public Servico() {
            super("Servico");
        }

        @Override
        public void inicioDowload(int totalArquivo) {
            eventos.add("inicio " + totalArquivo);
        }

        @Override
        public void progressoDownload(int totalArquivo, int downloaded) {
            eventos.add("progresso " + downloaded);
        }

        @Override
        public void fimDownload(File arquivo) {
            // Records the file's length on disk at the moment of the call, so the assertion proves
            // the whole body was written before fimDownload ran.
            eventos.add("fim " + arquivo.getPath() + " " + arquivo.length());
        }
    }

    @Test
    public void existeWhenServerHasNewerVersionOnly() throws Exception {
        // The device reports version 37 and the server has 38, so an update must be found with the
        // file name, URL and size filled in from the server.
        Atualizacao atualizacao = new Atualizacao(app);
        atualizacao.setAppId(9);
        atualizacao.setImei("a1");
        atualizacao.setCurrentVersao("37");

        assertTrue(atualizacao.existe());
        assertEquals("fssync-38.apk", atualizacao.getDadosAtualizacao().getNomeArquivo());
        assertEquals(APK, atualizacao.getDadosAtualizacao().getUrlDownload());
        // The size is compared with the stub file on disk, so the check follows any change to
        // stubs/data.
        assertEquals(Files.size(Paths.get("stubs/data/apk/fssync-38.apk")), atualizacao.getDadosAtualizacao().getTamanho());

        atualizacao.setCurrentVersao("38");
        // A version equal to the server's must not count as an update.
        assertFalse(atualizacao.existe());
    }

    @Test
    public void intentServiceDownloadsWithStartProgressAndEnd() throws Exception {
        long tamanho = Files.size(Paths.get("stubs/data/apk/fssync-38.apk"));
        // The extras mirror the infAtualizacao fields. PARAM_NOME_ARQUIVO renames the saved file,
        // and PARAM_LOCAL_DOWNLOAD is a folder under external storage, as the expected path
        // Baixados/novo.apk shows.
        Intent pedido = new Intent().putExtra(IntentServiceAtualizacao.PARAM_URL_DOWNLOAD, APK)
                .putExtra(IntentServiceAtualizacao.PARAM_NOME_ARQUIVO, "novo.apk")
                .putExtra(IntentServiceAtualizacao.PARAM_TAMANHO, tamanho)
                .putExtra(IntentServiceAtualizacao.PARAM_LOCAL_DOWNLOAD, "Baixados");
        // create() runs onCreate. The following direct onHandleIntent call keeps the download off
        // the service's worker thread.
        Servico servico = Robolectric.buildService(Servico.class, pedido).create().get();
        servico.onHandleIntent(pedido);

        File arquivo = new File(Environment.getExternalStorageDirectory(), "Baixados/novo.apk");
        // inicio carries the size given in PARAM_TAMANHO, the progress just before the end equals
        // that full size, and fim is the last event.
        assertEquals("inicio " + tamanho, servico.eventos.get(0));
        assertEquals("progresso " + tamanho, servico.eventos.get(servico.eventos.size() - 2));
        assertEquals("fim " + arquivo.getPath() + " " + tamanho, servico.eventos.get(servico.eventos.size() - 1));
    }

    @Test
    public void downloadCutShortIsNotReportedAsDone() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getLocalPort for the
        // request URL.
        try (ServerSocket servidorCortado = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket conexao = servidorCortado.accept()) {
                    conexao.getInputStream().read(new byte[4096]);
                    // In chunked transfer coding, 800 is hex for a 2048-byte chunk. Only 1000
                    // bytes follow before the socket closes, so the body ends short.
                    conexao.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n800\r\n".getBytes());
                    conexao.getOutputStream().write(new byte[1000]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
            Intent pedido = new Intent().putExtra(IntentServiceAtualizacao.PARAM_URL_DOWNLOAD,
                            "http://localhost:" + servidorCortado.getLocalPort() + "/apk/novo.apk")
                    .putExtra(IntentServiceAtualizacao.PARAM_NOME_ARQUIVO, "novo.apk")
                    .putExtra(IntentServiceAtualizacao.PARAM_LOCAL_DOWNLOAD, "Baixados");
            Servico servico = Robolectric.buildService(Servico.class, pedido).create().get();
            servico.onHandleIntent(pedido);

            // The last event is progress at 1000 bytes and no fim follows, so a truncated download
            // is not reported as finished.
            assertEquals("progresso 1000", servico.eventos.get(servico.eventos.size() - 1));
        }
    }

    @Test
    public void utilNotifiesProgressDoneAndCloses() {
        ShadowNotificationManager notificacoes = shadowOf(app.getSystemService(NotificationManager.class));
        // The progress form of the notification, with a maximum of 100 and a current value of 40.
        util.notificacaoAtualizacao(app, "Baixando", 100, 40, "fssync-38.apk");
        Notification progresso = notificacoes.getNotification(preferencias.ID_NOTIFICACAO_ATUALIZACAO);
        assertEquals(40, shadowOf(progresso).getProgress());
        assertEquals(100, shadowOf(progresso).getMax());

        // The finished form: its title is built from the version, and tapping it opens the APK
        // path with the package-archive MIME type.
        util.notificacaoAtualizacao(app, "Toque para instalar", "/sdcard/Ison/fssync-38.apk", "38");
        Notification pronta = notificacoes.getNotification(preferencias.ID_NOTIFICACAO_ATUALIZACAO);
        assertEquals("Atualização 38", shadowOf(pronta).getContentTitle());
        Intent instalar = shadowOf(pronta.contentIntent).getSavedIntent();
        assertEquals("/sdcard/Ison/fssync-38.apk", instalar.getData().getPath());
        assertEquals("application/vnd.android.package-archive", instalar.getType());

        // The overload with no extra arguments cancels the update notification, leaving the
        // manager empty.
        util.notificacaoAtualizacao(app);
        assertEquals(0, notificacoes.size());
        // criarPasta returns true and leaves an Ison directory under external storage.
        assertTrue(util.criarPasta("Ison") && new File(Environment.getExternalStorageDirectory(), "Ison").isDirectory());
    }

    @Test
    public void getWebServiceRetStrReadsAsmxReply() {
        // The text inside the <string> element of an ASMX XML reply is returned as is.
        assertEquals("1;2", util.getWebServiceRetStr(
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">1;2</string>"));
        // A body that is not XML gives an empty string instead of an exception.
        assertEquals("", util.getWebServiceRetStr("Service Unavailable"));
    }
}

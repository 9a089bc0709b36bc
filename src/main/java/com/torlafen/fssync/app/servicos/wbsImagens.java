/*
 * Reports to the InformaImagemComErro method that a product's image failed for a device. The
 * endpoint comes from the library's preferencias, which chooses by whether a debugger is attached.
 * naoEncontrado runs synchronously, so it must be called off the main thread, and it throws
 * IOException on network failure. It returns true only when the reply, after
 * util.getWebServiceRetStr, trimming and upper-casing, equals TRUE.
 */
package com.torlafen.fssync.app.servicos;

import android.os.Debug;

import br.dpc.poytara.Atualizacao.preferencias;
import br.dpc.poytara.Atualizacao.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class wbsImagens {

    public boolean naoEncontrado(String imei, String cod_produto) throws IOException {

        URL url = new URL(preferencias.getWebServiceUrl(Debug.isDebuggerConnected()) + "/InformaImagemComErro");

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(60000);
        connection.setConnectTimeout(30000);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        String retorno = "";

        final String postData = "imei=" + imei + "&usuario=WEB_SERVICE_USER&senha=WEB_SERVICE_PASSWORD&cod_produto=" + cod_produto;

        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.writeBytes(postData);
        wr.flush();
        // The body is closed before the response is read, so the whole request is sent first.
        wr.close();

        int responseCode = connection.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            String returnText = "";
            // Reads until read returns -1, appending each chunk as text.
            while ((len = inputStream.read(buffer)) >= 0) {
                returnText += new String(buffer, 0, len);
            }
            inputStream.close();

            retorno = util.getWebServiceRetStr(returnText).trim().toUpperCase();

        }
        connection.disconnect();
        // A non-200 status leaves retorno empty and returns false. For example, a reply text of "
        // true " becomes TRUE and returns true.
        return retorno.equals("TRUE");
    }
}

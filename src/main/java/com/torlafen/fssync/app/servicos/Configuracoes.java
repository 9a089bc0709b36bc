/*
 * Fetches a user's and device's sync settings from the web service as an AsyncTask. doInBackground
 * posts cod_rca and imei to fsSync_pegarconfiguracoes on the given base URL. It then strips the
 * XML wrapper from the reply and splits the remaining text on ';' into an InfDados. On any failure
 * the InfDados is returned as newly constructed, so callers cannot tell an error from an empty
 * answer by the return value alone.
 */
package com.torlafen.fssync.app.servicos;

import android.os.AsyncTask;

import com.torlafen.fssync.app.InfDados;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class Configuracoes extends AsyncTask<String, Void, InfDados> {

    public Configuracoes() {
        super();
    }

    @Override
    protected InfDados doInBackground(String... parametros) {
        InfDados dados = new InfDados();

        String texto = "";
        // parametros is expected as {base URL, cod_rca, imei}. An empty array skips the request;
        // with fewer than three elements, the code throws inside the try and returns the defaults.
        if (parametros.length > 0) {
            try {

                URL url = new URL(parametros[0] + "/fsSync_pegarconfiguracoes");

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                // Values are joined without URL encoding, so they must not contain '&' or '='.
                final String postData = "cod_rca=" + parametros[1] + "&imei=" + parametros[2];

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(postData);
                wr.flush();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    texto = toString(connection.getInputStream());
                }

                // Expects at least seven ';'-separated fields and ignores indexes 0 and 1. For
                // example, "a;b;ws;dl;dir;500;S" gives webService ws, endDownload dl, pastaLocal
                // dir, tamanhoMaximo 500 and sincronizar3g true. A non-200 reply leaves texto
                // empty, so the indexing throws and the catch keeps the defaults.
                if (!texto.equalsIgnoreCase("fail")){
                    dados.webService = texto.split(";")[2];
                    dados.endDownload = texto.split(";")[3];
                    dados.pastaLocal = texto.split(";")[4];
                    dados.tamanhoMaximo = texto.split(";")[5];
                    if (texto.split(";")[6].equals("S")) {
                        dados.sincronizar3g = true;
                    }else{
                        dados.sincronizar3g = false;
                    }
                }


            } catch (ClientProtocolException e) {
                texto += e.getMessage();
            } catch (Exception e) {
                texto += e.getMessage();
            }
        }
        return dados;
    }

    /**
     * Reads until read returns 0 or -1 and decodes the bytes with the platform default charset.
     */
    private String toString(InputStream is) throws IOException {
        byte[] bytes = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int lidos;
        while ((lidos = is.read(bytes)) > 0) {
            baos.write(bytes, 0, lidos);
        }
        is.close();
        return trataDados(new String(baos.toByteArray()));
    }
    // Extrai o texto de dentro da resposta XML do web service
    private String trataDados(String texto) {
        if (texto.isEmpty()) {
            return "Fail";
        } else {
            return texto.split(">")[2].split("</")[0];
        }
    }
}

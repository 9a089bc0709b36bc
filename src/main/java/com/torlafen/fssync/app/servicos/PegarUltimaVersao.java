/*
 * Asks the web service's Android_UltimaVersao method about the latest version of application 9,
 * sending the caller's version together with account fields in the request body. A reply other
 * than "[nada]" is parsed from bracketed fields into an infVersao. A "[nada]" reply, a non-200
 * status or an early failure returns an infVersao whose fields are all null.
 */
package com.torlafen.fssync.app.servicos;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class PegarUltimaVersao extends AsyncTask<String, Void, infVersao> {

    public PegarUltimaVersao() {
        super();
    }

    @Override
    protected infVersao doInBackground(String... parametros) {
        infVersao retorno = new infVersao();
        // parametros is {base URL, current version}; a missing version throws inside the try.
        if (parametros.length > 0) {
            try {
                URL url = new URL(parametros[0] + "/Android_UltimaVersao");

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                final String postData = "usuario=WEB_SERVICE_USER"
                        + "&senha=WEB_SERVICE_PASSWORD"
                        + "&versao=" + parametros[1]
                        + "&codigoAplicacao=" + "9";

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(postData);
                wr.flush();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String valor = toString(connection.getInputStream());

                    // A "[nada]" reply leaves every field of retorno null.
                    if(!valor.equals("[nada]")){
                        // Campos vêm no formato [a][b][c]...
                        valor = valor.replace("]", "");
                        valor = valor.replace("[", "<");
                        valor = valor.substring(1);
                        String[] ar = valor.split("<");

                        // Fields are assigned in order. With fewer than seven values, ar[...]
                        // throws and the catch returns retorno with the fields before the missing
                        // one already set.
                        retorno.idAplicativo =  ar[0].replace("]", "");
                        retorno.nomeAplicativo =  ar[1].replace("]", "");
                        retorno.dataParaAtualzar =  ar[2].replace("]", "");
                        retorno.numeroVersao =  ar[3].replace("]", "");
                        retorno.Apk =  ar[4].replace("]", "");
                        retorno.linkDeDownload =  ar[5].replace("]", "");
                        retorno.mensagemDeAtualizacao =  ar[6].replace("]", "");
                    }
                }

            } catch (ClientProtocolException e) {
                // Exceptions are dropped without logging; callers see only the null fields.
                e.getMessage();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return retorno;
    }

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

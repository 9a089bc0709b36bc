/*
 * Asks the update web service whether a newer version exists, posting the device's IMEI, the app
 * id, the current version and the key as user and password. The whole reply is read into memory,
 * the connection is shut down, and the string element's text is parsed. The text is a
 * '#'-separated record; an empty text or "null" yields an infAtualizacao with no fields set.
 */
package br.dpc.poytara.Atualizacao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class wbsVerificarAtualizacao {

    public infAtualizacao executar(String idApp, String imei, String versao)
            throws IOException {

        infAtualizacao infAtual = new infAtualizacao();

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("imei", imei));
        nvps.add(new BasicNameValuePair("usuario", preferencias.WEB_SERVICE_CHAVE));
        nvps.add(new BasicNameValuePair("senha", preferencias.WEB_SERVICE_CHAVE));
        nvps.add(new BasicNameValuePair("id_app", idApp));
        nvps.add(new BasicNameValuePair("versao", versao));

        // Always posts to the production address, whatever getWebServiceUrl would choose.
        HttpPost httpPost = new HttpPost(preferencias.WEB_SERVICE_URL + "/MobileNovaVersao");
        httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

        DefaultHttpClient httpClient = new DefaultHttpClient();

        HttpResponse httpResponse = httpClient.execute(httpPost);

        InputStream inputStream = httpResponse.getEntity().getContent();

        ByteArrayOutputStream retorno = new ByteArrayOutputStream();
        int r;

        byte[] data = new byte[1024];
        try {
            while ((r = inputStream.read(data)) >= 0) {
                retorno.write(data, 0, r);
            }
        } finally {
            // Closing in finally releases the stream and the connection even when a read fails
            // partway.
            inputStream.close();
            httpClient.getConnectionManager().shutdown();
        }

        String retornoStr = util.getWebServiceRetStr(retorno.toString(HTTP.UTF_8));

        // An empty or blank text means no update, and the object goes back with nothing set.
        if(retornoStr.trim().equals("")) return infAtual;

        if(retornoStr.toLowerCase().equals("null") == false) {
            // The record needs at least eight fields. Index 4 is the file name, 5 the download URL
            // and 7 the size, and the other fields are not read. A non-numeric size makes
            // Long.valueOf throw NumberFormatException.
            String[] dadosRetorno = retornoStr.split("#");

            infAtual.setNomeArquivo(dadosRetorno[4]);
            infAtual.setUrlDownload(dadosRetorno[5]);
            infAtual.setTamanho(Long.valueOf(dadosRetorno[7]));
        }

        return infAtual;
    }
}

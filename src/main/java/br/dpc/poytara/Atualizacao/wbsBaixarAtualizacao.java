/*
 * Opens an HTTP connection to an update's download URL and keeps both the connection and its
 * response stream in fields. A caller runs executar first, then reads the stream from getIn and
 * disconnects the connection from getHttpURLConnection when done.
 */
package br.dpc.poytara.Atualizacao;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class wbsBaixarAtualizacao {

    private Context context;

    /**
     * Dados inputStream do arquivo baixado
     */
    private InputStream in;

    public InputStream getIn() {
        return in;
    }

    public void setIn(InputStream in) {
        this.in = in;
    }

    public wbsBaixarAtualizacao(Context context){
        this.context = context;
    }

    private HttpURLConnection httpURLConnection;

    public HttpURLConnection getHttpURLConnection() {
        return httpURLConnection;
    }

    public void setHttpURLConnection(HttpURLConnection httpURLConnection) {
        this.httpURLConnection = httpURLConnection;
    }

    /**
     * Cria o inputstream para baixar a atualização do servidor
     * @param infAtual infAtualizacao
     * @return int
     */
    public int executar(infAtualizacao infAtual) throws IOException {

        URL url = new URL(infAtual.getUrlDownload());

        httpURLConnection = (HttpURLConnection) url.openConnection();

        // getInputStream sends the request. An error response throws IOException here, so the
        // stream is stored only for a successful connection.
        setIn(httpURLConnection.getInputStream());

        // The value is -1 when the server sends no length, which callers receive as the file
        // total.
        return httpURLConnection.getContentLength();
    }
}

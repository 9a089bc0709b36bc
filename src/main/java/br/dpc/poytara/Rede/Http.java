/*
 * Sends HTTP requests through HttpURLConnection and reads their replies. execute builds the URL
 * and connection, keeps both in fields, writes any name/value pairs as a URL-encoded UTF-8 body
 * and connects. consume calls execute, reads the whole body as UTF-8 from the connection held in
 * the field, then disconnects. The overloads without a method use POST, and those without arrays
 * send no body. Since the connection lives in a field, calls must not overlap on one instance.
 */
package br.dpc.poytara.Rede;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enviar e receber dados por HTTP
 */
public class Http
{
    /**
     * Hold the last request, so after execute the open connection can be read outside consume.
     */
    private URL               url;
    private HttpURLConnection httpURLConnection;

    public URL getUrl()
    {
        return url;
    }

    public void setUrl(URL url)
    {
        this.url = url;
    }

    public HttpURLConnection getHttpURLConnection()
    {
        return httpURLConnection;
    }

    public void setHttpURLConnection(HttpURLConnection httpURLConnection)
    {
        this.httpURLConnection = httpURLConnection;
    }

    /**
     * Define os parâmetros de uma conexão HTTP e envia os dados ao servidor
     * Os dois parâmetros possuem a mesma ordem
     * Que no caso é a posição do nome e seu respectivo valor
     * @param urlString String do endereço do servidor e suas partes
     * @param dadosHeaderNomes Nome dos parâmetros a ser enviados
     * @param dadosHeaderValores Valor dos parâmetros a ser enviados
     * @throws IOException
     */
    public void execute(String urlString, String[] dadosHeaderNomes, String[] dadosHeaderValores) throws IOException
    {
        execute(urlString, dadosHeaderNomes, dadosHeaderValores, METHOD.POST);
    }

    public void execute(String urlString) throws IOException
    {
        execute(urlString, null, null, METHOD.POST);
    }

    public void execute(String urlString, METHOD method) throws IOException
    {
        execute(urlString, null, null, method);
    }

    /**
     * Each name pairs with the value at the same index, so dadosHeaderValores must be at least as
     * long as the names; null or empty names send no body. The pairs go into the request body, not
     * into HTTP headers.
     */
    public void execute(String urlString, String[] dadosHeaderNomes, String[] dadosHeaderValores, METHOD method) throws IOException
    {
        setUrl(new URL(urlString));
        setHttpURLConnection((HttpURLConnection)getUrl().openConnection());
        // Read timeout is 60 seconds, connect timeout 3 minutes.
        getHttpURLConnection().setReadTimeout(60000);
        getHttpURLConnection().setConnectTimeout(180000);
        getHttpURLConnection().setRequestMethod(method.name());
        getHttpURLConnection().setDoInput(true);
        // Output is enabled only for POST, and a body is written only when names are given.
        getHttpURLConnection().setDoOutput(method == METHOD.POST);

        if(dadosHeaderNomes != null && dadosHeaderNomes.length > 0)
        {
            List<NameValuePair> nvpDados = new ArrayList<>();
            for(int i = 0; i < dadosHeaderNomes.length; i++)
            {
                nvpDados.add(new BasicNameValuePair(dadosHeaderNomes[i], dadosHeaderValores[i]));
            }

            // getOutputStream opens the connection itself, so in that case the connect call below
            // is ignored.
            OutputStream os = getHttpURLConnection().getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            writer.write(getQuery(nvpDados));
            writer.flush();
            writer.close();
            os.close();
        }

        getHttpURLConnection().connect();
    }

    public String consume(String urlString) throws IOException
    {
        return consume(urlString, null, null, METHOD.POST);
    }

    public String consume(String urlString, String[] dadosHeaderNomes, String[] dadosHeaderValores) throws IOException
    {
        return consume(urlString, dadosHeaderNomes, dadosHeaderValores, METHOD.POST);
    }

    public String consume(String urlString, METHOD method) throws IOException
    {
        return consume(urlString, null, null, method);
    }

    /**
     * For error statuses getInputStream throws, so the IOException reaches the caller; the finally
     * block still disconnects either way.
     */
    public String consume(String urlString, String[] dadosHeaderNomes, String[] dadosHeaderValores, METHOD method) throws IOException
    {
        String resposta = "";

        execute(urlString, dadosHeaderNomes, dadosHeaderValores, method);
        try {
            resposta = getString(getHttpURLConnection().getInputStream());
        } finally {
            getHttpURLConnection().disconnect();
        }

        return resposta;
    }
    
    private String getString(InputStream inputStream) throws IOException
    {
        int byteCount;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // Reads 1024 bytes at a time until read returns -1, then decodes the whole body as UTF-8,
        // so a character split between two reads stays whole.
        while ((byteCount = inputStream.read(buffer)) >= 0)
        {
            output.write(buffer, 0, byteCount);
        }
        
        return output.toString("UTF-8");
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public JSONObject convertString2JsonObject(String dados) throws JSONException
    {
        return new JSONObject(dados);
    }

    /**
     * Throws JSONException when the text is not a JSON array.
     */
    public JSONArray convertString2JsonArray(String dados) throws JSONException
    {
        return new JSONArray(dados);
    }

    /**
     * Joins pairs as name=value with "&", encoding both sides, e.g. names {"a", "b c"} with values
     * {"1", "x&y"} give "a=1&b+c=x%26y".
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                result.append("&");
            }

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * The constant's name is passed as the request method, so these names must match HTTP verbs
     * exactly.
     */
    public enum METHOD
    {
        GET,
        POST
    }

}

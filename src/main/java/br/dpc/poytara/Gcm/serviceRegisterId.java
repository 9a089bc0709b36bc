/*
 * Renews this app's GCM registration from the extras of an intent. The project ID and the previous
 * token come from extras keyed by Preferencias constants. The old token is unsubscribed from every
 * topic, a new token is requested for the project, and the new token is subscribed to the same
 * topics. Each step logs its own failure and goes on, except that a failed token request skips the
 * subscription. Both tokens stay in fields that the accessors expose.
 */
package br.dpc.poytara.Gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public abstract class serviceRegisterId extends IntentService
{
    /**
     * Each name here becomes "/topics/<name>" for both subscribing and unsubscribing, so the two
     * always act on the same set.
     */
    private static final String[] TOPICS = {"global"};
    private String tokenVelho = "";
    /**
     * Keeps its previous value when the token request fails, because it is only assigned after
     * getToken returns.
     */
    private String tokenNovo = "";

    public serviceRegisterId(String name)
    {
        super(name);
    }

    public String getTokenVelho()
    {
        return tokenVelho;
    }

    public void setTokenVelho(String token)
    {
        this.tokenVelho = token;
    }

    public String getTokenNovo()
    {
        return tokenNovo;
    }

    public void setTokenNovo(String token)
    {
        this.tokenNovo = token;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // The intent must carry extras; getExtras returns null otherwise and the next line would
        // throw.
        Bundle dados = intent.getExtras();
        String gcmProjetoId = dados.getString(Preferencias.GCM_SHARED_PROJETO_ID, "");
        boolean sucesso = true;
        setTokenVelho(dados.getString(Preferencias.GCM_SHARED_TOKEN, ""));

        // An empty project ID makes the whole call do nothing, not even unsubscribe.
        if(!gcmProjetoId.equals(""))
        {
            // With no stored token there is nothing to unsubscribe, so the first registration goes
            // straight to requesting a token.
            if(!getTokenVelho().equals(""))
            {
                try
                {
                    unsubscribeTopics(getTokenVelho());
                }
                catch (Exception e)
                {
                    Log.e(Preferencias.UTIL_ERRO_TAG, "Erro no método unsubscribeTopics(): " + e.getMessage());
                }
            }

            try
            {
                InstanceID instanceID = InstanceID.getInstance(this);
                // Requests a token for the project ID as sender with the "GCM" scope; this is a
                // blocking network call, which IntentService runs on its worker thread.
                setTokenNovo(instanceID.getToken(gcmProjetoId, "GCM", null));
            }
            catch (Exception e)
            {
                sucesso = false;
                Log.e(Preferencias.UTIL_ERRO_TAG, "Erro no método instanceID.getToken(): " + e.getMessage());
            }

            // Subscribing is skipped when no new token was obtained, so a stale tokenNovo is never
            // subscribed.
            if(sucesso)
            {
                try
                {
                    subscribeTopics(getTokenNovo());
                }
                catch (Exception e)
                {
                    Log.e(Preferencias.UTIL_ERRO_TAG, "Erro no método subscribeTopics(): " + e.getMessage());
                }
            }
        }
    }

    private void subscribeTopics(String token) throws IOException
    {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);

        for (String topic : TOPICS)
        {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    private void unsubscribeTopics(String token) throws IOException
    {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);

        for (String topic : TOPICS)
        {
            pubSub.unsubscribe(token, "/topics/" + topic);
        }
    }
}

/*
 * Checks in the background whether an app update exists and starts its download, asking the user
 * first when Wi-Fi is down. start runs a worker thread that fills an Atualizacao object with app
 * id 9, the device id and the installed versionCode, then calls existe(). If existe() returns
 * true, startDownload passes the update data to MyIntentServiceAtualizacao. The Handler built in
 * start is tied to the caller's thread, so start must be called from a thread with a Looper
 * (normally the UI thread), which then receives the confirmation dialog.
 */
package com.torlafen.fssync.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import br.dpc.poytara.Atualizacao.infAtualizacao;

public class MyAtualizacao  {

    public void start(Context context, String imei){
        final Handler h = new Handler();

        new Thread(new Runnable() {
            public void run() {
                final br.dpc.poytara.Atualizacao.Atualizacao atualizacao = new br.dpc.poytara.Atualizacao.Atualizacao(context);

	        try {
                    int versao = 0;
                    PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // versionCode is sent as a decimal string; for example, versionCode 42 becomes
                    // "42".
                    versao = p.versionCode;

                    atualizacao.setAppId(9);
                    atualizacao.setImei(imei);
                    atualizacao.setCurrentVersao(String.valueOf(versao));

                    final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // Sem Wi-Fi pergunta ao usuário antes de baixar
                    final boolean semWifi = !mWifi.isConnected();

                    // Only a true result from existe() leads anywhere; on false the worker thread
                    // ends without a dialog or download.
                    boolean r = atualizacao.existe();
                    if (r){
                        if (semWifi) {
                            // Dialogs must be built on the UI thread, so the prompt is posted
                            // through h instead of being shown from this worker thread.
                            h.post(new Runnable() {
                                @Override
                                public void run() {

                                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                                    dialog.setTitle("Nova Atualização disponível!")
                                            .setCancelable(false)
                                            .setMessage("Clique para atualizar.")
                                            .setPositiveButton("Baixar", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //Start download
                                                    startDownload(context, atualizacao.getDadosAtualizacao());
                                                }
                                            })
                                            .setNegativeButton("Cancelar", null);
                                    AlertDialog alert = dialog.create();
                                    alert.show();

                                }
                            });
                        }else{
                            //Start download
                            startDownload(context, atualizacao.getDadosAtualizacao());
                        }

                    }

                } catch (Exception e) {
                    // A failure in the check goes both to Logcat and to Util.log, which appends it
                    // to the daily log file and reports it to the server.
                    Log.e("Erro", String.valueOf(e.getMessage()));
                    Util.log(e, context);
                }

            }
        }).start();

    }

    /**
     * Passes the update's URL, size and file name, plus preferencias.PATH_APP as the local folder,
     * as extras to MyIntentServiceAtualizacao. A failure to start the service is only logged.
     */
    private void startDownload(Context context, infAtualizacao dados) {
        try {
            Intent i = new Intent(context, MyIntentServiceAtualizacao.class);
            i.putExtra("url_download", dados.getUrlDownload());
            i.putExtra("tamanho", dados.getTamanho());
            i.putExtra("nome_arquivo", dados.getNomeArquivo());
            i.putExtra("local_download", preferencias.PATH_APP);
            context.startService(i);
        }catch (Exception e){
            Util.log(e, context);
        }
    }

}

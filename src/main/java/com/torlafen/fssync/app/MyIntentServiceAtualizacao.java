/*
 * Shows the update download's progress and completion in one notification by overriding the
 * callbacks of IntentServiceAtualizacao. Each override first runs the super method and then posts
 * under ID_NOTIFICACAO, so every post replaces the previous one. inicioDowload creates the builder
 * that progressoDownload reuses, so progress updates only work after a start call. fimDownload
 * builds a fresh notification that opens the installer when tapped. It also broadcasts the saved
 * file's path.
 */
package com.torlafen.fssync.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import br.dpc.poytara.Atualizacao.IntentServiceAtualizacao;

import java.io.File;

public class MyIntentServiceAtualizacao extends IntentServiceAtualizacao {
    /**
     * MyIntentServiceAtualizacao posts the notification under this id, and
     * MyReceiverDownloadAtualizacaoCompleta cancels it by the same id.
     */
    public static final int ID_NOTIFICACAO = 5456489;
    /**
     * Stays null until inicioDowload or fimDownload creates a builder; progressoDownload fails
     * into its catch while it is null.
     */
    NotificationCompat.Builder mBuilder = null;
    public MyIntentServiceAtualizacao() {
        super("IntentServiceAtualizacaoApp");
    }

    @Override
    public void inicioDowload(int tamanho) {
        try {
            super.inicioDowload(tamanho);

            // Prepara os atributos da notificação no primeiro uso
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), preferencias.CHANNEL_ID);
            mBuilder.setOngoing(false);
            mBuilder.setContentTitle("Ison Atualização");
            mBuilder.setContentText("Baixando...");
            // The bar starts indeterminate (true), so it animates until the first real progress
            // value arrives.
            mBuilder.setProgress(tamanho, 0, true);
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);

            // Issues the notification
            NotificationManager mNotifyMgr =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(ID_NOTIFICACAO, mBuilder.build());
        }catch (Exception e){
            Util.log(e, this);
        }
    }

    @Override
    public void progressoDownload(int tamanho, int downoadAtual) {
        try {
            super.progressoDownload(tamanho, downoadAtual);

            // Clamps the bar so it never goes past full. For example, 1200 reported out of 1000 is
            // shown as 1000/1000.
            if (downoadAtual <= tamanho) {
                mBuilder.setProgress(tamanho, downoadAtual, false);
            } else {
                mBuilder.setProgress(tamanho, tamanho, false);
            }

            NotificationManager mNotifyMgr =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(ID_NOTIFICACAO, mBuilder.build());
        }catch (Exception e){
            Util.log(e, this);
        }
    }

    @Override
    public void fimDownload(File file) {
        try {
            super.fimDownload(file);

            // This intent opens the package installer on the downloaded APK. The read-permission
            // flag lets the installer open the content URI that uriInstalador returns on Android 7
            // and later.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = Util.uriInstalador(this, file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            NotificationManager mNotifyMgr =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // Prepara os atributos da notificação
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), preferencias.CHANNEL_ID);
            mBuilder.setVibrate(new long[] { 100, 250, 100, 500});
            mBuilder.setOngoing(false);
            mBuilder.setContentTitle("Ison Atualização");
            mBuilder.setContentText("Cliquei para instalar.");
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            // The PendingIntent is immutable, as newer Android versions require; tapping the
            // notification opens the installer.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(contentIntent);

            mNotifyMgr.notify(ID_NOTIFICACAO, mBuilder.build());

            // Broadcasts the file's absolute path under the "path" key, the same key
            // MyReceiverDownloadAtualizacaoCompleta reads.
            Intent send = new Intent();
            send.setAction("com.tutorialspoint.CUSTOM_INTENT");
            send.putExtra("path",file.getAbsolutePath());
            sendBroadcast(send);

        }catch (Exception e){
            Util.log(e, this);
        }
    }
}

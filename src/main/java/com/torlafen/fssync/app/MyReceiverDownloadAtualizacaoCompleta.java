/*
 * Handles the download-finished broadcast in three steps: it tells the user, opens the package
 * installer on the file named in the "path" extra, and removes the notification that
 * MyIntentServiceAtualizacao posted under ID_NOTIFICACAO. Any error, such as missing extras, goes
 * to Util.log, and the notification then stays.
 */
package com.torlafen.fssync.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;

public class MyReceiverDownloadAtualizacaoCompleta extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Toast.makeText(context,"Download concluído!",Toast.LENGTH_LONG).show();

            String path = intent.getExtras().getString("path");

            // Install application
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed to start an activity from a receiver context, and the read grant
            // lets the installer open a content URI.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(Util.uriInstalador(context, new File(path)), "application/vnd.android.package-archive");
            context.startActivity(installIntent);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is cancelled only after the installer launches, so it remains if
            // the launch fails.
            manager.cancel(MyIntentServiceAtualizacao.ID_NOTIFICACAO);
        } catch (Exception e) {
            Util.log(e, context);
        }
    }
}

package com.torlafen.fssync.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The app as a user has it: permissions granted, the stand-in server up with stubs/data. */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer servidor;
    protected Application app;

    @Before
    public void prepararApp() throws Exception {
        servidor = StandInServer.start();
        servidor.reset(Paths.get("stubs", "data"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(br.dpc.poytara.Atualizacao.preferencias.PERMISSOES);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        DownloadIntentService.limpar();
        // As on a device for an app that targets Android 7 or newer: a file:// URI handed to another app throws
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected MainActivity abrir() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for 20 s at most. */
    protected void esperar(BooleanSupplier condicao) throws InterruptedException {
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < fim);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The shown dialog with that title, once it shows. */
    protected AlertDialog dialogo(String titulo) throws InterruptedException {
        AlertDialog[] achado = new AlertDialog[1];
        esperar(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()
                        && titulo.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    achado[0] = (AlertDialog) d;
                }
            }
            return achado[0] != null;
        });
        return achado[0];
    }

    /** The next service of that class that the app starts, once it is started. */
    protected Intent servico(Class<?> classe) throws InterruptedException {
        Intent[] achado = new Intent[1];
        esperar(() -> {
            for (Intent i; achado[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                achado[0] = classe.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return achado[0] != null;
        });
        return achado[0];
    }

    /** Makes the host list DownloadIntentService among the running services, or not. */
    protected void downloadRodando(boolean rodando) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, DownloadIntentService.class);
        shadowOf(app.getSystemService(ActivityManager.class))
                .setServices(rodando ? Collections.singletonList(info) : Collections.emptyList());
    }
}

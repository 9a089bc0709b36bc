/*
 * Opens MainActivity and lets it run for about three seconds. It then prints the title, every
 * visible TextView that has an id, the open alert dialogs, the latest toast and each started
 * activity Intent, so the screen can be read without a device.
 */
package com.torlafen.fssync.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host would (README: mvn -B -q test -Dtest=StartApp): the stand-in server,
 * then MainActivity under Robolectric, and prints what the screen shows. The default test run leaves
 * it out.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity tela = abrir();
        // Idling the main looper every 100 ms for three seconds lets background replies post their
        // results and dialogs appear before anything is printed.
        long fim = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        System.out.println("== " + tela.getTitle() + " (MainActivity)");
        imprimir(tela.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                System.out.println("Dialog: " + shadowOf((AlertDialog) d).getTitle() + " | " + shadowOf((AlertDialog) d).getMessage());
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Drains the queue of started activities: each call removes one Intent and returns null
        // once none are left.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("Started: " + i);
        }
    }

    /**
     * Walks the view tree depth first and prints each TextView by its resource entry name, buttons
     * included since they extend TextView, marking disabled ones.
     */
    private void imprimir(View v) {
        if (v instanceof TextView && v.getId() != View.NO_ID && v.getVisibility() == View.VISIBLE) {
            System.out.println(v.getResources().getResourceEntryName(v.getId()) + ": "
                    + ((TextView) v).getText() + (v.isEnabled() ? "" : " (disabled)"));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                imprimir(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}

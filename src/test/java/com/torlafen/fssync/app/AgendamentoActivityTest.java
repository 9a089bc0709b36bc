/*
 * Drives the scheduling screen: a spinner with three schedule types, date and hour fields that
 * open picker dialogs, and a save button that stores the choices and finishes the activity.
 * Opening a fresh activity then checks that the saved values are loaded back into the views.
 */
package com.torlafen.fssync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AgendamentoActivityTest extends AppTestBase {

    private AgendamentoActivity abrirAgendamento() {
        // setup() runs the create, start and resume steps, so the views exist when the tests look
        // them up.
        return Robolectric.buildActivity(AgendamentoActivity.class).setup().get();
    }

    @Test
    public void choosingATypeShowsItInAToast() {
        Spinner tipo = abrirAgendamento().findViewById(R.id.spinnerAgendamento);
        tipo.setSelection(2);
        // The selection callback is posted to the main looper, and idling runs it before the toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("OnItemSelectedListener : Semanal", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesTypeDateAndHourAndShowsThemAgain() {
        AgendamentoActivity tela = abrirAgendamento();
        Spinner tipo = tela.findViewById(R.id.spinnerAgendamento);
        assertEquals(3, tipo.getCount());
        tipo.setSelection(2);
        tela.findViewById(R.id.eTData).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 11 is December and the field later shows 05/12/2026.
        data.updateDate(2026, 11, 5);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tela.findViewById(R.id.eTHora).performClick();
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Nine hours and five minutes are shown zero-padded as 09:05.
        hora.updateTime(9, 5);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tela.findViewById(R.id.btnSalvarAgendamento).performClick();

        assertTrue(tela.isFinishing());
        // A new instance sees only what was saved, not the first screen's in-memory state.
        AgendamentoActivity denovo = abrirAgendamento();
        assertEquals(2, ((Spinner) denovo.findViewById(R.id.spinnerAgendamento)).getSelectedItemPosition());
        assertEquals("05/12/2026", ((EditText) denovo.findViewById(R.id.eTData)).getText().toString());
        assertEquals("09:05", ((EditText) denovo.findViewById(R.id.eTHora)).getText().toString());
    }
}

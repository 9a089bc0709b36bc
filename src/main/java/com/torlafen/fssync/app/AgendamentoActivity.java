/*
 * Screen for editing a schedule: a type chosen from a spinner, a date and an hour. Saved values
 * are read from the private "preferencias_agendamento" preferences and shown on create. Tapping
 * the date or hour field opens a managed picker dialog that writes formatted text back into that
 * field. The save button stores the spinner position and both texts under the same keys, then
 * closes the screen. onCreateDialog builds each dialog once per ID, and onPrepareDialog adjusts it
 * before every display.
 */
package com.torlafen.fssync.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Silences warnings for the managed-dialog methods and android.text.format.Time used below.
 */
@SuppressWarnings("deprecation")
public class AgendamentoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setTitle("Agendamento");
			// Must come before any findViewById call here; the views do not exist until the layout
			// is set.
			setContentView(R.layout.activity_agendamento);
			
			// On first run the defaults are type 0 and empty date and hour strings.
			InfDados inf = pegarPreferencias();
			// This reads the preferences again on its own to restore the saved spinner position.
			addItemsOnSpinnerAgendamento();
			addListenerOnSpinnerItemSelection();
			Spinner tpAgendamento = (Spinner) findViewById(R.id.spinnerAgendamento);
			final EditText eTData = (EditText) findViewById(R.id.eTData);
			final EditText eTHora = (EditText) findViewById(R.id.eTHora);
			Button btnSalvar = (Button) findViewById(R.id.btnSalvarAgendamento);
			
			eTData.setText(inf.agendamentoData);
			eTHora.setText(inf.agendamentoHora);
			
			eTData.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Opens the cached date dialog; onPrepareDialog resets it to today first.
					showDialog(MY_DATE_DIALOG_ID);
				}
			});
			
			eTHora.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					showDialog(MY_TIME_DIALOG_ID);
				}
			});
			
			// The listener captures inf, so save writes onto the same object loaded at creation.
			btnSalvar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Stores the index into the tipos_agendamento array, not the item text, so
						// reordering that array changes what a saved index means.
						inf.agendamentoTipo = tpAgendamento.getSelectedItemPosition();
						inf.agendamentoData = eTData.getText().toString();
						inf.agendamentoHora = eTHora.getText().toString();
						
						salvarPreferencias(inf);
						// Runs only after the save returns, so a failed save leaves the screen
						// open.
						finish();
					}
					catch(Throwable ex)
					{
						// Any failure while saving is printed and skips finish.
						ex.printStackTrace();
					}
				}
			});
		}
		catch(Exception e)
		{
			// A failure during setup is logged and the screen stays with whatever was wired up
			// before it.
			Util.log(e, this);
		}
	}
	
	public void addItemsOnSpinnerAgendamento()
	{
		Spinner tpAgendamento = (Spinner) findViewById(R.id.spinnerAgendamento);
		InfDados inf = pegarPreferencias();

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(AgendamentoActivity.this,
						R.array.tipos_agendamento,
						android.R.layout.simple_spinner_dropdown_item);

		tpAgendamento.setAdapter(adapter);
		// The saved index is applied here, when the adapter is set.
		tpAgendamento.setSelection(inf.agendamentoTipo);
	}
	
	public void addListenerOnSpinnerItemSelection()
	{
		// Assigns the field, which is separate from the local spinner variable in onCreate.
		tpAgendamento = (Spinner) findViewById(R.id.spinnerAgendamento);
		tpAgendamento.setOnItemSelectedListener(new CustomOnItemSelectedListener());
	}
	
	private static final int MY_SUPER_SIMPLE_DIALOG_ID = 0;
	private static final int MY_SIMPLE_DIALOG_ID = 1;
	private static final int MY_DIALOG_ID = 2;
	/**
	 * The date and hour fields open these two IDs; each ID picks a case in onCreateDialog and
	 * onPrepareDialog.
	 */
	private static final int MY_DATE_DIALOG_ID = 3;
	private static final int MY_TIME_DIALOG_ID = 4;
	private Spinner tpAgendamento;
	static final String local = "/FastSeller/img/";
	static Func func = new Func();
	private Date mCurrentTime;

	/**
	 * The managed-dialog framework calls this once per ID and reuses the result; unknown IDs and
	 * exceptions return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		try
		{
			switch (id)
			{
			case MY_SUPER_SIMPLE_DIALOG_ID:
				Dialog dialog = new Dialog(this);
				dialog.setTitle(R.string.dialog_title);
				return dialog;
				
			case MY_SIMPLE_DIALOG_ID:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dialog_title);
				builder.setMessage(R.string.dialog_message);
				builder.setIcon(android.R.drawable.btn_star);
				builder.setPositiveButton(android.R.string.ok,
						new Dialog.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(getApplicationContext(),
										"Clicked OK!", Toast.LENGTH_SHORT)
										.show();
							}
						});
				return builder.create();
				
			case MY_TIME_DIALOG_ID:
				final EditText eTHora = (EditText) findViewById(R.id.eTHora);
				TimePickerDialog tpDialog = new TimePickerDialog(
						AgendamentoActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker,
									int selectedHour, int selectedMinute) 
							{
								// Pads each part to two digits, e.g. hour 9 and minute 5 give
								// "09:05", matching the HH:mm text that is saved.
								String pMinute = StringUtils.leftPad(
										String.valueOf(selectedMinute), 2, "0");
								String pHour = StringUtils.leftPad(
										String.valueOf(selectedHour), 2, "0");
								String hora_selecionada =  pHour  + ":" + pMinute ;
								eTHora.setText(hora_selecionada);
								
								Toast.makeText(AgendamentoActivity.this,
										"Hora escolhida: " + hora_selecionada,
										Toast.LENGTH_SHORT).show();
							}
						}, 
						0, // default hour when the dialog is opened
						0, // default minute when the dialog is opened
						true); // is24hour
				// The picker starts at 00:00 in 24-hour mode on first display; since the dialog is
				// cached and onPrepareDialog has no case for it, it keeps its last value
				// afterwards.
				tpDialog.setMessage("Em que hora deseja iniciar");
				return tpDialog;
				
			case MY_DIALOG_ID:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setTitle(R.string.dialog_title);
				builder2.setIcon(android.R.drawable.btn_star);
				builder2.setMessage("");
				builder2.setPositiveButton(android.R.string.ok,
						new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								Toast.makeText(getApplicationContext(),
										"Clicked OK!", Toast.LENGTH_SHORT)
										.show();
							}
						});
				builder2.setNegativeButton(android.R.string.cancel,
						new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(getApplicationContext(),
										"Clicked Cancel!", Toast.LENGTH_SHORT)
										.show();
							}
						});
				return builder2.create();
				
			case MY_DATE_DIALOG_ID:
				final EditText eTData = (EditText) findViewById(R.id.eTData);
			    
				DatePickerDialog dpDialog = new DatePickerDialog(this,
		                new DatePickerDialog.OnDateSetListener() {
		                    @Override
		                    public void onDateSet(DatePicker picker,
		                            int year, int month, int dayOfMonth) {
		                    	Time chosenDate = new Time();
					            // Time.set takes the day first, and month is zero-based as the
					            // picker reports it, so month index 2 prints as "03".
					            chosenDate.set(dayOfMonth, month, year);
					            
		                    	// Formats as dd/MM/yyyy; toMillis(true) ignores the
		                    	// daylight-saving flag when converting.
		                    	CharSequence strDate = DateFormat.format("dd/MM/yyyy",
		                    		      chosenDate.toMillis(true));
		                    	eTData.setText(strDate);
		                    	Toast.makeText(AgendamentoActivity.this, "Data escolhida: "+strDate, Toast.LENGTH_SHORT).show();
		                    }
		                }, 2011, 0, 1);
			    
			    // The date given to the constructor is always replaced by onPrepareDialog before
			    // showing.
			    dpDialog.setMessage("Em que data deseja iniciar");
		        return dpDialog;
			}
		}
		catch (Exception e)
		{
			Util.log(e, this);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Runs before every display of a cached dialog, unlike onCreateDialog.
		super.onPrepareDialog(id, dialog);

		try
		{
			switch (id)
			{
			case MY_DIALOG_ID:
				AlertDialog alert = (AlertDialog) dialog;
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				// Formats mCurrentTime as yyyy-MM-dd HH:mm:ss in the default locale.
				alert.setMessage("This dialog was launched at "
						+ dateFormat.format(mCurrentTime));
				break;
			case MY_DATE_DIALOG_ID:
				DatePickerDialog dpDialog = (DatePickerDialog) dialog;
				final Calendar c = Calendar.getInstance();
				int mDay = c.get(Calendar.DAY_OF_MONTH);
		        int mMonth = c.get(Calendar.MONTH);
		        int mYear = c.get(Calendar.YEAR);
		        // Resets the picker to the current date each time, so the saved date is not
		        // preselected.
		        dpDialog.updateDate(mYear, mMonth, mDay);
				break;
			}
		}
		catch (Exception e)
		{
			Util.log(e, this);
		}
	}
	
	private InfDados pegarPreferencias()
	{
		InfDados inf = new InfDados();
		// Keys and file name must match those in salvarPreferencias, or saved values will not be
		// found.
		SharedPreferences prefs = getSharedPreferences("preferencias_agendamento", MODE_PRIVATE);
		inf.agendamentoTipo = prefs.getInt("agendamentoTipo", 0);
		inf.agendamentoData = prefs.getString("agendamentoData", "");
		inf.agendamentoHora = prefs.getString("agendamentoHora", "");

		return inf;
	}
	
	private Boolean salvarPreferencias(InfDados inf)
	{
		Boolean sucesso = false;
		
		SharedPreferences prefs = getSharedPreferences("preferencias_agendamento", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("agendamentoTipo", inf.agendamentoTipo);
		editor.putString("agendamentoData", inf.agendamentoData);
		editor.putString("agendamentoHora", inf.agendamentoHora);
		// commit writes synchronously on the calling thread, so the values are stored before the
		// save button calls finish.
		editor.commit();
		
		return sucesso;
	}
}

/*
 * Spinner listener, attached by the scheduling screen, that toasts the chosen item's text on each
 * selection and does nothing when the selection is cleared.
 */
package com.torlafen.fssync.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		Toast.makeText(parent.getContext(),
				"OnItemSelectedListener : " + parent.getItemAtPosition(pos).toString(),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}

/*
 * Turns a ListPreference into a multi-choice dialog. Each time the dialog opens,
 * onPrepareDialogBuilder rebuilds elegidos from the persisted pipe-joined string, and the click
 * listener keeps that array in step with the checkboxes. On OK, onDialogClosed joins the checked
 * entry values back together.
 */
package com.renlevia.siravmovil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

/**
 * Lista de seleccion multiple que guarda los valores elegidos en un solo String unidos por "|",
 * como los lee GcmBroadcastReceiver.
 */
public class MultiSeleccionListPreference extends ListPreference {

	private boolean[] elegidos;

	public MultiSeleccionListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] valores = getEntryValues();
		// Stored values that are not among the entry values get no checkbox and are dropped on the
		// next save.
		List<String> actuales = Arrays.asList(getPersistedString("").split("\\|"));
		elegidos = new boolean[valores.length];
		for (int i = 0; i < valores.length; i++)
			elegidos[i] = actuales.contains(valores[i].toString());

		builder.setMultiChoiceItems(getEntries(), elegidos, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				elegidos[which] = isChecked;
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (!positiveResult)
			return;
		CharSequence[] valores = getEntryValues();
		StringBuilder sb = new StringBuilder();
		// Output follows entry order, not click order: checking the second entry and then the
		// first still saves "first|second".
		for (int i = 0; i < valores.length; i++) {
			if (elegidos[i]) {
				if (sb.length() > 0)
					sb.append("|");
				sb.append(valores[i]);
			}
		}
		String valor = sb.toString();
		// callChangeListener lets a listener veto the new value; setValue persists it only when
		// the listener accepts.
		if (callChangeListener(valor))
			setValue(valor);
	}
}

/*
 * Binds a list of Evento objects to list_item_event rows for the monitor ListView. Rows are reused
 * through convertView, so getView sets every field of a row on each call, including whether the
 * address line is shown. Item ids are the events' own ids, and getItem returns the Evento that
 * MonitorActivity's click handler casts.
 */
package com.renlevia.siravmovil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlevia.siravmovil.domain.Evento;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MonitorAdapter extends BaseAdapter {

	private ArrayList<Evento> eventos;
	private LayoutInflater inflater;

	public MonitorAdapter(Context context, ArrayList<Evento> eventos) {
		// Datos del adaptador
		this.eventos = eventos;

		// Vista del listview
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return eventos.size();
	}

	@Override
	public Object getItem(int position) {
		return eventos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the event's id rather than its position.
		return eventos.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row; a recycled row keeps its old values until
		// the code below overwrites them.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_event, null);

		Evento ev = eventos.get(position);

		ImageView priImageView = (ImageView) convertView.findViewById(R.id.prioridadEventoImageView);
		TextView placaEventoTextView = (TextView) convertView.findViewById(R.id.placaEventoTextView);
		TextView nombreEventoTextView = (TextView) convertView.findViewById(R.id.nombreEventoTextView);
		TextView descripcionEventoTextView = (TextView) convertView.findViewById(R.id.descripcionEventoTextView);
		TextView fechaEventoTextView = (TextView) convertView.findViewById(R.id.fechaEventoTextView);
		
		
		//Formateando la fecha
		fechaEventoTextView.setText(ev.getFechaFormateada());
		// Today's date in the default date format; if the event's formatted text starts with it,
		// that part becomes "Hoy", so T followed by " 14:05" shows as "Hoy 14:05".
		String dformat = SimpleDateFormat.getDateInstance().format(new Date());
		if(ev.getFechaFormateada().startsWith(dformat)){
			String fechaHoy = "Hoy " + ev.getFechaFormateada().substring(dformat.length());
			fechaEventoTextView.setText(fechaHoy);
		}
		
		TextView uEventoTextView = (TextView) convertView.findViewById(R.id.ubicacionMonitorTextView);
		uEventoTextView.setText(ev.getDireccionRef()+" a "+ev.getDistanciaRefFormateada());
		
		TextView ugEventoTextView = (TextView) convertView.findViewById(R.id.ubicacionGoogleMonitorTextView);
		// An address starting with "ERROR" hides the line; the else branch makes it visible again,
		// which a recycled row that was hidden before needs.
		if(ev.getDireccion().startsWith("ERROR")){
			ugEventoTextView.setVisibility(View.GONE);
		}else{
			ugEventoTextView.setVisibility(View.VISIBLE);
			ugEventoTextView.setText(ev.getDireccion());
		}
		
		TextView velEventoTextView = (TextView) convertView.findViewById(R.id.velocidadEventoTextView);
		velEventoTextView.setText(ev.getVelocidadFormateada());

		placaEventoTextView.setText(ev.getPlaca());
		nombreEventoTextView.setText(ev.getNombre());
		descripcionEventoTextView.setText("Prioridad " + ev.getPrioridad() + ": "
				+ ev.getDescripcion());

		// Same priority mapping as the map's event marker: "Alta" gets the high icon, "Baja" the
		// low one, and anything else the normal one.
		if (ev.getPrioridad().equals("Alta")) {
			priImageView.setImageResource(R.drawable.event_hight);
		} else if (ev.getPrioridad().equals("Baja")) {
			priImageView.setImageResource(R.drawable.event_low);
		} else {
			priImageView.setImageResource(R.drawable.event_normal);
		}
		
		

		return convertView;
	}

}

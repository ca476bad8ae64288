/*
 * Shows the details of one vehicle in a dialog. The vehicle id comes from the fragment's
 * arguments. The layout is inflated and its text views are stored in fields. Two background
 * downloads then start: one for the vehicle record and one for its latest statistics. Each
 * download fills its own set of views on the UI thread when it finishes, and they may finish in
 * either order. The dialog title reads "Cargando..." until the vehicle record arrives, and is then
 * replaced by the plate.
 */
package com.renlevia.siravmovil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevia.siravmovil.domain.Ubicacion;
import com.renlevia.siravmovil.domain.Vehiculo;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehiculoDialog extends DialogFragment{
	
	private TextView bateriaTextView;
	private TextView equipoTextView;
	private TextView marcaTextView;
	private TextView tipoTextView;
	private TextView colorTextView;
	private TextView modeloTextView;
	private TextView clienteTextView;
	private TextView conductorTextView;
	
	private TextView distanciaTextView;
	private TextView velocidadTextView;
	private TextView consumoTextView;
	private TextView soatTextView;
	private TextView rtmTextView;
	private TextView temperaturaTextView;
	private TextView frecuenciaTextView;
	
	/**
	 * Vehicle id sent as the query value of both requests. It stays 0 when the fragment has no
	 * arguments.
	 */
	private int id_vehiculo;

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Reset on every dialog creation, so a missing argument makes both requests ask for id 0.
		id_vehiculo = 0;
		
		Bundle args = getArguments();
		if (args != null) {
			id_vehiculo = args.getInt("id_vehiculo");
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();

	    // Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout
	    View v = inflater.inflate(R.layout.dialog_vehiculo, null);
	    
	    // These fields must be assigned before the tasks start below, because both onPostExecute
	    // methods write into them.
	    clienteTextView = (TextView)v.findViewById(R.id.clienteTextView);
	    equipoTextView = (TextView)v.findViewById(R.id.nombreEquipoTextView);
	    bateriaTextView = (TextView)v.findViewById(R.id.bateriaVehiculoTextView);
	    marcaTextView = (TextView)v.findViewById(R.id.marcaVehiculoTextView);
	    tipoTextView = (TextView)v.findViewById(R.id.tipoVehiculoTextView);
	    conductorTextView = (TextView)v.findViewById(R.id.conductorTextView);
	    colorTextView = (TextView)v.findViewById(R.id.colorVehiculoTextView);
	    modeloTextView = (TextView)v.findViewById(R.id.modeloTextView);
	    frecuenciaTextView = (TextView)v.findViewById(R.id.frecuenciaTextView);
	    
	    velocidadTextView = (TextView)v.findViewById(R.id.velpromTextView);
	    consumoTextView = (TextView)v.findViewById(R.id.consumoCombustibleTextView);
	    distanciaTextView = (TextView)v.findViewById(R.id.distanciaRecorridaTextView);
	    soatTextView = (TextView)v.findViewById(R.id.soatTextView);
	    rtmTextView = (TextView)v.findViewById(R.id.rtmTextView);
	    
	    temperaturaTextView = (TextView)v.findViewById(R.id.temperaturaTextView);
	    
	    // Both tasks get the activity as context. It is used to read the server URL resource and
	    // to show toasts.
	    new GetVehiculoTask(getActivity()).execute(id_vehiculo);
	    new GetEstadisticasVehiculoTask(getActivity()).execute(id_vehiculo);
	    

	    // The "Cargando..." title stays if the vehicle download or parse fails, because only
	    // parseVehiculoJson replaces it.
	    builder.setView(v)
	           .setTitle("Cargando...")
	    	   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   getDialog().dismiss();
               }
           });
	    
	    return builder.create();
	}
	
	private class GetVehiculoTask extends AsyncTask<Integer, Void, String> {
       
       private Context context;
       
       private final static String GET_VEHICULO_URL = "/Admin/Services/SiravMovilService.svc/GetVehiculo?id_vehiculo=";
       
       public GetVehiculoTask(Context context) {
           this.context = context;
       }

       @Override
       protected String doInBackground(Integer... ids) {
           // ids comes from the execute() call: ids[0] is the vehicle id.
           try {
               // The URL is the server_url resource, then the service path, then the id; for id 7
               // it ends in "GetVehiculo?id_vehiculo=7". A network failure becomes null, which
               // onPostExecute turns into a toast.
               return JsonUtils.downloadJson(context.getString(R.string.server_url) + GET_VEHICULO_URL + ids[0]);
           } catch (IOException e) {
           	return null;
           }
       }
       @Override
       protected void onPostExecute(String result) {
       	try {
       		if (result != null) {
       			parseVehiculoJson(result);
       		} else {
       			Toast.makeText(context, "Error: al obtener datos de estadistica", Toast.LENGTH_LONG).show();
       		}
       	} catch (JSONException e) {
       		// A JSONException stops parsing at the failing step, so none of the views below that
       		// step are filled.
       		Toast.makeText(context, "Error: al procesar los datos de vehiculos", Toast.LENGTH_LONG).show();
       		e.printStackTrace();
       	}
       }
       
       /**
        * Expects an object holding "Vehiculo" and "UltimaUbicacion" objects. If either is missing,
        * getJSONObject throws before any view or the title is changed.
        */
       private void parseVehiculoJson(String json) throws JSONException {
       	// Creamos el JSONObject a partir del json
       	JSONObject vehiculo_ubicacion = new JSONObject(json);
           JSONObject vehiculoJson = vehiculo_ubicacion.getJSONObject("Vehiculo");
           JSONObject ubicacionJson = vehiculo_ubicacion.getJSONObject("UltimaUbicacion");
    
           final Vehiculo v = Vehiculo.createFromJson(vehiculoJson);
           final Ubicacion u = Ubicacion.createFromJson(ubicacionJson);
           
           v.setUbicacion(u);
           
           // Runs in onPostExecute on the UI thread, so the dialog and views can be changed
           // directly. The dialog is null once the user has closed it.
           if (getDialog() != null)
               getDialog().setTitle(v.getPlaca());
          
           equipoTextView.setText(v.getNombreVehiculo());
           
           // A battery value of 0 or below shows "No aplica"; 85 shows "85%".
           if (v.getBateria() > 0) {
        	   bateriaTextView.setText(v.getBateria() + "%");        	   
           } else {
        	   bateriaTextView.setText("No aplica");
           }
           
           marcaTextView.setText(v.getMarca() + " " + v.getLinea());
           tipoTextView.setText(v.getTipo());
           colorTextView.setText(v.getColor());
           modeloTextView.setText(v.getModelo());
           // Temperature and report frequency are appended to their units as they are, e.g. 5
           // becomes "5 min".
           temperaturaTextView.setText(v.getTemperatura() + "°C");
           frecuenciaTextView.setText(v.getFrecuenciaReporte() + " min");
           
           clienteTextView.setText(v.getNombreEmpresa());
           conductorTextView.setText(v.getNombreConductor());
           
           // The SOAT and RTM dates use the default-locale date format, and a null date shows "Sin
           // registrar".
           if (v.getSoat() != null) {
        	   soatTextView.setText(SimpleDateFormat.getDateInstance().format(v.getSoat()));
           } else {
        	   soatTextView.setText("Sin registrar");
           }
           
           if (v.getRtm() != null) {
        	   rtmTextView.setText(SimpleDateFormat.getDateInstance().format(v.getRtm()));
           } else {
        	   rtmTextView.setText("Sin registrar");
           }

       }
	}

	private class GetEstadisticasVehiculoTask extends AsyncTask<Integer, Void, String> {
        
        private Context context;
        
        private final static String ESTADISTICAS_URL = "/Admin/Services/SiravMovilService.svc/getUltimaEstadisticaVehiculo?idvehiculo=";
        
        public GetEstadisticasVehiculoTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Integer... params) {
            // params comes from the execute() call: params[0] is the vehicle id.
            try {
                // Same URL scheme as the vehicle request, with this service path and the id
                // appended as idvehiculo.
                return JsonUtils.downloadJson(context.getString(R.string.server_url) + ESTADISTICAS_URL + params[0]);
            } catch (IOException e) {
            	return null;
            }
        }
          
        @Override
        protected void onPostExecute(String result) {
        	try {
        		if (result != null) {
        			parseEstadisticasVehiculoJson(result);
        		} else {
        			Toast.makeText(context, "Error: al obtener datos de estadistica", Toast.LENGTH_LONG).show();
        		}
        	} catch (JSONException e) {
        		Toast.makeText(context, "Error: al procesar los datos de estadisticas", Toast.LENGTH_LONG).show();
        		e.printStackTrace();
        	}
        }
        
        /**
         * The response is a JSON array read by position: index 3 is distance, 4 is average speed
         * and 5 is fuel consumption. An array with fewer than six elements makes getString throw
         * JSONException, which onPostExecute reports.
         */
        private void parseEstadisticasVehiculoJson(String json) throws JSONException {
        	
            // The distance text has any comma turned into a dot before parsing, so "12,5" parses
            // as 12.5. It is then shown with two decimals, e.g. "12.50 Km".
            JSONArray array = new JSONArray(json);
            
            // Parseando
            double distancia = Double.parseDouble(array.getString(3).replace(',', '.'));
            // Speed and consumption are not parsed; the raw strings get " Km/h" and " Gal."
            // appended.
            String vel_prom = array.getString(4);
            String consumo_combustible = array.getString(5);
            
            // Actualizando graficos
            distanciaTextView.setText(String.format("%.2f Km", distancia));
            velocidadTextView.setText(vel_prom + " Km/h");
            consumoTextView.setText(consumo_combustible + " Gal.");          
                       
        }
	}

}

/*
 * Handles incoming GCM push messages when the user is logged in and notifications are enabled. It
 * takes the event id from the message and downloads that event's JSON from the server in the
 * background. It then parses the JSON into an Evento, sends analytics events, and shows a system
 * notification if the event's code is one of the types the user chose. The context from onReceive
 * is stored in ctx so the background task and sendEventNotification can still reach resources,
 * preferences and system services after onReceive returns.
 */
package com.renlevia.siravmovil;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renlevia.siravmovil.domain.Evento;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	static final String TAG = "SIRAV_GCM";
	private static final String IS_NOTIFICATIONS_ENABLE = "notif";
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	Context ctx;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		ctx=context;
		// Two stores are read. The default preferences hold the notification switch (on unless
		// set) and the event-type list, while "app_prefs" holds the login flag (off unless set).
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences userprefs=context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		boolean isUserLogged = userprefs.getBoolean("user_logged", false);
		boolean isNotificationEnabled = sp.getBoolean(IS_NOTIFICATIONS_ENABLE, true);
		// If either check fails, the message is ignored and no result code is set.
		if(isNotificationEnabled && isUserLogged){
			//Tipo de mensaje
			String messageType = gcm.getMessageType(intent);
			//Extraer datos de la notificacion
			Bundle extras = intent.getExtras();
			//id_evento notificado
			String idEvento = extras.getString("id_evento");
			// Every message type starts the same download. Only a missing id_evento leads to a
			// cancelled result.
			if(idEvento!=null){
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	             new GetInfoEventoTask().execute(idEvento);
		        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
		        	new GetInfoEventoTask().execute(idEvento);
		        } else {
		             new GetInfoEventoTask().execute(idEvento);
		        }
				setResultCode(Activity.RESULT_OK);
			}else{
				setResultCode(Activity.RESULT_CANCELED);
			}
		}
	}
	
	/**
	 * Called from parseEventoInfo, which runs in onPostExecute, so it runs on the main thread.
	 */
	private void sendEventNotification(Evento ev) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		//Verificar si se debe notificar el evento
		String eventosp = prefs.getString("tipo_evento_notificacion", "NOP");
		Log.i(TAG, "Eventos activos para notificar: "+eventosp);
		boolean flag=false;
		String[] eventos = eventosp.split("\\|");
		for (String s:eventos)
			if(s.equals(ev.getCodigo())){flag=true;break;}
		Log.i(TAG, "Notificar?: "+flag);
		if(flag){
			mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	        Intent intent = new Intent(ctx, MapaFragment.class);
	        intent.putExtra("id_evento",ev.getId());
	        intent.putExtra("id_vehiculo",ev.getIdVehiculo());
	        // Using the event id as the request code keeps the pending intents of different events
	        // apart.
	        PendingIntent contentIntent = PendingIntent.getActivity(ctx, ev.getId(), intent, 0);
	        String u="";
	        // Distance text is added only within 5000 m. Above 1000 m it is rounded to whole
	        // kilometres, so 2600 gives "3Km". Otherwise it is rounded to metres, so 800 gives
	        // "800mts" and exactly 1000 gives "1000mts".
	        if(ev.getDistanciaRef()<=5000){
	        	double d_ref=ev.getDistanciaRef();
	        	String dist = d_ref>1000? Math.round(d_ref/1000)+"Km" : Math.round(d_ref)+"mts";
	        	u = " a "+dist+" de "+ev.getDireccionRef();
	       }
	        NotificationCompat.Builder mBuilder =
	        	new NotificationCompat.Builder(ctx)
	        	.setSmallIcon(R.drawable.ic_lorry)
				.setContentTitle(ev.getNombre())
			    .setStyle(new NotificationCompat.BigTextStyle().bigText("Sirav Movil"))
	        	.setContentText(ev.getPlaca()+u)
	        	.setAutoCancel(true)
	        	.setTicker(ev.getNombre()+" en "+ev.getPlaca())
	        	.setDefaults(Notification.DEFAULT_ALL);
	        		
	        mBuilder.setContentIntent(contentIntent);
	        // Because NOTIFICATION_ID is fixed, each new notification replaces the previous one
	        // instead of stacking.
	        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	}
	
	private class GetInfoEventoTask extends AsyncTask<String, Void, String>{
		/**
		 * This path is appended to the server_url resource, followed by the event id as the eid
		 * parameter.
		 */
		private static final String GET_EVENTO_URL = "/Admin/Services/SiravMovilService.svc/GetEvento?eid=";
		@Override
		protected String doInBackground(String... params) {
			try {
				String server_url = ctx.getResources().getString(R.string.server_url);	 
			 	return JsonUtils.downloadJson(server_url+GET_EVENTO_URL+params[0]);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the resource is missing or the download fails, the task yields null and
			// onPostExecute does nothing.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			if(result!=null)
				parseEventoInfo(result);
		}
		
		private void parseEventoInfo(String eJson){
			try {
				JSONObject json = new JSONObject(eJson);
				Evento ev = new Evento(json);
				Log.i(TAG, "Nueva notificacion: " + ev.getCodigo() + ": " + ev.getNombre());
				//tracker events
				GoogleAnalytics ga_instance = GoogleAnalytics.getInstance(ctx);
				Tracker tracker = ga_instance.getDefaultTracker();
				// The three events share category and action, and their labels are the name, the
				// plate, and name_plate.
				tracker.sendEvent("Google Cloud Message", "Notificacion Evento", ev.getNombre(), 1L);
				tracker.sendEvent("Google Cloud Message", "Notificacion Evento", ev.getPlaca(), 1L);
				tracker.sendEvent("Google Cloud Message", "Notificacion Evento", ev.getNombre()+"_"+ev.getPlaca(), 1L);
				sendEventNotification(ev);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
	}
}

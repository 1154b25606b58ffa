/*
 * Supplies five fixed fragments to a pager and, from its constructor, starts a background thread
 * that downloads a JSON document. The thread turns each entry of the document's "actos" array into
 * an Object_Acto and appends it to array_actos. A progress dialog is shown on construction and
 * dismissed when the thread ends, whether or not parsing succeeded. Fragments are created by
 * position only and are not given the parsed list here.
 */
package es.garrevik.d4qf3;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Must match the cases in getItem; a position outside 0 to 4 falls through the switch and
	 * returns null.
	 */
	final int PAGE_COUNT = 5;
	ArrayList<Object_Acto> array_actos= new ArrayList<Object_Acto>();
	private ProgressDialog pd;
	

	public ViewPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		pd = ProgressDialog.show(context, "", "Cargando datos con la EJM...", true, true);
		// Field initializers run after super(fm) and before the rest of this body, so lee_json
		// already exists; a Thread can be started only once.
		lee_json.start();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new FragmentTabBoletin();
			break;
		case 1:
			fragment = new FragmentTab2();
			break;
		case 2:
			fragment = new FragmentTab3();
			break;
		case 3:
			fragment = new FragmentTab4();
			break;
		case 4:
			fragment = new FragmentTab5();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return PAGE_COUNT;
	}
	
private Thread lee_json = new Thread() {
		
		@Override
		public void run() {	
		
			JSONParser gestorParser=new JSONParser();
			
			JSONObject info_json = gestorParser.getJSONFromUrl("http://www.votaciones.example/app/index.php?width=320&heigth=480&android=1");
			
			// A JSONException from any missing key or wrong type ends the whole loop; entries
			// added before it stay in array_actos.
			try {
				JSONArray datosInfo=info_json.getJSONArray("actos");
				for (int i=0;i<datosInfo.length();i++) {
					JSONObject info=datosInfo.getJSONObject(i);					
					String nombre=info.getString("NOMBRE");
					int numactos=info.getInt("numactos");
					
					JSONArray datos_acto=info.getJSONArray("acto");
					ArrayList<HashMap<String, String>> noticias_map=new ArrayList<HashMap<String, String>>();

					// Each inner item is copied into a fresh map under the same eleven keys;
					// getString throws if any key is absent.
					for (int k=0;k<datos_acto.length();k++) {
					
						HashMap<String, String> map = new HashMap<String, String>();
						
						JSONObject detalle_acto=datos_acto.getJSONObject(k);				
				
						String idnoticia = detalle_acto.getString("idnoticia");
						String idseccion = detalle_acto.getString("idseccion");
						String idperiodico = detalle_acto.getString("idperiodico");
						String idreportero = detalle_acto.getString("idreportero");
						String fecha = detalle_acto.getString("fecha");
						String hora = detalle_acto.getString("hora");
						String caduca = detalle_acto.getString("caduca");
						String prioridad = detalle_acto.getString("prioridad");
						String NOMBRE = detalle_acto.getString("NOMBRE");
						String descripcion = detalle_acto.getString("descripcion");
						String texto = detalle_acto.getString("texto");												 
											

						map.put("idnoticia", idnoticia);
						map.put("idseccion", idseccion);
						map.put("idperiodico", idperiodico);
						map.put("idreportero",idreportero);
						map.put("fecha", fecha);
						map.put("hora", hora);
						map.put("caduca", caduca);
						map.put("prioridad",prioridad);
						map.put("NOMBRE", NOMBRE);
						map.put("descripcion", descripcion);
						map.put("texto", texto);

						noticias_map.add(map);
					
					}
				
					Object_Acto objectoacto=new Object_Acto();
					objectoacto.setNombre(nombre);
					objectoacto.setNumACtos(numactos);
					objectoacto.setMap(noticias_map);
					array_actos.add(objectoacto);
				
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
		// Reached after normal completion and also after a caught JSONException, so the dialog
		// closes in both cases.
		pd.dismiss();
		}
		
	};

}

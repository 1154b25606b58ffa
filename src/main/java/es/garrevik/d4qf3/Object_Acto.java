/*
 * Serializable holder for a name, an int count and a list of string-keyed maps, filled through
 * three setters and exposing no getters.
 */
package es.garrevik.d4qf3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Object_Acto implements Serializable {
	 
	private String nombre;
	private int numactos;
	private ArrayList<HashMap<String, String>> noticias_map;
	
	public void setNombre (String nombreActo) {
		nombre=nombreActo;
		
	}
	
	public void setNumACtos (int numActos) {
		numactos=numActos;
		
	}
	
	public void setMap (ArrayList<HashMap<String, String>> noticiasMap) {
		noticias_map=noticiasMap;
		
	}

}

/*
 * Collects the outcome of a push operation and serialises it to a JSON string for a callback: a
 * success flag, an optional error message, and named tags with their properties.
 */
package com.calletro.util.push;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PushCallbackArgument {

	private static String TAG = PushCallbackArgument.class.getSimpleName();

	/**
	 * Kept as the string "true" or "false", so the JSON holds a string, not a boolean; only
	 * setErrorMessage changes it.
	 */
	private String isSuccess;
	private String error;

	private HashMap<String, HashMap<String, Object>> tags = new HashMap<String,  HashMap<String, Object>>();
	
	public PushCallbackArgument() {
		super();
		isSuccess = "true";
	}
	
	public void setErrorMessage(String message) {
		this.error = message; 
		isSuccess = "false";
	}
	
	public void addTag(String name,
			 HashMap<String, Object> properties) {
		// Adding a name again replaces its earlier properties.
		tags.put(name, properties);
	}
	public void addTag(String name) {
		addTag(name, new HashMap<String, Object>());
	}
	public void addTags(ArrayList<String> tagsList) {
		if (tagsList != null){
			for (String tag : tagsList) {
				addTag(tag);
			}			
		}
	}
	public String toJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("isSuccess", isSuccess);
			if(error != null)
				json.put("error", error);
			// An empty tag map is left out, so a fresh object serialises to {"isSuccess":"true"}.
			if(tags.size() > 0)
				json.put("tags", new JSONObject(tags));
			return json.toString();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}
}

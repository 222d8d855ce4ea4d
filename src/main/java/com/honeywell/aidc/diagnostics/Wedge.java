package com.honeywell.aidc.diagnostics;

import android.content.Context;
import android.content.Intent;

import com.honeywell.Message;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.DcsJsonRpcHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides methods for manipulating the wedge profiles of the scanners.
 */
public final class Wedge
{
	AidcManager aidcManager;
	
	/**
	 * Constructs a {@link Wedge} object.
	 * 
	 * @param aidcManager
	 *            the {@link AidcManager} used to communicate with the scanner service.
	 * @throws IllegalArgumentException if {@code aidcManager} is null.
	 */
	public Wedge(AidcManager aidcManager) 
	{
		if (aidcManager == null)
		{
			throw new IllegalArgumentException("The AidcManager cannot be null.");
		}
		
		this.aidcManager = aidcManager;
	}

	/**
	 * Sets the properties of an imager profile.
	 * 
	 * @param profile
	 *            the name of the imager profile.
	 * @param values
	 *            the properties and their values set.
	 * @see #getImagerProfileProperties(String, Set, boolean)
	 */
	public void setImagerProfileProperties(String profile, Map<String, Object> values)
	{
		// Shortcut that fixes the scanner name to the imager.
		setProfileProperties("dcs.scanner.imager", profile, values);
	}

	/**
	 * Sets the properties of a scanner profile.
	 * 
	 * @param scannerName
	 *            the name of the scanner (e.g., "dcs.scanner.imager").
	 * @param profile
	 *            the name of the profile.
	 * @param values
	 *            the properties and their values set.
	 * @see #getProfileProperties(String, String, Set, boolean)
	 */
	public void setProfileProperties(String scannerName, String profile, Map<String, Object> values)
	{
		// The caller's values map is sent as one nested "values" parameter next to the scanner and
		// profile names.
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("values", values);
		params.put("scanner", scannerName);
		params.put("profile", profile);

		Message message = aidcManager.sendRequest(DcsJsonRpcHelper.createRequest("wedge.setProfileProperties", params));

		DcsJsonRpcHelper.checkResponse(message);
	}

	/**
	 * Retrieves the properties of an imager profile.
	 * 
	 * @param profile
	 *            the name of the imager profile.
	 * @param names
	 *            the property names of whose values to retrieve.
	 * @param useDefaults
	 *            <code>true</code> to retrieve the default property values; otherwise <code>false</code>.
	 * @see #setImagerProfileProperties(String, Map)
	 * @return a key-value map of the properties and their values.
	 */
	public Map<String, Object> getImagerProfileProperties(String profile, Set<String> names, boolean useDefaults)
	{
		// Same as getProfileProperties with the scanner name fixed to the imager.
		return getProfileProperties("dcs.scanner.imager", profile, names, useDefaults);
	}

	/**
	 * Retrieves the properties of a scanner profile.
	 * 
	 * @param scannerName
	 *            the name of the scanner (e.g., "dcs.scanner.imager").
	 * @param profile
	 *            the name of the profile.
	 * @param names
	 *            the properties to retrieve.
	 * @param useDefaults
	 *            <code>true</code> to retrieve the default property values; otherwise <code>false</code>.
	 * @see #setProfileProperties(String, String, Map)
	 * @return a key-value map of the properties and their values.
	 */
	public Map<String, Object> getProfileProperties(String scannerName, String profile, Set<String> names, boolean useDefaults)
	{
		// Only the names set is checked here; a null scanner or profile name is passed on to the
		// service unchanged.
		if (names == null)
		{
			throw new IllegalArgumentException("Names set cannot be null.");
		}

		Map<String, Object> values = new HashMap<String, Object>();

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("names", names);
		params.put("scanner", scannerName);
		params.put("profile", profile);

		// Both service methods take the same parameters; useDefaults only chooses which one is
		// called.
		Message message = aidcManager.sendRequest(DcsJsonRpcHelper.createRequest(useDefaults ? "wedge.getDefaultProfileProperties" : "wedge.getProfileProperties", params));

		DcsJsonRpcHelper.checkResponse(message);

		try
		{
			// The result must contain a "values" object; an empty object yields an empty map.
			JSONObject valuesObject = new JSONObject(message.json).getJSONObject("result").getJSONObject("values");

			// The keys come back in no guaranteed order, and the HashMap keeps none either.
			Iterator<String> keys = valuesObject.keys();

			while (keys.hasNext())
			{
				String key = keys.next();

				// Values are copied as the JSON parser returns them, so nested data stays as
				// JSONObject or JSONArray and JSON null stays as JSONObject.NULL.
				values.put(key, valuesObject.get(key));
			}

			return values;
		}
		catch (JSONException e)
		{
			throw new RuntimeException("An error occurred while communicating with the scanner service.", e);
		}
	}

	/**
	 * Opens the scanner profile editor to the page listing all the imager profiles.
	 * 
	 * @param context
	 *            the context used to start the profile editor.
	 */
	public void openProfileEditor(Context context)
	{
		// A null scanner name makes the editor open on the imager's profiles.
		openScannerProfileEditor(context, null);
	}

	/**
	 * Opens the scanner profile editor to the page listing all the profiles for the given scanner.
	 * 
	 * @param context
	 *            the context used to start the profile editor.
	 * @param scannerName
	 *            the scanner to list its profiles; the imager if null.
	 */
	public void openScannerProfileEditor(Context context, String scannerName)
	{
		Intent intent = new Intent("com.honeywell.decode.intent.action.EDIT_PROFILE_LIST");

		if (scannerName == null)
		{
			intent.putExtra("scannerName", "dcs.scanner.imager");
		}
		else
		{
			intent.putExtra("scannerName", scannerName);
		}

		// The intent sets no FLAG_ACTIVITY_NEW_TASK, so the context is expected to be an Activity.
		context.startActivity(intent);
	}

	/**
	 * Lists the stored names of the scanner profiles.
	 * 
	 * @return the stored names of the scanner profiles.
	 * @see #openScannerProfileEditor(Context, String)
	 */
	public List<String> listProfiles()
	{
		List<String> profiles = new ArrayList<String>();
		Message message = aidcManager.sendRequest(DcsJsonRpcHelper.createRequest("wedge.listProfiles"));
		
		DcsJsonRpcHelper.checkResponse(message);
		
		try
		{
			// Each element of "values" is an object whose "profile" field holds the name; any
			// other fields are ignored and the service's order is kept.
			JSONArray profileNamesArray = new JSONObject(message.json).getJSONObject("result").getJSONArray("values");

			for (int count = 0; count < profileNamesArray.length(); count++)
			{
				// An element without a string "profile" fails the whole call; no partial list is
				// returned.
				profiles.add(profileNamesArray.getJSONObject(count).getString("profile"));
			}

			return profiles;
		}
		catch (JSONException e)
		{
			throw new RuntimeException("An error occurred while communicating with the scanner service.", e);
		}

	}

	/**
	 * Adds an imager scanner profile.
	 * 
	 * @param profile
	 *            profile to add.
	 * @see #removeImagerProfile(String)
	 */
	public void addImagerProfile(String profile)
	{
		// Shortcut that fixes the scanner name to the imager.
		addScannerProfile("dcs.scanner.imager", profile);
	}

	/**
	 * Adds a scanner profile.
	 * 
	 * @param scannerName
	 *            the scanner to add the profile to (e.g., "dcs.scanner.imager").
	 * @param profile
	 *            profile to add.
	 * @see #removeScannerProfile(String, String)
	 */
	public void addScannerProfile(String scannerName, String profile)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("scanner", scannerName);
		params.put("profile", profile);

		// Takes the same parameters as wedge.removeProfile, so adding and removing name a profile
		// the same way.
		Message message = aidcManager.sendRequest(DcsJsonRpcHelper.createRequest("wedge.addProfile", params));

		DcsJsonRpcHelper.checkResponse(message);
	}

	/**
	 * Removes an imager scanner profile.
	 * 
	 * @param profile
	 *            profile to remove.
	 * @see #addImagerProfile(String)
	 */
	public void removeImagerProfile(String profile)
	{
		// Shortcut that fixes the scanner name to the imager.
		removeScannerProfile("dcs.scanner.imager", profile);
	}

	/**
	 * Removes a scanner profile.
	 * 
	 * @param scannerName
	 *            the scanner to remove the profile from (e.g., "dcs.scanner.imager").
	 * @param profile
	 *            profile to remove.
	 * @see #addScannerProfile(String, String)
	 */
	public void removeScannerProfile(String scannerName, String profile)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("scanner", scannerName);
		params.put("profile", profile);

		Message message = aidcManager.sendRequest(DcsJsonRpcHelper.createRequest("wedge.removeProfile", params));

		DcsJsonRpcHelper.checkResponse(message);
	}
}

package com.honeywell.aidc.diagnostics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.ConditionVariable;
import android.view.KeyEvent;

import com.honeywell.Message;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.DcsJsonRpcHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The diagnostics of the scanner.
 */
public final class Diagnostics
{
	private AidcManager aidcManager = null;

	/**
	 * Data class for image summary information.
	 */
	public class ImageInfo
	{
		/**
		 * The image.
		 */
		public Bitmap image;

		/**
		 * The exposure.
		 */
		public int exposure;

		/**
		 * The white level.
		 */
		public int whiteValue;

		/**
		 * The gain.
		 */
		public int gain;
	}
	
	/**
	 * Constructs a {@link Diagnostics} object.
	 * 
	 * @param aidcManager
	 *            the {@link AidcManager} used to communicate with the scanner service.
	 * @throws IllegalArgumentException if {@code aidcManager} is null.
	 */
	public Diagnostics(AidcManager aidcManager) 
	{
		if (aidcManager == null)
		{
			throw new IllegalArgumentException("The AidcManager cannot be null.");
		}
		
		this.aidcManager = aidcManager;
	}

	/**
	 * Sends the decoder settings request to the scanner service.
	 */
	public void requestDecoderSettings()
	{
		Message message = aidcManager.sendRequest(DcsJsonRpcHelper.createRequest("scanner.decoderSettings"));
		
		DcsJsonRpcHelper.checkResponse(message);
	}

	/**
	 * Asks the scanner service to verify the decoder registers.
	 */
	public void verifyRegisters()
	{
		Message message = aidcManager.sendRequest(DcsJsonRpcHelper.createRequest("scanner.verifyRegisters"));
		
		DcsJsonRpcHelper.checkResponse(message);
	}

	/**
	 * Sets debug properties in the scanner service.
	 * 
	 * @param props
	 *            the properties to set.
	 */
	public void setDebugProperties(Map<String, Object> props)
	{
		Message message = aidcManager.sendRequest(DcsJsonRpcHelper.createRequest("debug.setProperties", props));
		
		DcsJsonRpcHelper.checkResponse(message);
	}

	/**
	 * Tests the decoding of an image.
	 * 
	 * @param params
	 *            the parameters to send to the DCS.
	 * @see {@link #getLastImage()}
	 * @return the time it took to decode the test image.
	 */
	public int testDecodeImage(Map<String, Object> params)
	{
		Message message = aidcManager.sendRequest(DcsJsonRpcHelper.createRequest("test.decodeImage", params));

		DcsJsonRpcHelper.checkResponse(message);

		try
		{
			// The response is checked before its result is parsed; the result object must hold an
			// integer "timeTakenToDecode".
			JSONObject timeTakenToDecodeObject = new JSONObject(message.json).getJSONObject("result");
			
			return timeTakenToDecodeObject.getInt("timeTakenToDecode");
		}
		catch (JSONException e)
		{
			// Malformed or incomplete JSON is rethrown unchecked, so callers never handle
			// JSONException.
			throw new RuntimeException("An error occurred while communicating with the scanner service.", e);
		}
	}

	/**
	 * Gets the information of the last image processed by the DCS.
	 * 
	 * @return {@link ImageInfo}
	 */
	public ImageInfo getLastImage()
	{
		Message message = aidcManager.sendRequest(DcsJsonRpcHelper.createRequest("scanner.getLastImage"));

		DcsJsonRpcHelper.checkResponse(message);

		// ImageInfo is a non-static inner class, so it has to be created through this enclosing
		// instance.
		ImageInfo imageInfo = this.new ImageInfo();
		// The bitmap travels as a message attachment, not in the JSON result; it is null when no
		// "image" attachment is present.
		imageInfo.image = (Bitmap) message.attachments.get("image");

		try
		{
			JSONObject result = new JSONObject(message.json).getJSONObject("result");
			
			// All three fields must be present as integers; one missing key fails the whole call
			// and no partial ImageInfo is returned.
			imageInfo.whiteValue = result.getInt("whiteValue");
			imageInfo.exposure = result.getInt("exposure");
			imageInfo.gain = result.getInt("gain");
		}
		catch (JSONException e)
		{
			throw new RuntimeException("An error occurred while communicating with the scanner service.", e);
		}

		return imageInfo;
	}

	/**
	 * Triggers the scanner button by sending an ordered scan button broadcast.
	 * 
	 * @param pressed
	 *            true to press the scanner button; otherwise scanner button is released.
	 * @param timeout
	 *            the maximum amount of time to wait in milliseconds for the broadcast to complete.
	 * 
	 * @return true if the broadcast completed before the timeout.
	 */
	public boolean triggerScanButton(boolean pressed, long timeout)
	{
		final ConditionVariable done = new ConditionVariable();

		Intent intent = new Intent("com.honeywell.intent.action.SCAN_BUTTON");

		// The key code is 0; only the action tells receivers whether this is a press or a release.
		intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(pressed ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, 0));

		// The receiver passed here is the result receiver, run once after every other receiver has
		// handled the ordered broadcast. With no handler given it runs on the main thread, so a
		// call made on the main thread cannot see it open the condition before the wait ends.
		aidcManager.getContext().sendOrderedBroadcast(intent, null, new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				done.open();
			}
		}, null, 0, null, null);

		// Returns false when the timeout elapses before the result receiver has run.
		return done.block(timeout);
	}
}

/*
 * Records every native engine call made under Robolectric as its name followed by its arguments.
 * The activity's Web* queries are answered from request headers and bodies that a test stores here
 * by request id. The three collections are static, so they outlive a test until reset clears them.
 */
package com.talvirio.rolypolyputt;

import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine libmain: a Robolectric shadow of GL2JNILib. Each native call is
 * appended, as its name followed by its arguments, to one record. The Web* request queries answer
 * from the headers and body set here for that request id, as the engine would have queued them.
 */
@Implements(GL2JNILib.class)
public class ShadowGL2JNILib
{
	public static final List<Object[]> record = Collections.synchronizedList(new ArrayList<Object[]>());
	public static final Map<Integer, String[][]> requestHeaders = Collections.synchronizedMap(new HashMap<Integer, String[][]>());
	public static final Map<Integer, byte[]> requestData = Collections.synchronizedMap(new HashMap<Integer, byte[]>());

	public static void reset()
	{
		record.clear();
		requestHeaders.clear();
		requestData.clear();
	}

	private static void add(Object... call) { record.add(call); }

	/**
	 * Robolectric runs this in place of GL2JNILib's own static initializer, so that initializer's
	 * code never runs under test.
	 */
	@Implementation protected static void __staticInitializer__() {}

	@Implementation protected static void Shutdown() { add("Shutdown"); }
	@Implementation protected static void FreeSound() { add("FreeSound"); }
	@Implementation protected static void ReduceTextureUsage() { add("ReduceTextureUsage"); }
	@Implementation protected static void SaveData() { add("SaveData"); }
	@Implementation protected static void PurchaseItemEvent(String sku) { add("PurchaseItemEvent", sku); }
	@Implementation protected static void AddFileToList(String filename, boolean compress) { add("AddFileToList", filename, compress); }

	@Implementation protected static void WebAddResponseHeader(int id, String name, String value) { add("WebAddResponseHeader", id, name, value); }
	@Implementation protected static String WebGetHeader(int id, int index, boolean name)
	{
		add("WebGetHeader", id, index, name);
		return requestHeaders.get(id)[index][name ? 0 : 1];
	}
	@Implementation protected static int WebGetHeaderCount(int id)
	{
		add("WebGetHeaderCount", id);
		String[][] headers = requestHeaders.get(id);
		return headers == null ? 0 : headers.length;
	}
	@Implementation protected static byte[] WebGetRequestData(int id)
	{
		add("WebGetRequestData", id);
		byte[] data = requestData.get(id);
		return data == null ? new byte[0] : data;
	}
	@Implementation protected static void WebDoCallback(int id, int status) { add("WebDoCallback", id, status); }
	@Implementation protected static void WebSetBytesReceived(int id, int value) { add("WebSetBytesReceived", id, value); }
	@Implementation protected static void WebSetBytesSent(int id, int value) { add("WebSetBytesSent", id, value); }
	@Implementation protected static void WebSetResponseData(int id, byte[] data) { add("WebSetResponseData", id, data); }

	@Implementation protected static void SetAssetManager(AssetManager mgr) { add("SetAssetManager", mgr); }
	@Implementation protected static void SetSystemSucks(boolean broken) { add("SetSystemSucks", broken); }
	@Implementation protected static void SetDeviceTypeToTablet(boolean tablet) { add("SetDeviceTypeToTablet", tablet); }
	@Implementation protected static void UpdateProductInfo(String sku, String title, String desc, float usd) { add("UpdateProductInfo", sku, title, desc, usd); }

	@Implementation protected static void GameCenterSignedIn(String playerID) { add("GameCenterSignedIn", playerID); }
	@Implementation protected static void AddGCScore(int score, String identifier, String playerID) { add("AddGCScore", score, identifier, playerID); }
	@Implementation protected static void SetScoreRetrievalStatus(String status) { add("SetScoreRetrievalStatus", status); }
	@Implementation protected static void CanMakePayments(boolean can) { add("CanMakePayments", can); }
	@Implementation protected static void isIAPDollars(boolean dollars) { add("isIAPDollars", dollars); }
	@Implementation protected static void PickedImage(byte[] data) { add("PickedImage", data); }

	@Implementation protected static void boot(int width, int height) { add("boot", width, height); }
	@Implementation protected static void reload() { add("reload"); }
	@Implementation protected static void reshape(int width, int height) { add("reshape", width, height); }
	@Implementation protected static void draw() { add("draw"); }
	@Implementation protected static void touchesBegin(int x, int y) { add("touchesBegin", x, y); }
	@Implementation protected static void touchesMoved(int x, int y) { add("touchesMoved", x, y); }
	@Implementation protected static void touchesEnded(int x, int y) { add("touchesEnded", x, y); }
	@Implementation protected static void update() { add("update"); }
	@Implementation protected static void RestoreSound() { add("RestoreSound"); }
	@Implementation protected static void ProcessAccelerometer(float x, float y, float z) { add("ProcessAccelerometer", x, y, z); }
}

/*
 * Declares the Java entry points into the native library "main": every method here is a static
 * native call with no Java body. Together they cover game lifecycle and rendering (boot, reshape,
 * draw, update, touch and accelerometer input), purchases and product info, scores, and a Web*
 * group that MyHttpClient uses to read a pending request from native code and write its response
 * back, keyed by an integer request id.
 */
package com.talvirio.rolypolyputt;

import android.content.res.AssetManager;

public class GL2JNILib {

 static {
  // Runs once on first use of the class, so the library is bound before any native method here can
  // be called; if it cannot be loaded, class initialization fails with UnsatisfiedLinkError.
  System.loadLibrary("main");
 }

 public static native void Shutdown();
 public static native void FreeSound();
 public static native void ReduceTextureUsage();
 public static native void SaveData();
 public static native void PurchaseItemEvent(String pPurchaseSKU);
 public static native void AddFileToList(String filename, boolean compress);

 public static native void WebAddResponseHeader(int inID, String inName, String inValue);
 /**
  * As MyHttpClient uses it, inIndex runs from 0 to WebGetHeaderCount minus one, and inName true
  * returns the header name while false returns its value.
  */
 public static native String WebGetHeader(int inID, int inIndex, boolean inName);
 public static native int WebGetHeaderCount(int inID);
 public static native byte[] WebGetRequestData(int inID);
 public static native void WebDoCallback(int inID, int inStatus);
 public static native void WebSetBytesReceived(int inID, int inValue);
 public static native void WebSetBytesSent(int inID, int inValue);
 public static native void WebSetResponseData(int inID, byte[] inData);

 public static native void SetAssetManager(AssetManager pMgr);
 public static native void SetSystemSucks(boolean pIsBrokenDevice);
 public static native void SetDeviceTypeToTablet(boolean pIsTablet);

 public static native void UpdateProductInfo(String sku, String title, String desc, float usd);

 // gamecenter methods
 public static native void GameCenterSignedIn(String pPlayerID);
 public static native void AddGCScore(int score, String Identifier, String playerID);
 public static native void SetScoreRetrievalStatus(String inStatus);

 public static native void CanMakePayments(boolean inCanMakePayments);
 public static native void isIAPDollars( boolean isIAPDollars );

 public static native void PickedImage(byte[] inData); // send image from the image picker

 public static native void boot(int width, int height);
 public static native void reload();
 public static native void reshape(int width, int height);
 public static native void draw();
 public static native void touchesBegin(int x, int y);
 public static native void touchesMoved(int x, int y);
 public static native void touchesEnded(int x, int y);

 public static native void update();

 public static native void RestoreSound();

 public static native void ProcessAccelerometer(float inX, float inY, float inZ);


 
}

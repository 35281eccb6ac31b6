/*
 * Binder interface declaring accessors for an object wrapper, a double, a Uri, width and height.
 */
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.os.IInterface;

public interface l1 extends IInterface {
  com.google.android.gms.dynamic.IObjectWrapper S1();
  
  double x0();
  
  Uri w();
  
  int getWidth();
  
  int getHeight();
}

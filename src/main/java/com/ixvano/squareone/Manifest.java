/*
 * Declares the app's custom permission name strings, prefixed with the package name.
 */
package com.ixvano.squareone;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.ixvano.squareone.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.ixvano.squareone.permission.MAPS_RECEIVE";
  };
}

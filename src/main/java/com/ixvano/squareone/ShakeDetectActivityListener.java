/*
 * Callback type whose subclasses supply the reaction to a detected shake.
 */
package com.ixvano.squareone;

public abstract class ShakeDetectActivityListener {
	
	public abstract void shakeDetected();

}

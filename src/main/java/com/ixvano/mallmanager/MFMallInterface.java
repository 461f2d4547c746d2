/*
 * Contract for managers that rebuild their data from a JSON string.
 */
package com.ixvano.mallmanager;

public interface MFMallInterface {
    public void parseJSON(String jsonString);
}

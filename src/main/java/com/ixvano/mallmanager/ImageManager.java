package com.ixvano.mallmanager;

/**
 * Images; DataManager declares a field of this type and nothing fills it yet.
 */
public class ImageManager extends MFMallSuperClass {
}

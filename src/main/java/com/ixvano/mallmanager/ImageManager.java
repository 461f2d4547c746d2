package com.ixvano.mallmanager;

/**
 * Singleton for images; DataManager declares a field of this type and nothing fills it yet.
 */
public class ImageManager extends MFMallSuperClass {
	private static final ImageManager imageManager = new ImageManager();

	public static synchronized ImageManager getInstance() {
		return imageManager;
	}

	private ImageManager() {
	}
}

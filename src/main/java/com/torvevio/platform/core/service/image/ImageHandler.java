/*
 * Base of a chain of image steps: each handler's dispose transforms an image, then hands its
 * result to the next handler, if any.
 */
package com.torvevio.platform.core.service.image;

import java.awt.image.BufferedImage;

public abstract class ImageHandler {

	private ImageHandler nextHandler;

	ImageHandler(ImageHandler nextHandler) {
		this.nextHandler = nextHandler;
	}

	/**
	 * Returns null at the end of the chain, so subclasses fall back to their own output.
	 */
	BufferedImage doNextHandler(BufferedImage srcImage) {
		if (nextHandler != null) {
			return nextHandler.dispose(srcImage);
		}
		return null;
	}

	public abstract BufferedImage dispose(BufferedImage srcImage);
}

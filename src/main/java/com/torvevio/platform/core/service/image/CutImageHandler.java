/*
 * Crops a centred region out of an image, sized either as a fraction of the source or as a fixed
 * width and height, copies it onto a new RGB image and passes that down the handler chain.
 */
package com.torvevio.platform.core.service.image;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class CutImageHandler extends ImageHandler {

	/**
	 * -1 marks that no ratio was given, so dispose uses the fixed width and height instead.
	 */
	private float ratio = -1f;

	private int destWith;

	private int destHeight;

	public CutImageHandler(ImageHandler nextHandler, float ratio) {
		super(nextHandler);
		this.ratio = ratio;
	}

	CutImageHandler(ImageHandler nextHandler, int destWith, int destHeight) {
		super(nextHandler);
		this.destWith = destWith;
		this.destHeight = destHeight;
	}

	@Override
	public BufferedImage dispose(BufferedImage srcImage) {
		int sourceWith = srcImage.getWidth();
		int sourceHeight = srcImage.getHeight();
		int localDestHeight;
		int localDestWith;
		// With the ratio constructor both fixed sizes stay 0, so any non-empty image takes the
		// crop branch; a source not larger than the fixed size in both dimensions is kept whole.
		// Example: 400x300 with ratio 0.5 gives 200x150.
		if ((sourceWith > destWith) && (sourceHeight > destHeight)) {
			if (ratio != -1) {
				localDestWith = Math.round(sourceWith * ratio);
				localDestHeight = Math.round(sourceHeight * ratio);
			} else {
				localDestWith = destWith;
				localDestHeight = destHeight;
			}
		} else {
			localDestHeight = sourceHeight;
			localDestWith = sourceWith;
		}
		// The offsets centre the crop: cutting 400x300 down to 200x150 starts the region at (100,
		// 75).
		BufferedImage cutImage = srcImage.getSubimage((sourceWith - localDestWith) / 2, (sourceHeight - localDestHeight)
				/ 2, localDestWith, localDestHeight);
		// Copying onto a TYPE_INT_RGB image gives the result its own raster, apart from the
		// source, and drops any alpha channel.
		BufferedImage outputImage = new BufferedImage(localDestWith, localDestHeight, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = outputImage.getGraphics();
		graphics.drawImage(cutImage, 0, 0, null);
		graphics.dispose();
		BufferedImage nextResults = doNextHandler(outputImage);
		// A null from the chain means there is no next handler, so this stage's output is the
		// final result.
		if (nextResults == null) {
			return outputImage;
		}
		return nextResults;
	}
}

/*
 * Stamps one or more lines of text, separated by '#', onto a translucent band across the top of an
 * image, drawing into the image itself, then passes that same image on to the next handler.
 */
package com.torvevio.platform.core.service.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class MarkStringImageHandler extends ImageHandler {

	private String markValue;

	/**
	 * The only constructor always overwrites this default.
	 */
	private int fontSize = 20;

	public MarkStringImageHandler(ImageHandler nextHandler, String markValue, int fontSize) {
		super(nextHandler);
		this.markValue = markValue;
		this.fontSize = fontSize;
	}

	@Override
	public BufferedImage dispose(BufferedImage srcImage) {
		Graphics graphics = srcImage.getGraphics();

		String[] markValueLines = markValue.split("#");

		int maskImageWidth = srcImage.getWidth();
		// Each line gets fontSize plus 2 pixels of height, so two lines at size 20 make a band 44
		// pixels high across the full width.
		int maskImageHeight = markValueLines.length * (fontSize + 2);
		BufferedImage maskImage = new BufferedImage(maskImageWidth, maskImageHeight,
				BufferedImage.TYPE_INT_ARGB);

		for (int widthIndex = 0; widthIndex < maskImageWidth; ++widthIndex) {
			for (int heightIndex = 0; heightIndex < maskImageHeight; ++heightIndex) {
				// The ARGB alpha raster has a single band, so only the first value, 100 of 255, is
				// written; the colour stays black, giving a translucent dark backdrop.
				maskImage.getAlphaRaster().setPixel(widthIndex, heightIndex, new int[] { 100, 20, 20, 20 });
			}

		}

		Graphics maskGraphics = maskImage.createGraphics();
		maskGraphics.setFont(new Font("宋体", Font.BOLD, this.fontSize));
		maskGraphics.setColor(new Color(255, 255, 255));

		for (int index = 0; index < markValueLines.length; ++index) {
			// Baselines step by fontSize, so line n (counting from 0) sits at fontSize*(n+1); the
			// leading space keeps the text off the left edge.
			maskGraphics.drawString(" " + markValueLines[index], 0, fontSize * (index + 1));
		}

		// Drawing through the source's own graphics changes srcImage itself, and that altered
		// image is what goes on down the chain.
		graphics.drawImage(maskImage, 0, 0, null);

		graphics.dispose();

		BufferedImage nextResults = doNextHandler(srcImage);
		if (nextResults == null) {
			return srcImage;
		}
		return nextResults;
	}

}

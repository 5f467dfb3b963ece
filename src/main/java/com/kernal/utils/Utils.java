/*
 * Turns camera frames into ARGB pixel arrays for Bitmap.createBitmap, using plain per-pixel
 * arithmetic.
 */
package com.kernal.utils;

public class Utils {

	/** NV21 camera frame (Y plane, then interleaved V/U at half resolution) to ARGB pixels */
	public static int[] convertYUV420_NV21toARGB8888(byte[] data, int width, int height) {
		int size = width * height;
		int[] pixels = new int[size];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = data[j * width + i] & 0xff;
				// Each 2 x 2 block of pixels shares one V/U pair. Pixel (3,5) of a frame 4 pixels
				// wide reads chroma row 2 at even column 2, so bytes size+10 and size+11.
				int uv = size + (j >> 1) * width + (i & ~1);
				int v = (data[uv] & 0xff) - 128;
				int u = (data[uv + 1] & 0xff) - 128;
				int r = clamp(y + (int) (1.402f * v));
				int g = clamp(y - (int) (0.344f * u + 0.714f * v));
				int b = clamp(y + (int) (1.772f * u));
				pixels[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return pixels;
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}
}

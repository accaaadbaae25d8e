// Stand-in for the phone's camera (a device, absent here): while the preview runs, each frame it is
// asked for is the image file named by the system property "qr.image", handed over as a camera's
// preview plane would be (one luminance byte a pixel, row by row). With no property or no readable
// image no frame comes, as when nothing is in view.
package com.renvovik.oppein.Zxing.camera;

import android.os.Handler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraManager {

	private boolean previewing;

	public void startPreview() {
		previewing = true;
	}

	public void stopPreview() {
		previewing = false;
	}

	/**
	 * Sends one frame to the handler as message {@code what}: arg1 = width, arg2 = height,
	 * obj = the luminance bytes.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (!previewing) {
			return;
		}
		String path = System.getProperty("qr.image");
		if (path == null) {
			return;
		}
		BufferedImage image;
		try {
			image = ImageIO.read(new File(path));
		} catch (IOException e) {
			return;
		}
		if (image == null) {
			return;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		byte[] frame = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = image.getRGB(x, y);
				int r = (rgb >> 16) & 0xff;
				int g = (rgb >> 8) & 0xff;
				int b = rgb & 0xff;
				frame[y * width + x] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
			}
		}
		// Sent at once on the caller's thread, whereas a real camera delivers the frame later
		// through its one-shot preview callback.
		handler.obtainMessage(what, width, height, frame).sendToTarget();
	}
}

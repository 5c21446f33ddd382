package com.TorbeRa;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies in chunks of at most 1024 bytes until read returns -1; any exception ends the
			// copy silently, and neither stream is closed here.
			while ((len = is.read(buffer, 0, 1024)) != -1) {
				os.write(buffer, 0, len);
			}
		} catch (Exception ex) {
		}
	}
}

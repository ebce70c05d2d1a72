// Stand-in for the app's own server (stubs/server): the one plain picture shown for seeded media,
// avatars and the splash (a solid PNG made here), and the size of an uploaded picture.
package com.solralix.x63.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Placeholder {

	private static final int W = 240, H = 320;
	private static final int RGB = 0xd8d0e8;
	private static byte[] png;

	/** A W x H PNG of one light colour. */
	public static synchronized byte[] png() {
		if (png == null) {
			try {
				ByteArrayOutputStream raw = new ByteArrayOutputStream();
				DeflaterOutputStream z = new DeflaterOutputStream(raw);
				for (int y = 0; y < H; y++) {
					z.write(0);
					for (int x = 0; x < W; x++) {
						z.write(RGB >> 16);
						z.write(RGB >> 8 & 0xff);
						z.write(RGB & 0xff);
					}
				}
				z.close();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
				ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(ihdr);
				d.writeInt(W);
				d.writeInt(H);
				d.write(new byte[] { 8, 2, 0, 0, 0 });
				chunk(out, "IHDR", ihdr.toByteArray());
				chunk(out, "IDAT", raw.toByteArray());
				chunk(out, "IEND", new byte[0]);
				png = out.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return png;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("ISO-8859-1");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** {width, height} of a PNG, GIF or JPEG, or null for anything else. */
	public static int[] size(byte[] b) {
		if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
			return new int[] { be(b, 16, 4), be(b, 20, 4) };
		}
		if (b.length > 10 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return new int[] { (b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8 };
		}
		if (b.length > 4 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			int i = 2;
			while (i + 9 < b.length && (b[i] & 0xff) == 0xff) {
				int marker = b[i + 1] & 0xff;
				if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
					return new int[] { be(b, i + 7, 2), be(b, i + 5, 2) };
				}
				i += 2 + be(b, i + 2, 2);
			}
		}
		return null;
	}

	private static int be(byte[] b, int off, int len) {
		int v = 0;
		for (int i = 0; i < len; i++) {
			v = v << 8 | (b[off + i] & 0xff);
		}
		return v;
	}
}

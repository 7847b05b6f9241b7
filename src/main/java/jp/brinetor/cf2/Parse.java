/*
 * Writes and reads packet fields at a byte offset. Each setter returns the number of bytes it
 * wrote, which callers add to a running offset.
 */
package jp.brinetor.cf2;

/**
 * Packet fields, little-endian. A packet's 2-byte length is small (under 256), so its first byte
 * is never 0; the reader relies on that to skip the zero padding of the 512-byte buffers.
 */
public class Parse {
	private static Parse m_Instance = new Parse();
	public static Parse GetInstance() { return m_Instance; }

	int SetChar(byte c, byte[] data, int pos) {
		data[pos] = c;
		return 1;
	}

	int SetShort(short s, byte[] data, int pos) {
		// Low byte first: 300 is written as 0x2C, 0x01.
		data[pos] = (byte)s;
		data[pos + 1] = (byte)(s >> 8);
		return 2;
	}

	int SetFloat(float f, byte[] data, int pos) {
		// Stored as its IEEE 754 bit pattern, low byte first, so GetFloat rebuilds the same value.
		int i = Float.floatToIntBits(f);
		for (int k = 0; k < 4; ++k) {
			data[pos + k] = (byte)(i >> (8 * k));
		}
		return 4;
	}

	byte GetChar(byte[] data, int pos) {
		return data[pos];
	}

	short GetShort(byte[] data, int pos) {
		// The low byte is masked to stop sign extension, and the high byte keeps its sign, so the
		// bytes 0xFF, 0xFF read back as -1.
		return (short)((data[pos] & 0xff) | (data[pos + 1] << 8));
	}

	float GetFloat(byte[] data, int pos) {
		int i = 0;
		for (int k = 0; k < 4; ++k) {
			i |= (data[pos + k] & 0xff) << (8 * k);
		}
		return Float.intBitsToFloat(i);
	}
}

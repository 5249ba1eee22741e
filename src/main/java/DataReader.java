/**
 * The bytes of one data resource and a read cursor. Numbers are big-endian; a string is an
 * unsigned 16-bit byte count followed by that many bytes of UTF-8.
 */
public final class DataReader {

	public byte[] data;
	public int position;
	public int length;

	public DataReader(byte[] data) {
		this.data = data;
		this.length = data.length;
	}

	public final byte readByte() {
		return data[position++];
	}

	public final short readShort() {
		return (short) ((data[position++] & 0xff) << 8 | data[position++] & 0xff);
	}

	public final int readInt() {
		return (readShort() & 0xffff) << 16 | readShort() & 0xffff;
	}

	public final String readString() {
		int count = readShort() & 0xffff;
		String text;
		try {
			text = new String(data, position, count, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			text = new String(data, position, count);
		}
		position += count;
		return text;
	}
}

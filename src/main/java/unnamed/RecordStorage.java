/*
 * Keeps one RMS record store as an in-memory byte buffer with a single position shared by reads
 * and writes. open loads record 1 or creates it, the read and write methods move through the
 * buffer, and flush or close writes the valid bytes back as record 1. Ints use four bytes, most
 * significant first. With autoSave set, the mode checks are skipped and close caches the buffer
 * under the store name.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStorage {

	protected String recordName;
	protected RecordStore recordStore;
	protected int openMode;
	protected byte[] buffer;
	protected int readPos; // 读写位置
	protected int dataSize; // 有效数据长度
	protected boolean autoSave;
	protected static int storeSuffix;

	private void cacheBuffer() {
		if (bufferCache.containsKey(recordName)) {
			bufferCache.remove(recordName);
		}
		bufferCache.put(recordName, buffer);
	}

	public boolean open(String recordName, int mode) {

		close();
		// The static suffix is added to every name, so "save" with storeSuffix 2 opens store
		// "save2". delete adds the same suffix.
		recordName = recordName + storeSuffix;
		this.recordName = recordName;
		this.openMode = mode;

		try {
			// 4: 不存在时创建
			if ((mode & 4) != 0) {
				recordStore = RecordStore.openRecordStore(recordName, true);

				if (recordStore.getNumRecords() > 0) {
					buffer = recordStore.getRecord(1);
					dataSize = buffer.length;
				} else {
					// A new store gets a 1024-byte buffer, but only one byte is written as record
					// 1, and dataSize stays 0 until the first write.
					buffer = new byte[1024];
					recordStore.addRecord(buffer, 0, 1);
				}
			} else {
				// Without mode bit 4, a missing store or record throws a RecordStoreException, and
				// open returns false.
				recordStore = RecordStore.openRecordStore(recordName, false);
				buffer = recordStore.getRecord(1);
				dataSize = buffer.length;
			}

			return true;

		} catch (RecordStoreException rse) {
			return false;
		}
	}

	public void close() {
		if (recordStore != null) {
			flush();
			try {
				recordStore.closeRecordStore();
				recordStore = null;
			} catch (RecordStoreNotOpenException rsno) {
				rsno.printStackTrace();
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
			}
		}

		// This must run before recordName and buffer are cleared below, because the cache entry is
		// keyed by one and holds the other.
		if (autoSave)
			cacheBuffer();

		recordName = null;
		openMode = 0;
		buffer = null;
		readPos = 0;
		dataSize = 0;

	}

	public void flush() {
		if (recordStore != null) {
			try {
				// Only the first dataSize bytes are stored; failures are printed and not rethrown.
				recordStore.setRecord(1, buffer, 0, dataSize);
			} catch (InvalidRecordIDException irie) {
				irie.printStackTrace();
			} catch (RecordStoreNotOpenException rsno) {
				rsno.printStackTrace();
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
			}
		}
	}

	public static boolean delete(String recordName) {
		try {
			RecordStore.deleteRecordStore(recordName + storeSuffix);
			return true;
		} catch (RecordStoreException rse) {
			return false;
		}
	}

	public int readByte() throws IOException {

		if ((recordStore == null || (openMode & 1) == 0) && !autoSave)
			throw new IOException(); // 没有打开 Read

		if (readPos >= dataSize)
			return -1;

		return (buffer[readPos++] & 0xFF);
	}

	public int readInt() throws IOException {

		int a = readByte();
		int b = readByte();
		int c = readByte();
		int d = readByte();

		// Valid bytes are 0..255, so any -1 makes the OR negative. The bytes 00 00 01 02 give 258.
		if ((a | b | c | d) < 0)
			throw new EOFException();
		else
			return ((a << 24) + (b << 16) + (c << 8) + (d << 0));
	}

	public void writeByte(int n) throws IOException {

		if ((recordStore == null || (openMode & 2) == 0) && !autoSave)
			throw new IOException(); // 没有打开 Write

		// The buffer grows to readPos+1024 bytes, so a write at position 1024 of a 1024-byte
		// buffer makes it 2048 bytes.
		if (readPos >= buffer.length) {
			byte[] v = new byte[readPos + 1024];
			System.arraycopy(buffer, 0, v, 0, dataSize);
			buffer = v;
		}

		buffer[readPos++] = (byte) n;

		// dataSize only grows, so overwriting earlier bytes keeps the later data counted.
		if (readPos > dataSize)
			dataSize = readPos;
	}

	public void writeInt(int value) throws IOException {

		writeByte((value >>> 24) & 0xFF);
		writeByte((value >>> 16) & 0xFF);
		writeByte((value >>> 8) & 0xFF);
		writeByte((value >>> 0) & 0xFF);
	}

	// =========================================================================//
	// = Buffer Cache =//
	// =========================================================================//

	private static Hashtable bufferCache = new Hashtable();
}

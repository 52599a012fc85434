/*
 * Parses a Java serialization stream into a tree of blueprints. The constructor checks the stream
 * header; analyzeStream() or analyzeNextObject() then read top-level items through readObjectBP(),
 * which dispatches on each type code and recurses into class descriptors, fields, array elements
 * and annotations. Each new class, descriptor, string, array or object gets a slot in the handles
 * list, so later TC_REFERENCE codes resolve to the same blueprint; TC_RESET and TC_EXCEPTION clear
 * the list. All input goes through read helpers that advance pos, which blueprints record as
 * stream offsets and error messages report in hex.
 */
package com.valrirex.bp;

import com.valrirex.lang.TypeUtil;
import com.valrirex.util.TreeTextViewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamConstants;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.io.UTFDataFormatException;
import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Interprets a serialized object stream.
 */
public
class Blueprinter implements ObjectStreamConstants {

	private static boolean		debug = false;	// for testing purposes

	protected StreamBP			streamBP;
	protected DataInputStream	in;
	protected int				pos;		// bytes read so far
	/**
	 * Index i holds the item for wire handle baseWireHandle + i; a null entry is a handle reserved
	 * but not yet filled.
	 */
	protected ArrayList			handles;	// handle table

	public Blueprinter(InputStream objectStream) throws IOException {
		this(objectStream, StreamBP.DEFAULT_NAME);
	}

	public Blueprinter(InputStream objectStream, String streamName)
			throws IOException {
		in = new DataInputStream(objectStream);
		pos = 0;
		handles = new ArrayList();

		// The header is a 2-byte magic value followed by a 2-byte version; either mismatch throws
		// StreamCorruptedException before any object is read.
		short	magic = readShort();
		trace("MAGIC", magic & 0xffff);
		if (magic != STREAM_MAGIC)
			throwCorrupted("invalid: magic=" + magic);

		int	streamVer = readShort();
		trace("STREAM_VERSION", streamVer);
		if (streamVer != STREAM_VERSION)
			throwCorrupted("invalid: version=" + streamVer);

		streamBP = new StreamBP(streamName);
	}

	/**
	 * Serializes obj and prints the blueprint of the result as text to out.
	 */
	public static void textDump(Serializable obj, OutputStream out)
			throws IOException {
		// Writes obj to an in-memory ObjectOutputStream, then parses only the first item of the
		// result, which is obj itself.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		(new ObjectOutputStream(buf)).writeObject(obj);
		ByteArrayInputStream in = new ByteArrayInputStream(buf.toByteArray());
		TreeTextViewer.print(
				(new Blueprinter(in)).analyzeNextObject(), out);
	}

	public synchronized StreamBP analyzeStream() throws IOException {
		ObjectBP	obj = null;
		// At top level deref is false, so null comes back only at end of input or at a
		// TC_ENDBLOCKDATA code, and either one ends the loop.
		while ((obj = readObjectBP(false)) != null)
			streamBP.append(obj);
		return streamBP;
	}

	public synchronized ObjectBP analyzeNextObject() throws IOException {
		// At end of input this returns null, and null is also what gets passed to streamBP.append.
		ObjectBP	obj = readObjectBP(false);
		streamBP.append(obj);
		return obj;
	}

	public StreamBP getStreamBP() {
		return streamBP;
	}

	public synchronized void close() throws IOException {
		in.close();
		// The handle table is cleared, but the stream blueprint built so far remains available.
		resetHandles();
	}

	/**
	 * deref sets the shape of the result: true returns the referenced or nested item itself, which
	 * callers need when they cast to ClassBP or StringBP, and maps TC_NULL to null; false wraps
	 * references in RefBP and nulls in NullBP so they appear as tree nodes. A null return means
	 * end of input, TC_ENDBLOCKDATA, or a null read under deref.
	 */
	protected ObjectBP readObjectBP(boolean deref) throws IOException {
		ObjectBP	obj = null;
		ClassBP		classBP = null;
		byte		code = (byte)in.read();	// could be EOF (-1)
		pos++;
		if (code == -1)
			return null;
		int			handle = -1;	// just to keep quiet javac
		int			streamPos = -1;	// ditto javac

		switch (code) {
			case TC_NULL:
				trace("TC_NULL", code);
				if (!deref)
					obj = new NullBP();
				break;

			case TC_REFERENCE: {
				int		wireOffset = readInt();
				trace("wireOffset", wireOffset);
				// Subtracting baseWireHandle turns the wire offset into a table index, e.g.
				// baseWireHandle + 2 selects the third entry.
				obj = (ObjectBP)getHandle(wireOffset - baseWireHandle);
				if (!deref) {
					obj = new RefBP(obj);
				}
				break;
			}

			case TC_CLASS:
				trace("TC_CLASS", code);
				// The class descriptor is read first, so its own handle is numbered before the
				// handle of this class object.
				obj = (ClassBP)readObjectBP(true);
				handle = newHandle();
				setHandle(handle, obj);
				break;

			case TC_CLASSDESC:
				trace("TC_CLASSDESC", code);
				String	className = readUTF();
				trace("className: " + className);
				long	serialVersionUID = readLong();
				// The handle is filled with the still unresolved ClassBP before its fields and
				// superclass are read, so nested references to this descriptor find it.
				handle = newHandle();
				classBP = new ClassBP(className, serialVersionUID);
				setHandle(handle, classBP);
				byte	flags = read();
				trace("classDescFlags", flags);
				// The field count is an unsigned 16-bit value, hence the mask.
				int		count = readShort() & 0xffff;
				trace("descField count=" + count);
				ClassFieldBP[]	cfields = new ClassFieldBP[count];
				for (int i = 0; i < count; i++) {
					char	typeCode = (char)read();
					trace("typeCode '" + typeCode + "'");
					String	fieldName = readUTF();
					String	typeString = null;	// only for object fields
					switch (typeCode) {
						case 'B':
						case 'C':
						case 'D':
						case 'F':
						case 'I':
						case 'J':
						case 'S':
						case 'Z':
							break;
						case 'L':
						case '[':
							// class name may be in long string format
							// which can also be shared
							typeString = ((StringBP)readObjectBP(true)).
									toString();
							break;
						default:
							throwCorrupted("invalid field type code: "
									+ typeCode);
					}
					cfields[i] = new ClassFieldBP(
							typeCode, fieldName, typeString);
				}
				// annotation
				while ((obj = readObjectBP(false)) != null)
					;
				// superclass desc
				ClassBP	superClassBP = (ClassBP)readObjectBP(true);
				// By this point the class annotation has been skipped up to its TC_ENDBLOCKDATA,
				// and the superclass descriptor was read with deref true, so TC_NULL yields a null
				// superclass that ends the chain inputLayers walks.
				classBP.resolve(flags, cfields, superClassBP);
				obj = classBP;
				break;

			case TC_STRING:
			case TC_LONGSTRING:
				trace("TC_(LONG)STRING", code);
				handle = newHandle();
				// streamPos is taken after the type code and before the length prefix.
				streamPos = pos;
				long	utfLen = 0;
				if (code == TC_STRING) {
					// TC_STRING carries a 2-byte unsigned length and TC_LONGSTRING an 8-byte one;
					// readUTFBody rejects negative lengths and lengths over Integer.MAX_VALUE.
					utfLen = readShort() & 0xffff;
				} else {	// TC_LONGSTRING
					utfLen = readLong();
				}
				String	s = readUTFBody(utfLen).intern();
				obj = new StringBP(s, utfLen, streamPos);
				setHandle(handle, obj);
				break;

			case TC_ARRAY:
				trace("TC_ARRAY", code);
				classBP = (ClassBP)readObjectBP(true);
				// The array is registered under its handle before its elements are read, so an
				// element can refer back to the array.
				handle = newHandle();
				streamPos = pos;
				// A negative size is rejected in inputArrayValues.
				int		size = readInt();	// (signed)
				obj = new ArrayBP(classBP, size, streamPos);
				setHandle(handle, obj);
				inputArrayValues((ArrayBP)obj,
						classBP.getComponentTypeCode(), size);
				break;

			case TC_OBJECT:
				trace("TC_OBJECT", code);
				obj = new LayeredObjectBP();
				classBP = (ClassBP)readObjectBP(true);
				handle = newHandle();
				// The object takes its handle after its descriptor's and is registered before its
				// layers are read, so fields that point back to it resolve to this same
				// LayeredObjectBP.
				setHandle(handle, obj);
				inputLayers((LayeredObjectBP)obj, classBP);
				break;

			case TC_BLOCKDATA:
			case TC_BLOCKDATALONG:
				// The block's bytes are skipped unparsed and the next item is returned in its
				// place, so a block never appears as a node.
				skipBlock(code);
				obj = readObjectBP(deref);
				break;

			case TC_ENDBLOCKDATA:
				trace("TC_ENDBLOCKDATA", code);
				// obj stays null here, which is how annotation loops find their end.
				break;

			case TC_RESET:
				resetHandles();
				// A reset empties the handle table mid-stream and is otherwise invisible to the
				// caller, who gets the item that follows.
				obj = readObjectBP(deref);
				break;

			case TC_EXCEPTION:
				// The exception object is parsed against an empty handle table and then dropped,
				// and parsing stops with StreamCorruptedException.
				resetHandles();
				obj = readObjectBP(true);
				resetHandles();
				throwCorrupted("Writing aborted by exception");
				break;

			case TC_PROXYCLASSDESC:
				throwCorrupted("Proxy not supported (yet)!");
				break;

			default:
				trace("TC_INVALID", code);
				throwCorrupted("invalid: code=" + Integer.toHexString(code));
		}
		return obj;
	}

	protected void skipBlock(byte code) throws IOException {
		int	count = -1;	// just to keep quite javac
		switch (code) {
			case TC_BLOCKDATA:
				trace("TC_BLOCKDATA", code);
				count = read() & 0xff;
				break;
			case TC_BLOCKDATALONG:
				trace("TC_BLOCKDATALONG", code);
				int b3 = read() & 0xff;
				int b2 = read() & 0xff;
				int b1 = read() & 0xff;
				int b0 = read() & 0xff;
				// The four bytes form a big-endian length, e.g. 00 00 01 00 gives 256.
				count = b3 << 24 | b2 << 16 | b1 << 8 | b0;
				if (count < 0)
					throwCorrupted("Negative block data size, count=" + count);
				break;
			default:
				throwCorrupted("invalid code: " + code);
		}
		if (count < 0)
			throwCorrupted("invalid count: " + count);
		trace("skipping count=" + count);
		skip(count);
	}

	protected void inputLayers(LayeredObjectBP obj, ClassBP classBP)
			throws IOException {
		int			n = 1;	// length of ClassBP layer chain
		ClassBP		cbp = null;
		cbp = classBP;
		// The chain runs from the given class up through its superclasses and stops at the top or
		// at the first externalizable class, whose ancestors add no data. E.g. C extends B extends
		// A, all serializable: classLayers is [C, B, A] and n is 3.
		while (	   cbp.superClassBP != null
				&& (cbp.getFlags() & SC_EXTERNALIZABLE) == 0	) {
			cbp = cbp.superClassBP;
			n++;
		}
		ClassBP[]	classLayers = new ClassBP[n];
		cbp = classBP;
		for (int i = 0; i < n; i++) {
			classLayers[i] = cbp;
			cbp = cbp.superClassBP;
		}
		LayerBP[]	layers = new LayerBP[n];
		// Counting down from n - 1 reads the topmost collected class's data first, as the stream
		// holds it, while index 0 keeps the object's own class.
		for (int i = n - 1; i >= 0; i--)
			layers[i] = inputLayer(classLayers[i]);
		obj.resolve(layers);
	}

	protected LayerBP inputLayer(ClassBP classBP) throws IOException{
		LayerBP	layerBP = new LayerBP(classBP);
		byte	flags = classBP.getFlags();
		if ((flags & SC_EXTERNALIZABLE) != 0) {
			// Externalizable data without SC_BLOCK_DATA is the protocol version 1 form, which has
			// no end marker, so it is refused.
			if ((flags & SC_BLOCK_DATA) == 0)
				throwCorrupted("PROTOCOL_VERSION_1 not supported");
		}
		FieldBP[]		fields = new FieldBP[classBP.cfields.length];
		AnnotationBP	annot = null;

		// A serializable layer holds its field values in descriptor order, followed, when the
		// class has a write method, by data that ends at TC_ENDBLOCKDATA; if the first item read
		// is already null, no AnnotationBP is made.
		if ((flags & SC_SERIALIZABLE) != 0) {
			for (int i = 0; i < fields.length; i++)
				fields[i] = inputField(classBP.cfields[i]);
			if ((flags & SC_WRITE_METHOD) != 0) {
				ObjectBP	annotObj = readObjectBP(false);
				if (annotObj != null) {
					annot = new AnnotationBP("writeObject() Data");
					annot.append(annotObj);
					while ((annotObj = readObjectBP(false)) != null)
						annot.append(annotObj);
				}
			}
		} else if ((flags & SC_EXTERNALIZABLE) != 0) {
			// An externalizable layer holds only its written data; its fields get FieldBPs with a
			// null value and position -1.
			ObjectBP	annotObj = readObjectBP(false);
			if (annotObj != null) {
				annot = new AnnotationBP("Externalizable Data");
				annot.append(annotObj);
				while ((annotObj = readObjectBP(false)) != null)
					annot.append(annotObj);
			}
			for (int i = 0; i < fields.length; i++)	{
				fields[i] = new FieldBP(classBP.cfields[i], null, -1);
			}
		}
		// A layer with neither flag keeps its field slots null and has no annotation.
		layerBP.resolve(fields, annot);
		return layerBP;
	}

	protected void inputArrayValues(
			ArrayBP arrBP, char compTypeCode, int size) throws IOException {
		if (size < 0)
			throwCorrupted("invalid array size: " + size);
		Object	arr = null;
		// the array grows as its elements are read from the stream
		int		capacity = Math.min(size, 1024);
		// Starting at no more than 1024 slots keeps memory in line with the elements actually
		// read, not with the declared size.
		switch (compTypeCode) {
			case 'L':
			case '[':
				arr = new ObjectBP[capacity];
				break;
			default:
				arr = Array.newInstance(TypeUtil.classForCode(compTypeCode), capacity);
		}
		for (int i = 0; i < size; i++) {
			// The array doubles when the index reaches its length, capped at size; e.g. size 5000
			// starts at 1024, then grows to 2048, 4096 and 5000.
			if (i == Array.getLength(arr))
				arr = growArray(arr, (int)Math.min(size, 2L * i));
			switch (compTypeCode) {
				case 'B':
					Array.setByte(arr, i, read());
					break;
				case 'C':
					Array.setChar(arr, i, readChar());
					break;
				case 'D':
					Array.setDouble(arr, i, readDouble());
					break;
				case 'F':
					Array.setFloat(arr, i, readFloat());
					break;
				case 'I':
					Array.setInt(arr, i, readInt());
					break;
				case 'J':
					Array.setLong(arr, i, readLong());
					break;
				case 'L':
				case '[':
					// Elements are read with deref false, so references and nulls become RefBP and
					// NullBP entries.
					Array.set(arr, i, readObjectBP(false));
					break;
				case 'S':
					Array.setShort(arr, i, readShort());
					break;
				case 'Z':
					Array.setBoolean(arr, i, readBoolean());
					break;
				default:
					throwCorrupted("illegal: compTypeCode=" + compTypeCode);
			}
		}
		arrBP.resolve(arr);
	}

	/**
	 * Makes an array of the same component type and copies every current element into it;
	 * newLength must be at least the current length.
	 */
	private static Object growArray(Object arr, int newLength) {
		Object	grown = Array.newInstance(
				arr.getClass().getComponentType(), newLength);
		System.arraycopy(arr, 0, grown, 0, Array.getLength(arr));
		return grown;
	}

	/**
	 * Reads exactly len bytes in chunks of at most 8192, so buffers grow only with the bytes
	 * actually present; readFully throws EOFException if input runs short. pos is not advanced
	 * here; readUTFBody does that.
	 */
	private byte[] readBytes(int len) throws IOException {
		ByteArrayOutputStream	buf =
				new ByteArrayOutputStream(Math.min(len, 8192));
		byte[]	chunk = new byte[Math.min(len, 8192)];
		int		left = len;
		while (left > 0) {
			int	n = Math.min(left, chunk.length);
			in.readFully(chunk, 0, n);
			buf.write(chunk, 0, n);
			left -= n;
		}
		return buf.toByteArray();
	}

	protected FieldBP inputField(ClassFieldBP cfield)
			throws IOException {
		// streamPos is the offset of the field value itself.
		int		streamPos = pos;
		Object	origValue = null;
		if (cfield.isPrimitive()) {
			switch (cfield.getTypeCode()) {
				case 'B':
					origValue = new Byte(read());
					break;
				case 'C':
					origValue = new Character(readChar());
					break;
				case 'D':
					origValue = new Double(readDouble());
					break;
				case 'F':
					origValue = new Float(readFloat());
					break;
				case 'I':
					origValue = new Integer(readInt());
					break;
				case 'J':
					origValue = new Long(readLong());
					break;
				case 'S':
					origValue = new Short(readShort());
					break;
				case 'Z':
					origValue = new Boolean(readBoolean());
					break;
				default:
					throwCorrupted("illegal: typeCode=" + cfield.getTypeCode());
			}
		} else {
			// Object fields are read with deref false, so references and nulls become RefBP and
			// NullBP nodes.
			origValue = readObjectBP(false);
		}
		return new FieldBP(cfield, origValue, streamPos);
	}

	/**
	 * A null placeholder is appended, so handles are numbered 0, 1, 2, and so on in the order they
	 * are reserved.
	 */
	protected int newHandle() {
		handles.add(null);
		return handles.size() - 1;
	}

	protected Object getHandle(int handle) throws IOException {
		// An index past the table is reported as stream corruption, together with the current
		// position.
		if (handle >= handles.size())
			throwCorrupted("illegal handle: " + handle);
		return handles.get(handle);
	}

	protected void setHandle(int handle, Object o) {
		handles.set(handle, o);
	}

	protected void resetHandles() {
		// After a reset, new handles start again at index 0.
		handles.clear();
	}

	protected void throwCorrupted(String msg) throws IOException {
		// The position is shown in hex, e.g. pos 26 prints as [pos=1a].
		throw new StreamCorruptedException(
				msg + " [pos=" + Integer.toHexString(pos) + "]");
	}

	private void trace(String msg) {
		if (debug)
			System.out.println("[" + Integer.toHexString(pos) + "] " + msg);
	}

	private void trace(String msg, long code) {
		if (debug)
			System.out.println(
					"[" + Integer.toHexString(pos) + "] " + msg
						+ ": 0x" + Long.toHexString(code));
	}

	protected byte readByte() throws IOException {
		byte	b = in.readByte();
		pos++;
		return b;
	}

	protected boolean readBoolean() throws IOException {
		boolean	b = in.readBoolean();
		pos++;
		return b;
	}

	protected byte read() throws IOException {
		byte 	b = in.readByte();	// throws EOFException at the end
		pos++;
		return b;
	}

	/**
	 * Each of these read helpers adds the width of the value it read to pos.
	 */
	protected char readChar() throws IOException {
		char	c = in.readChar();
		pos += 2;
		return c;
	}

	protected short readShort() throws IOException {
		short	s = in.readShort();
		pos += 2;
		return s;
	}

	protected int readInt() throws IOException {
		int	i = in.readInt();
		pos += 4;
		return i;
	}

	protected long readLong() throws IOException {
		long	l = in.readLong();
		pos += 8;
		return l;
	}

	protected float readFloat() throws IOException {
		float	f = in.readFloat();
		pos += 4;
		return f;
	}

	protected double readDouble() throws IOException {
		double	d = in.readDouble();
		pos += 8;
		return d;
	}

	protected void skip(long n) throws IOException {
		long	left = n;
		while (left != 0) {
			int		skipped = in.skipBytes(
					(int)java.lang.Math.min(left, Integer.MAX_VALUE));
			// skipBytes may skip fewer bytes than asked, or none; when none are skipped, one byte
			// is read so end of input raises EOFException and the loop cannot run forever. Each
			// pass is capped at Integer.MAX_VALUE because skipBytes takes an int.
			if (skipped == 0) {
				in.readByte();	// throws EOFException at the end
				skipped = 1;
			}
			left -= skipped;
			pos += skipped;
		}
	}

	/**
	 * Reads a string in modified UTF-8 format, preceded by its 2 byte length,
	 * keeping track of the stream position.
	 */
	protected String readUTF() throws IOException {
		// The 2-byte length is read as unsigned, so its range is 0 to 65535.
		return readUTFBody(readShort() & 0xffff);
	}

	/**
	 * Decodes utfLen bytes of modified UTF-8, keeping track of the stream
	 * position.
	 */
	protected String readUTFBody(long longUtfLen) throws IOException {
		if (longUtfLen > Integer.MAX_VALUE)
			throwCorrupted("UTF too long (not supported): utfLen=" + longUtfLen);
		if (longUtfLen < 0)
			throwCorrupted("invalid UTF length: utfLen=" + longUtfLen);
		int		utfLen = (int)longUtfLen;
		byte[]		bytearr = readBytes(utfLen);
		StringBuffer	result = new StringBuffer(utfLen);
		int		c, count = 0;

		// readBytes leaves pos alone, so pos is advanced here by the whole length before decoding
		// starts.
		pos += utfLen;
		while (count < utfLen) {
			c = bytearr[count] & 0xff;
			// The top four bits choose the form: 0 to 7 is one byte, 12 and 13 start a two-byte
			// form, 14 starts a three-byte form, and anything else is rejected. E.g. C3 A9 decodes
			// as ((0x03 << 6) | 0x29) = 0xE9.
			switch (c >> 4) {
				case 0: case 1: case 2: case 3:
				case 4: case 5: case 6: case 7:
				/* 0xxxxxxx */
					count++;
					result.append((char)c);
					break;
				case 12: case 13:
				/* 110x xxxx   10xx xxxx */
					count += 2;
					if (count > utfLen)
						throw new UTFDataFormatException();
					int	second = bytearr[count-1];
					if ((second & 0xC0) != 0x80)
						throw new UTFDataFormatException();
					result.append((char)(((c & 0x1F) << 6) | (second & 0x3F)));
					break;
				case 14:
				/* 1110 xxxx  10xx xxxx  10xx xxxx */
					count += 3;
					if (count > utfLen)
						throw new UTFDataFormatException();
					// E.g. E2 82 AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC; continuation
					// bytes are signed here, but only their low six bits are used.
					second = bytearr[count-2];
					int	third = bytearr[count-1];
					if ((second & 0xC0) != 0x80 || (third & 0xC0) != 0x80)
						throw new UTFDataFormatException();
					result.append((char)(((c & 0x0F) << 12) |
										 ((second & 0x3F) << 6) |
										 ((third & 0x3F) << 0)));
					break;
				default:
				/* 10xx xxxx,  1111 xxxx */
					throw new UTFDataFormatException();
			}
		}
		return new String(result);
	}

	public static void main(String[] args) throws Throwable {
		if (args.length != 1) {
			System.out.println("usage: Blueprinter <object stream file name>");
			System.exit(0);	
		}
		// Even when parsing fails partway, the tree built up to the error is still printed,
		// because streamBP keeps every item appended before the failure.
		Blueprinter	bPrinter = new Blueprinter(new FileInputStream(args[0]));
		try {
			bPrinter.analyzeStream();
		} catch (Throwable t) {
			System.out.println("There were errors:");
			t.printStackTrace();
		}
		System.out.println("Stream content:");
		Blueprint	bp = bPrinter.getStreamBP();
		if (bp != null)
			TreeTextViewer.print(bp, System.out);
		else
			System.out.println("<none were found>");
	}
}

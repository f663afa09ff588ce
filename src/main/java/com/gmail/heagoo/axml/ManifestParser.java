/*
 * Reads a whole binary XML document into a little-endian buffer, walks its chunks in order and
 * writes indented XML text through a UTF-8 writer, while building one Section per element with its
 * byte range and the output lines of its tags. The string pool chunk must come before any chunk
 * that names strings, because getString gives null for an index outside the current table. A start
 * tag is held in pendingTag until the next chunk shows whether the element has content,
 * openSections is the stack of unclosed elements, and lineCount counts written lines. No field is
 * reset, so a second parse adds to the same lists.
 */
package com.gmail.heagoo.axml;

import com.gmail.heagoo.common.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes Android's binary XML (as AndroidManifest.xml is stored in an APK) into indented text,
 * one tag a line, and records every element as a Section.
 */
public final class ManifestParser {
	// The indent unit written for each nesting level
	public static final String INDENT = "  ";

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final String[] DIMENSION_UNITS = { "px", "dip", "sp", "pt", "in", "mm" };
	/**
	 * Scales the mantissa of a complex value, picked by its 2-bit radix field: the mantissa stays
	 * in bits 8 to 31, so radix 0 divides by 2^8 to give a whole number and radices 1 to 3 leave
	 * 7, 15 or 23 fraction bits.
	 */
	private static final float[] RADIX_MULTS = { 1.0f / (1 << 8), 1.0f / (1 << 15),
			1.0f / (1 << 23), 1.0f / (1L << 31) };

	private ResourceFormatter formatter;
	private String[] strings = new String[0];
	private Map<String, String> prefixes = new HashMap<String, String>();
	private List<String> newNamespaces = new ArrayList<String>();
	private List<Section> sections = new ArrayList<Section>();
	private List<Section> openSections = new ArrayList<Section>();
	private Writer writer;
	// A start tag not written yet: it becomes self-closing when its end tag comes next
	private String pendingTag;
	private int lineCount;

	public ManifestParser(ResourceFormatter formatter) {
		this.formatter = formatter;
	}

	public final List<Section> getSections() {
		return sections;
	}

	public final void parse(InputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StreamUtils.copyStream(in, bytes);
		ByteBuffer buf = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		writer = new OutputStreamWriter(out, "UTF-8");
		try {
			// Type 0x0003 marks an XML document, and fewer than 8 bytes cannot hold its type,
			// header size and total size.
			if (buf.remaining() < 8 || buf.getShort(0) != 0x0003) {
				throw new IOException("Not a binary XML file");
			}
			// The declared size is capped to the bytes read, so a header claiming more cannot send
			// the loop past the buffer; the first chunk starts right after the header, whose
			// length sits at offset 2.
			int end = Math.min(buf.getInt(4), buf.limit());
			int offset = buf.getShort(2) & 0xffff;
			while (offset + 8 <= end) {
				int type = buf.getShort(offset) & 0xffff;
				int size = buf.getInt(offset + 4);
				// A size below 8 would stall the loop (size 0 never moves offset), and a chunk
				// running past end would be read out of range.
				if (size < 8 || offset + size > end) {
					throw new IOException("Bad chunk at offset " + offset);
				}
				parseChunk(buf, type, offset, size);
				offset += size;
			}
			if (pendingTag != null || !openSections.isEmpty()) {
				throw new IOException("Unclosed element");
			}
		} catch (IndexOutOfBoundsException e) {
			throw new IOException("Truncated binary XML", e);
		}
		writer.flush();
	}

	private void parseChunk(ByteBuffer buf, int type, int offset, int size) throws IOException {
		// body skips the 16-byte node header (chunk header, line number, comment index); an
		// element at offset 100 has its namespace index at 116 and its name index at 120.
		int body = offset + 16;
		switch (type) {
		case 0x0001: // string pool
			readStringPool(buf, offset);
			break;
		case 0x0100: // namespace start
			// The prefix is keyed by uri so attributes can look it up by namespace string, and the
			// uri is queued so the next start tag writes its xmlns declaration.
			String uri = getString(buf.getInt(body + 4));
			prefixes.put(uri, getString(buf.getInt(body)));
			newNamespaces.add(uri);
			break;
		case 0x0102: // start element
			startElement(buf, offset, body);
			break;
		case 0x0103: // end element
			if (openSections.isEmpty()) {
				throw new IOException("End tag without start at offset " + offset);
			}
			// The innermost open element is the one this chunk closes; its range ends after this
			// chunk, so cutting the range removes the end tag too.
			Section section = openSections.remove(openSections.size() - 1);
			section.endOffset = offset + size;
			String indent = indent(openSections.size());
			// A start tag still pending means nothing came between start and end, so the element
			// becomes one self-closing line and both marks point at it.
			if (pendingTag != null) {
				writeLine(indent + pendingTag + "/>");
				pendingTag = null;
				section.openMark = lineCount - 1;
			} else {
				writeLine(indent + "</" + section.tagName + ">");
			}
			section.closeMark = lineCount - 1;
			break;
		case 0x0104: // text
			flushPending();
			writeLine(indent(openSections.size()) + escape(getString(buf.getInt(body))));
			break;
		default: // resource map, namespace end and others carry nothing to show
			break;
		}
	}

	private void startElement(ByteBuffer buf, int offset, int body) throws IOException {
		// Written first so that the parent's start tag, now ending in '>', lands on a line before
		// this element's.
		flushPending();
		Section section = new Section();
		section.tagName = getString(buf.getInt(body + 4));
		section.startOffset = offset;
		StringBuilder sb = new StringBuilder("<").append(section.tagName);
		for (String uri : newNamespaces) {
			sb.append(" xmlns:").append(prefixes.get(uri)).append("=\"").append(escape(uri)).append('"');
		}
		newNamespaces.clear();
		// attributeStart is relative to body; each record is attrSize bytes: namespace index, name
		// index, raw string at +8, value type byte at +15 and data at +16.
		int attrStart = body + (buf.getShort(body + 8) & 0xffff);
		int attrSize = buf.getShort(body + 10) & 0xffff;
		int attrCount = buf.getShort(body + 12) & 0xffff;
		for (int i = 0; i < attrCount; i++) {
			int attr = attrStart + i * attrSize;
			String ns = getString(buf.getInt(attr));
			String attrName = getString(buf.getInt(attr + 4));
			String value = formatValue(buf.get(attr + 15) & 0xff, buf.getInt(attr + 16), buf.getInt(attr + 8));
			sb.append(' ');
			// Attributes with no namespace or an unrecorded one are written without a prefix.
			if (ns != null && prefixes.containsKey(ns)) {
				sb.append(prefixes.get(ns)).append(':');
			}
			sb.append(attrName).append("=\"").append(escape(value)).append('"');
			// Only android:name is kept on the Section; if it came twice, the later one would win.
			if (ANDROID_NS.equals(ns) && "name".equals(attrName)) {
				section.name = value;
			}
		}
		pendingTag = sb.toString();
		sections.add(section);
		openSections.add(section);
	}

	// Writes the pending start tag as an open tag, since the element has content
	private void flushPending() throws IOException {
		if (pendingTag != null) {
			// The element is already on openSections, so its own depth is the size minus one.
			writeLine(indent(openSections.size() - 1) + pendingTag + ">");
			pendingTag = null;
			openSections.get(openSections.size() - 1).openMark = lineCount - 1;
		}
	}

	private String formatValue(int dataType, int data, int rawValue) {
		switch (dataType) {
		case 0x01: // reference
			return formatter.formatResourceId(data);
		case 0x02: // attribute
			return String.format("?%08X", data);
		case 0x03: // string
			// The raw string is used when present (-1 means none); otherwise data is the string
			// index.
			return getString(rawValue != -1 ? rawValue : data);
		case 0x04: // float
			return String.valueOf(Float.intBitsToFloat(data));
		case 0x05: // dimension
			// The low 4 bits pick the unit: 0x00001001 has mantissa 0x10 at radix 0, giving
			// 4096/256 = 16.0, and unit 1, giving "16.0dip".
			return complexToFloat(data) + ((data & 0xf) < DIMENSION_UNITS.length ? DIMENSION_UNITS[data & 0xf] : "");
		case 0x06: // fraction
			// The value is scaled by 100; unit 0 gives a plain percent, any other gives "%p".
			return complexToFloat(data) * 100 + ((data & 0xf) == 0 ? "%" : "%p");
		case 0x11: // hexadecimal integer
			return String.format("0x%08x", data);
		case 0x12: // boolean
			return data != 0 ? "true" : "false";
		default:
			if (dataType >= 0x1c && dataType <= 0x1f) { // colors
				return String.format("#%08x", data);
			}
			// Decimal integers and any unlisted type are written as a signed decimal.
			return String.valueOf(data);
		}
	}

	private static float complexToFloat(int complex) {
		return (complex & 0xffffff00) * RADIX_MULTS[(complex >> 4) & 3];
	}

	private void readStringPool(ByteBuffer buf, int offset) {
		int count = buf.getInt(offset + 8);
		boolean utf8 = (buf.getInt(offset + 16) & 0x100) != 0;
		int stringsStart = offset + buf.getInt(offset + 20);
		// Replaces any earlier pool; indices in later chunks refer to this one.
		strings = new String[count];
		for (int i = 0; i < count; i++) {
			int pos = stringsStart + buf.getInt(offset + 28 + i * 4);
			if (utf8) {
				// character count, then byte count, each in one or two bytes
				pos += (buf.get(pos) & 0x80) != 0 ? 2 : 1;
				// The byte length has a high-bit flag for a second byte: 0x81 0x05 gives 0x105 =
				// 261 bytes, and pos is moved so the data starts at pos + 1 either way.
				int length = buf.get(pos) & 0xff;
				if ((length & 0x80) != 0) {
					length = ((length & 0x7f) << 8) | (buf.get(pos + 1) & 0xff);
					pos++;
				}
				byte[] data = new byte[length];
				for (int j = 0; j < length; j++) {
					data[j] = buf.get(pos + 1 + j);
				}
				strings[i] = new String(data, java.nio.charset.StandardCharsets.UTF_8);
			} else {
				// character count in one or two 16-bit units
				int length = buf.getShort(pos) & 0xffff;
				if ((length & 0x8000) != 0) {
					// A high bit means a second 16-bit unit follows: 0x8001 then 0x0002 give
					// 0x10002 characters.
					length = ((length & 0x7fff) << 16) | (buf.getShort(pos + 2) & 0xffff);
					pos += 2;
				}
				char[] data = new char[length];
				for (int j = 0; j < length; j++) {
					data[j] = buf.getChar(pos + 2 + j * 2);
				}
				strings[i] = new String(data);
			}
		}
	}

	private String getString(int index) {
		return index >= 0 && index < strings.length ? strings[index] : null;
	}

	private static String indent(int level) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < level; i++) {
			sb.append(INDENT);
		}
		return sb.toString();
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		// The ampersand goes first so the entities added after it are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void writeLine(String line) throws IOException {
		writer.write(line);
		writer.write('\n');
		// Marks store lineCount - 1, the zero-based index of the line just written.
		lineCount++;
	}
}

/*
 * Robolectric tests of the binary manifest decoder on the test APK's AndroidManifest.xml. They
 * check the text it prints, the byte ranges of its sections, the line marks it shares with
 * TagListAdapter, and the errors it raises. A copy whose string pool is rewritten in UTF-8 must
 * print the same lines. Cutting any element's range out of the bytes must leave a document with a
 * correct size field, holding exactly the elements outside that range.
 */
package com.gmail.heagoo.permlistutil;

import static com.gmail.heagoo.apkpermremover.LauncherJobsTest.testApk;
import static com.gmail.heagoo.permlistutil.RebuildJobsTest.decode;
import static com.gmail.heagoo.permlistutil.RebuildJobsTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gmail.heagoo.axml.ManifestParser;
import com.gmail.heagoo.axml.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/** The decoder's rules that the permission list and the rebuild rest on. */
@RunWith(RobolectricTestRunner.class)
public class ManifestRulesTest {

    static byte[] manifest() throws Exception {
        ZipFile zip = new ZipFile(testApk());
        byte[] data = read(zip.getInputStream(zip.getEntry("AndroidManifest.xml")));
        zip.close();
        return data;
    }

    static List<Section> sections(byte[] data) throws Exception {
        // Each resource id prints as "@" followed by the id. The text output is thrown away, and
        // only the sections are used.
        ManifestParser parser = new ManifestParser(id -> "@" + id);
        parser.parse(new ByteArrayInputStream(data), new ByteArrayOutputStream());
        return parser.getSections();
    }

    /** The same document with its UTF-16 string pool written again in UTF-8. */
    static byte[] toUtf8Pool(byte[] data) throws Exception {
        // Reads the file little-endian. The pool chunk starts at 8, so offset 12 is its size, 16
        // its string count, 28 where its strings start relative to 8, and 36 onward one offset per
        // string.
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int poolSize = in.getInt(12);
        int count = in.getInt(16);
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        ByteBuffer offsets = ByteBuffer.allocate(4 * count).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            int pos = 8 + in.getInt(28) + in.getInt(36 + 4 * i);
            char[] chars = new char[in.getShort(pos)];
            for (int j = 0; j < chars.length; j++) chars[j] = in.getChar(pos + 2 + 2 * j);
            byte[] utf8 = new String(chars).getBytes("UTF-8");
            offsets.putInt(strings.size());
            // Each UTF-8 entry is the char count, then the byte count, then the bytes and a zero.
            // The byte count takes two bytes with the high bit set when it is over 127, so "β"
            // gives 1, 2, two bytes, 0.
            strings.write(chars.length);
            if (utf8.length > 127) strings.write(0x80 | utf8.length >> 8);
            strings.write(utf8.length & 0xff);
            strings.write(utf8);
            strings.write(0);
        }
        while (strings.size() % 4 != 0) strings.write(0);
        // Keeps everything after the old pool and swaps in a pool with a 28-byte header, the
        // offsets and the UTF-8 data.
        ByteBuffer out = ByteBuffer.allocate(data.length - poolSize + 28 + 4 * count + strings.size())
                .order(ByteOrder.LITTLE_ENDIAN);
        // Writes the file header (type 3, header size 8, total size), then the pool header (type
        // 1, header size 28, chunk size, count, no styles, the UTF-8 flag 0x100, strings start,
        // styles start 0).
        out.putShort((short) 3).putShort((short) 8).putInt(out.capacity());
        out.putShort((short) 1).putShort((short) 28).putInt(28 + 4 * count + strings.size());
        out.putInt(count).putInt(0).putInt(0x100).putInt(28 + 4 * count).putInt(0);
        out.put(offsets.array()).put(strings.toByteArray()).put(data, 8 + poolSize, data.length - 8 - poolSize);
        return out.array();
    }

    @Test
    public void utf8AndUtf16PoolsAndTypedValuesDecodeToTheSameText() throws Exception {
        byte[] data = manifest();
        List<String> lines = decode(data);
        // Besides matching, the asserted lines check typed values such as the integer
        // screenOrientation and the boolean debuggable.
        assertEquals(lines, decode(toUtf8Pool(data)));
        assertTrue(lines.get(0), lines.get(0).startsWith("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" "
                + "android:versionCode=\"3\" android:versionName=\"1.2-β\" "));
        assertEquals("  <uses-sdk android:minSdkVersion=\"11\" android:targetSdkVersion=\"22\"/>", lines.get(1));
        assertTrue(lines.get(6), lines.get(6).matches("  <application android:label=\"Victim\" android:icon=\"@\\d+\" "
                + "android:debuggable=\"false\">"));
        assertEquals("    <activity android:name=\".Main\" android:screenOrientation=\"1\"/>", lines.get(7));
        assertEquals("  </application>", lines.get(8));
        assertEquals("</manifest>", lines.get(9));
    }

    static List<String> elements(List<Section> sections) {
        List<String> names = new ArrayList<String>();
        for (Section section : sections) names.add(section.tagName + " " + section.name);
        return names;
    }

    @Test
    public void everyElementsRangeCutsOutItAndAllItHolds() throws Exception {
        byte[] data = manifest();
        List<Section> all = sections(data);
        for (Section section : all) {
            if (section.tagName.equals("manifest")) continue;
            // Each non-root element is cut out alone. The size field at offset 4 must equal the
            // result's length, and parsing it again must yield exactly the sections that lie
            // outside the cut range.
            byte[] rest = DataLoaderThread.cutSections(data,
                    Arrays.asList(new com.gmail.heagoo.common.Section(section.startOffset, section.endOffset)));
            assertEquals(rest.length, ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
            List<Section> kept = new ArrayList<Section>();
            for (Section other : all) {
                if (other.startOffset < section.startOffset || other.endOffset > section.endOffset) kept.add(other);
            }
            assertEquals(section.tagName, elements(kept), elements(sections(rest)));
        }
    }

    @Test
    public void lineMarksMatchTheTagList() throws Exception {
        byte[] data = manifest();
        File text = File.createTempFile("manifest", ".xml");
        FileOutputStream out = new FileOutputStream(text);
        ManifestParser parser = new ManifestParser(id -> "@" + id);
        parser.parse(new ByteArrayInputStream(data), out);
        out.close();
        // The decoded text is read back through TagListAdapter with a null filter, which neither
        // its constructor nor getItem uses.
        TagListAdapter tags = new TagListAdapter(Robolectric.buildActivity(android.app.Activity.class).get(),
                text.getPath(), null);
        assertEquals(10, tags.getCount());
        for (Section section : parser.getSections()) {
            // The start and end line of each section must both carry that section's marks and tag
            // name, which shows the adapter's pairing agrees with the parser.
            for (int line : new int[] { section.openMark, section.closeMark }) {
                XmlTag tag = (XmlTag) tags.getItem(line);
                assertEquals(section.openMark, tag.openMark);
                assertEquals(section.closeMark, tag.closeMark);
                assertEquals(section.tagName, tag.getTagName());
            }
        }
    }

    @Test
    public void aBrokenDocumentIsAnIOException() throws Exception {
        byte[] data = manifest();
        // A manifest cut 30 bytes short and plain-text XML must both raise IOException rather than
        // return sections.
        for (byte[] broken : new byte[][] { Arrays.copyOf(data, data.length - 30), "<manifest/>".getBytes() }) {
            try {
                sections(broken);
                fail();
            } catch (IOException expected) {
            }
        }
    }
}

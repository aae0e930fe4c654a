/*
 * Gets package name, version code, version name and label from an APK by decoding the binary
 * chunks of its AndroidManifest.xml. parse reads the entry with readAll and walks it with
 * parseManifest and readAttributes, which note resource references in labelRef and versionNameRef.
 * parse then hands those ids to resolveString, which walks resources.arsc down to readTypeEntry.
 * Both formats share readStringPool and the little-endian u16 and u32 readers. Since buffer and
 * the two reference fields are instance state, parse calls on one instance have to run one at a
 * time.
 */
package com.qihoo360.mobilesafe.opti.dex;

import com.qihoo360.mobilesafe.opti.i.plugins.ApkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the package name, version and label of an APK file straight from the binary
 * AndroidManifest.xml inside it (string references through its resources.arsc, default
 * configuration), without a PackageManager. init() sets up the read buffer that the parse()
 * calls share, release() drops it.
 */
public class ApkInfoReader {

    /**
     * Chunk type codes of the binary XML and resource table formats, read with u16 from the first
     * two bytes of each chunk header.
     */
    private static final int CHUNK_STRING_POOL = 0x0001;
    private static final int CHUNK_XML = 0x0003;
    private static final int CHUNK_RESOURCE_MAP = 0x0180;
    private static final int CHUNK_START_ELEMENT = 0x0102;
    private static final int CHUNK_TABLE_PACKAGE = 0x0200;
    private static final int CHUNK_TABLE_TYPE = 0x0201;

    /**
     * Framework resource ids of android:label, android:versionCode and android:versionName.
     * Attributes are matched by these ids first, and by bare name only when no id is mapped.
     */
    private static final int ATTR_LABEL = 0x01010001;
    private static final int ATTR_VERSION_CODE = 0x0101021b;
    private static final int ATTR_VERSION_NAME = 0x0101021c;

    /**
     * Res_value data types: a reference holds a resource id in data, a string holds a string pool
     * index, and the two int types hold the number itself.
     */
    private static final int TYPE_REFERENCE = 0x01;
    private static final int TYPE_STRING = 0x03;
    private static final int TYPE_INT_DEC = 0x10;
    private static final int TYPE_INT_HEX = 0x11;

    /** Manifests above this size are not read. */
    private static final int MAX_MANIFEST_SIZE = 4 * 1024 * 1024;
    /** Resource tables above this size are not read. */
    private static final int MAX_TABLE_SIZE = 32 * 1024 * 1024;

    /**
     * Scratch array reused by readAll while initialized; readAll falls back to a fresh 8 KB array
     * when it is null.
     */
    private byte[] buffer;
    /** String references of the manifest being read (label, versionName), 0 when literal. */
    private int labelRef;
    private int versionNameRef;

    /**
     * Allocates the shared array once; repeated calls keep the existing one.
     */
    public void init() {
        if (buffer == null) {
            buffer = new byte[8192];
        }
    }

    /**
     * After release, parse still works, but readAll allocates a new array for each entry it reads.
     */
    public void release() {
        buffer = null;
    }

    /**
     * Returns null when the file has no readable manifest or no package name; throws on a file
     * that is not a zip.
     */
    public ApkInfo parse(String path) throws IOException {
        // The ZipFile constructor throws IOException for a file that is not a zip, and parse
        // passes it on; the finally block closes the zip on every path.
        ZipFile zip = new ZipFile(path);
        try {
            ZipEntry entry = zip.getEntry("AndroidManifest.xml");
            // getSize is -1 when the zip does not record the size, and -1 passes this check, so
            // readAll enforces the same cap while reading.
            if (entry == null || entry.getSize() > MAX_MANIFEST_SIZE) {
                return null;
            }
            byte[] xml = readAll(zip.getInputStream(entry));
            // Reset before parsing because readAttributes sets these fields only when it meets the
            // attribute; otherwise the previous parse's references would carry over into this one.
            labelRef = 0;
            versionNameRef = 0;
            ApkInfo info = parseManifest(xml);
            if (info != null) {
                info.path = path;
                ZipEntry table = zip.getEntry("resources.arsc");
                // The table is read only when a reference was seen, since literal values need no
                // lookup, and only within its own size cap.
                if ((labelRef != 0 || versionNameRef != 0) && table != null
                        && table.getSize() <= MAX_TABLE_SIZE) {
                    byte[] arsc = readAll(zip.getInputStream(table), MAX_TABLE_SIZE);
                    // Bad offsets inside the table surface as index exceptions, and catching them
                    // keeps the package name and version code already read. A reference that
                    // resolves to no string sets its field to null.
                    try {
                        if (labelRef != 0) {
                            info.label = resolveString(arsc, labelRef);
                        }
                        if (versionNameRef != 0) {
                            info.versionName = resolveString(arsc, versionNameRef);
                        }
                    } catch (RuntimeException e) {
                        // a damaged table leaves the references unresolved
                    }
                }
            }
            return info;
        } finally {
            zip.close();
        }
    }

    private byte[] readAll(InputStream in) throws IOException {
        return readAll(in, MAX_MANIFEST_SIZE);
    }

    /**
     * Copies the stream into memory and always closes it. Throws as soon as the running total
     * passes max, so an entry that misstates its size still cannot grow far past the cap.
     */
    private byte[] readAll(InputStream in, int max) throws IOException {
        byte[] buf = buffer != null ? buffer : new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                if (out.size() > max) {
                    throw new IOException("entry too large");
                }
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Walks the chunks: the first element (<manifest>) gives package and version, the
     * <application> element the label.
     */
    private ApkInfo parseManifest(byte[] xml) {
        // A binary XML file starts with a chunk of type 0x0003 whose header size is at byte 2, so
        // the walk starts at the first child chunk.
        if (xml.length < 8 || u16(xml, 0) != CHUNK_XML) {
            return null;
        }
        String[] strings = null;
        int[] resourceIds = new int[0];
        ApkInfo info = null;
        int pos = u16(xml, 2);
        while (pos + 8 <= xml.length) {
            int type = u16(xml, pos);
            int headerSize = u16(xml, pos + 2);
            int size = (int) u32(xml, pos + 4);
            // A size under 8 would stop pos from advancing and loop forever. A chunk running past
            // the end means damaged input, and the whole parse gives null.
            if (size < 8 || pos + size > xml.length) {
                return null;
            }
            if (type == CHUNK_STRING_POOL) {
                strings = readStringPool(xml, pos);
            } else if (type == CHUNK_RESOURCE_MAP) {
                // The map gives, at position i, the attribute resource id for string pool index i:
                // size 24 with header 8 gives (24 - 8) / 4 = 4 ids.
                resourceIds = new int[(size - headerSize) / 4];
                for (int i = 0; i < resourceIds.length; i++) {
                    resourceIds[i] = (int) u32(xml, pos + headerSize + i * 4);
                }
            } else if (type == CHUNK_START_ELEMENT) {
                if (strings == null) {
                    return null;
                }
                // The first start element is taken as the <manifest> root. Later elements are only
                // checked for <application>, and the walk stops there because nothing after it is
                // read.
                if (info == null) {
                    info = new ApkInfo();
                    readAttributes(xml, pos, headerSize, strings, resourceIds, info);
                } else {
                    if (pos + headerSize + 8 > xml.length) {
                        break;
                    }
                    // The element's name string index is the second 32-bit word after the node
                    // header, following the namespace index.
                    long nameIndex = u32(xml, pos + headerSize + 4);
                    if (nameIndex < strings.length && "application".equals(strings[(int) nameIndex])) {
                        readAttributes(xml, pos, headerSize, strings, resourceIds, info);
                        break;
                    }
                }
            }
            pos += size;
        }
        // Without a package attribute the result is dropped, even when a version or label was
        // read.
        return info == null || info.packageName == null || info.packageName.length() == 0 ? null : info;
    }

    private void readAttributes(byte[] xml, int pos, int headerSize, String[] strings,
            int[] resourceIds, ApkInfo info) {
        // The attribute extension follows the node header: namespace and name indices, then
        // attribute start offset, size and count as 16-bit values at bytes 8, 10 and 12.
        int ext = pos + headerSize;
        if (ext + 14 > xml.length) {
            return;
        }
        int attrStart = u16(xml, ext + 8);
        int attrSize = u16(xml, ext + 10);
        int attrCount = u16(xml, ext + 12);
        for (int i = 0; i < attrCount; i++) {
            // Each attribute sits attrSize bytes apart from attrStart. Its 20 bytes are namespace,
            // name and raw value index, then a Res_value with the type byte at 15 and data at 16.
            int a = ext + attrStart + i * attrSize;
            if (a + 20 > xml.length) {
                break;
            }
            int nameIndex = (int) u32(xml, a + 4);
            // A missing raw value is 0xFFFFFFFF; the int cast turns it into -1, which the range
            // check below rejects.
            int rawIndex = (int) u32(xml, a + 8);
            int dataType = xml[a + 15] & 0xff;
            long data = u32(xml, a + 16);
            // A huge u32 index can turn negative when cast to int, hence the >= 0 guards.
            int resId = nameIndex >= 0 && nameIndex < resourceIds.length ? resourceIds[nameIndex] : 0;
            String name = nameIndex >= 0 && nameIndex < strings.length ? strings[nameIndex] : null;
            String value = null;
            // A typed string wins; otherwise the raw text is used, which covers numbers written as
            // text.
            if (dataType == TYPE_STRING && data < strings.length) {
                value = strings[(int) data];
            } else if (rawIndex >= 0 && rawIndex < strings.length) {
                value = strings[rawIndex];
            }
            if (resId == ATTR_VERSION_CODE || (resId == 0 && "versionCode".equals(name))) {
                // Decimal and hex ints carry the number in data: type 0x10 with data 42 gives
                // versionCode 42.
                if (dataType == TYPE_INT_DEC || dataType == TYPE_INT_HEX) {
                    info.versionCode = (int) data;
                } else if (value != null) {
                    try {
                        info.versionCode = Integer.parseInt(value.trim());
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (resId == ATTR_VERSION_NAME || (resId == 0 && "versionName".equals(name))) {
                info.versionName = value;
                // For a reference, data is the resource id to resolve later and value is usually
                // null. Any other type clears the reference so the literal stays.
                versionNameRef = dataType == TYPE_REFERENCE ? (int) data : 0;
            } else if (resId == ATTR_LABEL || (resId == 0 && "label".equals(name))) {
                info.label = value;
                labelRef = dataType == TYPE_REFERENCE ? (int) data : 0;
            } else if (resId == 0 && "package".equals(name)) {
                // package has no framework id in the resource map, so it is matched by name only.
                info.packageName = value;
            }
        }
    }

    /**
     * The string value of resource id in the table, from the default configuration when it has
     * one, else from the first configuration holding it; null when it is not a string.
     */
    private String resolveString(byte[] arsc, int id) {
        // A resource id is 0xPPTTEEEE: 0x7f040001 gives package 0x7f, type 4 and entry index 1.
        int packageId = (id >>> 24) & 0xff;
        int typeId = (id >>> 16) & 0xff;
        int entryIndex = id & 0xffff;
        // A table starts with chunk type 0x0002 and a 12-byte header holding the package count,
        // hence the minimum length.
        if (arsc.length < 12 || u16(arsc, 0) != 0x0002) {
            return null;
        }
        String[] values = null;
        String found = null;
        int pos = u16(arsc, 2);
        while (pos + 8 <= arsc.length) {
            int type = u16(arsc, pos);
            int size = (int) u32(arsc, pos + 4);
            if (size < 8 || pos + size > arsc.length) {
                break;
            }
            // Only the first top-level pool is kept: the value pool that string entries index
            // into. Pools nested inside a package chunk are never reached by this walk.
            if (type == CHUNK_STRING_POOL && values == null) {
                values = readStringPool(arsc, pos);
            } else if (type == CHUNK_TABLE_PACKAGE && (int) u32(arsc, pos + 8) == packageId
                    && values != null) {
                // The package id is at byte 8 of the package header; sub-chunks start after that
                // header, whose size is at byte 2.
                int sub = pos + u16(arsc, pos + 2);
                while (sub + 8 <= pos + size) {
                    int subType = u16(arsc, sub);
                    int subSize = (int) u32(arsc, sub + 4);
                    if (subSize < 8 || sub + subSize > pos + size) {
                        break;
                    }
                    if (subType == CHUNK_TABLE_TYPE && (arsc[sub + 8] & 0xff) == typeId) {
                        String value = readTypeEntry(arsc, sub, entryIndex, values);
                        if (value != null) {
                            // A default-configuration match is returned at once; otherwise the
                            // first qualified match, such as a locale variant, is kept as the
                            // fallback.
                            if (isDefaultConfig(arsc, sub)) {
                                return value;
                            }
                            if (found == null) {
                                found = value;
                            }
                        }
                    }
                    sub += subSize;
                }
            }
            pos += size;
        }
        return found;
    }

    /**
     * A type chunk's config starts at byte 20 with its own size field. When every byte after that
     * field is zero, it carries no qualifiers.
     */
    private static boolean isDefaultConfig(byte[] arsc, int typeChunk) {
        int config = typeChunk + 20;
        int configSize = (int) u32(arsc, config);
        for (int i = 4; i < configSize; i++) {
            if (arsc[config + i] != 0) {
                return false;
            }
        }
        return true;
    }

    private static String readTypeEntry(byte[] arsc, int chunk, int entryIndex, String[] values) {
        int headerSize = u16(arsc, chunk + 2);
        // Flag 0x01 marks sparse entries and 0x02 marks 16-bit offsets; otherwise each entry has a
        // 32-bit offset from entriesStart.
        int flags = arsc[chunk + 9] & 0xff;
        int entryCount = (int) u32(arsc, chunk + 12);
        int entriesStart = chunk + (int) u32(arsc, chunk + 16);
        int offsets = chunk + headerSize;
        int offset = -1;
        if ((flags & 0x01) != 0) {
            // sparse: pairs of entry index and offset / 4
            for (int i = 0; i < entryCount; i++) {
                if (u16(arsc, offsets + i * 4) == entryIndex) {
                    offset = u16(arsc, offsets + i * 4 + 2) * 4;
                    break;
                }
            }
        } else if (entryIndex < entryCount) {
            if ((flags & 0x02) != 0) {
                int o = u16(arsc, offsets + entryIndex * 2);
                // 16-bit offsets are stored divided by 4, so 0x0003 means byte 12; 0xffff marks an
                // absent entry.
                offset = o == 0xffff ? -1 : o * 4;
            } else {
                long o = u32(arsc, offsets + entryIndex * 4);
                // 0xFFFFFFFF marks an entry absent in this configuration.
                offset = o == 0xffffffffL ? -1 : (int) o;
            }
        }
        if (offset < 0) {
            return null;
        }
        int entry = entriesStart + offset;
        int entryFlags = u16(arsc, entry + 2);
        int dataType;
        long data;
        if ((entryFlags & 0x08) != 0) {
            // compact entry: the value type in the high byte of the flags, the data after the key
            dataType = (entryFlags >>> 8) & 0xff;
            data = u32(arsc, entry + 4);
        } else if ((entryFlags & 0x01) != 0) {
            // a bag (style, plural ...), not a string
            return null;
        } else {
            // A full entry's size field at its start leads to its Res_value, whose type byte is at
            // 3 and data at 4.
            int value = entry + u16(arsc, entry);
            dataType = arsc[value + 3] & 0xff;
            data = u32(arsc, value + 4);
        }
        // Only a string index that fits the value pool gives a result.
        return dataType == TYPE_STRING && data < values.length ? values[(int) data] : null;
    }

    private String[] readStringPool(byte[] xml, int pos) {
        // Pool header: string count at 8, flags at 16 (0x100 means UTF-8), and string data offset
        // at 20. The offset table follows the header.
        int count = (int) u32(xml, pos + 8);
        boolean utf8 = (u32(xml, pos + 16) & 0x100) != 0;
        int stringsStart = pos + (int) u32(xml, pos + 20);
        int offsets = pos + u16(xml, pos + 2);
        // The count is capped by how many 4-byte offsets fit before the buffer's end, so a bogus
        // count cannot allocate a huge array.
        String[] strings = new String[Math.max(0, Math.min(count, (xml.length - offsets) / 4))];
        for (int i = 0; i < strings.length; i++) {
            int p = stringsStart + (int) u32(xml, offsets + i * 4);
            // Out-of-range offsets and undecodable strings stay null, which lookups by index treat
            // as no match.
            if (p < 0 || p >= xml.length) {
                continue;
            }
            try {
                strings[i] = utf8 ? readUtf8(xml, p) : readUtf16(xml, p);
            } catch (RuntimeException e) {
                strings[i] = null;
            }
        }
        return strings;
    }

    private String readUtf8(byte[] xml, int p) throws RuntimeException {
        // character count, then byte count, each one byte or two with the high bit set
        p += (xml[p] & 0x80) != 0 ? 2 : 1;
        int len = xml[p] & 0xff;
        if ((len & 0x80) != 0) {
            // Two-byte form: bytes 0x81 0x05 give (0x01 << 8) | 0x05 = 261 bytes.
            len = ((len & 0x7f) << 8) | (xml[p + 1] & 0xff);
            p += 2;
        } else {
            p += 1;
        }
        try {
            return new String(xml, p, len, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String readUtf16(byte[] xml, int p) {
        // Length counts UTF-16 units; with the high bit set it spans two words, so 0x8001 then
        // 0x0002 gives (1 << 16) | 2 = 65538.
        int len = u16(xml, p);
        if ((len & 0x8000) != 0) {
            len = ((len & 0x7fff) << 16) | u16(xml, p + 2);
            p += 4;
        } else {
            p += 2;
        }
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) u16(xml, p + i * 2);
        }
        return new String(chars);
    }

    /**
     * Little-endian: bytes 0x03 0x01 give 0x0103.
     */
    private static int u16(byte[] b, int p) {
        return (b[p] & 0xff) | ((b[p + 1] & 0xff) << 8);
    }

    /**
     * Returned as a long so values from 0x80000000 up stay positive; callers cast to int where an
     * index or id is needed.
     */
    private static long u32(byte[] b, int p) {
        return (b[p] & 0xffL) | ((b[p + 1] & 0xffL) << 8) | ((b[p + 2] & 0xffL) << 16)
                | ((b[p + 3] & 0xffL) << 24);
    }
}

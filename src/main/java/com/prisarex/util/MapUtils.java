/*
 * Copies entries from one IMap into another, either only the comma-separated field names given or
 * every key except those names. Each method returns silently when a map it needs is null.
 */
package com.prisarex.util;

import com.prisarex.data.IMap;

public class MapUtils {

	 public static void copyMapField(IMap srcMap, String fields, IMap destMap) {
        if (srcMap == null || fields == null || destMap == null) {
            return;
        }
        String[] items = fields.split(",");
        for (String field : items) {
            // Names are not trimmed, so "a, b" looks up " b". A listed name absent from srcMap is
            // still put, with whatever srcMap.get returns for it.
            destMap.put(field, srcMap.get(field));
        }
    }

    public static void copyMapRemoveField(IMap srcMap, String fields, IMap destMap) {
        if (srcMap == null || destMap == null) {
            return;
        }
        for (Object key : srcMap.keySet()) {
            boolean isFlag = false;
            if (Util.checkNotNull(fields)) {
                for (String field : fields.split(",")) {
                    // Only the field name is lower-cased, and the key is compared as it stands. So
                    // fields "Id" excludes key "id" but not key "Id", and keys that are not
                    // strings never match.
                    if (field.toLowerCase().equals(key)) {
                        isFlag = true;
                        break;
                    }
                }
            }
            if (isFlag) {
                continue;
            }
            destMap.put(key, srcMap.get(key));
        }
    }
	
}

/*
 * Declares two long-valued queries, one for total space and one for free space.
 */
package org.bluray.storage;

public interface DataAreaInfo {
    public long getTotalSpace();

    public long getFreeSpace();
}

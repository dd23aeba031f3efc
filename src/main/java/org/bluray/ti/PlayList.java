/*
 * Service component with an int id, a file name and an array of PlayItem objects.
 */
package org.bluray.ti;

import javax.tv.service.navigation.ServiceComponent;

public interface PlayList extends ServiceComponent {
    public int getId();

    public String getFileName();

    public PlayItem[] getPlayItems();
}

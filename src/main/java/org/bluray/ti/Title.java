/*
 * Service that lists its PlayList objects as an array.
 */
package org.bluray.ti;

import javax.tv.service.Service;

public interface Title extends Service {
    public PlayList[] getPlayLists();
}

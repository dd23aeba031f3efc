/*
 * Service component that reports a stream number, a sub-path id and a CodingType.
 */
package org.bluray.ti;

import javax.tv.service.navigation.ServiceComponent;

public interface TitleComponent extends ServiceComponent {
    public int getStreamNumber();

    public int getSubPathId();

    public CodingType getCodingType();
}

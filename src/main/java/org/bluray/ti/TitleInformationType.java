/*
 * Adds a BD_ROM constant to ServiceInformationType. The protected constructor limits further
 * instances to this package and to subclasses.
 */
package org.bluray.ti;

import javax.tv.service.ServiceInformationType;

public class TitleInformationType extends ServiceInformationType {
    public static final TitleInformationType BD_ROM = new TitleInformationType("BD_ROM");

    protected TitleInformationType(String name) {
        super(name);
    }
}

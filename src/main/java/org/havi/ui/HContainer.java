package org.havi.ui;

import java.awt.Container;

/**
 * The lightweight HAVi container; it has no layout manager by default.
 */
public class HContainer extends Container {

    public HContainer() {
        super();
    }
}

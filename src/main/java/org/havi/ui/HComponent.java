package org.havi.ui;

import java.awt.Component;

/**
 * The lightweight base of the HAVi components.
 */
public abstract class HComponent extends Component {

    public HComponent() {
        super();
    }
}

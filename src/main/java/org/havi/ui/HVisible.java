package org.havi.ui;

/**
 * The base of the HAVi components that present content, such as text rendered by an
 * HTextLayoutManager.
 */
public class HVisible extends HComponent {

    public HVisible() {
        super();
    }
}

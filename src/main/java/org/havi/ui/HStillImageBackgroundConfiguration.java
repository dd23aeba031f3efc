package org.havi.ui;

/**
 * A background configuration that can display still images.
 */
public class HStillImageBackgroundConfiguration extends HBackgroundConfiguration {
}

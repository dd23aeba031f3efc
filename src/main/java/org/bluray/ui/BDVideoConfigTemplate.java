package org.bluray.ui;

import org.havi.ui.HVideoConfigTemplate;

/**
 * A video configuration template that also carries the BD-J keep-resolution preference (16).
 */
public class BDVideoConfigTemplate extends HVideoConfigTemplate
{
	public BDVideoConfigTemplate()
	{
		super();
	}
}

package com.renvira.havi.ui.port.generic;

import com.renvira.havi.ui.DisplayMediator;

import java.awt.Container;
import java.awt.Frame;

import org.havi.ui.HContainer;

/**
 * Links the graphics device's container to the root container and the frame showing them.
 */
public class DisplayMediatorImpl implements DisplayMediator
{
	private Frame		mFrame;
	private Container	mRoot;
	private HContainer	mContainer;

	DisplayMediatorImpl(Frame frame, Container root, HContainer container)
	{
		mFrame = frame;
		mRoot = root;
		mContainer = container;
	}
}

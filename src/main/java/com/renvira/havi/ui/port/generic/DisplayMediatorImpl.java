package com.renvira.havi.ui.port.generic;

import com.renvira.havi.ui.DisplayMediator;

import java.awt.Container;
import java.awt.Frame;

import org.havi.ui.HContainer;

/**
 * The display mediator of the graphics device.
 */
public class DisplayMediatorImpl implements DisplayMediator
{
	DisplayMediatorImpl(Frame frame, Container root, HContainer container)
	{
	}
}

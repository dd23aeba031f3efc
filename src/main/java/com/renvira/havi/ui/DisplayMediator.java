package com.renvira.havi.ui;

/**
 * Links a graphics device to the window that displays it.
 */
public interface DisplayMediator
{
}

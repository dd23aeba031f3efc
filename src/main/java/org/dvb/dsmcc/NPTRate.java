/*
 * Rate holder with no state: getNumerator returns 0 and getDenominator returns 1 on every
 * instance, so any NPTRate here describes a rate of 0/1, i.e. zero.
 */
package org.dvb.dsmcc;

/**
 * NPTRate holds the playback rate of a stream as a numerator and
 * a denominator.
 */
public class NPTRate
{
    /**
     * Returns the int value of the numerator portion of the rate.
     * @return A value indicating the numerator portion of the NPT rate. 
     */
    public int getNumerator()
    {
	return 0;
    }

    /**
     * Returns the int value of the denominator portion of the rate.
     * @return A value indicating the denominator portion of the NPT rate. 
     */
    public int getDenominator()
    {
	return 1;
    }
}

/*
 * Generic one-argument function taking P1 and returning R.
 */
package com.privotix.unityplugin;

public interface MobaFunction1< P1 , R > {
	R invoke(P1 p1);
}

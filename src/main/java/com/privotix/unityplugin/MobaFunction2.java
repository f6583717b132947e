/*
 * Generic two-argument function taking P1 and P2, returning R.
 */
package com.privotix.unityplugin;

public interface MobaFunction2< P1 , P2 , R > {
	R invoke(P1 p1, P2 p2);
}

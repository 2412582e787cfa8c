/*
 * Ranking modes; toString gives the lower-case name, so DISTANCE becomes "distance".
 */
package com.googlecode.ixlaza.client.argument.type;

public enum RankBy {

	PROMINENCE, DISTANCE;

	@Override
	public String toString() {
		return this.name().toLowerCase();
	}
}

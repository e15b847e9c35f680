/*
 * Externalizable pair of strings that is stored as two StringBuffer objects holding reversed text,
 * first then second; readExternal reads them in that order and reverses them back, so "abc" is
 * stored as "cba" and restored. The stream must hold StringBuffers or the casts fail, and
 * Externalizable needs the public no-arg constructor.
 */
package com.syvovio.pc;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class ReversedStringPair implements Externalizable {

	private String second;
	private String first;

	public ReversedStringPair() {
	}

	public ReversedStringPair(String first, String second) {
		this.second = second;
		this.first = first;
	}

	public final String getFirst() {
		return first;
	}

	public final String getSecond() {
		return second;
	}

	@Override
	public final void readExternal(ObjectInput in) throws
			IOException, ClassNotFoundException {
		first = ((StringBuffer)in.readObject()).reverse().toString();
		second = ((StringBuffer)in.readObject()).reverse().toString();
	}

	@Override
	public final void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(new StringBuffer(first).reverse());
		out.writeObject(new StringBuffer(second).reverse());
	}
}

package com.valrirex.web;

/**
 * Decides which references and protocols a job working on a Web may follow.
 */
public interface WebConstraint
{
	/**
	 * Whether a WebTree may hang this reference in its tree.
	 */
	boolean allow(Reference reference);

	boolean allowProtocol(String protocol);
}

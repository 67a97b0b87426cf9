/*
 * Holds one question and its answer as public, mutable fields.
 */
package com.cylerix.smartvpns.models;

public class FAQPair {

	public String question = null;
	public String answer = null;
	
	public FAQPair(String q, String a) {
		question = q;
		answer = a;
	}
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.solraren.ainuo.view;

public class RoundImageView {
}

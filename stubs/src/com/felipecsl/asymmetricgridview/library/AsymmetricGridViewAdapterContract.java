/*
 * Small working replacement for the 1.x AsymmetricGridView library (the served 2.0.1 has another
 * API): the type a grid adapter declares; the app calls no member of it.
 */
package com.felipecsl.asymmetricgridview.library;

public interface AsymmetricGridViewAdapterContract {
}

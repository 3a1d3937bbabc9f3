/*
 * Field-less marker object; its type alone carries the signal.
 */
package com.dorlador.gq.india.event;

public class PurchasesLoaded {

    public PurchasesLoaded(){
    }
}
